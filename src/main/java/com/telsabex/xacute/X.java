package com.telsabex.xacute;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tcl core commands: lists, strings, files, channels and the clock. A file name without '/' lives
 * in the app's files directory.
 */
public final class X {
	/** An open file channel: text channels are UTF-8, binary ones ("rb", "wb") one char per byte. */
	private static final class Chan {
		BufferedReader in;
		Writer out;
		boolean eof;
	}

	// ---- lists

	public static XListString chain(String e, XListString l) { l.addElement(e); return l; }
	public static XListMixed chain(XMixed e, XListMixed l) { l.addElement(e); return l; }
	public static XListInt chain(int e, XListInt l) { l.addElement(e); return l; }
	public static XListListMixed chain(XListMixed e, XListListMixed l) { l.addElement(e); return l; }

	public static String join(XListString l, String sep) {
		return String.join(sep, l);
	}

	/** Tcl split: every char of chars separates; empty fields stay. */
	public static XListString split(String s, String chars) {
		XListString r = new XListString();
		if (s.isEmpty()) return r;
		int st = 0;
		for (int i = 0; i < s.length(); i++) {
			if (chars.isEmpty() || chars.indexOf(s.charAt(i)) >= 0) {
				r.addElement(chars.isEmpty() ? s.substring(i, i + 1) : s.substring(st, i));
				st = i + 1;
			}
		}
		if (!chars.isEmpty()) r.addElement(s.substring(st));
		return r;
	}

	/** Parses a Tcl list string into its elements. */
	static ArrayList<String> parseList(String s) {
		ArrayList<String> r = new ArrayList<String>();
		int i = 0, n = s.length();
		while (true) {
			while (i < n && Character.isWhitespace(s.charAt(i))) i++;
			if (i >= n) return r;
			StringBuilder b = new StringBuilder();
			if (s.charAt(i) == '{') {
				int depth = 1, st = ++i;
				for (; i < n; i++) {
					char c = s.charAt(i);
					if (c == '\\') i++;
					else if (c == '{') depth++;
					else if (c == '}' && --depth == 0) break;
				}
				b.append(s, st, Math.min(i, n));
				i++;
			} else if (s.charAt(i) == '"') {
				i = unescape(s, i + 1, b, true);
			} else {
				i = unescape(s, i, b, false);
			}
			r.add(b.toString());
		}
	}

	/** Copies a word with backslash substitution; returns the index after it. */
	private static int unescape(String s, int i, StringBuilder b, boolean quoted) {
		int n = s.length();
		for (; i < n; i++) {
			char c = s.charAt(i);
			if (quoted && c == '"') return i + 1;
			if (!quoted && Character.isWhitespace(c)) return i;
			if (c != '\\' || i + 1 == n) {
				b.append(c);
				continue;
			}
			c = s.charAt(++i);
			int k = "abfnrtv".indexOf(c);
			if (k >= 0) {
				b.append("\u0007\b\f\n\r\t\u000b".charAt(k));
			} else if (c == 'x' || c == 'u' || (c >= '0' && c <= '7')) {
				int radix = c == 'x' || c == 'u' ? 16 : 8, max = c == 'x' ? 2 : c == 'u' ? 4 : 3;
				int st = c >= '0' && c <= '7' ? i : i + 1, e = st;
				while (e < n && e - st < max && Character.digit(s.charAt(e), radix) >= 0) e++;
				if (e == st) b.append(c);
				else b.append((char) Integer.parseInt(s.substring(st, e), radix));
				i = e == st ? i : e - 1;
			} else if (c == '\n') {
				while (i + 1 < n && (s.charAt(i + 1) == ' ' || s.charAt(i + 1) == '\t')) i++;
				b.append(' ');
			} else {
				b.append(c);
			}
		}
		return i;
	}

	/** The Tcl list string of the elements' string forms. */
	static String listString(Iterable<?> l) {
		StringBuilder b = new StringBuilder();
		for (Object o : l) {
			if (b.length() > 0) b.append(' ');
			quote(String.valueOf(o), b.length() == 0, b);
		}
		return b.toString();
	}

	private static void quote(String e, boolean first, StringBuilder b) {
		if (e.isEmpty()) {
			b.append("{}");
			return;
		}
		boolean plain = !(first && e.charAt(0) == '#'), braces = true;
		int depth = 0;
		for (int i = 0; i < e.length(); i++) {
			char c = e.charAt(i);
			if (" \t\n\r\f\u000b{}[]$;\\\"".indexOf(c) >= 0) plain = false;
			if (c == '\\' && ++i == e.length()) braces = false;
			else if (c == '{') depth++;
			else if (c == '}' && --depth < 0) braces = false;
		}
		if (plain) {
			b.append(e);
		} else if (braces && depth == 0) {
			b.append('{').append(e).append('}');
		} else {
			for (int i = 0; i < e.length(); i++) {
				char c = e.charAt(i);
				int k = "\n\r\t\f\u000b".indexOf(c);
				if (k >= 0) b.append('\\').append("nrtfv".charAt(k));
				else if (" {}[]$;\\\"".indexOf(c) >= 0 || (i == 0 && c == '#')) b.append('\\').append(c);
				else b.append(c);
			}
		}
	}

	/** A Tcl index: an integer, "end", "end-N" or "end+N"; size is the length indexed. */
	static int index(String s, int size) {
		String t = s.trim();
		boolean end = t.startsWith("end");
		String r = end ? t.substring(3) : t;
		Integer i = end && r.isEmpty() ? Integer.valueOf(0) : end && !r.matches("[+-].*") ? null : toInt(r);
		if (i == null) throw new XTclException("bad index \"" + s + "\": must be integer?[+-]integer? or end?[+-]integer?");
		return end ? size - 1 + i : i;
	}

	/** A Tcl integer (spaces around, sign, 0x hex), or null. */
	static Integer toInt(String s) {
		String t = s.trim();
		if (!t.matches("[+-]?(0[xX][0-9a-fA-F]+|[0-9]+)")) return null;
		String d = t.replaceFirst("^[+-]", "");
		try {
			long v = d.length() > 1 && (d.charAt(1) | 0x20) == 'x' ? Long.parseLong(d.substring(2), 16) : Long.parseLong(d);
			return (int) (t.startsWith("-") ? -v : v);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Tcl lrange of src into dst. */
	static <E> void lrange(List<E> src, List<E> dst, int first, String last) {
		int l = Math.min(index(last, src.size()), src.size() - 1);
		for (int i = Math.max(first, 0); i <= l; i++) dst.add(src.get(i));
	}

	/** Tcl lreplace in place: drops first..last and puts with there. */
	static <E> void lreplace(List<E> l, int first, int last, List<E> with) {
		int n = l.size();
		first = Math.min(Math.max(first, 0), n);
		int count = last >= first ? Math.min(last, n - 1) - first + 1 : 0;
		if (count > 0) l.subList(first, first + count).clear();
		l.addAll(first, with);
	}

	/** Keeps first..last of l. */
	static <E> void ltrim(List<E> l, int first, int last) {
		int n = l.size(), f = Math.max(first, 0), e = Math.min(last, n - 1);
		if (f > e) {
			l.clear();
			return;
		}
		l.subList(e + 1, n).clear();
		l.subList(0, f).clear();
	}

	// ---- values and strings

	public static String rep(int i) {
		return Integer.toString(i);
	}

	public static String rep(double d) {
		return Double.toString(d);
	}

	public static int isTrue(boolean b) {
		return b ? 1 : 0;
	}

	public static int unsigned(int b) {
		return b & 0xff;
	}

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
	}

	public static void writeInt(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >>> (24 - 8 * i));
	}

	/** Page name to class name: "add-bookmark" gives "addBookmark". */
	public static String makeJavaId(String name) {
		StringBuilder b = new StringBuilder();
		boolean up = false;
		for (char c : name.toCharArray()) {
			if (!Character.isJavaIdentifierPart(c)) {
				up = true;
			} else {
				b.append(up ? Character.toUpperCase(c) : c);
				up = false;
			}
		}
		return b.toString();
	}

	/** Tcl format: element 0 is the format, the rest are the arguments. */
	public static String format(XListMixed l) {
		String f = l.element(0).asString();
		StringBuilder b = new StringBuilder();
		int a = 1;
		for (int i = 0; i < f.length(); i++) {
			char c = f.charAt(i);
			if (c != '%') {
				b.append(c);
				continue;
			}
			int j = i + 1;
			if (j < f.length() && f.charAt(j) == '%') {
				b.append('%');
				i = j;
				continue;
			}
			while (j < f.length() && "-+ #0123456789.".indexOf(f.charAt(j)) >= 0) j++;
			if (j == f.length()) throw new XTclException("format string ended in middle of field specifier");
			String spec = f.substring(i, j);
			c = f.charAt(j);
			i = j;
			if (a >= l.size()) throw new XTclException("not enough arguments for all format specifiers");
			XMixed v = l.element(a++);
			if (c == 'X') b.append(String.format(Locale.ROOT, spec + c, v.asInt()));
			else throw new XTclException("bad field specifier \"" + c + "\"");
		}
		return b.toString();
	}

	/** Tcl binary format; "c" puts one byte per argument. */
	public static String binary(String fmt, XListMixed args) {
		StringBuilder b = new StringBuilder();
		int a = 0;
		for (char c : fmt.toCharArray()) if (c == 'c') b.append((char) (args.element(a++).asInt() & 0xff));
		return b.toString();
	}

	// ---- clock

	public static int clock_seconds() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	private static final String[] CLOCK = { "MMMM", "dd", "MM", "yyyy", "MM/dd/yyyy", "HH:mm:ss" };

	/** Tcl clock format (secs, "-format", fmt) in local time; %x is %m/%d/%Y, %X is %H:%M:%S. */
	public static String clock_format(int secs, String opt, String fmt) {
		Date d = new Date(secs * 1000L);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fmt.length(); i++) {
			char c = fmt.charAt(i);
			int k = i + 1 < fmt.length() ? "BdmYxX".indexOf(fmt.charAt(i + 1)) : -1;
			if (c != '%' || k < 0) {
				b.append(c == '%' && i + 1 < fmt.length() ? fmt.charAt(++i) : c);
				continue;
			}
			b.append(new SimpleDateFormat(CLOCK[k], Locale.US).format(d));
			i++;
		}
		return b.toString();
	}

	/** Tcl clock scan of a date "m/d/yyyy": local midnight in secs. */
	public static int clock_scan(String s) {
		Matcher m = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(s.trim());
		int y, mo, d;
		if (m.matches()) {
			y = Integer.parseInt(m.group(3));
			mo = Integer.parseInt(m.group(1));
			d = Integer.parseInt(m.group(2));
		} else {
			throw new XTclException("unable to convert date-time string \"" + s + "\"");
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d);
		return (int) (c.getTimeInMillis() / 1000);
	}

	// ---- files

	static File file(String name) {
		return name.indexOf('/') < 0 ? new File(XApp.self.getFilesDir(), name) : new File(name);
	}

	public static boolean file_exists(String name) { return file(name).exists(); }
	public static boolean file_isdirectory(String name) { return file(name).isDirectory(); }
	public static boolean file_isfile(String name) { return file(name).isFile(); }
	public static void file_delete(String name) { file(name).delete(); }
	public static void file_mkdir(String name) { file(name).mkdirs(); }

	public static String file_tail(String name) {
		String s = name.replaceAll("/+$", "");
		return s.substring(s.lastIndexOf('/') + 1);
	}

	public static String file_extension(String name) {
		String t = file_tail(name);
		return t.lastIndexOf('.') < 0 ? "" : t.substring(t.lastIndexOf('.'));
	}

	public static String file_rootname(String name) {
		return name.substring(0, name.length() - file_extension(name).length());
	}

	/** Names matching a pattern with * and ? in its last part, sorted; bare patterns give bare names. */
	public static XListString glob(String pattern) {
		int k = pattern.lastIndexOf('/');
		File dir = k < 0 ? XApp.self.getFilesDir() : new File(k == 0 ? "/" : pattern.substring(0, k));
		String last = pattern.substring(k + 1);
		Pattern re = Pattern.compile(("\\Q" + last + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q"));
		XListString r = new XListString();
		String[] names = dir.list();
		if (names == null) return r;
		Arrays.sort(names);
		for (String n : names) {
			if (re.matcher(n).matches() && (!n.startsWith(".") || last.startsWith("."))) r.addElement(pattern.substring(0, k + 1) + n);
		}
		return r;
	}

	public static FileInputStream getInputStream(String name) throws FileNotFoundException {
		return new FileInputStream(file(name));
	}

	// ---- channels

	/** Opens a file channel, mode "r" or "w" (+ "b" for binary). */
	public static XMixed open(String name, String mode) {
		Chan ch = new Chan();
		Charset cs = mode.indexOf('b') >= 0 ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
		try {
			if (mode.startsWith("r")) ch.in = new BufferedReader(new InputStreamReader(new FileInputStream(file(name)), cs));
			else ch.out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file(name)), cs));
		} catch (FileNotFoundException e) {
			throw new XTclException("couldn't open \"" + name + "\": " + (file(name).exists() ? "permission denied" : "no such file or directory"));
		}
		return new XMixed(ch);
	}

	private static Chan chan(XMixed fd) {
		if (fd.asObject() instanceof Chan) return (Chan) fd.asObject();
		throw new XTclException("can not find channel named \"" + fd.asString() + "\"");
	}

	/** Reads one line without its end; "" at the end of the file. */
	public static String gets(XMixed fd) {
		Chan ch = chan(fd);
		try {
			String s = ch.in == null ? null : ch.in.readLine();
			ch.eof = s == null;
			return s == null ? "" : s;
		} catch (IOException e) {
			throw new XTclException("error reading \"" + fd.asString() + "\": " + e.getMessage());
		}
	}

	/** True once no data is left to read (so a read loop gets no extra empty line). */
	public static boolean eof(XMixed fd) {
		Chan ch = chan(fd);
		try {
			if (!ch.eof && ch.in != null) {
				ch.in.mark(1);
				ch.eof = ch.in.read() < 0;
				ch.in.reset();
			}
		} catch (IOException e) {
			ch.eof = true;
		}
		return ch.eof;
	}

	public static void puts(XMixed fd, String s) {
		puts_nonewline(fd, s + "\n");
	}

	public static void puts_nonewline(XMixed fd, String s) {
		Chan ch = chan(fd);
		if (ch.out == null) throw new XTclException("channel \"" + fd.asString() + "\" wasn't opened for writing");
		try {
			ch.out.write(s);
		} catch (IOException e) {
			throw new XTclException("error writing \"" + fd.asString() + "\"");
		}
	}

	public static void close(XMixed fd) {
		Chan ch = chan(fd);
		try {
			if (ch.in != null) ch.in.close();
			if (ch.out != null) ch.out.close();
		} catch (IOException e) {
			throw new XTclException("error closing \"" + fd.asString() + "\": " + e.getMessage());
		}
	}

	// ---- device

	public static void clipboard_copy(String s) {
		ClipboardManager cm = (ClipboardManager) XApp.self.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", s));
	}

	public static void clipboard_copy() { editAction(android.R.id.copy); }
	public static void clipboard_cut() { editAction(android.R.id.cut); }
	public static void clipboard_paste() { editAction(android.R.id.paste); }

	/** Puts s at the cursor of the focused edit field, over any selection; the page's leave takes the new text. */
	public static void clipboard_paste(String s) {
		EditText e = focused();
		if (e == null) return;
		int a = Math.max(e.getSelectionStart(), 0), z = Math.max(e.getSelectionEnd(), 0);
		e.getText().replace(Math.min(a, z), Math.max(a, z), s);
		if (e.getTag() instanceof Integer) XApp.self.getActive().leave(e, (Integer) e.getTag());
	}

	private static void editAction(int id) {
		EditText e = focused();
		if (e != null) e.onTextContextMenuItem(id);
	}

	private static EditText focused() {
		XActivity a = XApp.self.activity();
		View v = a == null ? null : a.getWindow().getDecorView().findFocus();
		return v instanceof EditText ? (EditText) v : null;
	}

	public static void exit() {
		XApp.self.exit();
	}

	private static int idleRun;

	/** Palm's event timeout in ticks (100 a second): idle ticks go to the active page every timeout; -1 stops them. */
	public static void PalmSetSpeed(final int speed) {
		final int run = ++idleRun;
		if (speed > 0)
			XApp.self.getPostHandler().postDelayed(new Runnable() { public void run() {
				XPage p = XApp.self.getActive();
				if (run != idleRun || p == null)
					return;
				XApp.self.getPostHandler().postDelayed(this, speed * 10L);
				p.rtIdle(null);
			} }, speed * 10L);
	}
}
