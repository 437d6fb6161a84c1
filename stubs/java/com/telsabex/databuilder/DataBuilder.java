/*
 * A stand-in for the maker's data tools: builds the small Bibles and study aids that the app reads
 * (PDB files in the layout com.telsabex.bibleengine.AbsAndroidExt, CommentaryEngine and
 * WikiEngine read) from the plain texts under stubs/data.
 */
package com.telsabex.databuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Usage: DataBuilder outDir [what...], what = a Bible code (stubs/data/bible-CODE.txt; CODE+S builds
 * the Strong's edition CODE+S from the same text) or an aid base (stubs/data/BASE.txt) or a plain
 * file to copy; default: KJV and the aids. The source
 * folder is the system property databuilder.src (default stubs/data); the version written into
 * each PDB header (bytes 34-35, the version that the study server offers the item under) is the
 * system property databuilder.version (default 1).
 */
public final class DataBuilder {
    static final String[] BOOKS = ("Mt Mk Lk Jn Ac Ro 1Co 2Co Gal Eph Php Col 1Th 2Th 1Ti 2Ti Tit Phm Heb Jas 1Pe 2Pe 1Jn 2Jn 3Jn Jude Rev "
        + "Ge Ex Lev Nu Dt Jos Jdg Ru 1Sa 2Sa 1Ki 2Ki 1Ch 2Ch Ezr Ne Est Job Ps Pr Ecc SS Isa Jer La Eze Da Hos Joel Am Ob Jnh Mic Na Hab Zep Hag Zec Mal").split(" ");
    static final int[] LENGTHS = { 28, 16, 24, 21, 28, 16, 16, 13, 6, 6, 4, 4, 5, 3, 6, 4, 3, 1, 13, 5, 5, 3, 5, 1, 1, 1, 22,
        50, 40, 27, 36, 34, 24, 21, 4, 31, 24, 22, 25, 29, 36, 10, 13, 10, 42, 150, 31, 12, 8, 66, 52, 5, 48, 12, 14, 3, 9, 1, 4, 7, 3, 3, 3, 2, 14, 4 };
    static final int CHAPTERS = 1189, NT = 260;
    static final int[] FIRST = new int[66];   // chapter-in-Bible of each book's chapter 1
    static {
        for (int b = 1; b < 66; b++) FIRST[b] = FIRST[b - 1] + LENGTHS[b - 1];
    }

    private static File src, out;
    private static int version;

    public static void main(String[] args) throws IOException {
        src = new File(System.getProperty("databuilder.src", "stubs/data"));
        out = new File(args[0]);
        version = Integer.getInteger("databuilder.version", 1);
        out.mkdirs();
        List<String> what = args.length > 1 ? Arrays.asList(args).subList(1, args.length)
            : Arrays.asList("KJV", "Study", "grd", "Topics", "Daily", "Gospel-plan.txt");
        for (String w : what) {
            if (new File(src, "bible-" + w.replace("+S", "") + ".txt").exists()) bible(w);
            else if (w.contains(".")) Files.copy(new File(src, w).toPath(), new File(out, w).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            else aid(w);
        }
    }

    // ---- Bible: CODEi.pdb, CODE{nt,ot}.pdb, CODE{nt,ot}-fn.pdb

    /** Records of one chapter: verse (or footnote label number) and its words. */
    private static final class Chapter {
        List<Object[]> verses = new ArrayList<Object[]>(), notes = new ArrayList<Object[]>();
        StringBuilder xrefs = new StringBuilder();
        int labels;
    }

    static void bible(String code) throws IOException {
        String head = code + " 0", preface = "", copyright = "";
        TreeMap<Integer, Chapter> chapters = new TreeMap<Integer, Chapter>();
        Chapter ch = null;
        for (String l : lines("bible-" + code.replace("+S", "") + ".txt")) {
            String[] p = l.split(" ", 2);
            if (p[0].equals("code")) head = p[1];
            else if (p[0].equals("preface")) preface = p[1];
            else if (p[0].equals("copyright")) copyright += p[1] + "\n";
            else if (p[0].equals("=")) {
                String[] r = p[1].split(" ");
                chapters.put(chapterNo(r[0], Integer.parseInt(r[1])), ch = new Chapter());
            } else {
                int v = Integer.parseInt(p[0]);
                ch.verses.add(new Object[] { v, verseWords(p[1], ch, v) });
            }
        }
        Dict dict = new Dict();
        for (Chapter c : chapters.values())
            for (List<Object[]> l : Arrays.asList(c.verses, c.notes))
                for (Object[] r : l) dict.count(words(r[1]));
        dict.sortMarkupLast();
        List<byte[]> info = new ArrayList<byte[]>();
        info.add(utf8(head));
        info.add(utf8(preface));
        info.add(utf8(copyright));
        info.add(dict16(dict.words.subList(0, dict.plain)));
        info.add(dict16(dict.words.subList(dict.plain, dict.words.size())));
        pdb(code + "i.pdb", info);
        for (int t = 0; t < 2; t++) {
            String part = t == 0 ? "nt" : "ot";
            List<byte[]> text = new ArrayList<byte[]>(), fn = new ArrayList<byte[]>();
            byte[] ti = new byte[CHAPTERS * 2], fi = new byte[CHAPTERS * 2], xi = new byte[CHAPTERS * 2];
            text.add(ti);
            fn.add(fi);
            fn.add(xi);
            for (Map.Entry<Integer, Chapter> e : chapters.entrySet()) {
                if ((e.getKey() < NT) != (t == 0)) continue;
                Chapter c = e.getValue();
                put16(ti, 2 * e.getKey(), text.size());
                text.add(chapterBuffer(c.verses, dict));
                if (c.notes.size() > 0) {
                    put16(fi, 2 * e.getKey(), fn.size());
                    fn.add(chapterBuffer(c.notes, dict));
                }
                if (c.xrefs.length() > 0) {
                    put16(xi, 2 * e.getKey(), fn.size());
                    fn.add(utf8(c.xrefs.toString()));
                }
            }
            if (text.size() > 1) pdb(code + part + ".pdb", text);
            if (fn.size() > 2) pdb(code + part + "-fn.pdb", fn);
        }
    }

    /** A verse's words; {f}, {x} and {s} become links and markup, and fill the chapter's notes. */
    static List<String> verseWords(String s, Chapter ch, int verse) {
        List<String> w = new ArrayList<String>();
        int i = 0;
        while (i < s.length()) {
            int j = i;
            while (j < s.length() && s.charAt(j) != '{' && s.charAt(j) != '<') j++;
            chunks(s.substring(i, j), w);
            if (j == s.length()) break;
            int k = s.indexOf(s.charAt(j) == '{' ? '}' : '>', j);
            String m = s.substring(j + 1, k), arg = m.length() > 2 ? m.substring(2) : "";
            if (m.equals("r")) w.add("_{\\cf1 ");
            else if (m.equals("/r")) w.add("_}");
            else if (m.startsWith("s ")) {
                w.add("_\u001bs ");   // shown with Strong's on: its space goes before the number
                w.add(markup("_{\\field{\\*\\fldinst HYPERLINK d?grd=" + arg + "}{\\fldrslt\\cf3 " + arg + "}}"));
                w.add("_\u001bs");
            } else {
                char label = (char) ('a' + ch.labels++);
                if (m.startsWith("f ")) {
                    w.add(markup("_{\\field{\\*\\fldinst HYPERLINK f?" + label + "}{\\fldrslt\\cf3 [" + label + "]}}"));
                    List<String> n = new ArrayList<String>();
                    chunks(arg, n);
                    ch.notes.add(new Object[] { ch.labels, n });
                } else {
                    w.add(markup("_{\\field{\\*\\fldinst HYPERLINK x?" + verse + label + "}{\\fldrslt\\cf3 [" + label + "]}}"));
                    ch.xrefs.append(verse).append(' ').append(label).append(' ').append(arg).append('\n');
                }
            }
            i = k + 1;
        }
        return w;
    }

    /** Words longer than 63 chars would overflow the engine's word search buffer. */
    private static String markup(String w) {
        if (w.length() > 63) throw new IllegalArgumentException("word too long: " + w);
        return w;
    }

    /**
     * Splits plain text into dictionary words so that the engines' spacing rules put the spaces
     * back: openers ( ` " - [ and trailing punctuation become words of their own, and a word
     * starting with other punctuation gets a " " word before it.
     */
    static void chunks(String s, List<String> w) {
        for (String c : s.trim().split("\\s+")) {
            if (c.length() == 0) continue;
            int a = 0, e = c.length();
            while (a < e && "(`\"-[".indexOf(c.charAt(a)) >= 0) w.add(c.substring(a, ++a));
            while (e > a && !Character.isLetterOrDigit(c.charAt(e - 1))) e--;
            if (e > a) {
                if (a == 0 && !Character.isLetterOrDigit(c.charAt(0)) && !w.isEmpty()) w.add(" ");
                w.add(c.substring(a, e));
            }
            for (int k = e; k < c.length(); k++) w.add(c.substring(k, k + 1));
        }
    }

    /** 00, then per record: 00, verse, code bytes + 1, codes (no 00 after the last). */
    static byte[] chapterBuffer(List<Object[]> recs, Dict dict) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        for (Object[] r : recs) {
            byte[] codes = dict.codes(words(r[1]));
            if (codes.length > 254) throw new IllegalArgumentException("verse too long: " + r[0]);
            b.write(0);
            b.write((Integer) r[0]);
            b.write(codes.length + 1);
            b.write(codes, 0, codes.length);
        }
        return b.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<String> words(Object o) {
        return (List<String>) o;
    }

    /** Word numbers from 1, most frequent first; codes 1..0xcb in one byte, then two bytes (number + 0xcb34). */
    static final class Dict {
        List<String> words = new ArrayList<String>();
        Map<String, Integer> freq = new HashMap<String, Integer>(), no = new HashMap<String, Integer>();
        int plain;

        void count(List<String> ws) {
            for (String w : ws) freq.merge(w, 1, Integer::sum);
        }

        /** Markup words ('_') go to the second dictionary. */
        void sortMarkupLast() {
            words = new ArrayList<String>(freq.keySet());
            words.sort(Comparator.comparing((String w) -> w.startsWith("_")).thenComparing(w -> -freq.get(w)).thenComparing(w -> w));
            for (int i = 0; i < words.size(); i++) no.put(words.get(i), i + 1);
            plain = (int) words.stream().filter(w -> !w.startsWith("_")).count();
        }

        byte[] codes(List<String> ws) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (String w : ws) {
                int n = no.get(w);
                if (n < 0xcc) b.write(n);
                else {
                    b.write((n + 0xcb34) >> 8);
                    b.write((n + 0xcb34) & 0xff);
                }
            }
            return b.toByteArray();
        }
    }

    /** [count][start of each word][end] (BE16 offsets in the record), then the words. */
    static byte[] dict16(List<String> ws) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] table = new byte[2 + 2 * (ws.size() + 1)];
        put16(table, 0, ws.size());
        for (int i = 0; i <= ws.size(); i++) {
            put16(table, 2 + 2 * i, table.length + text.size());
            if (i < ws.size()) text.writeBytes(utf8(ws.get(i)));
        }
        return concat(table, text.toByteArray());
    }

    // ---- Aids

    static void aid(String base) throws IOException {
        List<String[]> items = new ArrayList<String[]>();
        for (String l : lines(base + ".txt")) items.add(l.split(" ", 2));
        String kind = items.get(0)[1].split(" ")[0];
        Files.write(new File(out, base + ".aid").toPath(), utf8(items.get(0)[1] + "\n"));
        if (kind.equals("comm")) commentary(base, items);
        else if (kind.equals("devotional")) devotional(base, items);
        else dictionary(base, items, kind.equals("topical"));
    }

    /** basei.pdb: sorted keys, one a line; based.pdb: notes file, entry n for key n (plain text for a topical index). */
    static void dictionary(String base, List<String[]> items, boolean topical) throws IOException {
        TreeMap<String, String> entries = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        List<byte[]> bix = new ArrayList<byte[]>();
        for (String[] it : items) {
            if (it[0].equals("entry")) {
                String[] p = it[1].split(" ", 2);
                entries.put(p[0], p[1]);
            } else if (it[0].equals("index")) {
                String[] p = it[1].split(" ");
                String[] cv = p[1].split("[:-]");
                int b = Arrays.asList(BOOKS).indexOf(p[0]), c = Integer.parseInt(cv[0]), sc = FIRST[b] + c - 1;
                bix.add(concat(be32(sc), be32(sc), be32(ref(b, c, Integer.parseInt(cv[1]))),
                    be32(ref(b, c, Integer.parseInt(cv[2]))), utf8("t?" + p[2] + "\0")));
            }
        }
        pdb(base + "i.pdb", List.of(utf8(String.join("\n", entries.keySet()))));
        List<String> notes = new ArrayList<String>(entries.values());
        pdb(base + "d.pdb", notesFile(notes, !topical));
        if (topical) {
            bix.sort(Comparator.comparing((byte[] r) -> new String(r, 0, 4, StandardCharsets.ISO_8859_1)));
            pdb(base + ".bix", bix);
        }
    }

    /** base.pdb: note 0 title, 1 introduction, 2..366 the days of the year. */
    static void devotional(String base, List<String[]> items) throws IOException {
        List<String> days = new ArrayList<String>(), notes = new ArrayList<String>();
        String title = "", intro = "";
        for (String[] it : items) {
            if (it[0].equals("day")) days.add(it[1]);
            else if (it[0].equals("title")) title = it[1];
            else if (it[0].equals("intro")) intro = it[1];
        }
        notes.add(title);
        notes.add(intro);
        String[] months = "January February March April May June July August September October November December".split(" ");
        int[] len = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        for (int m = 0, d = 0; m < 12; m++)
            for (int day = 1; day <= len[m]; day++, d++)
                notes.add(months[m] + " " + day + "\n" + days.get(d % days.size()));
        pdb(base + ".pdb", notesFile(notes, true));
    }

    /**
     * base{nt,ot}-d.pdb: words, 512 a record (BE16 end offsets, text from 0x400); base{nt,ot}-e.pdb:
     * one record per note [ref][0 0 0 0][passage 00][codes], last record the index (from byte 2,
     * BE16 first record of each chapter-in-Bible, 0xffff for none); baseaux.pdb: articles, or with
     * "form art" baseart.pdb: notes 0 and 1 empty, 2 the contents ("level note {title}" a line,
     * note 0 for a section), then the articles.
     */
    static void commentary(String base, List<String[]> items) throws IOException {
        List<String> list = new ArrayList<String>(), articles = new ArrayList<String>(), toc = new ArrayList<String>();
        boolean art = false;
        TreeMap<Integer, List<Object[]>> notes = new TreeMap<Integer, List<Object[]>>();
        for (String[] it : items) {
            if (it[0].equals("note")) {
                String[] p = it[1].split(" ", 3), cv = p[1].split(":");
                int b = Arrays.asList(BOOKS).indexOf(p[0]), c = Integer.parseInt(cv[0]);
                List<String> w = new ArrayList<String>();
                chunks(p[2], w);
                notes.computeIfAbsent(FIRST[b] + c - 1, k -> new ArrayList<Object[]>())
                    .add(new Object[] { ref(b, c, Integer.parseInt(cv[1])), p[1], w });
            } else if (it[0].equals("form")) art = it[1].equals("art");
            else if (it[0].equals("section")) {
                list.add("-1 {" + it[1] + "}");
                toc.add("0 0 {" + it[1] + "}");
            } else if (it[0].equals("article")) {
                String[] p = it[1].split("\\|", 2);
                articles.add(p[1]);
                list.add(articles.size() + " {" + p[0] + "}");
                toc.add((list.size() > articles.size() ? "1 " : "0 ") + (articles.size() + 2) + " {" + p[0] + "}");
            }
        }
        for (int t = 0; t < 2; t++) {
            Dict dict = new Dict();
            for (Map.Entry<Integer, List<Object[]>> e : notes.entrySet())
                if ((e.getKey() < NT) == (t == 0))
                    for (Object[] n : e.getValue()) dict.count(words(n[2]));
            dict.sortMarkupLast();
            List<byte[]> d = new ArrayList<byte[]>(), en = new ArrayList<byte[]>();
            for (int r = 0; r * 512 < dict.words.size(); r++) {
                byte[] table = new byte[0x400];
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                for (int k = 0; k < 512; k++) {
                    if (r * 512 + k < dict.words.size()) text.writeBytes(utf8(dict.words.get(r * 512 + k)));
                    put16(table, 2 * k, 0x400 + text.size());
                }
                d.add(concat(table, text.toByteArray()));
            }
            byte[] index = new byte[2 + 2 * CHAPTERS];
            Arrays.fill(index, (byte) 0xff);
            for (Map.Entry<Integer, List<Object[]>> e : notes.entrySet()) {
                if ((e.getKey() < NT) != (t == 0)) continue;
                put16(index, 2 + 2 * e.getKey(), en.size());
                for (Object[] n : e.getValue()) {
                    ByteArrayOutputStream codes = new ByteArrayOutputStream();
                    for (String w : words(n[2])) {
                        int k = dict.no.get(w) - 1;
                        if (k < 127) codes.write(k + 1);
                        else {
                            codes.write((k + 32641) >> 8);
                            codes.write((k + 32641) & 0xff);
                        }
                    }
                    en.add(concat(be32((Integer) n[0]), new byte[4], utf8(n[1] + "\0"), codes.toByteArray()));
                }
            }
            en.add(index);
            String part = t == 0 ? "nt" : "ot";
            pdb(base + part + "-d.pdb", d.isEmpty() ? List.of(new byte[0x400]) : d);
            pdb(base + part + "-e.pdb", en);
        }
        if (art) {
            articles.addAll(0, List.of("", ""));
            List<byte[]> recs = notesFile(articles, true);
            recs.add(4, utf8(String.join("\n", toc)));
            pdb(base + "art.pdb", recs);
            return;
        }
        List<byte[]> aux = notesFile(articles, true);
        aux.add(2, utf8(String.join("\n", list)));
        pdb(base + "aux.pdb", aux);
    }

    /**
     * A notes file as WikiEngine reads it: record 0 the words, record 1 an empty second
     * dictionary, then the notes (word codes, or UTF-8 text when not compressed; the words are
     * listed either way, as an empty first dictionary would read as the split form). A line break is
     * a "\n" word followed by a 0x08 word (no space).
     */
    static List<byte[]> notesFile(List<String> notes, boolean compressed) {
        List<List<String>> ws = new ArrayList<List<String>>();
        Dict dict = new Dict();
        for (String n : notes) {
            List<String> w = new ArrayList<String>();
            String[] lines = n.split("\n");
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    w.add("\n");
                    w.add("\b");
                }
                chunks(lines[i], w);
            }
            ws.add(w);
            dict.count(w);
        }
        dict.sortMarkupLast();
        List<byte[]> recs = new ArrayList<byte[]>();
        recs.add(dict16(dict.words));
        recs.add(dict16(List.<String>of()));
        for (int i = 0; i < notes.size(); i++)
            recs.add(compressed ? dict.codes(ws.get(i)) : utf8(notes.get(i)));
        return recs;
    }

    // ---- PDB container and helpers

    /** 78-byte header (name, version at 34, type DATA, creator xact, record count at 76), 8-byte entries (offset, attr, uid), 2 pad bytes, records. */
    static void pdb(String name, List<byte[]> recs) throws IOException {
        int n = recs.size();
        byte[] head = new byte[78 + 8 * n + 2];
        byte[] nm = utf8(name);
        System.arraycopy(nm, 0, head, 0, Math.min(31, nm.length));
        put16(head, 34, version);
        System.arraycopy(utf8("DATAxact"), 0, head, 60, 8);
        System.arraycopy(be32(n + 1), 0, head, 68, 4);
        put16(head, 76, n);
        int off = head.length;
        for (int i = 0; i < n; i++) {
            System.arraycopy(be32(off), 0, head, 78 + 8 * i, 4);
            System.arraycopy(be32(i + 1), 0, head, 82 + 8 * i, 4);
            off += recs.get(i).length;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.writeBytes(head);
        for (byte[] r : recs) b.writeBytes(r);
        Files.write(new File(out, name).toPath(), b.toByteArray());
    }

    static int chapterNo(String book, int chap) {
        return FIRST[Arrays.asList(BOOKS).indexOf(book)] + chap - 1;
    }

    static int ref(int book, int chap, int verse) {
        return verse | chap << 10 | book << 18;
    }

    static List<String> lines(String file) throws IOException {
        List<String> ret = new ArrayList<String>();
        for (String l : Files.readAllLines(new File(src, file).toPath(), StandardCharsets.UTF_8))
            if (l.trim().length() > 0 && !l.startsWith("#")) ret.add(l);
        return ret;
    }

    static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static byte[] be32(int v) {
        return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
    }

    static void put16(byte[] b, int at, int v) {
        b[at] = (byte) (v >> 8);
        b[at + 1] = (byte) v;
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] p : parts) b.writeBytes(p);
        return b.toByteArray();
    }
}
