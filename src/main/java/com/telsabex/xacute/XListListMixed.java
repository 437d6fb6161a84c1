/*
 * A list whose elements are themselves lists. New parses the string through XMixed, which reads
 * each element of the outer list as a list, and the range and replace rules come from X.
 */
package com.telsabex.xacute;

import java.util.Vector;

/** A Tcl list of lists. Indexes out of range read as an empty list. */
public class XListListMixed extends Vector<XListMixed> {
	public XListListMixed() {
		super();
	}

	public XListListMixed(int n) {
		super(Math.max(n, 1));
	}

	public static XListListMixed New(String s) {
		return XMixed.New(s).asListListMixed();
	}

	public XListMixed element(int i) {
		// A fresh empty XListMixed is returned each time, so changes to it are not stored in this
		// list.
		return i >= 0 && i < size() ? elementAt(i) : new XListMixed();
	}

	public XListListMixed concat(XListListMixed l) {
		// Both lists stay unchanged; the result is a new list.
		XListListMixed r = new XListListMixed(size() + l.size());
		r.addAll(this);
		r.addAll(l);
		return r;
	}

	public void modify(int first, int last, XListListMixed with) {
		X.lreplace(this, first, last, with);
	}

	public XListListMixed replace(int first, XMixed last, XListListMixed with) {
		XListListMixed r = new XListListMixed();
		// replace works on a copy, so this list stays as it was; last is turned into a position
		// against this list's size.
		r.addAll(this);
		X.lreplace(r, first, X.index(last.asString(), size()), with);
		return r;
	}

	public void trim(int first, int last) {
		X.ltrim(this, first, last);
	}

	public int search(String s) {
		// Elements are compared by their Tcl string form.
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
