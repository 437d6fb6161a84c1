package com.telsabex.xacute;

import java.util.HashMap;

/** A Tcl array of String values, keyed by string. */
public class XArrayString extends HashMap<String, String> {
	public void set(String key, String value) {
		put(key, value);
	}

	public int exists(String key) {
		return containsKey(key) ? 1 : 0;
	}
}
