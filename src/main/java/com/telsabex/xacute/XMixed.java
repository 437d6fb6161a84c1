/*
 * Holds one Tcl value in an Object field and converts it on demand to text, int, float, boolean or
 * a list type. Integers convert directly; anything else goes through asString, so a list is read
 * as its list text and a string is parsed when a list is asked for. equals and hashCode both go by
 * numeric form, so 5 and "5" are equal and hash alike.
 */
package com.telsabex.xacute;

/**
 * A Tcl value: an int, a string, a list or any wrapped object. Conversions follow Tcl: a list
 * reads as its Tcl list string, a string reads as a list by Tcl list parsing, and equals compares
 * values (numerically when both sides are integers).
 */
public class XMixed {
	private Object v;

	public XMixed(Object o) {
		v = o;
	}

	public static XMixed New(int i) { return new XMixed(Integer.valueOf(i)); }
	/**
	 * null becomes "", so a value made by New reads as empty text.
	 */
	public static XMixed New(String s) { return new XMixed(s == null ? "" : s); }
	public static XMixed New(boolean b) { return new XMixed(Integer.valueOf(b ? 1 : 0)); }
	public static XMixed New(XListMixed l) { return new XMixed(l); }
	public static XMixed New(XListString l) { return new XMixed(l); }
	public static XMixed New(XArrayInt a) { return new XMixed(a); }

	public void set(String s) {
		v = s;
	}

	public Object asObject() {
		return v;
	}

	public String asString() {
		if (v == null) return "";
		if (v instanceof XListMixed) return ((XListMixed) v).asString();
		if (v instanceof XListString) return ((XListString) v).asString();
		return v.toString();
	}

	public int asInt() {
		if (v instanceof Integer) return (Integer) v;
		Integer i = X.toInt(asString());
		// Text that X.toInt cannot read, such as "abc", throws an XTclException with the Tcl
		// message.
		if (i == null) throw new XTclException("expected integer but got \"" + asString() + "\"");
		return i;
	}

	public float asFloat() {
		if (v instanceof Integer) return (Integer) v;
		try {
			// Trimming lets " 2.5 " read as 2.5.
			return Float.parseFloat(asString().trim());
		} catch (NumberFormatException e) {
			throw new XTclException("expected floating-point number but got \"" + asString() + "\"");
		}
	}

	public boolean asBool() {
		if (v instanceof Integer) return (Integer) v != 0;
		// Words are matched after trimming and lower-casing, so "Yes" is true; other text must
		// parse as a number, where "0.0" is false and "2" true.
		String s = asString().trim().toLowerCase();
		if (s.equals("true") || s.equals("yes") || s.equals("on")) return true;
		if (s.equals("false") || s.equals("no") || s.equals("off")) return false;
		try {
			return Double.parseDouble(s) != 0;
		} catch (NumberFormatException e) {
			throw new XTclException("expected boolean value but got \"" + asString() + "\"");
		}
	}

	public XListMixed asListMixed() {
		if (v instanceof XListMixed) return (XListMixed) v;
		// An XListString is copied into a new XListMixed, so changes to the result do not reach
		// the stored list.
		if (v instanceof XListString) return new XListMixed((XListString) v);
		return XListMixed.New(asString());
	}

	public XListString asListString() {
		if (v instanceof XListString) return (XListString) v;
		if (v instanceof XListMixed) return new XListString((XListMixed) v);
		return XListString.New(asString());
	}

	public XListListMixed asListListMixed() {
		XListListMixed r = new XListListMixed();
		// Each element of the outer list is read again as a list.
		for (XMixed e : asListMixed()) r.addElement(e.asListMixed());
		return r;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof XMixed) {
			XMixed m = (XMixed) o;
			if (v == m.v) return true;
			// Wrapped handles are equal only when they are the same object.
			if (!isValue() || !m.isValue()) return false;
			Integer a = X.toInt(asString()), b = X.toInt(m.asString());
			// When both read as integers they compare by number; otherwise by exact text, so "a "
			// and "a" differ.
			return a != null && b != null ? a.equals(b) : asString().equals(m.asString());
		}
		// If the text is not an integer, X.toInt gives null and the comparison is false.
		if (o instanceof Integer) return isValue() && o.equals(v instanceof Integer ? v : X.toInt(asString()));
		if (o instanceof String) return isValue() && asString().equals(o);
		return false;
	}

	/** True for plain Tcl values, false for a wrapped handle such as a channel. */
	private boolean isValue() {
		return v == null || v instanceof Integer || v instanceof String
			|| v instanceof XListMixed || v instanceof XListString;
	}

	@Override
	public int hashCode() {
		// Values that read as the same integer hash alike, keeping hashCode in step with equals.
		Integer i = X.toInt(asString());
		return i != null ? i.hashCode() : asString().trim().hashCode();
	}

	@Override
	public String toString() {
		return asString();
	}
}
