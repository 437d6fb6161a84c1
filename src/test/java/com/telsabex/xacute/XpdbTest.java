/*
 * Tests Xpdb, the record store behind the app's notes. It covers packing and unpacking records by
 * a string of format letters, the file format read back with PalmFile, record uids that follow
 * their records, change flags read through sync, and search on a sorted key. Files live in a JUnit
 * temporary folder.
 */
package com.telsabex.xacute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telsabex.bibleengine.PalmFile;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XpdbTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Integers, lists and strings become XMixed values; any other type fails the String cast.
	 */
	private static XListMixed list(Object... items) {
		XListMixed l = new XListMixed();
		for (Object o : items)
			l.addElement(o instanceof Integer ? XMixed.New((Integer) o) : o instanceof XListMixed
					? XMixed.New((XListMixed) o) : XMixed.New((String) o));
		return l;
	}

	private String path(String name) {
		return new File(tmp.getRoot(), name).getPath();
	}

	/**
	 * Collects the indexes that the sync iterator yields until Integer.MAX_VALUE. The tests show
	 * that flag 0 clears the change flags it reports, while flag 1 leaves them set.
	 */
	private static String sync(XMixed db, int flag) {
		StringBuilder sb = new StringBuilder();
		XMixed s = Xpdb.sync_open(db, flag);
		for (int i = Xpdb.sync_next(s); i != Integer.MAX_VALUE; i = Xpdb.sync_next(s))
			sb.append(i).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void appRecordFormatsReadBack() {
		// The third and fourth values are packed as book << 18 | chapter << 10 | verse.
		String note = Xpdb.pack(list(52, 53, 13 << 18 | 52 << 10 | 1, 13 << 18 | 53 << 10 | 4,
				list("faith", "grace"), "Nötes \u00e9 \u2014 ok", "KJV"), "iiuuvvv");
		XListMixed r = Xpdb.unpack(note, "iiuuvvv");
		assertEquals(7, r.size());
		assertEquals(53, r.element(1).asInt());
		assertEquals(13 << 18 | 53 << 10 | 4, r.element(3).asInt());
		assertEquals("grace", r.element(4).asListMixed().element(1).asString());
		assertEquals("Nötes \u00e9 \u2014 ok", r.element(5).asString());
		assertEquals("KJV", r.element(6).asString());
		// a prefix read, and the sync code's sort key read from the raw record
		assertEquals(5, Xpdb.unpack(note, "iiuuv").size());
		assertEquals(52, Xpdb.unpack(note, "i").element(0).asInt());
		// A packed record is a byte string, so text outside Latin-1 is stored over several
		// characters and rebuilt on unpack.
		for (char c : note.toCharArray())
			assertTrue(c < 256);

		XListMixed h = Xpdb.unpack(Xpdb.pack(list(-1, -1, 1, "acc", "My Notes"), "iiuvv"), "iiuvv");
		assertTrue(h.element(0).equals(-1));
		assertEquals("My Notes", h.element(4).asString());
		XListMixed nb = Xpdb.unpack(Xpdb.pack(list(1, "", "Notebook", ""), "uvvv"), "uvv");
		assertEquals("Notebook", nb.element(2).asString());
		assertEquals("", nb.element(1).asString());
		XListMixed dl = Xpdb.unpack(Xpdb.pack(list(3, "Bible", list("/a/b.pdb", "/a/c.bix"), 1200), "uvvu"), "uvvu");
		assertEquals("/a/c.bix", dl.element(2).asListMixed().element(1).asString());
		assertEquals(1200, dl.element(3).asInt());
		// an empty record still gives one element per letter
		assertEquals(0, Xpdb.unpack("", "ii").element(1).asInt());
	}

	@Test
	public void fileIsPalmPdbAndKeepsUidsAndFlags() {
		String name = path("Notes-nb.db");
		// A missing file opened with "r" gives 0 rather than throwing.
		assertTrue(Xpdb.open(name, "r").equals(0));
		XMixed db = Xpdb.open(name, "rw");
		// Integer.MAX_VALUE as the index appends; an empty record is kept as a record of 0 bytes.
		Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(list("a", "", "one"), "vvv"));
		Xpdb.insert(db, Integer.MAX_VALUE, "");
		Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(list(7), "i"));
		int uid = Xpdb.record_uid(db, 2);
		// This clears every change flag, so only the write that follows marks a record changed
		// again.
		sync(db, 0);
		Xpdb.write(db, 2, Xpdb.pack(list(8), "i"));
		Xpdb.close(db);

		PalmFile pf = PalmFile.open(name);
		assertEquals(3, pf.norecs);
		byte[] rec = pf.loadRecord(0, null);
		// Each v field ends in a NUL byte, so the empty string is stored as a single NUL.
		assertEquals("a\0\0one\0", new String(rec, 0, pf.lastLoadSize, java.nio.charset.StandardCharsets.ISO_8859_1));
		pf.loadRecord(1, null);
		assertEquals(0, pf.lastLoadSize);
		rec = pf.loadRecord(2, null);
		// An i field is 4 bytes with the low byte last, so 8 lands in byte 3.
		assertEquals(8, rec[3]);

		db = Xpdb.open(name, "r");
		// The uid survives closing and reopening.
		assertEquals(uid, Xpdb.record_uid(db, 2));
		assertEquals("2", sync(db, 1));
		// "r" never writes: the cleared flag and the insert are gone after reopening
		assertEquals("2", sync(db, 0));
		Xpdb.insert(db, 0, "x");
		Xpdb.close(db);
		db = Xpdb.open(name, "rw");
		assertEquals(3, Xpdb.count(db));
		assertEquals("2", sync(db, 1));
		Xpdb.close(db);
		// "w" starts the file empty.
		assertEquals(0, Xpdb.count(Xpdb.open(name, "w")));
	}

	@Test
	public void changedRecordsAndUidsFollowInsertWriteDelete() {
		XMixed db = Xpdb.open(path("Comments-an.db"), "w");
		for (int i = 0; i < 4; i++)
			Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(list(i), "i"));
		assertEquals("0 1 2 3", sync(db, 1));
		assertEquals("0 1 2 3", sync(db, 0));
		assertEquals("", sync(db, 0));

		// Trace: writing record 1 and inserting 5 at index 1 gives 0, 5, 10, 2, 3, and deleting 0
		// leaves 5, 10, 2, 3. Records 10 and 3 keep their uids at their new indexes, and 5 gets a
		// new uid.
		int u1 = Xpdb.record_uid(db, 1), u3 = Xpdb.record_uid(db, 3);
		Xpdb.write(db, 1, Xpdb.pack(list(10), "i"));
		assertEquals(1, Xpdb.insert(db, 1, Xpdb.pack(list(5), "i")));
		Xpdb.delete(db, 0);
		assertEquals(u1, Xpdb.record_uid(db, 1));
		assertEquals(u3, Xpdb.record_uid(db, 3));
		int uNew = Xpdb.record_uid(db, 0);
		assertTrue(uNew != u1 && uNew != u3 && uNew != Xpdb.record_uid(db, 2));
		// Only the inserted record and the written one are flagged.
		assertEquals("0 1", sync(db, 1));
		assertEquals(10, Xpdb.unpack(Xpdb.load(db, 1), "i").element(0).asInt());
		Xpdb.close(db);
	}

	@Test
	public void searchFindsFirstKeyOrInsertionPoint() {
		XMixed db = Xpdb.open(path("sorted.db"), "w");
		for (int k : new int[] { -1, -1, 3, 3, 3, 5 })
			Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(list(k, 0, 0, 0, "t"), "iiuuv"));
		// search gives the first index holding the key; duplicates -1 and 3 both resolve to their
		// first record.
		assertEquals(0, Xpdb.search(db, -1, "i"));
		assertEquals(2, Xpdb.search(db, 3, "i"));
		assertEquals(5, Xpdb.search(db, 5, "i"));
		// A missing key gives Integer.MAX_VALUE, and next() then gives the insertion point: 4 goes
		// before 5 at index 5, 0 goes at index 2, and 9 goes at the end, index 6.
		assertEquals(Integer.MAX_VALUE, Xpdb.search(db, 4, "i"));
		assertEquals(5, Xpdb.next());
		assertEquals(Integer.MAX_VALUE, Xpdb.search(db, 0, "i"));
		assertEquals(2, Xpdb.next());
		assertEquals(Integer.MAX_VALUE, Xpdb.search(db, 9, "i"));
		assertEquals(6, Xpdb.next());
		Xpdb.close(db);
	}
}
