/*
 * Decodes notes from a Palm PDB wiki file whose note records are compressed as codes into a word
 * dictionary. init reads the record table, then load_dictionary keeps either two 16-bit-indexed
 * dictionary records or one dictionary merged from split records, and sets where notes begin.
 * loadNote reopens the file for each call, reads one record through load_bytes, and
 * wiki_uncompress turns its codes into text. init must succeed before getCount or loadNote give
 * useful results.
 */
package com.telsabex.bibleengine;

import com.telsabex.xacute.X;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
* WikiEngine is an engine for decoding wiki note Palm database files.
*/
public final class WikiEngine {
	/**
	 * Code bytes below this value are one-byte word codes; 204 << 8 equals FIRSTWORDCODE, so
	 * two-byte codes follow on directly: 52224 - 52020 = 204.
	 */
	static final int	NOBYTECODES = 204;
	static final int	WORDCODEBIAS = 52020;
	static final int	FIRSTWORDCODE = 52224;

	private		String		filename;
	private		int			norecs;
	// File handler
	private		byte[]		fileTable;
	private		int			lastLoadSize;
	/**
	 * Record index of the first note; every record before it belongs to the dictionary.
	 */
	private		int			firstnote;

	private		StringBuffer buf;
	/**
	 * When true, word offsets are 4-byte entries in a merged dictionary and db_dict2 is null.
	 */
	private boolean			int32dict;
	private byte[]			db_dict1;
	private byte[]			db_dict2;
	private StringWindow	db_dict_win1;
	private StringWindow	db_dict_win2;
	private int				db_dict1_count;
	/**
	 * Largest doubled word number served by db_dict1; larger numbers are reduced by this value and
	 * looked up in db_dict2.
	 */
	private int				db_dict1_max;
	private int				lastOpenSize;

	/**
	* Constructor.
	* @param fullname Full name and path of the Palm file.
	*/
	public WikiEngine(String fullname)
	{
		buf = new java.lang.StringBuffer(8192);
		this.filename = fullname;
	}

	/**
	* Initialises the database for access.
	*
	* @return true if the initialisation succeeded.
	*/
	public boolean  init()
	{
		RandomAccessFile raf;
		byte[] header, xbuf, fileTable;
		int n;

		try {
			raf = new RandomAccessFile(filename, "r");
		} catch (FileNotFoundException e) {
			return false;
		}
		boolean ok = false;
		header = new byte[72];
		try {
			raf.read(header, 0, header.length);
			xbuf = new byte[8];
			raf.read(xbuf, 0, 6);
			// Bytes 4 and 5 of this 6-byte block, read after the 72-byte header, hold the record
			// count big-endian; each record-table entry is 8 bytes.
			n = unsigned(xbuf[4]);
			n = (n << 8) | unsigned(xbuf[5]);
			fileTable = new byte[n * 8];
			raf.read(fileTable, 0, fileTable.length);
			this.norecs = n;
			this.fileTable = fileTable;
			if (load_dictionary(raf)) {
				raf.close();
				ok = true;
			} else {
				raf.close();
			}
		} catch (IOException ex) {
		}
		return ok;
	}

	/**
	* Returns the number of notes available.
	*/
	public int  getCount()
	{
		return norecs - firstnote;
	}

	/**
	* Loads the specified note and returns its text.
	*
	* @param no The note index number, from 0 to
	*	<code>getCount()</code> - 1.
	* @param compressed Whether the note data is compressed.
	* @return A string containing the note, or null if the
	* file could not be opened.
	* @see #getCount
	*/
	public String  loadNote(int no, boolean compressed)
	{
		RandomAccessFile raf;
		byte[] data;
		try {
			raf = new RandomAccessFile(filename, "r");
		} catch (FileNotFoundException e) {
			return null;
		}
		// A fresh array is loaded each time, so data.length equals the record size.
		data = load_bytes(raf, firstnote + no, null);
		try {
			raf.close();
		} catch (IOException e) {
		}
		if (data == null) {
			return null;
		}
		if (compressed) {
			return wiki_uncompress(data, 0, data.length);
		}
		try {
			return new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "";
	}

	/**
	* Uncompresses the given data array,
	* from the indicated start position to the end position.
	*
	* @return The string indicated by the data array.
	*/
	private String  wiki_uncompress(
				byte[] data,
				int pos, 
				int max)
	{
		int		d, wordno;
		int		offset;
		int		wordlen;
		byte	firstByte;
		StringWindow word;

		buf.setLength(0);
		boolean nospace = true;

		while (pos < max) {
			// A lead byte below 204 is a one-byte code; for example byte 3 gives wordno 6.
			d = (unsigned(data[pos]) << 8);
			if (d < FIRSTWORDCODE) {
				wordno = (d >> 8) << 1;
				pos++;
			} else {
				// Lead byte 255 reads two more bytes b and c, so d = 52224 + (b << 8) + c.
				if (d == (255 << 8)) {
					pos++;
					if (pos + 1 >= max) {
						break;
					}
					d = (X.unsigned(data[pos]) << 8) + FIRSTWORDCODE;
				} else if (pos + 1 >= max) {
					break;
				}
				d = d | X.unsigned(data[pos + 1]);
				pos = pos + 2;
				// Doubling turns the code into the byte offset of its 16-bit table entry; lead 204
				// with second byte 0 gives d = 52224 and wordno (52224 - 52020) * 2 = 408.
				wordno = (d - WORDCODEBIAS) << 1;
			}

			if (!wordInRange(wordno)) {
				break;
			}
			// A word ends where the next table entry starts, so its length is the next entry minus
			// its own.
			offset = wordStart(wordno);
			wordlen = wordEnd(wordno);
			wordlen -= offset;

			byte[] dict = (wordno <= db_dict1_max)? db_dict1 : db_dict2;
			if (offset < 0 || wordlen < 0 || offset >= dict.length
					|| offset + wordlen > dict.length) {
				break;
			}

			if (wordno <= db_dict1_max) {
				firstByte = db_dict1[offset];
			} else {
				firstByte = db_dict2[offset];
			}

			if (firstByte == 0x08) {
				// A 0x08 word adds no text and suppresses the next space.
				nospace = true;
				continue;
			}

			// A space goes before a word that starts with a letter, digit, '(', '`' or '[' unless
			// the previous word suppressed it or the first byte is above 127; "(" followed by
			// "God" gives "(God".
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

			// A leading '_' is dropped from the output; since it is not in the list above, the
			// word joins the text before it with no space.
			if (firstByte == '_') {
				offset++;
				wordlen--;
			} else if (firstByte == '{'
						|| firstByte == '}') {
				// Braces are written with a backslash before them.
				buf.append('\\');
			}
			if (wordno <= db_dict1_max) {
				word = db_dict_win1;
			} else {
				word = db_dict_win2;
			}
			word.setWindow(offset, wordlen);
			word.appendTo(buf);
		}

		return buf.toString();
	}

	/**
	* Returns whether the word table entries for the word lie within the dictionary.
	*/
	private boolean  wordInRange(int wordno)
	{
		byte[] table;
		if (wordno <= db_dict1_max) {
			table = db_dict1;
		} else {
			wordno -= db_dict1_max;
			table = db_dict2;
		}
		if (table == null || wordno < 0) {
			return false;
		}
		// wordEnd reads the entry after the word, so the table must reach its last byte: 16-bit
		// entry wordno + 2 ends at wordno + 4, and 32-bit entry (wordno + 2) << 1 ends four bytes
		// later.
		int last = (int32dict)? ((wordno + 2) << 1) + 4 : wordno + 4;
		return last <= table.length;
	}

	/**
	* Returns the word start position.
	*/
	private int  wordStart(int wordno)
	{
		int startword;
		byte[] table;
		if (wordno <= db_dict1_max) {
			table = db_dict1;
		} else {
			wordno -= db_dict1_max;
			table = db_dict2;
		}
		if (int32dict) {
			// In 32-bit mode wordno 6 reads entry 3 at bytes 12 to 15, and wordEnd reads entry 4
			// at bytes 16 to 19.
			startword = X.readInt(table, wordno << 1);
		} else {
			startword = (X.unsigned(table[wordno]) << 8);
			wordno++;
			startword |= X.unsigned(table[wordno]);
		}
		return startword;
	}

	/**
	* Returns the word end position.
	*/
	private int  wordEnd(int wordno)
	{
		int startword;
		byte[] table;
		if (wordno <= db_dict1_max) {
			table = db_dict1;
		} else {
			wordno -= db_dict1_max;
			table = db_dict2;
		}
		wordno += 2;
		if (int32dict) {
			startword = X.readInt(table, wordno << 1);
		} else {
			startword = (X.unsigned(table[wordno]) << 8);
			wordno++;
			startword |= X.unsigned(table[wordno]);
		}
		return startword;
	}

	////////////////////////
	// File handler code

	private boolean  load_dictionary(RandomAccessFile raf)
	{
		byte[] dict1, dict2;
		int count, max;

		// A nonzero count in the first two bytes of record 0 selects two 16-bit dictionary
		// records; zero selects the split layout.
		dict1 = load_bytes(raf, 0, null);
		if (dict1 == null || dict1.length < 2) {
			return false;
		}
		count = (X.unsigned(dict1[0]) << 8) | X.unsigned(dict1[1]);
		if (count == 0) {
			// Merge the split dictionary records into one 32-bit indexed dictionary.
			if (dict1.length < 12) {
				return false;
			}
			// Split header: bytes 2-3 hold the number of dictionary records, bytes 4-7 the word
			// count, and bytes 8-11 a total from which the text size is derived.
			count = (X.unsigned(dict1[2]) << 8) | X.unsigned(dict1[3]);
			max = X.readInt(dict1, 4);
			int dend = X.readInt(dict1, 8);
			long fileLength;
			try {
				fileLength = raf.length();
			} catch (IOException e) {
				return false;
			}
			if (max < 0 || max > fileLength) {
				return false;
			}
			// Each record spends (max1 + 2) * 2 bytes on its offset table, so when the max1 values
			// sum to max, subtracting (count*2 + max)*2 leaves the text bytes.
			long dictlen = (long)dend - ((long)count*2 + max)*2;
			if (dictlen < 0 || dictlen > fileLength
					|| dictlen + ((long)max + 2)*4 > Integer.MAX_VALUE) {
				return false;
			}
			int dictsize = (int)dictlen;
			// The merged layout is a table of max + 2 four-byte offsets followed by all text;
			// entry 0 stays zero.
			dict1 = new byte[dictsize + (max+2)*4];
			int tp = 4;
			int dp = (max+2) * 4;
			int tableEnd = dp;
			byte[] entry;
			int recno = 1;
			entry = null;
			while (recno <= count) {
				entry = load_bytes(raf, recno, entry);
				if (entry == null) return false;
				// entry may be a recycled, longer array, so the real record size comes from
				// lastLoadSize.
				int entryLen = lastLoadSize;
				if (entryLen < 2) return false;
				int max1 = (X.unsigned(entry[0]) << 8) | X.unsigned(entry[1]);
				int sp1 = (max1 + 2) * 2;
				if (sp1 > entryLen || tp + max1 * 4 + 4 > tableEnd) return false;
				int x1 = 1;
				while (x1 <= max1) {
					int ti = x1 << 1;
					int tv = (X.unsigned(entry[ti]) << 8) | X.unsigned(entry[ti + 1]);
					// Rebases a record-relative 16-bit offset onto the merged text, which starts
					// at dp.
					X.writeInt(dict1, tp, (tv - sp1) + dp);
					tp += 4;
					x1++;
				}
				int ti1 = x1 << 1;
				int tv1 = (X.unsigned(entry[ti1]) << 8) | X.unsigned(entry[ti1 + 1]);
				// Entry max1 + 1 of the record marks the end of its text, so this is the text
				// length to copy.
				max1 = tv1 - sp1;
				if (max1 < 0 || sp1 + max1 > entryLen || dp + max1 > dict1.length) return false;
				x1 = 0;
				while (x1 < max1) {
					dict1[dp + x1] = entry[sp1 + x1];
					x1++;
				}
				dp += max1;
				recno++;
			}
			// Final end entry lets wordEnd find the length of the last word.
			X.writeInt(dict1, tp, dp);
			// Notes begin after record 0 and the count dictionary records.
			set_dict(dict1, max, count+1);
			return true;
		}
		dict2 = load_bytes(raf, 1, null);
		if (dict2 == null) {
			return false;
		}
		set_dict(dict1, dict2);
		return true;
	}

	private void  set_dict(byte[] dict1, byte[] dict2)
	{
		int32dict = false;
		db_dict1 = dict1;
		db_dict2 = dict2;
		db_dict_win1 = (db_dict1 != null)? new StringWindow(db_dict1) : null;
		db_dict_win2 = (db_dict2 != null)? new StringWindow(db_dict2) : null;
		db_dict1_count = (X.unsigned(db_dict1[0]) << 8) | X.unsigned(db_dict1[1]);
		db_dict1_max = (db_dict1_count << 1);
		firstnote = 2;
	}

	private void  set_dict(byte[] dict1, int count, int firstchap)
	{
		int32dict = true;
		db_dict1 = dict1;
		db_dict2 = null;
		db_dict_win1 = (db_dict1 != null)? new StringWindow(db_dict1) : null;
		db_dict_win2 = null;
		db_dict1_count = count;
		// Each word number is doubled, so the largest one served is doubled word count plus 2.
		db_dict1_max = (count << 1) + 2;
		firstnote = firstchap;
	}

	private byte[]  load_bytes(RandomAccessFile rafile,
										int recno, byte[] recycle)
	{
		if (recno < 0 || recno >= norecs) {
			return null;
		}
		try {
			// Each 8-byte record-table entry starts with a big-endian file offset; the next
			// entry's offset marks where this record ends.
			int pos = (recno << 3);
			int offset = unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			pos += 4;
			if (offset < 0 || offset > rafile.length()) {
				return null;
			}
			rafile.seek(offset);

			int size;

			// The last record runs to the end of the file.
			if ((recno + 1) < norecs) {
				// We need to get the size by looking it up in the fileTable
				size = unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = size - offset;
			} else {
				// We can calculate the size directly using length
				size = (int)(rafile.length() - offset);
			}

			if (size < 0 || size > rafile.length() - offset) {
				return null;
			}

			byte[] ret;

			lastLoadSize = size;

			// A recycled array may be longer than the record; callers must use lastLoadSize rather
			// than the array length.
			if (recycle == null || size > recycle.length) {
				ret = new byte[size];
			} else {
				ret = recycle;
			}

			rafile.read(ret);
			return ret;

		} catch (IOException ex) {
		}
		return null;
	}

	private short unsigned(byte b)
	{
		short s;

		// Adds 256 to negative bytes, mapping -1 to 255.
		s = (short)b;
		if (s < 0) {
			s += 256;
		}
		return s;
	}
}
