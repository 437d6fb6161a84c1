package com.telsabex.bibleengine;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;

import java.util.Vector;

/**
* CommentaryEngine is an engine for decoding Bible commentary Palm database files.
*/
public final class CommentaryEngine {
	static final int	NOBYTECODES = 128;
	static final int	NOWORDCODES = 32255;
	static final int	WORDCODEBIAS = 32641;
	static final int	NOTRIPLECODES = 1;
	static final int	FIRSTWORDCODE = 32768;
	static final int	MAXWORDCODE = 65023;
	static final int	FIRSTTRIPLECODE = 16646144;
	static final int	TRIPLECODEBIAS = 16613762;
	private static StringBuffer buf;
	private static Vector<StringWindow> wordCache = null;

	///////////////////////////////////////
	// Commentary search and support functions

	/**
	* Loads the commentary for a particular Bible chapter.
	* Returns a list of just verses with commentaries, by
	* looking inside the file defined by basename. If there
	* was a problem with the file then null is returned.
	*
	* @param basename The name of the file(s) without any
	*	Palm database details (appended with "ot" or "nt"
	*	as appropriate, and "-d.pdb" or "-e.pdb"). E.g., "xxx-".
	* @param bookno The book number to load.
	* @param chapter The chapter number to load, up to the limit for that book.
	*
	* @return A list of the loaded commentaries, or null
	* if an error occurred when loading the book. Each item is an
	* <code>XMixed</code> holding an <code>XListString</code> in the format
	* <blockquote><code>[<i>passage</i>, <i>commentary</i>]</code>
	* </blockquote>
	*/
	static XListMixed loadChapterCommentary(String basename, int bookno, int chapter
									)
	{
		// Books numbered 27 and above are read from the "ot" file pair, all others from "nt".
		boolean ot = (bookno >= 27);
		String s = (ot)? basename + "ot" : basename + "nt";
		PalmFile	dDB = PalmFile.open(s + "-d.pdb");
		PalmFile	eDB = null;
		int			max, recno;
		XListMixed	ret = null;
		byte[]		data, index;
		int			dlen, pos, ref, chapno;
		XListString rec;
		StringWindow win;
		int			entry;

		// Without the -d file there is no word data. Without the -e file ret stays null, and null
		// is returned after dDB is closed.
		if (dDB == null) { return null; }
		eDB = PalmFile.open(s + "-e.pdb");
		if (eDB != null) {
			// The last -e record is an index of 16-bit big-endian starting record numbers, one per
			// chapter from byte 2. The bound check covers both bytes of the entry.
			index = eDB.loadRecord(eDB.norecs - 1, null);
			chapno = BibleUtil.bookmap[bookno] + chapter - 1;
			if (index == null || chapno < 0 || 2 + chapno*2 + 1 >= index.length) {
				eDB.close();
				dDB.close();
				return null;
			}
			// For example, bytes 0x01 0x2C give record 300.
			recno = PalmFile.unsigned(index[2 + chapno*2]);
			recno = (recno << 8) | PalmFile.unsigned(index[2 + chapno*2 + 1]);
			max = eDB.norecs - 1;
			buf = new java.lang.StringBuffer(4096);
			data = null;
			ret = new XListMixed(8);
			// Stops before the index record and at the first record belonging to another chapter.
			while (recno < max) {
				data = eDB.loadRecord(recno, data);
				// A short or unreadable record discards the whole chapter, not just that entry.
				if (data == null || eDB.lastLoadSize < 4) {
					ret = null;
					break;
				}
				dlen = eDB.lastLoadSize;
				// Bits 18 and up hold the book and bits 10-17 the chapter. For book 40 chapter 3,
				// ref >> 18 is 40 and (ref >> 10) & 0xff is 3.
				ref = X.readInt(data, 0);
				if (!(((ref) >> 18 == bookno)
						&& (((ref) >> 10 & 0xff) == chapter))) break;
				rec = new XListString(2);
				// The passage label is NUL-terminated text from byte 8.
				pos = 8;
				while (pos < dlen && data[pos] != 0) pos++;
				if (pos > 8) {
					win = new StringWindow(data);
					win.setWindow(8, pos - 8);
					rec.addElement(win.toString());
				} else {
					rec.addElement("");
				}
				// Skips the terminator. When none was found, pos passes dlen and the commentary is
				// empty.
				pos++;
				rec.addElement(comm_uncompress(dDB, data, pos, dlen));
				ret.addElement(XMixed.New(rec));
				entry = 0;
				// comm_uncompress appends to the static buf, so it must be emptied before the next
				// record.
				buf.delete(entry, buf.length());
				recno++;
			}
			buf = null;
			// The word cache is keyed by dDB record number, so it must not outlive this file.
			wordCache = null;
			eDB.close();
		}
		dDB.close();
		return ret;
	}

	/**
	* Uncompresses the given data array using the given database,
	* from the indicated start position to the end position.
	*
	* @return The string indicated by the data array.
	*/
	private static String comm_uncompress(
						PalmFile	dDB,
						byte[]		data,
						int			pos,
						int			end)
	{
		boolean nospace;
		int d, wordno, wordlen, startword;
		byte[] words;
		StringWindow win;
		byte firstByte;

		nospace = true;
		while (pos < end) {
			d = PalmFile.unsigned(data[pos]);
			if (d < 0x80) {
				wordno = d - 1;
			} else if (d <= 0xfd) {
				if (pos + 1 >= end) {
					break;
				}
				wordno = (d << 8) | PalmFile.unsigned(data[pos + 1]);
				// For example, 0x80 0x00 is 32768 - 32641 = 127, right after the last one-byte
				// word, 126.
				wordno -= WORDCODEBIAS;
				pos++;
			} else {
				if (pos + 2 >= end) {
					break;
				}
				pos++;
				wordno = (d << 16);
				wordno |= (PalmFile.unsigned(data[pos]) << 8);
				pos++;
				wordno |= PalmFile.unsigned(data[pos]);
				wordno -= TRIPLECODEBIAS;
			}
			pos++;
			// A zero byte decodes to -1 and ends the text. Truncated codes and bad table entries
			// also stop decoding, keeping the text so far.
			if (wordno < 0) {
				break;
			}
			// Each words record holds 512 words: the high bits pick the record and the low 9 bits
			// the entry.
			win = getWordsRec(dDB, wordno >> 9);
			if (win == null) {
				break;
			}
			// Entries are 16-bit end offsets, and a word starts where the previous one ends. Word
			// 0 starts at 0x400, just past the 512-entry table.
			words = win.Raw(); wordno = (wordno & 0x1ff) << 1;
			if (wordno + 1 >= words.length) {
				break;
			}
			wordlen = (PalmFile.unsigned(words[wordno]) << 8)
							| PalmFile.unsigned(words[wordno + 1]);
			if (wordno > 0) {
				wordno -= 2;
				startword = (PalmFile.unsigned(words[wordno]) << 8)
							| PalmFile.unsigned(words[wordno + 1]);
			} else {
				startword = 0x0400;
			}
			wordlen -= startword;
			if (wordlen < 0 || startword >= words.length
					|| startword + wordlen > words.length) {
				break;
			}
			win.setWindow(startword, wordlen);
			firstByte = words[startword];

			if (firstByte == 0x08) {
				// A 0x08 word adds no text and suppresses the next space.
				nospace = true;
				continue;
			}

			// Bytes of 0x80 and above are negative here and never get a leading space.
			if (!(nospace || firstByte < 0)) {
				if (('a' <= firstByte && firstByte <= 'z')
						|| ('A' <= firstByte && firstByte <= 'Z')
						|| ('0' <= firstByte && firstByte <= '9')
						|| firstByte == '('
						|| firstByte == '`'
						|| firstByte == '[')
					buf.append(' ');
			}
			if (firstByte == '('
						|| firstByte == '`'
						|| firstByte == '"'
						|| firstByte == '-'
						|| firstByte == '['
						|| firstByte == ' ')
				nospace = true;
			else
				nospace = false;

			win.appendTo(buf);
		}
		return buf.toString();
	}

	/**
	* Returns the StringWindow object for the given words record.
	*/
	private static StringWindow  getWordsRec(
						PalmFile	dDB,
						int			recno)
	{
		if (recno < 0 || recno >= dDB.norecs) { return null; }
		if (wordCache == null) { wordCache = new Vector<StringWindow>(); }
		if (!(recno >= wordCache.size()
					|| wordCache.elementAt(recno) == null)) {
			return wordCache.elementAt(recno);
		}
		byte[] record = dDB.loadRecord(recno, null);
		if (record == null) { return null; }
		// Null slots mean "not loaded yet". A failed load is not cached, so it is retried.
		if (recno >= wordCache.size()) { wordCache.setSize(recno + 1); }
		wordCache.setElementAt(new StringWindow(record), recno);
		return wordCache.elementAt(recno);
	}
}
