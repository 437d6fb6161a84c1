package com.telsabex.xacute;

import java.util.HashMap;

/** A Tcl array of XListMixed values, keyed by string. */
public class XArrayListMixed extends HashMap<String, XListMixed> {
	public void set(String key, XListMixed value) {
		put(key, value);
	}

	public int exists(String key) {
		return containsKey(key) ? 1 : 0;
	}
}
