/*
 * Stand-in for the maker's study server: a small replacement that does the work of each request the
 * app makes (catalog and file downloads, accounts, note sync, help page; the tag space is in
 * TagSpace). It keeps what it is sent in memory for as long as it runs.
 * Run: java com.telsabex.studyserver.StudyServer <data dir> [port, 80] [tag space port, 8090]
 */
package com.telsabex.studyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StudyServer {
	interface Route { byte[] route(HttpExchange x, List<String> path, Map<String, String> q) throws IOException; }

	/** Answered with this HTTP status instead of 200. */
	static class Status extends RuntimeException {
		final int code;
		Status(int code) { this.code = code; }
	}

	/** One record of a synced file; id follows the record through writes. */
	record Rec(int id, int key, String data) {}

	/** One catalog item; sku is null for a free item. */
	record Item(String cat, String title, String sku, List<File> files) {
		/** The version its files carry: the highest PDB header version (bytes 34-35), 1 for none. */
		int version() throws IOException {
			int v = 1;
			for (File f : files)
				if (f.getName().endsWith(".pdb")) {
					byte[] h = Files.readAllBytes(f.toPath());
					v = Math.max(v, (h[34] & 0xff) << 8 | h[35] & 0xff);
				}
			return v;
		}
	}

	static final String[] BIBLE_PARTS = {"i.pdb", "nt.pdb", "ot.pdb", "nt-fn.pdb", "ot-fn.pdb"};
	static final String[] AID_PARTS = {"nt-d.pdb", "nt-e.pdb", "ot-d.pdb", "ot-e.pdb", "aux.pdb", "art.pdb",
			"i.pdb", "d.pdb", "e.pdb", ".pdb", ".bix"};
	static final Map<String, String> CATS = Map.of("comm", "comm", "dictionary", "dict", "topical", "dict",
			"devotional", "devt", "readingplan", "plan");

	final File dir;
	final Map<String, String[]> accounts = new HashMap<>();          // user -> {password, token}
	final Map<String, List<List<Rec>>> synced = new HashMap<>();      // user/file -> record list per version
	final Map<String, String> receipts = new HashMap<>();            // store receipt -> sku; none is ever issued
	final TagSpace tagSpace = new TagSpace(this);
	HttpServer site, tags;
	int lastId;

	StudyServer(File dir) { this.dir = dir; }

	public static void main(String[] args) throws IOException {
		StudyServer s = new StudyServer(new File(args[0]));
		s.start(args.length > 1 ? Integer.parseInt(args[1]) : 80, args.length > 2 ? Integer.parseInt(args[2]) : 8090);
		System.out.println("study server on http://127.0.0.1:" + s.site.getAddress().getPort() + ", tag space on port "
				+ s.tags.getAddress().getPort() + ", files from " + s.dir);
	}

	void start(int port, int tagPort) throws IOException {
		site = serve(port, this::site);
		tags = serve(tagPort, tagSpace::route);
	}

	HttpServer serve(int port, Route r) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		h.createContext("/", x -> {
			int status = 200;
			byte[] body;
			x.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			try {
				List<String> path = new ArrayList<>();
				for (String p : x.getRequestURI().getRawPath().split("/")) if (!p.isEmpty()) path.add(decode(p));
				Map<String, String> q = new HashMap<>();
				String raw = x.getRequestURI().getRawQuery();
				if (raw != null) for (String kv : raw.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) q.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
				synchronized (this) {
					body = r.route(x, path, q);
				}
				if (body == null) throw new Status(404);
			} catch (Status e) {
				status = e.code;
				body = ("Error " + status).getBytes(StandardCharsets.UTF_8);
			} catch (RuntimeException | IOException e) {
				status = 500;
				body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			}
			x.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream os = x.getResponseBody()) {
				os.write(body);
			}
		});
		h.start();
		return h;
	}

	/** Percent-decoding; the app escapes '+' itself, so a '+' stays a '+'. */
	static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** Fields of a multipart/form-data body, bytes kept one char per byte. */
	static Map<String, String> form(HttpExchange x) throws IOException {
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		String d = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
		Map<String, String> f = new HashMap<>();
		int i = body.indexOf(d);
		while (i >= 0 && !body.startsWith("--", i + d.length())) {
			int h = body.indexOf("\r\n\r\n", i), e = h < 0 ? -1 : body.indexOf("\r\n" + d, h + 4);
			if (e < 0) break;
			String head = body.substring(i, h);
			int n = head.indexOf("name=\"") + 6;
			f.put(head.substring(n, head.indexOf('"', n)), body.substring(h + 4, e));
			i = e + 2;
		}
		return f;
	}

	byte[] site(HttpExchange x, List<String> path, Map<String, String> q) throws IOException {
		String p = String.join("/", path), host = x.getRequestHeaders().getFirst("Host");
		host = "http://" + (host != null ? host : "127.0.0.1:" + site.getAddress().getPort());
		if (p.equals("cgi-bin/xcatalog"))
			return text(q.containsKey("pi") ? manifest(q.get("pi"), q.get("tk"), host) : catalog(host));
		if (p.equals("cgi-bin/noteapi"))
			return x.getRequestMethod().equals("POST") ? sync(form(x)) : text(veracc(q));
		if (p.equals("cgi-bin/guide")) {
			x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			return text(GUIDE);
		}
		if (path.size() == 2 && path.get(0).equals("files")) {
			String sku = receipts.get(q.get("tk"));
			for (Item it : items())
				for (File f : it.files)
					if (f.getName().equals(path.get(1)) && (it.sku == null || it.sku.equals(sku))) {
						x.getResponseHeaders().set("Content-Type", "application/octet-stream");
						return Files.readAllBytes(f.toPath());
					}
		}
		return null;
	}

	// ---- catalog (E1), manifest (E2), files (E3) ----

	/**
	 * What the data dir holds: Bibles (but the shipped KJV), aids by their .aid/.inf kind, plans;
	 * paid.txt ("sku file" a line) sells the items whose first file it names, the others are free.
	 */
	List<Item> items() throws IOException {
		List<Item> out = new ArrayList<>();
		String[] names = dir.list();
		if (names == null) return out;
		Arrays.sort(names);
		List<String> all = Arrays.asList(names);
		Map<String, String> paid = new HashMap<>();
		if (all.contains("paid.txt"))
			for (String l : Files.readAllLines(new File(dir, "paid.txt").toPath())) {
				String[] p = l.trim().split("\\s+");
				if (!l.startsWith("#") && p.length == 2) paid.put(p[1], p[0]);
			}
		for (String n : names) {
			String stem = n.substring(0, Math.max(0, n.length() - 5));
			if (n.endsWith(".aid") || n.endsWith(".inf")) {
				stem = n.substring(0, n.length() - 4);
				String[] head = firstLine(n).trim().split("\\s+", 2);
				String cat = CATS.get(head[0]);
				if (cat == null) continue;
				out.add(new Item(cat, head.length > 1 ? head[1] : stem, paid.get(n), parts(all, n, stem, AID_PARTS)));
			} else if (n.endsWith("i.pdb") && !all.contains(stem + ".aid") && !all.contains(stem + ".inf")
					&& (all.contains(stem + "nt.pdb") || all.contains(stem + "ot.pdb")) && !stem.equalsIgnoreCase("KJV")) {
				out.add(new Item("bible", stem, null, parts(all, null, stem, BIBLE_PARTS)));
			} else if (n.endsWith("-plan.txt")) {
				out.add(new Item("plan", firstLine(n), null, parts(all, n, stem, new String[0])));
			}
		}
		return out;
	}

	List<File> parts(List<String> all, String first, String stem, String[] suffixes) {
		List<File> fs = new ArrayList<>();
		if (first != null) fs.add(new File(dir, first));
		for (String s : suffixes) if (all.contains(stem + s)) fs.add(new File(dir, stem + s));
		return fs;
	}

	String firstLine(String name) throws IOException {
		try (BufferedReader r = new BufferedReader(new FileReader(new File(dir, name), StandardCharsets.UTF_8))) {
			String s = r.readLine();
			return s == null ? "" : s;
		}
	}

	/** Tcl list element. */
	static String tcl(String s) {
		s = s.replaceAll("[{}]", "");
		return s.isEmpty() || s.matches(".*[\\s\"\\[\\]$;\\\\].*") ? "{" + s + "}" : s;
	}

	/** rec = title ver sku (paid, catalog) or title ver {file url kb sum}... (free, or manifest). */
	String rec(Item it, String host, String tk) throws IOException {
		StringBuilder b = new StringBuilder(tcl(it.title)).append(' ').append(it.version());
		if (it.sku != null && tk == null) return b.append(' ').append(it.sku).toString();
		for (File f : it.files) {
			byte[] d = Files.readAllBytes(f.toPath());
			int sum = 0;
			for (byte c : d) sum = ((sum >> 1) + ((sum & 1) << 15) + (c & 0xff)) & 0xffff;
			String url = host + "/files/" + f.getName() + (tk == null ? "" : "?tk=" + tk);
			b.append(' ').append(tcl(f.getName() + " " + url + " " + (d.length + 1023) / 1024 + " " + String.format("%05d", sum)));
		}
		return b.toString();
	}

	String catalog(String host) throws IOException {
		List<Item> items = items();
		StringBuilder skus = new StringBuilder(), lines = new StringBuilder();
		for (Item it : items) {
			if (it.sku != null) skus.append(skus.length() > 0 ? " " : "").append(it.sku).append(' ').append(tcl(it.files.get(0).getName()));
			lines.append('\n').append(it.cat).append(it.sku == null ? " free " : " paid ").append('{').append(rec(it, host, null)).append('}');
		}
		return "OK\n" + (skus.length() > 0 ? skus : "{}")
				+ "\nbible Bibles comm Commentaries dict Dictionaries devt Devotionals plan {Reading Plans}" + lines;
	}

	String manifest(String sku, String tk, String host) throws IOException {
		if (sku.equals(receipts.get(tk)))
			for (Item it : items())
				if (sku.equals(it.sku)) return "OK\n" + rec(it, host, tk);
		return "E00000011 No valid purchase receipt";
	}

	// ---- accounts (E4) and sync (E5) ----

	/** An account is made by its first veracc with a non-empty password; later ones must match it. */
	String veracc(Map<String, String> q) {
		if (!"veracc".equals(q.get("cmd"))) return "E00000001 Unknown command";
		String u = q.getOrDefault("usr", ""), pw = q.getOrDefault("pw", "");
		if (!u.matches("[A-Za-z0-9._-]{1,40}")) return "E00000002 Invalid username";
		String[] a = accounts.get(u);
		if (a == null && !pw.isEmpty()) accounts.put(u, a = new String[] {pw, UUID.randomUUID().toString().replace("-", "")});
		return a == null || !a[0].equals(pw) ? "E0000000D Invalid password" : "OK " + a[1];
	}

	boolean valid(String user, String token) {
		String[] a = accounts.get(user);
		return a != null && a[1].equals(token);
	}

	/** The app's computeCode, over ASCII text. */
	static int code(String s) {
		int t = 0;
		for (int i = 0; i < s.length(); i++) t = (((s.charAt(i) << (i % 3 + 2)) ^ t) + s.charAt(i) * 88) & 0xffff;
		return t;
	}

	static int hex(String s, int p) {
		return Integer.parseInt(s.substring(p, p + 4), 16);
	}

	static int at(List<Rec> l, int id) {
		for (int i = 0; i < l.size(); i++) if (l.get(i).id == id) return i;
		return -1;
	}

	/**
	 * A new file's five header records, as the app writes them (annotations.initFile with its
	 * default title, openNotebook with its default label), the account filled in. A first sync
	 * deletes the app's own before it sends its changes, so the answer must bring them back.
	 */
	List<Rec> header(String u, boolean sorted) {
		String m = "\u00ff".repeat(8);                                   // two ints -1: the header mark
		String[] h = sorted ? new String[] {m + "\0\0\0\1" + u + "\0Study Bible Annotations\0", m + "0\0", m, m, m}
				: new String[] {"\0\0\0\1" + u + "\0Notebook\0\0", "0\0".repeat(4), "1\0", "", ""};
		List<Rec> l = new ArrayList<>();
		for (String r : h) l.add(new Rec(++lastId, -1, r));
		return l;
	}

	/**
	 * Applies the ops (made against the client's version ts) to the newest record list and answers
	 * with a new version that deletes the client's ts records and inserts the whole new list.
	 */
	byte[] sync(Map<String, String> f) {
		String u = f.getOrDefault("usr", ""), ts = f.getOrDefault("ts", ""), d = f.getOrDefault("syncdata", "");
		boolean sorted = "ssyncan".equals(f.get("cmd"));
		if (!sorted && !"ssyncnb".equals(f.get("cmd"))) return text("E00000001 Unknown command");
		if (!valid(u, f.get("tk"))) return text("E0000000D Login error");
		if (!String.valueOf(code(ts + "_" + u + "_" + ts)).equals(f.get("tid"))) return text("E00000003 Bad request code");
		List<List<Rec>> versions = synced.computeIfAbsent(u + "/" + f.get("file"), k -> new ArrayList<>(List.of(List.of())));
		List<Rec> base, cur = new ArrayList<>(versions.size() > 1 ? versions.get(versions.size() - 1) : header(u, sorted));
		try {
			base = versions.get(Integer.parseInt(ts));
			int p = 0, n = 0;
			for (char op; (op = d.charAt(p++)) != '.'; n++) {
				int key = 0, idx = 0;
				if (op == 'S' && d.startsWith("02i\0", p + 8)) {
					key = (int) Long.parseLong(d.substring(p, p + 8), 16);
					p += 12;
				} else if ("WDI".indexOf(op) >= 0) {
					idx = hex(d, p);
					p += 4;
				} else throw new IllegalArgumentException();
				if (op == 'D') {
					int i = at(cur, base.get(idx).id);
					if (i >= 0) cur.remove(i);
					continue;
				}
				String data = d.substring(p + 4, p + 4 + hex(d, p));
				p += 4 + data.length();
				if (op == 'W') {
					int i = at(cur, base.get(idx).id);
					if (i >= 0) cur.set(i, new Rec(cur.get(i).id, cur.get(i).key, data));
				} else if (op == 'I') {
					cur.add(new Rec(++lastId, 0, data));
				} else {
					int i = 0;
					while (i < cur.size() && cur.get(i).key <= key) i++;
					cur.add(i, new Rec(++lastId, key, data));
				}
			}
			if (n != Integer.parseInt(f.getOrDefault("n", ""))) throw new IllegalArgumentException();
		} catch (RuntimeException e) {
			return text("E00000005 Bad sync data");
		}
		versions.add(cur);
		StringBuilder b = new StringBuilder(String.format("V%08X", versions.size() - 1));
		for (int i = 0; i < base.size(); i++) b.append(String.format("D%04X", i));
		for (int i = 0; i < cur.size(); i++) b.append(String.format("I%04X%04X", i, cur.get(i).data.length())).append(cur.get(i).data);
		return b.append('.').toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static final String GUIDE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Study Bible Guide</title></head><body>\n"
			+ "<h1>Study Bible Guide</h1>\n"
			+ "<h2>Reading</h2><p>Tap the book and chapter to choose a passage; swipe or use the arrows to turn chapters. "
			+ "Tap the translation label to change the Bible, and the split-screen icon to read a commentary beside the text.</p>\n"
			+ "<h2>Searching</h2><p>Open the search box, type one or more words and pick the Old or New Testament.</p>\n"
			+ "<h2>Notes, highlights and tags</h2><p>Select verses to highlight them, tag them or write a note. "
			+ "The notebook keeps notes that are not tied to a verse.</p>\n"
			+ "<h2>Downloads</h2><p>Get Downloads lists further Bibles, commentaries, dictionaries, devotionals and reading plans.</p>\n"
			+ "<h2>Web Sync</h2><p>Set up an account with a username and password, then Sync keeps your notes and highlights "
			+ "the same on every device that uses the account.</p>\n"
			+ "<h2>Public tags and lists</h2><p>Share tags or publish a verse list, and browse what others have shared.</p>\n"
			+ "</body></html>";
}
