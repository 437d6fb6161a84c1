/*
 * Stand-in for the tag space of the maker's study server (port 8090): users post tagged verses and
 * verse lists, and everybody browses the top tags, the users' list folders and a search. Verses are
 * "ref8" strings (book, chapter, first verse, last verse as hex bytes). Kept in memory while it runs.
 */
package com.telsabex.studyserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class TagSpace {
	final StudyServer server;
	final Map<String, Set<String>> tags = new LinkedHashMap<>();           // tag -> verses, oldest first
	final Map<String, Map<String, List<String>>> lists = new LinkedHashMap<>();  // user (oldest first) -> list (folders joined by a middle dot) -> verses
	final Map<String, String> objects = new HashMap<>();                  // user -> tag space object id

	TagSpace(StudyServer server) { this.server = server; }

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Lines joined by \n, no trailing newline; limit/skip page them. */
	static byte[] page(List<String> rows, Map<String, String> q) {
		int skip = Integer.parseInt(q.getOrDefault("skip", "0")), limit = Integer.parseInt(q.getOrDefault("limit", "20"));
		return StudyServer.text(String.join("\n", rows.subList(Math.min(skip, rows.size()), Math.min(skip + limit, rows.size()))));
	}

	/** Top rows: the most used first, and among equals the newest first. */
	static <V> List<Map.Entry<String, V>> newestFirst(Map<String, V> m) {
		List<Map.Entry<String, V>> l = new ArrayList<>(m.entrySet());
		Collections.reverse(l);
		return l;
	}

	List<String> tagRows(String kw) {
		List<String> rows = new ArrayList<>();
		newestFirst(tags).stream().filter(e -> e.getKey().toLowerCase().contains(kw))
				.sorted(Comparator.comparingInt(e -> -e.getValue().size()))
				.forEach(e -> rows.add("[" + str(e.getKey()) + ", " + e.getValue().size() + "]"));
		return rows;
	}

	/** Rows of a user's list folder: [name, 0] for a subfolder, [name, verses] for a list. */
	List<String> folderRows(String user, String folder) {
		Map<String, String> rows = new LinkedHashMap<>();
		String prefix = folder.isEmpty() ? "" : folder + "\u00b7";
		lists.getOrDefault(user, Map.of()).forEach((name, v) -> {
			if (!name.startsWith(prefix)) return;
			String[] rest = name.substring(prefix.length()).split("\u00b7", 2);
			rows.putIfAbsent(rest[0], "[" + str(rest[0]) + ", " + (rest.length > 1 ? 0 : v.size()) + "]");
		});
		return new ArrayList<>(rows.values());
	}

	byte[] route(HttpExchange x, List<String> p, Map<String, String> q) throws IOException {
		int n = p.size();
		String what = n > 0 ? p.get(0) : "";
		if (x.getRequestMethod().equals("POST")) {
			if (!what.equals("users") || n < 2) return null;
			Map<String, String> f = StudyServer.form(x);
			String user = p.get(1);
			if (!server.valid(user, f.get("tk"))) throw new StudyServer.Status(403);
			if (n == 2) return StudyServer.text(objects.computeIfAbsent(user, u -> "obj" + (objects.size() + 1)));
			if (n == 5 && p.get(2).equals("tags") && p.get(4).matches("\\p{XDigit}{8}")) {
				tags.computeIfAbsent(p.get(3), t -> new LinkedHashSet<>()).add(p.get(4).toUpperCase());
				return StudyServer.text("OK");
			}
			if (n == 4 && p.get(2).equals("lists")) {
				List<String> verses = new ArrayList<>();
				for (String v : f.getOrDefault("verses", "").split(",")) if (v.matches("\\p{XDigit}{8}")) verses.add(v.toUpperCase());
				Map<String, List<String>> mine = lists.computeIfAbsent(user, u -> new TreeMap<>());
				String name = p.get(3).startsWith("\u00b7") ? p.get(3).substring(1) : p.get(3);   // "·Studies·Light", a saved list, is read back as Studies/Light
				if (verses.isEmpty()) mine.remove(name); else mine.put(name, verses);
				return StudyServer.text("OK");
			}
			return null;
		}
		if (what.equals("top") && n == 2 && p.get(1).equals("tags")) return page(tagRows(""), q);
		if (what.equals("top") && n == 2 && p.get(1).equals("lists")) {
			List<String> rows = new ArrayList<>();
			newestFirst(lists).stream().filter(e -> !e.getValue().isEmpty())
					.sorted(Comparator.comparingInt(e -> -e.getValue().size()))
					.forEach(e -> rows.add("[" + str(e.getKey()) + ", 0, " + e.getValue().size() + "]"));
			return page(rows, q);
		}
		if (what.equals("tags") && n == 2) return page(new ArrayList<>(tags.getOrDefault(p.get(1), Set.of())), q);
		if (what.equals("users") && n >= 3 && p.get(2).equals("lists")) {
			String name = String.join("\u00b7", p.subList(3, n));
			List<String> verses = lists.getOrDefault(p.get(1), Map.of()).get(name);
			return page(verses != null ? verses : folderRows(p.get(1), name), q);
		}
		if (what.equals("search") && n >= 3) {
			String kw = String.join("/", p.subList(2, n)).toLowerCase();
			if (p.get(1).equals("tags")) return page(tagRows(kw), q);
			List<String> rows = new ArrayList<>();
			lists.forEach((user, mine) -> {
				if (!mine.isEmpty() && user.toLowerCase().contains(kw)) rows.add("[" + str(user) + ", 0]");
				mine.forEach((name, v) -> {
					if (name.toLowerCase().contains(kw)) rows.add("[" + str(user + "\u00b7" + name) + ", " + v.size() + "]");
				});
			});
			return page(rows, q);
		}
		return null;
	}
}
