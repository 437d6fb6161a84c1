package com.telsabex.xacute;

import java.util.HashMap;

/** A Tcl array of Integer values, keyed by string. */
public class XArrayInt extends HashMap<String, Integer> {
	public void set(String key, int value) {
		put(key, value);
	}

	public int exists(String key) {
		return containsKey(key) ? 1 : 0;
	}
}
