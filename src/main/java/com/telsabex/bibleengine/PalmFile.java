package com.telsabex.bibleengine;

import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
* IO access class for accessing Palm <code>PDB</code> format Bible text file databases.
* <p>
* Example:
* <p>
* <code><pre>
*	PalmFile	db;
*
*	db = PalmFile.open(app, "xxx.pdb");
*	byte[]	data = db.loadRecord(5, null);
*	db.close();
* </pre></code>
* <p>
* The <code>loadRecord</code> method reloads into an existing byte array if possible
* to avoid the allocation and deallocation of byte arrays as much as possible.
*/
public final class PalmFile {

	/**
	* The number of records in the Palm file.
	* This value is set after opening the file.
	*/
	public			int		norecs;

	/**
	* The record table of the Palm <code>PDB</code> file.
	* This data is but a small part of the whole Palm file.
	* It is loaded when the file is opened.
	*/
			private		byte[]		fileTable;

	/**
	* The last <code>PDB</code> record's size after a load operation.
	*/
	public			int		lastLoadSize;

	// Stream based I-O
			private		InputStream		istream;
			private		int				istreampos;

	// RandomAccessFile based I-O
			private		RandomAccessFile	rafile;

	/**
	* Opens the named filename for access.
	* The filename must be a valid Palm <code>PDB</code> database. However if the
	* file does not exist or is otherwise not available for input then
	* <code>null</code> is returned instead.
	*
	* @param filename The name of the filename to load.
	*
	* @return The opened PalmFile object, or <code>null</code> if there was an error.
	*
	*/
	public static PalmFile  open(String filename)
	{
		PalmFile ret;
		RandomAccessFile raf;
		byte[] header, xbuf, fileTable;
		int n;
		
		ret = null;
		try {
			raf = new RandomAccessFile(filename, "r");
			header = new byte[72];
			// Skips the 72 fixed header bytes. The next 6 bytes are the record list header, and
			// its last two bytes give the record count big-endian.
			raf.read(header, 0, header.length);
			xbuf = new byte[8];
			raf.read(xbuf, 0, 6);
			n = unsigned(xbuf[4]);
			n = (n << 8) | unsigned(xbuf[5]);
			// Each record entry is 8 bytes: a 4-byte offset followed by attribute and ID bytes.
			// For example, 100 records give an 800-byte table.
			fileTable = new byte[n * 8];
			raf.read(fileTable, 0, fileTable.length);
			// Any IOException leaves ret null.
			ret = new PalmFile(raf, n, fileTable);
		} catch (IOException ex) {
		}
		return ret;
	}

	/**
	* RandomAccessFile based constructor.
	*
	* @param raf The random access file handler to use.
	* @param recordCount The number of records in the database.
	* @param table The <code>filetable</code> used to index the records.
	*/
	public PalmFile(RandomAccessFile raf,
						int recordCount,
						byte[] table)
	{
		rafile = raf;
		this.norecs = recordCount;
		this.fileTable = table;
	}

	/**
	* Opens the named asset for access through the application.
	*
	* @param app The <code>XApp</code> reference object.
	* @param filename The name of the file to load.
	*
	* @return The opened PalmFile object, or <code>null</code> if there was an error.
	*/
	public static PalmFile  open(XApp app, String filename)
	{
		InputStream is;
		int norecs;
		byte[] fileTable;
		byte[] recordList;

		is = app.openAsset(filename, 1);
		if (is != null) {
			try {
				// Marks the start of the file so reset() can return there, within the limit
				// available() reports now.
				is.mark(is.available());
				byte[] header = new byte[72];
				is.read(header, 0, header.length);
				recordList = new byte[8];
				is.read(recordList, 0, 6);
				norecs = X.unsigned(recordList[4]);
				norecs = (norecs << 8) | X.unsigned(recordList[5]);
				fileTable = new byte[norecs*8];
				is.read(fileTable, 0, fileTable.length);
				// Rewinds to the file start so the stream position matches the istreampos of 0 set
				// by the constructor.
				is.reset();
				return new PalmFile(is, norecs, fileTable);
			} catch (IOException ex) {
				try {
					is.close();
				} catch (IOException ex2) {
				}
			}
		}
		return null;
	}

	/**
	* InputStream based Constructor.
	*
	* @param stream The <code>InputStream</code> handler to use.
	* @param recordCount The number of records in the database.
	* @param table The <code>filetable</code> used to index the records.
	*/
	public PalmFile(InputStream stream,
						int recordCount,
						byte[] table)
	{
		this.istream = stream;
		this.norecs = recordCount;
		this.fileTable = table;
		this.istreampos = 0;
	}

	/**
	* Loads the specified record into the given byte array.
	* If recycle is neither <code>null</code> nor too small,
	* then it is reused and returned. Otherwise a new byte
	* array is allocated.
	* <br>You should use the return value, rather than recycle, in case
	* a new byte array was allocated instead.
	*
	* @param recno The record number (within 0 to, but not including, norecs) to load.
	* @param recycle The byte array previously fetched from loadRecord
	*	that is no longer needed (or <code>null</code> if not known or not wanted).
	*
	* @return A byte array containing the raw record, whose length
	* could be greater than the record size when recycle is reused,
	* or <code>null</code> if there was an error.
	*
	* @see #norecs
	* @see #lastLoadSize
	*/
	public byte[]  loadRecord(int recno, byte[] recycle)
	{
		if (recno < 0 || recno >= norecs) {
			return null;
		}
		try {
			// Entry start for this record; for example, record 5 starts at byte 40.
			int pos = (recno << 3);
			int offset = unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			offset = (offset << 8) | unsigned(fileTable[pos++]);
			// Skips the attribute and ID bytes so pos points at the next record's offset.
			pos += 4;
			// An offset with the top bit set reads as negative and is rejected.
			if (offset < 0) {
				return null;
			}
			if (rafile != null) {
				if (offset > rafile.length()) {
					return null;
				}
				rafile.seek(offset);
			} else if (offset < istreampos) {
				// Rewind the stream and skip forward to the record.
				istream.reset();
				istreampos = (int)istream.skip(offset);
			} else if (offset > istreampos) {
				// Skip forward to the record.
				istreampos += (int)istream.skip(offset - istreampos);
			}

			int size;

			// A record ends where the next one starts.
			if ((recno + 1) < norecs) {
				// We need to get the size by looking it up in the fileTable
				size = unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = (size << 8) | unsigned(fileTable[pos++]);
				size = size - offset;
			} else if (rafile == null) {
				// We need to guestimate the size by relying on
				// what the <code>InputStream</code> object believes is available.
				size = istream.available();
			} else {
				// We can calculate the size directly using length
				size = (int)(rafile.length() - offset);
			}

			// Rejects a next offset below this one and a size running past the end of the file.
			if (size < 0 || (rafile != null && size > rafile.length() - offset)) {
				return null;
			}

			byte[] ret;

			// Callers must use lastLoadSize, because a recycled array may be longer than the
			// record.
			lastLoadSize = size;

			if (recycle == null || size > recycle.length) {
				ret = new byte[size];
			} else {
				ret = recycle;
			}

			if (rafile != null) {
				// A recycled array is filled to its full length, so bytes past lastLoadSize come
				// from after the record.
				rafile.read(ret); return ret;
			} else {
				// istreampos advances by the bytes actually read, which may be fewer than size.
				istreampos += istream.read(ret, 0, size); return ret;
			}

		} catch (IOException ex) {
		}
		return null;
	}

	/**
	* Closes the file.
	*/
	public void  close()
	{
		try {
			if (rafile != null) {
				rafile.close();
			} else {
				istream.close();
			}
		} catch (IOException ex) {
		}
		rafile = null;
		istream = null;
	}

	/**
	* Returns the <code>short</code> unsigned value
	* of the given <code>byte</code> signed value.
	*/
	public static short unsigned(byte b)
	{
		short s;

		// For example, byte -1 becomes 255.
		s = (short)b;
		if (s < 0) {
			s += 256;
		}
		return s;
	}
}
