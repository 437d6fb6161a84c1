/*
 * Checks the start page: the app comes up on main with the KJV as its version, each menu row opens
 * its page and back returns to main, and About stays up until it is answered.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MainTest extends AppTest {
    @Test
    public void startsOnMain() {
        assertEquals("main", pageName());
        assertEquals("KJV", app.bible_version);
    }

    @Test
    public void showsTheTitleAndMenuRowsEachOpeningItsPage() {
        assertEquals("Study Bible", text(22));
        assertEquals("Read KJV", text(30));
        // rows and pages are parallel arrays: the field id at index i must open the page named at
        // the same index.
        int[] rows = { 30, 35, 40, 45, 50, 54, 23 };
        String[] pages = { "touchBook", "plans", "browseAnnotations", "search", "browseNotebook", "library", "changeVersion" };
        for (int i = 0; i < rows.length; i++) {
            assertTrue(shown(rows[i]));
            tap(rows[i]);
            assertEquals(pages[i], pageName());
            back();
            assertEquals("main", pageName());
        }
    }

    @Test
    public void aboutWaitsForItsAnswer() {
        tap(11);
        assertTrue(dialogMessage().startsWith("Study Bible v5.3"));
        yes();
        assertNull(dialogMessage());
        assertEquals("main", pageName());
    }
}
