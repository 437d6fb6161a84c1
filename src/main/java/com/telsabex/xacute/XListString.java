/*
 * A list of strings used as a Tcl list, convertible to and from XListMixed and parsed from a Tcl
 * list string. Range, replace and trim follow X's rules; replace returns a copy while modify and
 * trim change this list.
 */
package com.telsabex.xacute;

import java.util.Vector;

/** A Tcl list of strings. Indexes out of range read as "", as Tcl's lindex does. */
public class XListString extends Vector<String> {
	public XListString() {
		super();
	}

	public XListString(int n) {
		super(Math.max(n, 1));
	}

	/** Parses a Tcl list string. */
	public XListString(String s) {
		// The elements X.parseList gives become the initial contents.
		super(X.parseList(s));
	}

	public XListString(XListMixed l) {
		super(l.size());
		for (XMixed m : l) addElement(m.asString());
	}

	public static XListString New(String s) {
		return new XListString(s);
	}

	public static String[] makeArray(XListString l) {
		// An empty array argument makes toArray return a new array sized to the list.
		return l.toArray(new String[0]);
	}

	public void addList(XListString l) {
		addAll(l);
	}

	public String element(int i) {
		// Positions below 0 or at size() and beyond give "" instead of throwing.
		return i >= 0 && i < size() ? elementAt(i) : "";
	}

	public XListString range(int first, XMixed last) {
		XListString r = new XListString();
		X.lrange(this, r, first, last.asString());
		return r;
	}

	public void modify(int first, int last, XListString with) {
		X.lreplace(this, first, last, with);
	}

	public XListString replace(int first, XMixed last, XListString with) {
		XListString r = new XListString();
		r.addAll(this);
		// The copy is changed and last is turned into a position against this list's size.
		X.lreplace(r, first, X.index(last.asString(), size()), with);
		return r;
	}

	public void trim(int first, String last) {
		X.ltrim(this, first, X.index(last, size()));
	}

	public int search(String s) {
		// indexOf compares with String.equals and gives -1 when no element matches.
		return indexOf(s);
	}

	public String asString() {
		return X.listString(this);
	}

	@Override
	public synchronized String toString() {
		return asString();
	}
}
