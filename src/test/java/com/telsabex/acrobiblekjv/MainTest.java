package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainTest extends AppTest {
    @Test
    public void startsOnMain() {
        assertEquals("main", pageName());
        assertEquals("KJV", app.bible_version);
    }
}
