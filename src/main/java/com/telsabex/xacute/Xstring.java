/*
 * Implements Tcl string subcommands as static helpers on Java strings. Results are Tcl-style ints
 * (1/0 for tests, -1/0/1 for compare) rather than booleans, and index arguments are resolved
 * through X.index against the string's length.
 */
package com.telsabex.xacute;

/** Tcl "string" subcommands. Indexes may be ints or "end", "end-N". */
public final class Xstring {
	public static int compare(String a, String b) {
		return Integer.signum(a.compareTo(b));
	}

	public static String index(String s, XMixed i) {
		int n = X.index(i.asString(), s.length());
		return n >= 0 && n < s.length() ? s.substring(n, n + 1) : "";
	}

	public static int is_digit(String s) {
		for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return 0;
		return 1;
	}

	public static int is_integer(String s) {
		// A blank or all-space string counts as an integer, as does anything X.toInt accepts.
		return s.trim().length() == 0 || X.toInt(s) != null ? 1 : 0;
	}

	public static int length(String s) {
		return s == null ? 0 : s.length();
	}

	public static String range(String s, int first, XMixed last) {
		// The end index is capped at the last char and first is raised to 0. An empty string gives
		// l = -1, so the result is "".
		int l = Math.min(X.index(last.asString(), s.length()), s.length() - 1);
		first = Math.max(first, 0);
		return first > l ? "" : s.substring(first, l + 1);
	}

	public static String replace(String s, XMixed first, XMixed last, String with) {
		int f = X.index(first.asString(), s.length()), l = X.index(last.asString(), s.length());
		// A reversed range, or one wholly outside the string, leaves s unchanged; a partial
		// overlap is clipped on the next two lines.
		if (f > l || f >= s.length() || l < 0) return s;
		f = Math.max(f, 0);
		l = Math.min(l, s.length() - 1);
		return s.substring(0, f) + with + s.substring(l + 1);
	}

	public static String totitle(String s) {
		return s.isEmpty() ? s : s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	public static String repeat(String s, int n) {
		return n > 0 ? s.repeat(n) : "";
	}
}
