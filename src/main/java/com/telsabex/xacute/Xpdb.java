package com.telsabex.xacute;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Palm-style record databases (.db/.pdb/.syd/.tdb): a 78-byte header with the record count at
 * bytes 76-77, then one 8-byte entry per record (BE32 offset, attribute byte, 3-byte uid), then
 * the records. A database is held in memory while open; every change is written back at once,
 * except in "r" mode, which never writes.
 * Records are Strings with one char per byte. Pack formats: i = BE32 int, u = unsigned BE32,
 * v = UTF-8 text ended by a zero byte.
 */
public final class Xpdb {
	private static final int DIRTY = 0x40;   // Palm dmRecAttrDirty

	private static class Db {
		File file;
		boolean readOnly;
		byte[] header = new byte[78];
		ArrayList<byte[]> recs = new ArrayList<byte[]>();
		ArrayList<int[]> info = new ArrayList<int[]>();    // {attr, uid} per record
		int seed;                                          // next uid
		int syncPos;
		boolean syncClear, syncCleared;
	}

	private static final HashMap<Integer, Db> dbs = new HashMap<Integer, Db>();
	private static int lastHandle;
	private static int nextPos;

	private static Db db(XMixed h) {
		return dbs.get(h.asInt());
	}

	private static File resolve(String name) {
		return name.indexOf('/') < 0 ? new File(XApp.self.getFilesDir(), name) : new File(name);
	}

	private static int be32(byte[] b, int p) {
		return ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
	}

	private static void put32(byte[] b, int p, int v) {
		b[p] = (byte) (v >> 24);
		b[p + 1] = (byte) (v >> 16);
		b[p + 2] = (byte) (v >> 8);
		b[p + 3] = (byte) v;
	}

	/** A record's bytes: the low byte of each char, as a binary read may hand them sign-extended. */
	private static byte[] bytes(String rec) {
		byte[] b = new byte[rec.length()];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) rec.charAt(i);
		return b;
	}

	public static XMixed open(String name, String mode) {
		Db d = new Db();
		d.file = resolve(name);
		d.readOnly = mode.equals("r");
		try {
			if (mode.equals("w") || !d.file.exists()) {
				if (d.readOnly)
					return XMixed.New(0);
				byte[] tail = d.file.getName().getBytes(StandardCharsets.UTF_8);
				System.arraycopy(tail, 0, d.header, 0, Math.min(31, tail.length));
				System.arraycopy("DATAxact".getBytes(StandardCharsets.US_ASCII), 0, d.header, 60, 8);
				d.seed = 1;
				save(d);
			} else {
				byte[] b = Files.readAllBytes(d.file.toPath());
				if (b.length < 78)
					return XMixed.New(0);
				System.arraycopy(b, 0, d.header, 0, 78);
				int n = ((b[76] & 0xff) << 8) | (b[77] & 0xff);
				d.seed = be32(b, 68);
				for (int i = 0; i < n; i++) {
					int p = 78 + i * 8;
					int off = be32(b, p);
					int end = i + 1 < n ? be32(b, p + 8) : b.length;
					if (off < 0 || off > b.length || end < off || end > b.length)
						off = end = 0;
					int uid = be32(b, p + 4) & 0xffffff;
					d.recs.add(Arrays.copyOfRange(b, off, end));
					d.info.add(new int[] { b[p + 4] & 0xff, uid });
					d.seed = Math.max(d.seed, uid + 1);
				}
			}
		} catch (IOException e) {
			return XMixed.New(0);
		}
		dbs.put(++lastHandle, d);
		return XMixed.New(lastHandle);
	}

	private static void save(Db d) throws IOException {
		int n = d.recs.size();
		int off = 78 + n * 8 + 2;
		put32(d.header, 40, (int) (System.currentTimeMillis() / 1000 + 2082844800L));
		put32(d.header, 52, 0);   // no appInfo/sortInfo blocks are written back
		put32(d.header, 56, 0);
		put32(d.header, 68, d.seed);
		d.header[76] = (byte) (n >> 8);
		d.header[77] = (byte) n;
		byte[] table = new byte[n * 8 + 2];
		for (int i = 0; i < n; i++) {
			put32(table, i * 8, off);
			put32(table, i * 8 + 4, (d.info.get(i)[0] << 24) | d.info.get(i)[1]);
			off += d.recs.get(i).length;
		}
		FileOutputStream os = new FileOutputStream(d.file);
		try {
			os.write(d.header);
			os.write(table);
			for (byte[] r : d.recs)
				os.write(r);
		} finally {
			os.close();
		}
	}

	private static void changed(Db d) {
		if (!d.readOnly) {
			try {
				save(d);
			} catch (IOException e) {
			}
		}
	}

	public static void close(XMixed db) {
		dbs.remove(db.asInt());
	}

	/** The header's modification number, where the engine keeps a database's sync version. */
	public static int modnum(XMixed db) {
		return be32(db(db).header, 48);
	}

	public static void modnum(XMixed db, int v) {
		Db d = db(db);
		put32(d.header, 48, v);
		changed(d);
	}

	public static int count(XMixed db) {
		Db d = db(db);
		return d == null ? 0 : d.recs.size();
	}

	public static int insert(XMixed db, int pos, String rec) {
		Db d = db(db);
		if (pos < 0 || pos > d.recs.size())
			pos = d.recs.size();
		d.recs.add(pos, bytes(rec));
		d.info.add(pos, new int[] { DIRTY, d.seed++ & 0xffffff });
		changed(d);
		return pos;
	}

	public static void delete(XMixed db, int i) {
		Db d = db(db);
		if (i >= 0 && i < d.recs.size()) {
			d.recs.remove(i);
			d.info.remove(i);
			changed(d);
		}
	}

	public static void write(XMixed db, int i, String rec) {
		Db d = db(db);
		if (i >= 0 && i < d.recs.size()) {
			d.recs.set(i, bytes(rec));
			d.info.get(i)[0] |= DIRTY;
			changed(d);
		}
	}

	public static String load(XMixed db, int i) {
		Db d = db(db);
		if (d == null || i < 0 || i >= d.recs.size())
			return "";
		return new String(d.recs.get(i), StandardCharsets.ISO_8859_1);
	}

	public static int record_uid(XMixed db, int i) {
		return db(db).info.get(i)[1];
	}

	public static String pack(XListMixed list, String fmt) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < fmt.length(); k++) {
			XMixed x = k < list.size() ? list.element(k) : null;
			if (fmt.charAt(k) == 'v') {
				byte[] b = (x == null ? "" : x.asString()).getBytes(StandardCharsets.UTF_8);
				sb.append(new String(b, StandardCharsets.ISO_8859_1)).append('\0');
			} else {
				int v = x == null ? 0 : x.asInt();
				for (int s = 24; s >= 0; s -= 8)
					sb.append((char) ((v >> s) & 0xff));
			}
		}
		return sb.toString();
	}

	public static XListMixed unpack(XMixed db, int i, String fmt) {
		return unpack(load(db, i), fmt);
	}

	/** Fields past the end of the record read as 0 or "", so the list always has one per letter. */
	public static XListMixed unpack(String rec, String fmt) {
		byte[] b = bytes(rec);
		XListMixed list = new XListMixed(fmt.length());
		int p = 0;
		for (int k = 0; k < fmt.length(); k++) {
			if (fmt.charAt(k) == 'v') {
				int e = p;
				while (e < b.length && b[e] != 0)
					e++;
				list.addElement(XMixed.New(new String(b, p, e - p, StandardCharsets.UTF_8)));
				p = Math.min(e + 1, b.length);
			} else if (p + 4 > b.length) {
				list.addElement(XMixed.New(0));
				p = b.length;
			} else {
				long v = be32(b, p);
				if (fmt.charAt(k) == 'u')
					v &= 0xffffffffL;
				list.addElement(v == (int) v ? XMixed.New((int) v) : XMixed.New(Long.toString(v)));
				p += 4;
			}
		}
		return list;
	}

	private static int key(byte[] r) {
		return r.length < 4 ? 0 : be32(r, 0);
	}

	/**
	 * Binary search on the first int of each record of a db sorted by it. Returns the first record
	 * holding the key, or Integer.MAX_VALUE; next() then gives the index where the key would go.
	 */
	public static int search(XMixed db, int k, String fmt) {
		ArrayList<byte[]> recs = db(db).recs;
		int lo = 0, hi = recs.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (key(recs.get(mid)) < k)
				lo = mid + 1;
			else
				hi = mid;
		}
		nextPos = lo;
		return lo < recs.size() && key(recs.get(lo)) == k ? lo : Integer.MAX_VALUE;
	}

	public static int next() {
		return nextPos;
	}

	/** Iterates the records whose dirty flag is set; flag 1 keeps the flags, 0 clears them. */
	public static XMixed sync_open(XMixed db, int flag) {
		Db d = db(db);
		d.syncPos = 0;
		d.syncClear = (flag & 1) == 0;
		d.syncCleared = false;
		return db;
	}

	public static XMixed sync_open(XMixed db) {
		return sync_open(db, 0);
	}

	public static int sync_next(XMixed sync) {
		Db d = db(sync);
		for (int i = d.syncPos; i < d.info.size(); i++) {
			int[] inf = d.info.get(i);
			if ((inf[0] & DIRTY) != 0) {
				if (d.syncClear) {
					inf[0] &= ~DIRTY;
					d.syncCleared = true;
				}
				d.syncPos = i + 1;
				return i;
			}
		}
		d.syncPos = d.info.size();
		if (d.syncCleared)
			changed(d);
		d.syncCleared = false;
		return Integer.MAX_VALUE;
	}
}
