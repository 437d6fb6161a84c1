/*
 * Exercises the Bible reader through AppTest's simulated taps. The tests open chapters, step
 * across chapter, book and Testament ends, leave and relaunch the app, switch or pair
 * translations, and drive the verse bar. Checks read the title field 2 and the reader's rtf
 * source, so they match raw rtf groups as well as words.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadingTest extends AppTest {
    /**
     * The reader's current rtf source; the tests match markup such as colour groups in it.
     */
    private String shown() {
        return ((view) page()).currentText;
    }

    @Test
    public void readAChapter() {
        openJohn3();
        assertEquals("view", pageName());
        assertEquals("John 3", text(2));
        assertTrue(shown().startsWith("{\\b\\i Jesus and Nicodemus}"));
        assertTrue(shown().contains("{\\cf1  Verily, verily, I say unto thee, Except a man be born again"));
    }

    @Test
    public void pickABookAndChapter() {
        // Button 30 on main opens the book grid, and button 3 switches it to the book list.
        tap(30);
        tap(3);              // the list of books
        assertEquals("readselect", pageName());
        tapRow(9, 3);        // New Testament: John
        assertEquals("touchChapter", pageName());
        tapRow(10, 0);       // chapter 1
        assertEquals("John 1", text(2));
        tap(2);              // the reader's title picks another chapter
        tapRow(12, 0);
        assertEquals("John 3", text(2));
    }

    @Test
    public void nextAndPreviousChapter() {
        openJohn3();
        // Button 36 is Next chapter and 37 Previous.
        tap(36);
        assertEquals("John 4", text(2));
        tap(37);
        assertEquals("John 3", text(2));
        assertTrue(shown().contains("Nicodemus"));
        back();
        back();
        tap(30);
        tapRow(11, 16);      // Malachi, the last book
        tapRow(13, 0);       // chapter 4, its last
        assertEquals("Malachi 4", text(2));
        // Malachi is the last book in the app's order, which puts the New Testament first, so Next
        // there changes nothing.
        tap(36);
        assertEquals("Malachi 4", text(2));
        back();
        back();
        tap(30);
        tapRow(9, 7);        // Genesis: row 7, column 0 of the book grid
        tapRow(10, 0);       // chapter 1
        // Previous from Genesis 1 lands on Revelation 22, the book before Genesis in that order,
        // and Next from there comes back.
        tap(37);
        assertEquals("Revelation 22", text(2));
        tap(36);             // the end of a book goes on to the next book
        assertEquals("Genesis 1", text(2));
    }

    @Test
    public void leaveTheReader() {
        openJohn3();
        // Back from the reader goes to the book grid, then to main; button 29 returns to main in
        // one step.
        back();
        assertEquals("touchBook", pageName());
        back();
        assertEquals("main", pageName());
        openJohn3();
        tap(29);
        assertEquals("main", pageName());
    }

    @Test
    public void backToTheReaderAtItsPlace() {
        tap(30);
        tapRow(9, 7);        // Genesis 1
        tapRow(10, 0);
        ((com.telsabex.xacute.RtfField) page().searchField(8)).view("20");
        tap(2);              // the chapter grid, and back
        back();
        assertEquals("20", ((com.telsabex.xacute.RtfField) page().searchField(8)).view_position());
    }

    @Test
    public void exit() {
        openJohn3();
        // Exit finishes the activity; a new activity built over the same app must reopen at John
        // 3.
        tap(42);
        assertTrue(act.isFinishing());
        act = org.robolectric.Robolectric.buildActivity(com.telsabex.xacute.XActivity.class).setup().get();
        idle();
        assertEquals("John 3", text(2));
    }

    @Test
    public void comeBackWhereILeftOff() throws Exception {
        openJohn3();
        host.pause().stop();
        java.io.File st = new java.io.File(act.getFilesDir(), "state.txt");
        // On stop the app writes state.txt, and its leading fields here are view 3 3 1 for John 3
        // at verse 1.
        assertTrue(new String(java.nio.file.Files.readAllBytes(st.toPath())).startsWith("view 3 3 1"));
        host.start().resume();
        idle();
        assertFalse(st.exists());     // a running app has nothing to restore
        assertEquals("John 3", text(2));
    }

    @Test
    public void switchTranslation() throws Exception {
        installWeb();
        tap(23);
        assertEquals("changeVersion", pageName());
        // translations follows the row order, so indexOf gives the WEB row.
        tapRow(6, ((changeVersion) page()).translations.indexOf("WEB"));
        assertEquals("rightsWEB", pageName());          // first use of WEB
        // Accepting the rights page returns to main, where the Read button now names WEB.
        tap(6);
        assertEquals("main", pageName());
        assertEquals("Read WEB", text(30));
        openJohn3();
        assertTrue(shown().contains("he gave his one and only Son"));
    }

    @Test
    public void refreshListsABibleAddedWhileTheListIsShown() throws Exception {
        tap(23);
        // The files are copied while changeVersion is open; Refresh, button 5, must reread the
        // folder to list WEB.
        for (String f : new String[] {"WEBi.pdb", "WEBnt.pdb", "WEBot.pdb"})
            java.nio.file.Files.copy(new java.io.File("target/serverdata", f).toPath(), new java.io.File(app.acropath, f).toPath());
        tap(5);
        assertTrue(rowTexts(6).toString(), rowTexts(6).contains("WEB"));
    }

    @Test
    public void parallelTranslation() throws Exception {
        com.telsabex.databuilder.DataBuilder.main(new String[] { app.acropath, "KJV+S" });    // the KJV with Strong's numbers
        installWeb();                                 // its record refreshes the list of Bibles
        openJohn3();
        tap(35);
        assertEquals("{bible KJV+S} {bible WEB}", String.valueOf(((view) page()).splitList));    // the KJV in use is left out
        tapRow(113, 1);
        assertEquals("WEB", ((view) page()).splitTitle.asString());
        assertTrue(((view) page()).splitText.asString().contains("he gave his one and only Son"));
        assertTrue(shown().contains("whosoever believeth in him"));
        tap(35);             // closes the pane, then opens the choice again
        tap(35);
        tapRow(113, 0);
        assertEquals("KJV+S", ((view) page()).splitTitle.asString());
        // The KJV+S text in the pane carries Strong's numbers as d?grd= hyperlinks.
        assertTrue(((view) page()).splitText.asString().contains("loved {\\field{\\*\\fldinst HYPERLINK d?grd=G25}"));
        assertFalse(shown().contains("d?grd="));      // the main text stays without Strong's numbers
    }

    @Test
    public void versebar() {
        tap(8);
        com.telsabex.xacute.DropboxField delay = (com.telsabex.xacute.DropboxField) page().searchField(23);
        // Picks the delay entry labelled forever. If no entry has that label, nothing is chosen
        // and the bar check below fails.
        for (int i = 0; i < delay.getCount(); i++)
            if (delay.getChoice(i).equals("forever"))
                delay.setSelection(i);
        idle();
        tap(36);
        openJohn3();
        android.view.View bar = page().searchField(17);
        assertTrue(bar.isShown());
        // A single up event near the bar's bottom, with no down before it, must move the text to a
        // late verse.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, bar.getHeight() - 5, 0));
        idle();
        assertTrue(page().searchField(8).getScrollY() > 0);    // the text moved to a late verse
    }
}
