/*
 * A growable list of ints whose Tcl range, replace and trim steps are done by the X helpers, with
 * X.listString as its text form.
 */
package com.telsabex.xacute;

import java.util.Vector;

/** A Tcl list of ints. */
public class XListInt extends Vector<Integer> {
	public XListInt() {
		super();
	}

	public XListInt(int n) {
		// Vector rejects a negative capacity; Math.max keeps n of 0 or below valid.
		super(Math.max(n, 1));
	}

	public void addElement(int i) {
		super.addElement(i);
	}

	public int element(int i) {
		return elementAt(i);
	}

	public int end() {
		// Unlike XListMixed.end, an empty list throws here instead of giving a default.
		return elementAt(size() - 1);
	}

	public void lset(int i, int v) {
		setElementAt(v, i);
	}

	public XListInt range(int first, XMixed last) {
		XListInt r = new XListInt();
		X.lrange(this, r, first, last.asString());
		return r;
	}

	public void modify(int first, int last, XListInt with) {
		X.lreplace(this, first, last, with);
	}

	public void trim(int first, String last) {
		X.ltrim(this, first, X.index(last, size()));
	}

	@Override
	public synchronized String toString() {
		return X.listString(this);
	}
}
