package com.telsabex.acrobiblekjv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
