/*
 * Covers verse search, history, bookmarks, links, selections, rights and the preface. Tests drive
 * pages with AppTest's taps and typing, then read app.searchresults, app.history, the clipboard,
 * started intents and files in the app folders. read reaches the reader through a search and its
 * first hit, so most tests start at a known verse. tick idles a second so a results page has
 * finished searching before anything is checked.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telsabex.xacute.Xgui;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;

/** Search, history, bookmarks, links and selections in the reader, rights and preface. */
public class SearchHistoryTest extends AppTest {
    /** Waits a second: the search results page searches on its first idle tick. */
    void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String clipboard() {
        // Returns the text of the primary clip's first item, which each copy action replaces.
        ClipboardManager c = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Main "Search Verses" for the words, then the first hit's Bible button: the reader. */
    view read(String words) {
        // Button 43 on main opens search, 19 runs it, row 0 is the first hit and 17 its Bible
        // button.
        tap(43);
        type(6, words);
        tap(19);
        tick();
        tapRow(18, 0);
        tap(17);
        return (view) page();
    }

    /** Selects with the highlighter, a drag over the text, then More: the actions bar. */
    void select() {
        tap(34);
        View f = page().searchField(8);
        long t = SystemClock.uptimeMillis();
        // Down, move and up, with rising timestamps, make one drag from (10, 45) to (200, 120)
        // after the highlighter, button 34, is switched on.
        f.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 45, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 120, 0));
        f.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_UP, 200, 120, 0));
        tap(56);
    }

    @Test
    public void searchVersesFromMainPagesThroughBothTestaments() {
        tap(43);
        assertEquals("search", pageName());
        type(6, "God");
        tap(19);
        tick();
        assertEquals("searchResults", pageName());
        assertEquals(25, app.searchresults.size());            // a full batch: More is offered
        assertEquals("Mt 5:8", app.searchresults.element(0));  // NT first, then on into the OT
        assertEquals("Ge 1:1", app.searchresults.element(12));
        // Button 8 is More; the batch it fetches replaces the first and offers no further More.
        assertTrue(shown(8));
        tap(8);
        tick();
        assertEquals("Ge 1:16", app.searchresults.element(0));
        assertFalse(shown(8));
        tapRow(18, 0);
        assertEquals("Ge 1:16", text(10));
        // Button 15 copies the shown verse; the copied text starts with the verse number.
        tap(15);
        assertTrue(clipboard().startsWith("16 And God made two great lights"));
        back();
        back();
        assertEquals("search", pageName());
        // An empty query gives no results rather than every verse.
        type(6, "");
        tap(19);
        tick();
        assertEquals(0, app.searchresults.size());
    }

    @Test
    public void searchFromTheReaderByTestamentAndExactPhrase() {
        read("beginning God created");
        // Button 31 opens the reader's search panel, field 76.
        tap(31);
        assertTrue(shown(76));
        type(78, "the light");
        // The same words give only John verses through button 84, and only Genesis verses through
        // 85 after 89. Results compare as one list of braced references.
        tap(84);
        tick();
        assertEquals("{Jn 1:4} {Jn 1:5} {Jn 1:7} {Jn 1:9}", app.searchresults.asString());
        back();
        tap(31);
        tap(89);
        tap(85);
        tick();
        assertEquals("{Ge 1:4} {Ge 1:5} {Ge 1:18}", app.searchresults.asString());
        back();
        tap(31);
        // Button 81 clears the query field.
        tap(81);
        assertEquals("", text(78));
    }

    @Test
    public void footnotesAndCrossReferences() {
        view v = read("beginning God created");
        // Sends the url a link tap would raise: x? opens a cross-reference popup and f? a
        // footnote, both in field 46, which button 48 closes.
        v.xsignal("rtfurl", "x?1a");
        idle();
        assertTrue(shown(46));
        assertTrue(v.popupRtf.asString().contains("HYPERLINK Heb 11:3"));
        tap(48);
        assertFalse(shown(46));
        v.xsignal("rtfurl", "f?b");
        idle();
        assertTrue(shown(46));
        assertTrue(v.popupRtf.asString().contains("Heb. face of the firmament of heaven."));
    }

    @Test
    public void previewALinkedVerseCopyOrOpenIt() {
        view v = read("beginning God created");
        v.xsignal("rtfurl", "x?1a");
        // A plain reference url opens the verse preview, field 104, over the open popup.
        v.xsignal("rtfurl", "Jn 1:1");
        idle();
        assertTrue(shown(104));
        assertEquals("Jn 1:1", text(105));
        tap(110);
        // The copy is the reference followed by the verse text.
        assertEquals("Jn 1:1 In the beginning was the Word, and the Word was with God, and the Word was God.", clipboard());
        tap(108);
        assertFalse(shown(104));
        v.xsignal("rtfurl", "Jn 1:1");
        tap(112);
        assertEquals("view", pageName());
        assertEquals("Jn", app.booklist.element(app.theBook.asInt()));
        // History lists the newest first, as book, chapter and verse; in the app's numbering John
        // is 3 and Genesis 27.
        assertEquals("{3 1 1} {27 1 1}", app.history.asString());
        v = (view) page();
        v.xsignal("rtfurl", "jn 3@16");                   // the book-chapter@verse form
        idle();
        tap(110);
        // Only the first 34 characters are compared, exactly the reference and the opening words.
        assertEquals("Jn 3:16 For God so loved the world", clipboard().substring(0, 34));
        v.xsignal("rtfurl", "jn 3@16");
        tap(112);
        assertEquals("{3 3 16} {3 1 1} {27 1 1}", app.history.asString());
    }

    @Test
    public void copyEmailOrSmsSelectedVerses() {
        read("beginning God created");
        select();
        assertTrue(shown(58));
        tap(69);
        assertTrue(clipboard().startsWith("heaven and the earth.[a] 2 And the earth was without form"));
        assertFalse(shown(58));
        select();
        tap(71);
        // Each getNextStartedActivity call consumes one started intent, so the mail and SMS
        // intents are read in turn.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("heaven and the earth."));
        select();
        tap(73);
        Intent sms = shadowOf(app).getNextStartedActivity();
        // An smsto URI with no number leaves the recipient to the user.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("heaven and the earth."));
    }

    @Test
    public void revisitARecentPassage() {
        tap(2);
        // With no history, button 2 shows a dialog instead of the history page.
        assertEquals("There is no history at this time.", dialogMessage());
        yes();
        read("beginning God created");
        back();
        tap(2);
        assertEquals("history", pageName());
        assertEquals("Genesis 1:1", text(8));
        tap(8);
        assertEquals("view", pageName());
        assertEquals("Ge", app.booklist.element(app.theBook.asInt()));
    }

    @Test
    public void clearHistory() {
        read("beginning God created");
        host.pause().stop();                                  // the app saves its history
        File saved = new File(app.getFilesDir(), "history.txt");
        assertTrue(saved.exists());
        host.start().resume();
        tap(30);
        tap(7);
        assertEquals("Delete all history?", dialogMessage());
        // Confirming empties app.history and deletes the saved history.txt too.
        yes();
        assertEquals("history", pageName());
        assertEquals(0, app.history.size());
        assertFalse(saved.exists());
    }

    /** Bookmarks the verse at the top of the reader, named "Love" and the date. */
    void bookmark() {
        read("firmament Heaven");
        tap(33);
        assertTrue(shown(94));
        // The title ends in a space because the app appends the date after it, as the Love \S+ (Ge
        // 1:8) pattern checks.
        type(96, "Love ");
        tap(99);
        tap(101);
        assertFalse(shown(94));
        back();
    }

    @Test
    public void bookmarkTheCurrentVerse() {
        bookmark();
        tap(38);
        // The first page entry counts the bookmarks in parentheses.
        assertEquals("§bookmarks (1)", ((browseAnnotations) page()).pageList.element(0));
    }

    @Test
    public void openABookmark() {
        bookmark();
        tap(38);
        tapRow(17, 0);
        assertEquals("bookmarkTag", pageName());
        assertTrue(text(8).matches("Love \\S+ \\(Ge 1:8\\)"));
        tap(8);
        assertEquals("view", pageName());
        // The reader opens scrolled to the bookmarked verse, 8.
        assertEquals("8", Xgui.rtf_position(app, "richctl"));
    }

    /** Bookmarks of the old kind, as an earlier version left them: title {book chapter scroll}. */
    void oldBookmarks() throws Exception {
        // Each line is a title, then book, chapter and scroll in braces; 27 is Genesis and 3 John.
        Files.write(new File(app.acropath + "bookmarks.txt").toPath(), "Morning {27 1 0}\nEvening {3 3 0}\n".getBytes());
        app.loadBookmarks();                                  // as at the start
        tap(38);
        tap(9);
        assertEquals("oldBookmarks", pageName());
    }

    String bookmarksFile() throws Exception {
        return new String(Files.readAllBytes(new File(app.acropath + "bookmarks.txt").toPath()));
    }

    @Test
    public void openAnOldBookmark() throws Exception {
        oldBookmarks();
        tapRow(12, 1);
        assertEquals("view", pageName());
        assertEquals("Jn", app.booklist.element(app.theBook.asInt()));
        assertEquals(3, app.theChapter.asInt());
        back();
        assertEquals("oldBookmarks", pageName());
    }

    @Test
    public void keepOldBookmarks() throws Exception {
        oldBookmarks();
        tap(9);
        // Delete with no focused row asks for a selection first.
        assertEquals("Please select a bookmark to delete.", dialogMessage());
        yes();
        // Focusing row 1 and pressing Edit loads Evening into field 3; saving rewrites only that
        // line of the file.
        focusRow(4, 1);
        tap(7);
        assertEquals("Evening", text(3));
        type(3, "Night");
        tap(5);
        assertEquals("Morning {27 1 0}\nNight {3 3 0}\n", bookmarksFile());
        focusRow(4, 0);
        tap(9);
        // The confirmation names the bookmark's title and its passage.
        assertEquals("Do you really want to delete this bookmark: Morning, Genesis 1", dialogMessage());
        yes();
        assertEquals("Night {3 3 0}\n", bookmarksFile());
        back();
        back();
        read("beginning God created");
        // Button 41 in the reader with row 0 picked saves the Night bookmark at the current place,
        // Genesis 1, keeping its title.
        tap(41);
        tapRow(5, 0);
        assertEquals("view", pageName());
        assertEquals("Night {27 1 0}\n", bookmarksFile());
        back();
        tap(38);
        tap(9);
        // Delete all removes bookmarks.txt itself rather than leaving it empty.
        tap(11);
        yes();
        assertEquals("browseAnnotations", pageName());
        assertFalse(new File(app.acropath + "bookmarks.txt").exists());
    }

    @Test
    public void bibleRightsOfEachVersion() {
        tap(12);
        assertEquals("rightsGeneric", pageName());
        assertEquals("King James Version (1611)", text(4));
        tap(6);
        assertEquals("main", pageName());
        for (String v : new String[] {"WEB", "YLT", "ASV", "AA"}) {
            app.bible_version = v;                             // a version's first use shows its rights once
            // Button 13 opens the preface, and button 5 there leads to the version's rights page
            // on its first use.
            tap(13);
            tap(5);
            assertEquals("rights" + v, pageName());
            assertEquals(v + " Information", text(2));
            back();
            assertEquals("main", pageName());
        }
    }

    @Test
    public void biblePreface() {
        tap(13);
        assertEquals("preface", pageName());
        // The KJV preface text is the page's preface field.
        assertTrue(((preface) page()).preface.startsWith("The King James Version of 1611"));
        tap(5);
        assertEquals("main", pageName());
    }
}
