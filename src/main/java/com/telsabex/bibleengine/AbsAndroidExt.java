package com.telsabex.bibleengine;

import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.Xpdb;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

/**
 * The app's engine: opens a Bible from the search path or the APK assets, decodes its chapters,
 * searches them and reads the study aids.
 * <p>
 * A Bible VER is VERi.pdb (record 0 "VER filever", 1 preface, 2 copyright lines, 3 dict1, 4
 * dict2), VERnt.pdb and VERot.pdb (record 0: one BE16 record number per chapter-in-Bible, 0 =
 * absent; then chapter buffers) and VERnt-fn.pdb, VERot-fn.pdb (record 0 the same index of
 * footnote buffers, record 1 an index of cross-reference records: UTF-8 lines "verse label refs",
 * refs separated by "; ").
 */
public abstract class AbsAndroidExt extends BibleEngine {
    private static final String[] PARTS = { "nt.pdb", "ot.pdb", "nt-fn.pdb", "ot-fn.pdb" };

    private final XApp app;
    private String code = "";
    private String where;                           // directory of the open Bible, null = assets
    private final PalmFile[] files = new PalmFile[4];
    private String[] info = { "", "", "" };

    private Vector<Vector<Integer>> words;          // search: word numbers per search word
    private boolean exact, headings;
    private int part, chapter, lastChapter, pos;
    private byte[] raw;

    private WikiEngine dict, wiki, aux;
    private String[] keys;
    private XListString articles;

    public AbsAndroidExt(XApp app) {
        this.app = app;
    }

    protected abstract void setCurrentTranslation(String code);

    // ---- Bible

    /** Opens Bible ver, or the first one found when ver is "" or missing. */
    public XMixed init_bible_database(XMixed ver, XMixed searchPath) {
        Vector<String> places = new Vector<String>();
        XListString codes = scan(searchPath.asListString(), places);
        if (codes.size() == 0)
            return XMixed.New(0);
        int i = Math.max(0, codes.indexOf(ver.asString()));
        app_state(XMixed.New(0));
        code = codes.element(i);
        where = places.elementAt(i);
        PalmFile f = open(code + "i.pdb");
        if (f == null)
            return XMixed.New(0);
        for (int r = 0; r < 3; r++)
            info[r] = text(f.loadRecord(r, null));
        db_dict1 = f.loadRecord(3, null);
        db_dict2 = f.loadRecord(4, null);
        f.close();
        int32dict = false;
        db_dict1_count = ((db_dict1[0] & 0xff) << 8) | (db_dict1[1] & 0xff);
        db_dict_win1 = new StringWindow(db_dict1);
        db_dict_win2 = new StringWindow(db_dict2);
        String[] head = info[0].trim().split("\\s+");
        setFilever(head.length > 1 ? Integer.parseInt(head[1]) : 0);
        setCurrentTranslation(code);
        return XMixed.New(1);
    }

    public XMixed have_ot() {
        return XMixed.New(file(1) != null);
    }

    /** Codes of the Bibles in the search path directories, then in the assets. */
    public XMixed bible_list(XMixed searchPath) {
        return XMixed.New(scan(searchPath.asListString(), new Vector<String>()));
    }

    public void bible_opt(XMixed name, XMixed on) {
        String n = name.asString();
        boolean b = on.asBool();
        if (n.equals("inline")) BibleUtil.inline = b;
        else if (n.equals("markers")) BibleUtil.markers = b;
        else if (n.equals("tags")) BibleUtil.tags = b;
        else setOptions(n.equals("strongs") ? b : showStrongs, n.equals("parsing") ? b : showParsing,
                n.equals("paragraph") ? b : paragraphMode, n.equals("red-letter") ? b : redLetter);
    }

    public XMixed bible_copyright(XMixed ver) {
        XListString lines = new XListString();
        if (ver.asString().equals(code))
            for (String l : info[2].split("\n"))
                if (l.trim().length() > 0) lines.addElement(l);
        return XMixed.New(lines);
    }

    public XMixed get_info(XMixed n) {
        int i = n.asInt();
        return XMixed.New(i >= 0 && i < info.length ? info[i] : "");
    }

    public XMixed get_chapter_length(XMixed book, XMixed chap) {
        byte[] b = chapter(book.asInt(), chap.asInt(), 0);
        return XMixed.New(b == null ? 0 : max_verse(b, b.length));
    }

    public XMixed get_rich(XMixed book, XMixed chap, XMixed from, XMixed to) {
        BibleUtil.setNotes(-1, new Vector<XListMixed>(), null);
        return XMixed.New(rich(book.asInt(), chap.asInt(), from.asInt(), to.asInt()));
    }

    /** [rtf, notes]: the chapter with its annotations from db shown, and its records holding a note (record number last). */
    public XMixed get_ex(XMixed book, XMixed chap, XMixed from, XMixed to, XMixed db, XMixed colorTable) {
        int c = chapno(book.asInt(), chap.asInt());
        Vector<XListMixed> shown = new Vector<XListMixed>();
        XListMixed notes = new XListMixed();
        for (int i = 0; i < Xpdb.count(db); i++) {
            XListMixed r = Xpdb.unpack(db, i, "iiuuvvv");
            if (r.element(0).asInt() < 0 || r.element(0).asInt() > c || r.element(1).asInt() < c)
                continue;
            shown.addElement(r);
            if (r.element(5).asString().length() > 0) {
                XListMixed n = new XListMixed(r.size() + 1);
                n.addAll(r);
                n.addElement(XMixed.New(i));
                notes.addElement(XMixed.New(n));
            }
        }
        BibleUtil.setNotes(c, shown, (XArrayInt) colorTable.asObject());
        String rtf = rich(book.asInt(), chap.asInt(), from.asInt(), to.asInt());
        BibleUtil.setNotes(-1, new Vector<XListMixed>(), null);
        XListMixed ret = new XListMixed(2);
        ret.addElement(XMixed.New(rtf));
        ret.addElement(XMixed.New(notes));
        return XMixed.New(ret);
    }

    public XMixed get_verses(XMixed book, XMixed chap, XMixed from, XMixed to) {
        byte[] b = chapter(book.asInt(), chap.asInt(), 0);
        return XMixed.New(b == null ? new XListString() : uncompress(b, 0, b.length, from.asInt(), to.asInt(), NO_MAX_LEN));
    }

    /** The chapter's footnotes, labelled a, b, ... (the chapter's footnotes are all shown). */
    public XMixed footnotes(XMixed book, XMixed chap, XMixed from, XMixed to) {
        byte[] b = chapter(book.asInt(), chap.asInt(), 2);
        return XMixed.New(b == null ? "" : uncompress_rich(b, b.length, 1, 255, NO_MAX_LEN, 0, FOOTNOTES_F));
    }

    /** RTF of the cross references that verse's note label points to, each a link to its verse. */
    public XMixed get_cross_references(XMixed book, XMixed chap, XMixed verse, XMixed label) {
        byte[] b = record(book.asInt() < 27 ? 2 : 3, 1, chapno(book.asInt(), chap.asInt()));
        String head = verse.asString() + " " + label.asString() + " ";
        StringBuilder rtf = new StringBuilder();
        for (String l : text(b).split("\n")) {
            if (!l.startsWith(head)) continue;
            rtf.append("{\\b ").append(chap.asString()).append(':').append(verse.asString()).append(label.asString()).append("} ");
            String[] refs = l.substring(head.length()).split("; ");
            for (int i = 0; i < refs.length; i++)
                rtf.append(i > 0 ? "; " : "").append("{\\field{\\*\\fldinst HYPERLINK ").append(refs[i])
                    .append("}{\\fldrslt\\cf3 ").append(refs[i]).append("}}");
        }
        return XMixed.New(rtf.toString());
    }

    /** Starts a search of one testament (nt 1) or one book of it (book >= 0) for all of words, or the exact phrase. */
    public void start_verse_search(XMixed text, XMixed nt, XMixed book, XMixed exact, XMixed headings) {
        words = new Vector<Vector<Integer>>();
        boolean found = true;
        for (String w : text.asListString())
            found &= add_search_word(w, words);
        this.exact = exact.asBool();
        this.headings = headings.asBool();
        part = nt.asBool() ? 0 : 1;
        int b = book.asInt();
        chapter = b >= 0 ? BibleUtil.bookmap[b] : part == 0 ? 0 : BibleUtil.bookmap[27];
        lastChapter = b >= 0 ? (b == 65 ? BibleUtil.CHAPTERS : BibleUtil.bookmap[b + 1])
            : part == 0 ? BibleUtil.bookmap[27] : BibleUtil.CHAPTERS;
        if (!found || words.size() == 0)
            chapter = lastChapter;
        raw = null;
    }

    /** The next hit [book chapter verse [context]], or an empty list when the search is done. */
    public XMixed verse_search() {
        for (; chapter < lastChapter; chapter++, raw = null) {
            if (raw == null) {
                raw = record(part, 0, chapter);
                pos = 1;
            }
            while (raw != null && pos < raw.length) {
                int start = pos + 3, end = Math.min(pos + 2 + (raw[pos + 2] & 0xff), raw.length);
                int verse = raw[pos + 1] & 0xff;
                pos = end;
                int hit = verse == 0 && !headings ? 0 : match(raw, start, end);
                if (hit == 0) continue;
                if (verse == 0)
                    verse = end + 1 < raw.length ? raw[end + 1] & 0xff : 1;
                int b = 0;
                while (b < 65 && BibleUtil.bookmap[b + 1] <= chapter) b++;
                XListString context = new XListString(1);
                context.addElement(uncompress_context(raw, start, end, hit, 80));
                XListMixed ret = new XListMixed(4);
                ret.addElement(XMixed.New(b));
                ret.addElement(XMixed.New(chapter - BibleUtil.bookmap[b] + 1));
                ret.addElement(XMixed.New(verse));
                ret.addElement(XMixed.New(context));
                return XMixed.New(ret);
            }
        }
        return XMixed.New(new XListMixed());
    }

    /**
     * The chapter search of one verse's codes [start, end): every word somewhere in it, or with
     * exact the words in order with only punctuation and markup between them. Returns the
     * position after the first word's match, or 0.
     */
    private int match(byte[] buf, int start, int end) {
        if (!exact) {
            for (Vector<Integer> w : words)
                if (search_word(buf, start, end, w) == 0) return 0;
            return search_word(buf, start, end, words.elementAt(0));
        }
        for (int p = start; p < end; ) {
            int hit = search_word(buf, p, end, words.elementAt(0));
            if (hit == 0) return 0;
            int q = hit;
            for (int i = 1; i < words.size() && q != 0; i++) {
                while (q < end && !isWord(buf, q)) q = next(buf, q);
                q = q < end ? match_word(buf, q, words.elementAt(i)) : 0;
            }
            if (q != 0) return hit;
            p = hit;
        }
        return 0;
    }

    /** Position after the word code at p. */
    private int next(byte[] buf, int p) {
        int b = buf[p] & 0xff;
        return b < 0xcc ? p + 1 : b == 0xff && filever > 0 ? p + 3 : p + 2;
    }

    /** Whether the code at p is a word that starts with a letter or digit (not punctuation or markup). */
    private boolean isWord(byte[] buf, int p) {
        int b = buf[p] & 0xff, w;
        if (b < 0xcc) w = b;
        else if (b == 0xff && filever > 0) w = ((buf[p + 1] & 0xff) << 8) + 0xcc00 + (buf[p + 2] & 0xff) - WORDCODEBIAS;
        else w = ((b << 8) | (buf[p + 1] & 0xff)) - WORDCODEBIAS;
        byte[] d = w <= db_dict1_count ? db_dict1 : db_dict2;
        int at = w <= db_dict1_count ? 2 * w : 2 * (w - db_dict1_count);
        int c = d[((d[at] & 0xff) << 8) | (d[at + 1] & 0xff)];
        return c < 0 || Character.isLetterOrDigit(c);
    }

    private String rich(int book, int chap, int from, int to) {
        byte[] b = chapter(book, chap, 0);
        return b == null ? "" : uncompress_rich(b, b.length, from, to, NO_MAX_LEN, chapno(book, chap), 0);
    }

    /** Chapter-in-Bible number, -1 if the book has no such chapter. */
    private int chapno(int book, int chap) {
        if (book < 0 || book > 65 || chap < 1)
            return -1;
        int c = BibleUtil.bookmap[book] + chap - 1;
        return c < (book == 65 ? BibleUtil.CHAPTERS : BibleUtil.bookmap[book + 1]) ? c : -1;
    }

    /** Chapter buffer of the text (k 0) or the footnotes (k 2). */
    private byte[] chapter(int book, int chap, int k) {
        return record(k + (book < 27 ? 0 : 1), 0, chapno(book, chap));
    }

    /** The record that index record idx of part k names for chapter c, or null. */
    private byte[] record(int k, int idx, int c) {
        PalmFile f = c < 0 ? null : file(k);
        byte[] index = f == null ? null : f.loadRecord(idx, null);
        if (index == null || 2 * c + 1 >= f.lastLoadSize)
            return null;
        int r = ((index[2 * c] & 0xff) << 8) | (index[2 * c + 1] & 0xff);
        return r == 0 ? null : f.loadRecord(r, null);
    }

    private PalmFile file(int k) {
        if (files[k] == null && code.length() > 0)
            files[k] = open(code + PARTS[k]);
        return files[k];
    }

    private PalmFile open(String name) {
        if (where != null)
            return new File(where, name).exists() ? PalmFile.open(new File(where, name).getPath()) : null;
        return assets().contains(name) ? PalmFile.open(app, name) : null;
    }

    private Vector<String> assets() {
        try {
            return new Vector<String>(Arrays.asList(app.getAssets().list("")));
        } catch (IOException e) {
            return new Vector<String>();
        }
    }

    /** Bible codes (VERi.pdb next to VERnt.pdb or VERot.pdb) with their directory, null for the assets. */
    private XListString scan(XListString dirs, Vector<String> places) {
        XListString codes = new XListString();
        for (int i = 0; i <= dirs.size(); i++) {
            String dir = i < dirs.size() ? dirs.element(i) : null;
            String[] names = dir == null ? assets().toArray(new String[0]) : new File(dir).list();
            if (names == null) continue;
            Arrays.sort(names);
            Vector<String> all = new Vector<String>(Arrays.asList(names));
            for (String n : names) {
                String c = n.endsWith("i.pdb") ? n.substring(0, n.length() - 5) : "";
                if (c.length() > 0 && !codes.contains(c) && (all.contains(c + "nt.pdb") || all.contains(c + "ot.pdb"))) {
                    codes.addElement(c);
                    places.addElement(dir);
                }
            }
        }
        return codes;
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The per-database sync version, kept in the database's header, so it goes with the file. */
    public XMixed getsync(XMixed db) {
        return XMixed.New(Xpdb.modnum(db));
    }

    public void setsync(XMixed db, XMixed ver) {
        Xpdb.modnum(db, ver.asInt());
    }

    /** get_ex reads the annotations each time, so no note map is kept to drop. */
    public void remap_annotations() {
    }

    /** 0: the app stopped, its Bible files are closed; they open again when next read. */
    public void app_state(XMixed running) {
        if (running.asBool())
            return;
        for (int k = 0; k < files.length; k++) {
            if (files[k] != null) files[k].close();
            files[k] = null;
        }
    }

    // ---- Aids

    /**
     * Chapter notes [passage text] of the commentary base{nt,ot}-{d,e}.pdb. Its articles
     * baseart.pdb, if it has them, become the open note file, which the notes' article links read.
     */
    public XMixed commentary(XMixed base, XMixed book, XMixed chap) {
        if (new File(base.asString() + "art.pdb").exists())
            init_wiki(XMixed.New(base.asString() + "art.pdb"));
        XListMixed l = CommentaryEngine.loadChapterCommentary(base.asString(), book.asInt(), chap.asInt());
        return XMixed.New(l == null ? new XListMixed() : l);
    }

    /** Opens the dictionary basei.pdb (record 0: its keys, one a line, sorted) with based.pdb (entry n = key n). */
    public XMixed init_dict(XMixed base, XMixed gbmp) {
        cleanup_dict();
        PalmFile f = PalmFile.open(base.asString() + "i.pdb");
        WikiEngine w = new WikiEngine(base.asString() + "d.pdb");
        if (f == null || !w.init()) {
            if (f != null) f.close();
            return XMixed.New(0);
        }
        keys = text(f.loadRecord(0, null)).split("\n");
        f.close();
        dict = w;
        return XMixed.New(1);
    }

    public XMixed get_definition(XMixed word, XMixed compressed) {
        for (int i = 0; dict != null && i < keys.length; i++)
            if (keys[i].equalsIgnoreCase(word.asString()))
                return XMixed.New(dict.loadNote(i, compressed.asBool()));
        return XMixed.New("");
    }

    /** n keys from the first one not before prefix (fewer only when the dictionary is smaller). */
    public XMixed dict_words_near(XMixed prefix, XMixed n) {
        XListString ret = new XListString();
        int i = 0;
        while (keys != null && i < keys.length && keys[i].compareToIgnoreCase(prefix.asString()) < 0) i++;
        for (i = Math.max(0, Math.min(i, keys == null ? 0 : keys.length - n.asInt())); keys != null && i < keys.length && ret.size() < n.asInt(); i++)
            ret.addElement(keys[i]);
        return XMixed.New(ret);
    }

    public void cleanup_dict() {
        dict = null;
        keys = null;
    }

    /** Opens a note file (devotional, articles); returns its entry count, 0 on failure. */
    public XMixed init_wiki(XMixed path) {
        WikiEngine w = new WikiEngine(path.asString());
        if (!w.init())
            return XMixed.New(0);
        wiki = w;
        return XMixed.New(w.getCount());
    }

    public XMixed get_wiki(XMixed no, XMixed compressed) {
        String s = wiki == null ? null : wiki.loadNote(no.asInt(), compressed.asBool());
        return XMixed.New(s);
    }

    /** Opens baseaux.pdb: note 0 lists the articles, one "{n title}" a line (n -1: a section), note n is an article. */
    public XMixed open_articles(XMixed path) {
        WikiEngine w = new WikiEngine(path.asString());
        String list = w.init() ? w.loadNote(0, false) : null;
        if (list == null)
            return XMixed.New(0);
        articles = new XListString();
        for (String l : list.split("\n"))
            if (l.trim().length() > 0) articles.addElement(l);
        aux = w;
        return XMixed.New(1);
    }

    public XMixed article_list() {
        return XMixed.New(articles == null ? new XListString() : articles);
    }

    public XMixed get_article(XMixed i) {
        int k = i.asInt();
        int n = articles == null || k < 0 || k >= articles.size() ? -1 : XListMixed.New(articles.element(k)).element(0).asInt();
        return XMixed.New(n < 0 ? "" : aux.loadNote(n, true));
    }

    public void close_articles() {
        aux = null;
        articles = null;
    }
}
