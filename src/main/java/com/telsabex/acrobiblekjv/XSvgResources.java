package com.telsabex.acrobiblekjv;

import java.util.HashMap;

/**
 * Placeholder icons for XSvgField: one solid shape per name, as a path string
 * "#aarrggbb M x y L .. z" in design units 0..256, with a word after "|" on the icons that stand
 * alone as buttons. Names ending in _gray are dimmed.
 */
public final class XSvgResources {
	private static final String SQUARE = "M 40 40 L 216 40 L 216 216 L 40 216 z";
	private static final String DIAMOND = "M 128 16 L 240 128 L 128 240 L 16 128 z";
	private static final String OCTAGON = "M 88 16 L 168 16 L 240 88 L 240 168 L 168 240 L 88 240 L 16 168 L 16 88 z";
	private static final String LEFT = "M 208 24 L 24 128 L 208 232 z";
	private static final String RIGHT = "M 48 24 L 232 128 L 48 232 z";
	private static final String UP = "M 128 24 L 232 216 L 24 216 z";
	private static final String PLUS = "M 96 24 L 160 24 L 160 96 L 232 96 L 232 160 L 160 160 L 160 232 L 96 232 L 96 160 L 24 160 L 24 96 L 96 96 z";
	private static final String BAR = "M 16 96 L 240 96 L 240 160 L 16 160 z";
	private static final String TALL = "M 72 16 L 184 16 L 184 240 L 72 240 z";
	private static final String FLAG = "M 48 16 L 208 16 L 208 240 L 128 176 L 48 240 z";

	private static final String GRAY = "#ffb0b0b0";

	private static final HashMap<String, String> ICONS = new HashMap<String, String>();

	private static void put(String name, String colour, String shape) {
		ICONS.put(name, colour + " " + shape);
	}

	/** An icon that stands alone as a button carries a word after "|". */
	private static void put(String name, String colour, String shape, String word) {
		ICONS.put(name, colour + " " + shape + " |" + word);
	}

	static {
		put("backward", "#ff1e88e5", LEFT, "Back");
		put("forward", "#ff1e88e5", RIGHT, "Next");
		put("upward", "#ff1e88e5", UP, "Up");
		put("bible", "#ff6d4c41", TALL);
		put("library", "#ff8e24aa", SQUARE);
		put("notebook", "#ff43a047", SQUARE);
		put("plan", "#fffb8c00", OCTAGON);
		put("bookmarks", "#ffe53935", FLAG, "Tags");
		put("bookmark", "#ffe53935", FLAG, "Mark");
		put("daily", "#fffdd835", OCTAGON, "Day");
		put("empty", "#00000000", SQUARE);
		put("gear", "#ff546e7a", OCTAGON, "Set");
		put("overflow", "#ff424242", TALL, "More");
		put("recent", "#ff3949ab", DIAMOND, "Recent");
		put("search", "#ff00acc1", OCTAGON, "Find");
		put("sync", "#ff7cb342", DIAMOND, "Sync");
		put("growleft", "#ff5e35b1", LEFT, "Grow");
		put("growright", "#ff5e35b1", RIGHT, "Grow");
		put("highlighter", "#ffffb300", BAR, "Mark");
		put("history", "#ff6d4c41", OCTAGON, "Recent");
		put("home", "#ff1e88e5", UP, "Home");
		put("maximize", "#ff455a64", SQUARE, "Max");
		put("restore", "#ff455a64", DIAMOND, "Less");
		put("note", "#fffdd835", SQUARE, "Note");
		put("split", "#ff455a64", TALL, "Split");
		put("combgrid", "#ffc0ca33", DIAMOND, "Grid");
		put("list", "#ff424242", BAR, "List");
		put("tag", "#ffd81b60", FLAG, "Tag");
		put("plus", "#ff43a047", PLUS, "Add");
		put("bookmarks_gray", GRAY, FLAG, "Tags");
		put("library_gray", GRAY, SQUARE, "Lib");
		put("notebook_gray", GRAY, SQUARE, "Note");
		put("search_gray", GRAY, OCTAGON, "Find");
		put("downloads_gray", GRAY, DIAMOND, "Get");
		put("overflow_gray", GRAY, TALL, "More");
		put("sync_gray", GRAY, DIAMOND, "Sync");
	}

	/** The icon of that name (a plain square for an unknown name). */
	public static Object getResource(String name) {
		String s = ICONS.get(name);
		return s != null ? s : GRAY + " " + SQUARE;
	}
}
