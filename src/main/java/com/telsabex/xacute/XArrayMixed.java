package com.telsabex.xacute;

import java.util.HashMap;

/** A Tcl array of XMixed values, keyed by string. */
public class XArrayMixed extends HashMap<String, XMixed> {
	public void set(String key, XMixed value) {
		put(key, value);
	}

	public int exists(String key) {
		return containsKey(key) ? 1 : 0;
	}
}
