/*
 * Decodes verse text stored as streams of dictionary word codes into plain strings, short context
 * snippets and RTF, and builds the code lists used to search that text. Each code is one byte
 * below 0xcc, or two bytes biased by WORDCODEBIAS (or three bytes after a 0xff lead when filever
 * is above zero). The code selects an entry in the first dictionary or, above db_dict1_count, in
 * the second, and that entry's start and the next entry's start bound the word text in the
 * matching StringWindow. Entries beginning with '_' carry markup: an ESC marker toggles the skip
 * bits kept by update_skip, and other markup feeds RtfStripper in the plain decoders or is emitted
 * and tracked by RtfHighlighter in uncompress_rich. The dictionary fields must be set before any
 * decode or search, and all three decoders reuse the single buf, so calls on one instance must not
 * overlap.
 */
package com.telsabex.bibleengine;

import android.util.Log;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XListString;

import java.util.Vector;

public class BibleEngine {
    /**
     * Subtracted from a two-byte code so that codes continue where one-byte codes stop: 0xcc00 -
     * 0xcb34 = 0xcc, so the bytes 0xcc 0x00 decode to word 204, just after the largest one-byte
     * code 0xcb (203).
     */
    static final int WORDCODEBIAS = 0xcb34;
    /**
     * A lead byte shifted left by 8 that reaches this value starts a multi-byte code; below it,
     * the byte alone is the word code.
     */
    static final int FIRSTWORDCODE = 0xcc00;
    static final int NOBYTECODES = 0xcc;

    /**
     * Passed as limit, this means no length cap, and it is also the only limit for which
     * uncompress and uncompress_rich print verse numbers.
     */
    public static final int NO_MAX_LEN = 0x3ffff;
    /**
     * Bits of uncompress_rich's mode: FOOTNOTES_F formats records as footnote entries labelled by
     * letter, unless NUMBERED_F is also set, in which case they are labelled by number.
     */
    public static final int FOOTNOTES_F = 1;
    public static final int NUMBERED_F = 2;

    /**
     * Above zero, a 0xff lead byte starts a three-byte code. At zero, uncompress_rich opens a bold
     * italic group for records it prints without a number.
     */
    protected int filever = 0;
    /**
     * When false, text between a pair of 's' markers (showStrongs) or 'g' markers (showParsing) is
     * hidden through update_skip.
     */
    protected boolean showStrongs = false;
    protected boolean showParsing = false;
    /**
     * paragraphMode separates numbered verses with a space instead of a newline in
     * uncompress_rich. With redLetter false, stripRed removes \cf1 switches from its output.
     */
    protected boolean paragraphMode = true;
    protected boolean redLetter = true;
    public void setFilever(int arg){
        filever = arg ;
    }
    /**
     * The decoders read these fields on every call, so a change takes effect on the next decode.
     */
    public void setOptions(boolean strongs, boolean parsing, boolean paragraph, boolean red){
        showStrongs = strongs;
        showParsing = parsing;
        paragraphMode = paragraph;
        redLetter = red;
    }

    /**
     * Passing bufend equal to bufpos makes search_word test only the single code at bufpos,
     * returning the position after it on a match and 0 otherwise.
     */
    public int match_word(byte buf[], int bufpos, Object search_words){
        return search_word(buf, bufpos, bufpos, search_words);
    }
    /**
     * Walks the codes from bufpos and returns the position just after the first code found in
     * search_words, or 0 if a zero byte or bufend comes first. Because every code is at least one
     * byte long, a match from a non-negative bufpos is never 0.
     */
    public int search_word(byte buf[], int bufpos, int bufend, Object search_words){
        Vector<Integer> srch;
        int wordVal;

		//check against search words
        {
            // search_words must hold Integer word codes, which is the element type add_search_word
            // puts in each group it builds.
            srch = (Vector<Integer>) search_words;
            for (;;)
            {
                // A lead byte whose shifted value is at most 0xff, such as 0, ends the stream.
                wordVal = (X.unsigned(buf[bufpos]) << 8);
                if (wordVal <= 0xff)
                    break;
                if (wordVal < FIRSTWORDCODE)
                {
                    wordVal = wordVal >> 8;
                    bufpos += 1;
                }
                else
                {
                    // With the escape, the next byte is the high part above 0xcc00. For example,
                    // 0xff 0x34 0x00 gives 0x3400 + 0xcc00 = 0x10000, minus the bias, which is
                    // word 13516, beyond what two bytes can reach.
                    if ((wordVal == 0xff00) && filever > 0)
                    {
                        bufpos += 1;
                        wordVal = (X.unsigned(buf[bufpos]) << 8) + FIRSTWORDCODE;
                    }
                    // The high part always has a zero low byte, so the OR adds the second byte.
                    wordVal = wordVal | X.unsigned(buf[bufpos + 1]);
                    bufpos += 2;

                    wordVal -= WORDCODEBIAS;

                }
                {
                    // The group is scanned linearly, so the cost per code grows with the number of
                    // dictionary forms that matched one search word.
                    for (int i = 0; i < srch.size(); i++)
                    {
                        if (wordVal == (Integer) srch.elementAt(i))
                        {
                            return (bufpos);
                        }
                    }

                }
                // The end test comes after the match test, so the code at bufpos is always
                // examined, which is what match_word relies on.
                if(bufpos >= bufend)
                    break;
            }
        }
        return 0;
    }


     /**
      * Maps Latin-1 and some Latin Extended-A accented letters, in either case, to the uppercase
      * base letter, for example 0xe9 to 'E' and 0xfc to 'U'. Any character not listed is returned
      * unchanged, so callers still uppercase plain lowercase letters themselves.
      */
     static char strip_accent(char chr){
        switch (chr)
        {
            case 0xc0:
            case 0xe0:
            case 0xc1:
            case 0xe1:
            case 0xc2:
            case 0xe2:
            case 0xc3:
            case 0xe3:
            case 0xc4:
            case 0xe4:
            case 0xc5:
            case 0xe5:
            case 0xc6:
            case 0xe6:
            case (char) 0x101:
            case (char) 0x102:
            case (char) 0x103:
                chr = 'A';
                break;
            case 0xc7:
            case 0xe7:
            case (char) 0x107:
            case (char) 0x10c:
            case (char) 0x10d:
                chr = 'C';
                break;
            case 0xd0:
            case 0xf0:
                chr = 'D';
                break;
            case 0xc8:
            case 0xe8:
            case 0xc9:
            case 0xe9:
            case 0xca:
            case 0xea:
            case 0xcb:
            case 0xeb:
            case (char) 0x113:
            case (char) 0x115:
            case (char) 0x11b:
                chr = 'E';
                break;
            case (char) 0xcc:
            case (char) 0xec:
            case (char) 0xcd:
            case (char) 0xed:
            case (char) 0xce:
            case (char) 0xee:
            case (char) 0xcf:
            case (char) 0xef:
            case (char) 0x12b:
            case (char) 0x12d:
                chr = 'I';
                break;
            case 0xd1:
            case 0xf1:
            case (char) 0x144:
            case (char) 0x148:
            case (char) 0x14b:
                chr = 'N';
                break;
            case 0xd2:
            case 0xf2:
            case 0xd3:
            case 0xf3:
            case 0xd4:
            case 0xf4:
            case 0xd5:
            case 0xf5:
            case 0xd6:
            case 0xf6:
            case (char) 0x14c:
            case (char) 0x14d:
            case (char) 0x14f:
            case (char) 0x151:
            case (char) 0x153:
                chr = 'O';
                break;
            case 0xda:
            case 0xfa:
            case 0xdb:
            case 0xfb:
            case 0xd9:
            case 0xf9:
            case 0xdc:
            case 0xfc:
            case (char) 0x16b:
            case (char) 0x16d:
                chr = 'U';
                break;
            case 0xdd:
            case 0xfd:
            case 0xff:
                chr = 'Y';
                break;
            case (char) 0x161:
            case (char) 0x15b/* lower s acute*/:
            case (char) 0x15f/* lower s cedilla*/:
                chr = 'S';
                break;
            case (char) 0x163/*t cedilla*/:
                chr = 'T';
                break;
            case (char) 0x17d:
            case (char) 0x017e:
            case (char) 0x017a:
                chr = 'Z';
                break;
            case (char) 0x159:
                chr = 'R';
                break;
            case (char) 0x141:
            case (char) 0x142:
                chr = 'L';
                break;
            case (char) 0x11f:
                chr = 'G';
                break;
            default:
                break;
        }
        return (chr);
    }

    /**
     * wordVal is the byte offset of an index entry, not a word code. With 16-bit entries, offset 2
     * reads the start from bytes 2-3 and the end from the next entry at bytes 4-5. With 32-bit
     * entries the offset is doubled, so 2 reads ints at 4 and 8. The word is copied into word,
     * which must hold the full length.
     */
    private int extract_word(byte dict[], StringWindow dict_window, int wordVal, char word[])
    {
        int startpos, endpos;

        if (int32dict)
        {
            int pos = (wordVal) << 1;
            startpos = X.readInt(dict, pos);
            endpos = X.readInt(dict, pos+4);
        }
        else
        {
            startpos = (X.unsigned(dict[wordVal])) << 8;
            startpos = startpos | X.unsigned(dict[wordVal + 1]);
            // temp+1 and temp+2 are wordVal+2 and wordVal+3, the following entry, whose start is
            // this word's end.
            int temp = wordVal + 1;
            endpos = (X.unsigned(dict[temp + 1])) << 8;
            endpos = endpos | X.unsigned(dict[temp + 2]);
        }
        dict_window.setWindow(startpos, endpos-startpos);
        int len=dict_window.length();
        for (int i = 0; i < len; i++)
            word[i] = dict_window.charAt(i);
        return len;
    }

    /**
     * Only word1 is folded (accents stripped and uppercased); word2 must already be folded the
     * same way, as add_search_word does. It returns -1, 0 or 1 at the first differing character
     * over word_len characters, and callers compare lengths first.
     */
    private int dict_cmp(char word1[], char word2[], int word_len)
    {
        for (int i = 0; i < word_len; i++)
        {
            char chr1 = word1[i];
            if (chr1 > 'z')
                chr1 = strip_accent(chr1);
            if (Character.isLowerCase(chr1))
            {
                chr1 = Character.toUpperCase(chr1);
            }

            char chr2 = word2[i];
            if (chr1 < chr2)
                return (-1);
            else if (chr1 > chr2)
                return (1);
        }
        return (0);
    }

    /**
     * Scratch output shared by every decoder. Each decoder returns buf.toString(), so the caller's
     * string is not changed when buf is reused.
     */
    private StringBuffer buf = new StringBuffer(8000);
    /**
     * Folds newstr, scans every entry of both dictionaries for words of the same length and folded
     * spelling, and appends the list of matching codes as one group. It returns whether any form
     * matched.
     */
    public boolean add_search_word(String newstr, Vector search_words){
        Vector<Integer> srch = new Vector<Integer>(4);
        Integer trial;
        int i;

        {
            char word[] = new char[64];
            char search_word[] = newstr.toCharArray();
            int search_word_len = newstr.length();
            // This uses the same folding as dict_cmp, so a dictionary form like "Él" matches a
            // search for "el".
            for (i = 0; i < search_word_len; i++)
            {
                if (search_word[i] > 'z')
                    search_word[i] = strip_accent(search_word[i]);
                if (Character.isLowerCase(search_word[i]))
                    search_word[i] = Character.toUpperCase(search_word[i]);
            }

            char first_chr = search_word[0];
            // Offset 2 skips entry 0, so dictionary-one entry i+1 gives word code i+1, the
            // numbering the decoders use.
            int addr = 2;
            int search_int = db_dict1_count;
            for (i = 0; i < search_int; i++, addr += 2)
            {
                int word_len = extract_word(db_dict1, db_dict_win1, addr, word);

                if (search_word_len == word_len)
                {
                    if (dict_cmp(word, search_word, word_len) == 0)
                    {
                        trial = new Integer(i+1);
                        srch.addElement(trial);
                    }
                }
            }
            // The second dictionary's first two bytes give its entry count. Its codes continue
            // after the first: with 1000 words in the first dictionary, its first entry becomes
            // code 1001, which the decoders map back to offset 1001*2 - 2000 = 2.
            if (db_dict2 != null)
            {
                search_int = (X.unsigned(db_dict2[0])) << 8;
                search_int |= X.unsigned(db_dict2[1]);
                addr = 2;
                for (i = 0; i < search_int; i++, addr += 2)
                {
                    int word_len = extract_word(db_dict2, db_dict_win2, addr, word);
                    if (search_word_len == word_len)
                    {
                        if (dict_cmp(word, search_word, word_len) == 0)
                        {
                            trial = new Integer(i + db_dict1_count+1);
                            srch.addElement(trial);
                        }
                    }
                }
            }
        }
        // The group is appended even when empty, so group positions in search_words stay aligned
        // with the words added.
        search_words.addElement(srch);
        return (srch.size() > 0);
    }

    /**
     * wordNo is a byte offset equal to code*2. 16-bit entries are read big-endian with negative
     * bytes lifted by 256, and 32-bit entries sit at double that offset. The word's length is the
     * next entry's start minus this one.
     */
    private int wordStart(byte dict[], int wordNo)
    {
        int startPos;
        if (!int32dict)
        {
            int pos = dict[wordNo];
            if (pos < 0) pos += 256;
            startPos = pos << 8;
            pos = dict[wordNo + 1];
            if (pos < 0) pos += 256;
            startPos |= pos;
        }
        else
            startPos = X.readInt(dict, wordNo << 1);
        return startPos;
    }

    /**
     * Selects 4-byte index entries instead of 2-byte ones in extract_word and wordStart.
     */
    protected boolean int32dict;
    protected byte db_dict1[];
    protected byte db_dict2[];
    /**
     * Word codes 1 through db_dict1_count index the first dictionary, and higher codes index the
     * second.
     */
    protected int db_dict1_count;
    /**
     * Each window gives the bytes and the text of one dictionary's words. The decoders set the
     * window to a word's start and length before appending it.
     */
    protected StringWindow db_dict_win1;
    protected StringWindow db_dict_win2;

    /**
     * Created on first use and reset at the start of each plain decode, because its brace state
     * carries across words.
     */
    private RtfStripper stripper;

    // Algorithm for extracting context string
    /*  1. Pass through the text up to the target, keeping track of the position and
            length of each word that will not be suppressed
        2. Work back from the target until we have the context we need
        3. Then present it using the information collected in part 1
    */
    private int[] mapbuf;

    /**
     * Builds a snippet of at most limit characters around target: the first pass records visible
     * words up to target, the backward walk picks a start offset worth about half of limit, and
     * the last pass decodes again from first_pos. The text is kept only from that offset to
     * last_pos, so the skip and strip state is still correct at the snippet start.
     */
    public String uncompress_context(byte src[], int first_pos, int last_pos, int target, int limit)
    {
        int bytecode;
        int offset1 = 0;
        int num_words;

        // Code*2 is compared with this value to choose the dictionary, so code == db_dict1_count
        // still falls in the first one.
        int gt = db_dict1_count * 2;
        if (stripper == null)
            stripper = new RtfStripper();
        // reset returns false, so stripping starts switched off.
        boolean strip = stripper.reset();
        if (mapbuf == null)
            mapbuf = new int[32];
        int mapcnt = 0;
        int mapptr = 0;
        int s_flags = 0;
        int pos = first_pos;
        // First pass: it stops at target or at a zero byte. Only words that would be printed are
        // recorded, so hidden and markup words never count toward the context length.
        bytecode = (X.unsigned(src[pos])) << 8;
        while (pos < target && bytecode > 0xff)
        {
            // The code's own position is recorded so the last pass can recognise where the chosen
            // word begins.
            offset1 = pos;
            if (bytecode < FIRSTWORDCODE)
            {
                bytecode = bytecode >> 8;
                num_words = (int) bytecode << 1;
                pos = pos + 1;
            }
            else
            {
                if ((bytecode == 0xff00) && filever > 0)
                {
                    pos += 1;
                    bytecode = (X.unsigned(src[pos])<<8) + FIRSTWORDCODE;
                }
                bytecode |= X.unsigned(src[pos + 1]);
                pos += 2;

                bytecode -= WORDCODEBIAS;

                num_words = (int) bytecode << 1;
            }
            int word_len, word_first_char;
            if (num_words <= gt)
            {
                bytecode = wordStart(db_dict1, num_words);
                word_len = wordStart(db_dict1, num_words + 2) - bytecode;
                word_first_char = db_dict1[bytecode];
            }
            else
            {
                bytecode = wordStart(db_dict2, num_words - gt);
                word_len = wordStart(db_dict2, num_words - gt + 2) - bytecode;
                word_first_char = db_dict2[bytecode];
            }
            StringWindow dict_window;
            if (num_words <= gt)
                dict_window = db_dict_win1;
            else
                dict_window = db_dict_win2;

            byte[] dict_string = dict_window.Raw();
            // While hidden or inside a stripped field result, only '_' tokens are read, to find
            // where the hidden or stripped text ends.
            if (s_flags != 0 || strip)
            {
                if (word_first_char == '_')
                {
                    if (dict_string[bytecode + 1] == 0x1b)
                        s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                    else
                        strip = stripper.update(dict_string, bytecode, word_len);
                }
            }
            else if (word_first_char != 8)
            {
                if (word_first_char != '_')
                {
                    dict_window.setWindow(bytecode, word_len);
                    dict_window.appendTo(buf);

                    // The ring holds the last 16 (offset, length) pairs. mapptr wraps to 0 and
                    // mapcnt stops at 16, so older words are overwritten.
                    mapbuf[mapptr++] = offset1;
                    mapbuf[mapptr++] = word_len;
                    if (mapptr == mapbuf.length)
                        mapptr = 0;
                    if (mapcnt < (mapbuf.length >> 1))
                        mapcnt++;
                }
                else if (dict_string[bytecode + 1] == 0x1b)
                    s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                else
                    strip = stripper.update(dict_string, bytecode, word_len);
            }

            bytecode = (X.unsigned(src[pos])) << 8;
        }

        // If no visible word was recorded, the snippet starts at first_pos.
        offset1 = first_pos;
        int conlen = 0;
        // Walks back from the word nearest target, adding lengths until the total passes limit/2.
        // With limit 80 and lengths 5, 6, 10, 12, 9, the totals 5, 11, 21, 33, 42 stop at the
        // fifth word, so the snippet starts at the fourth word back.
        while (mapcnt > 0)
        {
            mapptr -= 2;
            if (mapptr < 0) mapptr += mapbuf.length;
            conlen += mapbuf[mapptr + 1];
            if (conlen > (limit >> 1))
                break;
            offset1 = mapbuf[mapptr];
            --mapcnt;
        }
        // Last pass: it decodes from first_pos with fresh skip and strip state, so that state at
        // offset1 matches the text's real state.
        buf.setLength(0);
        pos = first_pos;
        int vbuflen;
        s_flags = 0;
        strip = stripper.reset();

        boolean addspace = true;
        bytecode = (X.unsigned(src[pos])) << 8;
        while (bytecode > 0xff)
        {
            // Every code at or before offset1 first clears buf, so only the text from the chosen
            // word onward survives.
            if (pos <= offset1)
            {
                buf.setLength(0);
            }
            if (bytecode < FIRSTWORDCODE)
            {
                bytecode = bytecode >> 8;
                num_words = (int) bytecode << 1;
                pos = pos + 1;
            }
            else
            {
                if ((bytecode == 0xff00) && filever > 0)
                {
                    pos += 1;
                    bytecode = (X.unsigned(src[pos])<<8) + FIRSTWORDCODE;
                }
                bytecode = bytecode | (X.unsigned(src[pos + 1]));
                pos += 2;

                bytecode -= WORDCODEBIAS;

                num_words = (int) bytecode << 1;
            }

            int word_len, word_first_char;
            if (num_words <= gt)
            {
                bytecode = wordStart(db_dict1, num_words);
                word_len = wordStart(db_dict1, num_words + 2) - bytecode;
                word_first_char = db_dict1[bytecode];
            }
            else
            {
                bytecode = wordStart(db_dict2, num_words - gt);
                word_len = wordStart(db_dict2, num_words - gt + 2) - bytecode;
                word_first_char = db_dict2[bytecode];
            }
            // The next word plus a possible space would reach limit, so decoding stops before it.
            if (buf.length() + word_len +1 >= limit)
                break;

            int word_first_char1 = word_first_char;
            StringWindow dict_window;
            if (num_words <= gt)
                dict_window = db_dict_win1;
            else
                dict_window = db_dict_win2;

            byte[] dict_string = dict_window.Raw();

            if (s_flags != 0 || strip)
            {
                if (word_first_char1 == '_')
                {
                    if (dict_string[bytecode + 1] == 0x1b)
                        s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                    else
                        strip = stripper.update(dict_string, bytecode, word_len);
                }
            }
            else if (word_first_char1 != 8)
            {				/* Extract the word */
                // When no opening character came before, a space is inserted before words starting
                // with a letter, a digit, '(', '`' or '['. Punctuation such as ',' or '.' is
                // therefore attached to the previous word.
                if (!addspace && (('a' <= word_first_char1 && word_first_char1 <= 'z')
                            || ('A' <= word_first_char1 && word_first_char1 <= 'Z')
                            || ('0' <= word_first_char1 && word_first_char1 <= '9')
                            || word_first_char1 == '(' || word_first_char1 == '`'
                            || word_first_char1 == '['))
                    buf.append(' ');

                vbuflen = buf.length();
                // A word with a leading space that follows a space loses its own leading space, so
                // the output never gets a double space.
                if (word_first_char1 == ' ' && vbuflen > 0 &&
                        buf.charAt(vbuflen - 1) == ' ')
                {
                    dict_window.setWindow(bytecode + 1, word_len - 1);
                    dict_window.appendTo(buf);
                    addspace = true;
                }
                else if (word_first_char1 != '_')
                {
                    dict_window.setWindow(bytecode, word_len);
                    dict_window.appendTo(buf);

                    // After an opening character, the next word is joined without a space.
                    if ((word_first_char1 == '(') ||
                            (word_first_char1 == '`') ||
                            (word_first_char1 == '"') ||
                            (word_first_char1 == '-') ||
                            (word_first_char1 == '[') ||
                            (word_first_char1 == ' '))
                        addspace = true;
                    else
                        addspace = false;
                }
                else if (dict_string[bytecode + 1] == 0x1b)
                {
                    s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                    if (vbuflen > 0 && buf.charAt(vbuflen - 1) == ' ')
                        addspace = true;
                    else
                        addspace = false;
                }
                else
                {
                    strip = stripper.update(dict_string, bytecode, word_len);
                    if (vbuflen > 0 && buf.charAt(vbuflen - 1) == ' ')
                        addspace = true;
                    else
                        addspace = false;
                }
            }
            else
                addspace = true;

            if (pos >= last_pos)
                break;
            bytecode = (X.unsigned(src[pos])) << 8;
        }
        // A snippet starting mid-sentence can begin with '.', ';' or ','. That character and any
        // spaces after it are removed.
        if (buf.length() > 0)
        {
            char tchar = buf.charAt(0);
            if (tchar == '.' || tchar == ';' || tchar == ',')
            {
                buf.delete(0, 1);
                while ((buf.length() > 0) && buf.charAt(0) == ' ')
                    buf.delete(0, 1);
            }
        }
        return buf.toString();
    }

    /**
     * Decodes verses first_verse through max_verse into one plain string per record. A record
     * starts at the byte that ends the previous record's codes, followed by the verse number, then
     * a byte giving the distance from itself to the next record, then the codes.
     */
    public XListString uncompress(byte src[], int first_pos, int last_pos, int first_verse,
        int max_verse, int limit)
    {
        int bytecode;
        int num_words;

        XListString ret = new XListString(max_verse - first_verse + 1);
        // The skip steps over each record whose verse is below first_verse by adding its distance
        // byte. If that runs to last_pos, the result is an empty list.
        int pos = first_pos + 1;

        // skip to the first requested verse
        while (X.unsigned(src[pos+1]) < first_verse)
        {
            pos += 2;
            if (pos >= last_pos)
                return ret;
            pos = pos + (X.unsigned(src[pos]));
        }

        if (stripper == null)
            stripper = new RtfStripper();
        boolean strip = stripper.reset();
        int gt = db_dict1_count * 2;

        // Hidden-text and stripping state are not reset between verses, so a marker pair or field
        // can span records.
        int s_flags = 0;
        for(int i = first_verse; i <= max_verse; )
        {
            if (pos >= last_pos)
                break;

            buf.setLength(0);
            // A verse below 255 that is nonzero, when limit is NO_MAX_LEN, is prefixed with its
            // number, for example "7 ". Every other record starts with a single space.
            if (X.unsigned(src[pos+1])<255)
            {
                if (src[pos + 1] != 0 && (limit == NO_MAX_LEN))
                {
                    buf.append(X.unsigned(src[pos + 1]));
                    buf.append(' ');
                }
                else
                {
                    buf.append(' ');
                }
            }
            else
            {
                buf.append(' ');
            }
            // Steps over the record's leading byte, verse byte and distance byte to reach the
            // first code.
            pos += 3;
            boolean addspace = true;
            int vbuflen;
            bytecode = (X.unsigned(src[pos])) << 8;
            while (bytecode > 0xff)
            {
                if (bytecode < FIRSTWORDCODE)
                {
                    bytecode = bytecode >> 8;
                    num_words = (int) bytecode << 1;
                    pos = pos + 1;
                }
                else
                {
                    if ((bytecode == 0xff00) && filever > 0)
                    {
                        pos += 1;
                        bytecode = (X.unsigned(src[pos])<<8) + FIRSTWORDCODE;
                    }
                    bytecode = bytecode | (X.unsigned(src[pos + 1]));
                    pos += 2;

                    bytecode -= WORDCODEBIAS;

                    num_words = (int) bytecode << 1;
                }
                int word_len, word_first_char;
                if (num_words <= gt)
                {
                    bytecode = wordStart(db_dict1, num_words);
                    word_len = wordStart(db_dict1, num_words + 2) - bytecode;
                    word_first_char = db_dict1[bytecode];
                }
                else
                {
                    bytecode = wordStart(db_dict2, num_words - gt);
                    word_len = wordStart(db_dict2, num_words - gt + 2) - bytecode;
                    word_first_char = db_dict2[bytecode];
                }
                // pos is set to last_pos so the outer verse loop ends as well, leaving the partly
                // built verse as the last element.
                if (buf.length() + word_len +1 >= limit)
                {
                    pos = last_pos;
                    break;
                }

                int word_first_char1 = word_first_char;
                StringWindow dict_window;
                if (num_words <= gt)
                    dict_window = db_dict_win1;
                else
                    dict_window = db_dict_win2;

                byte[] dict_string = dict_window.Raw();

                if (s_flags != 0 || strip)
                {
                    if (word_first_char1 == '_')
                    {
                        if (dict_string[bytecode + 1] == 0x1b)
                            s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                        else
                            strip = stripper.update(dict_string, bytecode, word_len);
                    }
                }
                else if (word_first_char1 != 8)
                {				/* Extract the word */
                    if (!addspace && (('a' <= word_first_char1 && word_first_char1 <= 'z')
                            || ('A' <= word_first_char1 && word_first_char1 <= 'Z')
                            || ('0' <= word_first_char1 && word_first_char1 <= '9')
                            || word_first_char1 == '(' || word_first_char1 == '`'
                            || word_first_char1 == '['))
                        buf.append(' ');

                    vbuflen = buf.length();
                    if (word_first_char1 == ' ' && vbuflen > 0 &&
                            buf.charAt(vbuflen - 1) == ' ')
                    {
                        dict_window.setWindow(bytecode + 1, word_len - 1);
                        dict_window.appendTo(buf);
                        addspace = true;
                    }
                    else if (word_first_char1 != '_')
                    {
                        dict_window.setWindow(bytecode, word_len);
                        dict_window.appendTo(buf);

                        if ((word_first_char1 == '(') ||
                                (word_first_char1 == '`') ||
                                (word_first_char1 == '"') ||
                                (word_first_char1 == '-') ||
                                (word_first_char1 == '[') ||
                                (word_first_char1 == ' '))
                            addspace = true;
                        else
                            addspace = false;
                    }
                    else if (dict_string[bytecode + 1] == 0x1b)
                    {
                        s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                        if (vbuflen > 0 && buf.charAt(vbuflen - 1) == ' ')
                            addspace = true;
                        else
                            addspace = false;
                    }
                    else
                    {
                        strip = stripper.update(dict_string, bytecode, word_len);
                        if (vbuflen > 0 && buf.charAt(vbuflen - 1) == ' ')
                            addspace = true;
                        else
                            addspace = false;
                    }
                }
                else
                    addspace = true;

                if (pos >= last_pos)
                    break;
                bytecode = (X.unsigned(src[pos])) << 8;
            }
            // Verse-0 records and repeated verse numbers each add their own element, so the list
            // can be longer than the verse range.
            ret.addElement(buf.toString());
            // pos is on the next record's leading byte, so the next byte is its verse number. A
            // verse 0 leaves i unchanged, which keeps such records inside the range.
            if ((pos + 1 < last_pos) && src[pos + 1] != 0)
                i = X.unsigned(src[pos+1]);
        }
        return ret;
    }

    /**
     * Follows the same record chain as uncompress from offset 1 and returns the largest verse byte
     * seen. It returns 0 for an empty buffer.
     */
    int max_verse(byte buf[], int buflen){
        int pos = 1;
        int verse, max_verse = 0;
        while ( pos < buflen)
        {
            verse = X.unsigned(buf[pos + 1]);
            max_verse = (verse > max_verse)? verse : max_verse;
            pos = pos + 2;
            // Stops when no distance byte is left to read.
            if (pos >= buflen)
                break; /* points beyond end of data */
            pos += X.unsigned(buf[pos]);
        }
        return max_verse;
    }

    /**
     * Builds the RTF for verses first_verse through max_verse, including any verse-0 records just
     * before first_verse. It adds verse or footnote labels, inline notes from BibleUtil, and
     * background highlighting for noted verse ranges when footnotes are off.
     */
    public String uncompress_rich(byte src[], int last_pos, int first_verse,
        int max_verse, int limit, int chapno, int mode)
    {
        boolean footnotes = (mode & FOOTNOTES_F) != 0;
        boolean numbered = (mode & NUMBERED_F) != 0;

        int offset, last_p = 0;
        int verse = 0;
        int bytecode;
        int num_words;

        // Records start at offset 1, as in max_verse.
        int pos = 1;
        EPP:// skip to the first requested verse
        {
            // Steps over records below first_verse, as in uncompress, but also tracks where any
            // run of verse-0 records right before the target begins.
            while (X.unsigned(src[pos + 1]) < first_verse)
            {
                offset = pos;
                // A nonzero verse breaks the run, so only verse-0 records directly before the
                // target are kept.
                if (src[offset + 1] == 0)
                {
                    // remember where a run of verse 0 records begins
                    if (last_p == 0)
                        last_p = offset;
                }
                else
                    last_p = 0;
                pos += 2;
                if (pos >= last_pos)
                    return ("");
                pos += X.unsigned(src[pos]);
            }
        }
        // If there was no such run, output starts at the first requested record.
        if (last_p == 0)
            last_p = pos;

        int gt = db_dict1_count * 2;
        int start_note = -1;
        int end_note = -1;
        // Highlighting is set up only in verse mode. In footnote mode start_note and end_note stay
        // -1, which no verse byte matches, so the null highlighter is never reached.
        if (!footnotes)
        {
            BibleUtil.init_note_iter();
            start_note = BibleUtil.next_highlight_note(chapno, first_verse);
            end_note = BibleUtil.get_highlight_end(chapno);
            if (highlighter == null)
                highlighter = new RtfHighlighter();
            highlighter.reset();
        }
        // Output starts at the beginning of the verse-0 run, if there is one.
        pos = last_p;

        int i = first_verse;

        int s_flags = 0;
        boolean addspace=true;
        int word_first_char;
            // Any exception stops decoding, but the text built so far is still returned.
            try {
        buf.setLength(0);
        EO:// get the text for each verse
        {
            while (i <= max_verse)
            {
                if (pos >= last_pos)
                    break;

                // A label is written for each verse-0 record and whenever the verse number
                // changes. Consecutive records with the same nonzero verse continue it without a
                // new label.
                if (verse == 0 || verse != X.unsigned(src[pos + 1]))
                {
                    // Notes for the verse just finished go before the next label. The first call
                    // passes verse 0.
                    BibleUtil.inline_notes(chapno, verse, buf);
                    verse = X.unsigned(src[pos + 1]);
                    // When the highlighted range starts at this verse, its color is set, and the
                    // matching \cb switch goes into the text.
                    if (verse == start_note)
                    {
                        int color = BibleUtil.get_highlight_color();
                        highlighter.highlight(color);
                        buf.append("\\cb");
                        buf.append(color);
                        buf.append(' ');
                    }
                    if (!footnotes)
                    {
                        // With no cap, each nonzero verse gets a bold label in color 3. In
                        // paragraph mode the verse is joined to the previous one by a space,
                        // otherwise by a newline.
                        if (verse != 0 && (limit == NO_MAX_LEN))
                        {
                            if (paragraphMode)
                            {
                                if (verse > 1) buf.append(' ');
                            }
                            else
                                buf.append('\n');
                            buf.append("{\\b\\cf3 {\\xe ").append(verse).append("}} ");
                        }
                        else if (filever == 0)
                        {
                            // When filever is 0, an unnumbered record opens a bold italic group.
                            // It is closed after the record's words only when the verse is 0.
                            buf.append("{\\b\\i ");
                        }
                        else
                        {
                            buf.append(" ");
                        }
                    }
                    else
                    {
                        // Footnote labels are letters unless NUMBERED_F is set: '`' is one below
                        // 'a', so 1 gives 'a' and 2 gives 'b'. Every entry after the first starts
                        // on a new line.
                        if (!numbered)
                        {
                            if (verse>1)
                                buf.append("\n{\\b {\\xe ").append((char)(verse+'`')).append("}} ");
                            else
                                buf.append("{\\b {\\xe ").append((char)(verse+'`')).append("}} ");
                        }
                        else if (verse > 1)
                            buf.append("\n{\\b {\\xe ").append(verse).append("}} ");
                        else
                            buf.append("{\\b {\\xe ").append(verse).append("}} ");
                    }
                }
                // Skips the leading, verse and distance bytes, and resets spacing so that the
                // first word follows the label.
                pos += 3;
                addspace = true;
                bytecode = (X.unsigned(src[pos])) << 8;
                while (bytecode > 0xff)
                {
                    if (bytecode < FIRSTWORDCODE)
                    {
                        bytecode = bytecode >> 8;
                        num_words = (int) bytecode << 1;
                        pos = pos + 1;
                    }
                    else
                    {
                        if ((bytecode == 0xff00) && filever > 0)
                        {
                            pos += 1;
                            bytecode = (X.unsigned(src[pos])<<8) + FIRSTWORDCODE;
                        }
                        bytecode = bytecode | (X.unsigned(src[pos + 1]));
                        pos += 2;

                        bytecode -= WORDCODEBIAS;
                        num_words = (int) bytecode << 1;
                    }
                    int word_len;
                    if (num_words <= gt)
                    {
                        bytecode = wordStart(db_dict1, num_words);
                        word_len = wordStart(db_dict1, num_words + 2) - bytecode;
                        word_first_char = db_dict1[bytecode];
                    }
                    else
                    {
                        bytecode = wordStart(db_dict2, num_words - gt);
                        word_len = wordStart(db_dict2, num_words - gt + 2) - bytecode;
                        word_first_char = db_dict2[bytecode];
                    }
                    if (buf.length() + word_len +1 >= limit)
                    {
                        pos = last_pos;
                        break;
                    }

                    StringWindow dict_window;
                    if (num_words <= gt)
                        dict_window = db_dict_win1;
                    else
                        dict_window = db_dict_win2;

                    byte[] dict_string = dict_window.Raw();

                    int word_first_char1 = word_first_char;
                    // While text is hidden, only marker tokens are read, to find the closing
                    // marker. Other markup is dropped along with the hidden words.
                    if (s_flags != 0)
                    {

                        if (word_first_char1 == '_' && dict_string[bytecode + 1] == 0x1b)
                            s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                    }
                    else if (word_first_char1 != 8)
                    {				/* Extract the word */

                        if (!addspace && (('a' <= word_first_char1 && word_first_char1 <= 'z')
                                || ('A' <= word_first_char1 && word_first_char1 <= 'Z')
                                || ('0' <= word_first_char1 && word_first_char1 <= '9')
                                || word_first_char1 == '(' || word_first_char1 == '`'
                                || word_first_char1 == '['))
                            buf.append(' ');

                        // The spacing state is set from the first character before any markup
                        // bytes are removed.
                        if ((word_first_char1 == '(') ||
                                (word_first_char1 == '`') ||
                                (word_first_char1 == '"') ||
                                (word_first_char1 == '-') ||
                                (word_first_char1 == '[') ||
                                (word_first_char1 == ' '))
                            addspace = true;
                        else
                            addspace = false;

                        // A leading backslash or brace in a word is escaped so that RTF reads it
                        // as text. Only the first character is checked.
                        if (word_first_char1 == '\\' || word_first_char1 == '{' || word_first_char1 == '}')
                            buf.append('\\');

                        // For a marker token, the '_', ESC and marker bytes are cut. For other
                        // markup only the '_' is cut, and the rest is written out as RTF.
                        if (word_first_char1 == '_')
                        {
                            if (dict_string[bytecode + 1] == 0x1b)
                            {
                                s_flags = update_skip(s_flags, dict_string[bytecode + 2]);
                                // When hiding starts, a trailing space is removed so the gap left
                                // by the hidden text does not become a double space.
                                if (s_flags != 0 && buf.length() > 0 && buf.charAt(buf.length()-1) == ' ')
                                    buf.deleteCharAt(buf.length()-1);
                                bytecode += 3;
                                word_len -= 3;
                            }
                            else
                            {
                                bytecode++;
                                word_len--;
                            }
                        }
                        if (s_flags == 0)
                        {
                            dict_window.setWindow(bytecode, word_len);
                            dict_window.appendTo(buf);
                            // Markup that closes groups while a highlight is active can end the
                            // background, so the highlighter's color is written again when markup
                            // reports this.
                            if (word_first_char1 == '_' && !footnotes)
                            {
                                if (!highlighter.idle)
                                {
                                    if (highlighter.markup(dict_window.Raw(), bytecode, word_len))
                                    {
                                        buf.append("\\cb");
                                        buf.append(highlighter.color);
                                        buf.append(' ');
                                    }
                                }
                            }
                        }
                    }
                    else
                        addspace = true;
                    if (pos >= last_pos)
                        break;
                    bytecode = (X.unsigned(src[pos])) << 8;
                }
                // The highlight ends after its last verse. The next noted range is found from the
                // following verse, and the \cb17 switch is added.
                if (verse == end_note)
                {
                    start_note = BibleUtil.next_highlight_note(chapno, verse + 1);
                    end_note = BibleUtil.get_highlight_end(chapno);
                    highlighter.stop();
                    buf.append("\\cb17 ");
                }
                // Closes the bold italic group opened for this record.
                if (verse == 0 && filever == 0)
                    buf.append("}\n");
                if ((pos + 1 < last_pos) && src[pos + 1] != 0)
                    i = X.unsigned(src[pos + 1]);
            }
            // Notes for the last verse decoded are added after the loop.
            BibleUtil.inline_notes(chapno, verse, buf);
        }
    } catch (Exception e){
            // Only the position reached is logged under the tag "exception". The partial RTF is
            // returned.
            Log.d("exception", String.valueOf(pos));
    }
        if (!redLetter)
            stripRed(buf);
        return buf.toString();
    }

    /**
     * Created only in verse mode and reset per call. It tracks the brace depth of emitted markup
     * during a highlight.
     */
    private RtfHighlighter highlighter;

    /**
     * XOR toggles the bit, so a pair of markers opens and then closes hiding. 'g' uses bit 0 and
     * 's' uses bit 1, and a marker whose text is shown changes nothing.
     */
    private int update_skip(int flags, byte marker){
        if ((marker == 'g') && !showParsing)
            flags ^= 1;
         else if ((marker == 's') && !showStrongs)
            flags ^= 1<<1;
        return flags;
    }
    /**
     * Returns true only if every character of search appears in buf from pos onward. It returns
     * false if buf ends first.
     */
    private boolean bufMatch(StringBuffer buf, int pos, String search){
        int srclen = search.length();
        for (int k = 0; k<srclen; k++, pos++){
            if (!(pos < buf.length()) || !(buf.charAt(pos) == search.charAt(k)))
                return false;
        }
        return true;
    }
    /**
     * Removes \cf1 color switches from buf but keeps longer numbers such as \cf12.
     */
    private void stripRed(StringBuffer buf){
        boolean addspace = false;
        for (int j=0;j<buf.length();j++){
            char chr = buf.charAt(j);
            // The j+4 bound ensures the character after "\cf1" exists before it is inspected.
            if (chr == '\\' && ((j+4)<buf.length())){
                if (bufMatch(buf, j, "\\cf1")){
                    if (!Character.isDigit(buf.charAt(j+4))){
                        // If a space came before and the switch's delimiting space is removed too,
                        // "a \cf1 word" becomes "a word" and not "a  word". Otherwise, four
                        // characters are deleted.
                        if (addspace && buf.charAt(j+4) == ' ')
                            buf.delete(j, j+5);
                        else
                            buf.delete(j, j+4);
                    }
                }
            }
            // Records whether the character just examined was a space, for the next switch found.
            addspace = chr==' ';
       }
    }
    /**
     * Native counterpart of uncompress_rich, which receives the dictionary state as arguments.
     */
    public native String fast_rich(int filever, int db_dict1_count, byte db_dict1[], byte db_dict2[], boolean int32dict, byte raw[], int from_off, int pos, int to_off, int maxlen, int chapno, boolean para);
    /**
     * Returns true when the native call returns nonzero.
     */
    public boolean fast_search_begin(){
        return capiSearchBegin() != 0;
    }
    /**
     * Passes each word with the dictionary state, and returns false at the first word for which
     * the native call returns 0. Later words are not added.
     */
    public boolean fast_add_words(XListString words){
        for (int i=0; i<words.size(); i++)
            if (capiSearchAddWord(filever, db_dict1_count, db_dict1, db_dict2, int32dict, words.element(i)) == 0)
                return false;
        return true;
    }
    /**
     * Passes the chapter bytes and this engine's dictionary state to the native search, and
     * returns its result unchanged.
     */
    public int fast_search_chapter(byte raw[], int bufpos, int bufend, boolean exact, boolean in_order){
        return capiSearchChapterV2(filever, db_dict1_count, db_dict1, db_dict2, int32dict, raw, bufpos, bufend, exact, in_order);
    }
    public native int capiSearchAddWord(int filever, int db_dict1_count, byte[] db_dict1, byte[] db_dict2, boolean int32dict, String word);

    public native int capiSearchBegin();

    public native int capiSearchChapterV2(int filever, int db_dict1_count, byte[] db_dict1, byte[] db_dict2, boolean int32dict, byte[] raw, int bufpos, int bufend, boolean exact, boolean in_order);

    /**
     * While a background color is active, it tracks the brace depth of emitted markup. This lets
     * uncompress_rich write the color again when a closing brace would end the group where it was
     * set.
     */
    public final class RtfHighlighter {
        /**
         * idle means no highlight is pending, so markup is not consulted. on means a highlight
         * range is active. color is the value written with \cb.
         */
        public boolean idle;
        private boolean on;
        public int color;
        public void reset(){
            idle = true;
        }
        /**
         * Starting from idle, depth counting restarts at 0. A new range that starts while the
         * previous one is winding down keeps the current depth and base.
         */
        public void highlight(int bg){
            if (idle){
                base = 0;
                level = 0;
                idle = false;
            }
            on = true;
                color = bg;
        }
        /**
         * If groups opened during the highlight are still open, the tracker stays active with
         * color 8 until the depth falls back to base. Otherwise it goes idle.
         */
        public void stop(){
            if (on){
                on = false;
                if (level > base)
                    color = 8;
                else
                    idle = true;
            }
        }
        /**
         * level is the current brace depth. base is the lowest depth reached while the highlight
         * was on.
         */
        private int level;
        private int base;
        /**
         * Counts braces in the token to get the new depth. It returns true when the color must be
         * written again: while on, when the depth drops below base; after stop, on any drop, going
         * idle once back at base. For example, from base 0, "{" then "}" returns false, but a
         * further "}" moves base to -1 and returns true.
         */
        public boolean markup(byte[] dict, int pos, int len){
            int stop = pos+len;
            int lvl = level;
            for (int i=pos; i<stop; i++){
                char chr = (char) dict[i];
                if (chr == '{') lvl++;
                else if (chr == '}') lvl--;
            }
            if (lvl < level){
                level = lvl;
                if (on) {
                    if (lvl < base) {
                        base = lvl;
                        return true;
                    }
                }
                else {
                    if (lvl == base)
                        idle = true;
                    return true;
                }
            }
            else if (lvl > level){
                level = lvl;
            }
            return false;
        }
    }
    /**
     * Finds RTF field results (\fldrslt groups) across a stream of markup tokens, so the plain
     * decoders can leave out the words inside them.
     */
    public final class RtfStripper
    {
        /**
         * level is the brace depth. link is the depth at which a \fldrslt was seen, or 0 when
         * outside one.
         */
        private int level;
        private int link;
        private int sup;
        /**
         * Clears depth and field state, and returns false so callers can start their strip flag
         * from this call.
         */
        public boolean reset(){
            level = 0;
            link = 0;
            return false;
        }
        /**
         * Scans the token, moving the depth on braces and recording the depth where \fldrslt
         * appears. For "{\field{\fldinst x}{\fldrslt " the depth is 2 at \fldrslt, so link becomes
         * 2, and the brace that closes that group clears it. It returns whether a field result is
         * still open.
         */
        public boolean update(byte[] dict, int pos, int len){
            int stop = pos+len;
            for (int i=pos; i<stop; i++){
                char chr = (char) dict[i];
                if (chr == '\\'){
                    // More than 7 bytes must remain, so the 7 letters after the backslash lie
                    // within the token.
                    if (((stop - i) > 7) && (match(dict, i+1, "fldrslt") == 0))
                        link = level;
                }
                else if (chr == '}'){
                    // The level is checked before it is decremented, so the brace that closes the
                    // field-result group is the one that clears link.
                    if (level == link) link = 0;
                    level--;
                }
                else if (chr == '{'){
                    level++;
                }
            }
            return link > 0;
        }
        /**
         * Compares compare's length in bytes from pos, and returns -1, 0 or 1 at the first
         * difference, like a string compare.
         */
        private int match(byte[] dict, int pos, String compare){
            int stop = pos+compare.length();
            for (int i=pos; i<stop; i++){
                char chr = (char) dict[i];
                char chr2 = compare.charAt(i-pos);
                if (chr < chr2)
                    return -1;
                if (chr > chr2)
                    return 1;
            }
            return 0;
        }
    }

}
