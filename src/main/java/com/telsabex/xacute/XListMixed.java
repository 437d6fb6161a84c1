/*
 * A list of XMixed values used as a Tcl list: element and end read missing positions as an empty
 * value, concat, range and replace build new lists, and modify and trim change this one in place.
 * Parsing of list strings and the range and index rules come from X, and asString gives the Tcl
 * list text.
 */
package com.telsabex.xacute;

import java.util.Vector;

/** A Tcl list of values. Indexes out of range read as the empty value, as Tcl's lindex does. */
public class XListMixed extends Vector<XMixed> {
	public XListMixed() {
		super();
	}

	public XListMixed(int n) {
		// Vector rejects a negative capacity; Math.max keeps n of 0 or below valid.
		super(Math.max(n, 1));
	}

	public XListMixed(XListString l) {
		super(l.size());
		// Each string is wrapped as its own XMixed.
		for (String s : l) addElement(XMixed.New(s));
	}

	/** Parses a Tcl list string. */
	public static XListMixed New(String s) {
		XListMixed l = new XListMixed();
		for (String e : X.parseList(s)) l.addElement(XMixed.New(e));
		return l;
	}

	public void addElement(XMixed a, XMixed b) {
		addElement(a);
		addElement(b);
	}

	public XMixed element(int i) {
		// element(-1) or element(size()) gives a new empty value, so end() on an empty list also
		// gives it.
		return i >= 0 && i < size() ? elementAt(i) : XMixed.New("");
	}

	public XMixed end() {
		return element(size() - 1);
	}

	public void lset(int i, XMixed v) {
		setElementAt(v, i);
	}

	public XListMixed concat(XListMixed l) {
		XListMixed r = new XListMixed(size() + l.size());
		r.addAll(this);
		r.addAll(l);
		return r;
	}

	public XListMixed range(int first, XMixed last) {
		XListMixed r = new XListMixed();
		X.lrange(this, r, first, last.asString());
		return r;
	}

	/** In-place Tcl lreplace. */
	public void modify(int first, int last, XListMixed with) {
		X.lreplace(this, first, last, with);
	}

	public void modify(int first, String last, XListMixed with) {
		// The string form of last is turned into a position against the size before the list
		// changes.
		X.lreplace(this, first, X.index(last, size()), with);
	}

	/** Tcl lreplace giving a new list. */
	public XListMixed replace(int first, XMixed last, XListMixed with) {
		XListMixed r = new XListMixed();
		r.addAll(this);
		// The copy is changed, so this list stays as it was.
		X.lreplace(r, first, X.index(last.asString(), size()), with);
		return r;
	}

	/** Keeps elements first..last in place. */
	public void trim(int first, String last) {
		X.ltrim(this, first, X.index(last, size()));
	}

	public int search(String s) {
		// Comparison is by text, so an int 5 matches the search string "5".
		for (int i = 0; i < size(); i++) if (elementAt(i).asString().equals(s)) return i;
		return -1;
	}

	public String asString() {
		return X.listString(this);
	}

	@Override
	public synchronized String toString() {
		return asString();
	}
}
