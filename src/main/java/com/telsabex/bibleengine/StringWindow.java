package com.telsabex.bibleengine;

import java.nio.charset.StandardCharsets;

/**
 * A window over a byte array of UTF-8 text. The engines move the window over dictionary words
 * and copy the text it shows.
 */
final class StringWindow {
    private final byte[] raw;
    private String text = "";

    StringWindow(byte[] raw) {
        this.raw = raw;
    }

    /** Shows len bytes from start. */
    void setWindow(int start, int len) {
        text = new String(raw, start, len, StandardCharsets.UTF_8);
    }

    /** Length of the window in chars. */
    int length() {
        return text.length();
    }

    char charAt(int i) {
        return text.charAt(i);
    }

    byte[] Raw() {
        return raw;
    }

    void appendTo(StringBuffer buf) {
        buf.append(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
