/*
 * Drives the notebook, the display and font settings and the tablet home page through their real
 * pages. It checks page names, field texts and the files the app writes under acropath. The
 * helpers click in different ways: tap from the base class calls the page handler directly, press
 * performs a real click on the view, menu sends an options item to the activity, and pick focuses
 * a list row before clicking it. Several tests stop the host or restart the app to prove that
 * notes and settings reach disk and are read back.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.Xpdb;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The notebook, the settings and font pages, About, and the tablet home page. */
public class NotebookSettingsTest extends AppTest {
    void menu(int id) {
        // Options items go to the activity, not to the page, as a RoboMenuItem that carries only
        // the id.
        act.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** A finger tap: the input fields' text is taken before the handler runs. */
    void press(int id) {
        page().searchField(id).performClick();
        idle();
    }

    void pick(int loop, int i) {
        focusRow(loop, i).performClick();
        idle();
    }

    /** The rich text the note page shows. */
    String shown() {
        return ((viewNote) page()).body;
    }

    List<String> settingsFile() throws Exception {
        // Reads the settings file as lines, which the tests index from 0: index 7 holds the
        // display switches and index 8 the font values.
        return Files.readAllLines(Paths.get(app.acropath + "kjv-settings.txt"));
    }

    /** From main: Notebook, New, a title, OK, the body, Save; back on the notebook list. */
    void newNote(String title, String body) {
        // Taps the Notebook row only when the list is not already shown, so calls can be chained
        // to add several notes.
        if (!pageName().equals("browseNotebook"))
            tap(48);
        press(15);
        type(21, title);
        press(24);
        type(8, body);
        // Menu item 1 saves the note and returns to the notebook list.
        menu(1);
    }

    @Test
    public void newNoteIsSavedToTheNotebookFiles() {
        tap(48);
        assertEquals("browseNotebook", pageName());
        press(15);
        assertEquals(View.VISIBLE, page().searchField(19).getVisibility());     // the title box
        // The title is typed with spaces on both sides and shows trimmed on the edit page.
        type(21, "  Psalms study ");
        press(24);
        assertEquals("editNote", pageName());
        assertEquals("Psalms study", text(6));
        type(8, "The Lord is my shepherd");
        menu(1);
        assertEquals("browseNotebook", pageName());
        assertEquals("Psalms study", text(27));
        XMixed db = Xpdb.open(app.acropath + "Notes-nb.db", "r");
        assertEquals(6, Xpdb.count(db));                       // five header records, then the note
        // Record 5 is the sixth, the note itself; unpacked with the format vvv it yields three
        // values, the third being the body.
        assertEquals("The Lord is my shepherd", Xpdb.unpack(db, 5, "vvv").element(2).asString());
        assertTrue(new java.io.File(app.acropath + "Notes-nb.syd").isFile());
    }

    @Test
    public void aNewNoteLeftOpenAcrossAStopIsSavedOnce() {
        tap(48);
        press(15);
        type(21, "Psalms study");
        press(24);
        type(8, "The Lord is my shepherd");
        host.pause().stop();                                   // the stop saves the note as typed
        assertEquals("The Lord is my shepherd", Xpdb.unpack(Xpdb.open(app.acropath + "Notes-nb.db", "r"), 5, "vvv").element(2).asString());
        host.start().resume();
        back();
        assertEquals("browseNotebook", pageName());
        // Going back to the list after the resume leaves the record count at six.
        assertEquals(6, Xpdb.count(Xpdb.open(app.acropath + "Notes-nb.db", "r")));   // the one note, not a copy
    }

    @Test
    public void noteReadsBackAfterARestart() throws Exception {
        newNote("Shepherd", "See [[Ps 23:1]] daily");
        // restart ends the app and builds a new one from its files, so what follows is read from
        // disk.
        restart();
        tap(48);
        pick(12, 0);
        assertEquals("viewNote", pageName());
        assertEquals("Shepherd", text(7));
        assertTrue(shown(), shown().contains("daily"));
        menu(4);                                               // Edit Tags
        type(3, "Psalm,Comfort");
        press(5);
        assertEquals("viewNote", pageName());
        // Tags typed as Psalm,Comfort show lower-cased and separated by a space.
        assertTrue(shown(), shown().contains("psalm comfort"));
    }

    @Test
    public void browseByTag() {
        newNote("First", "one");
        newNote("Second", "two");
        pick(12, 1);
        menu(4);
        type(3, "work");
        press(5);
        back();                                                // viewNote back to the list
        tap(7);                                                // tag icon: the tag overview
        // The overview lists each tag with its note count; only Second, row 1, was tagged.
        assertEquals("work (1)", text(28));
        pick(13, 0);
        assertEquals("Tagged work", text(4));
        // With the tag filter on, the list holds only the one tagged note.
        assertEquals(1, ((ViewGroup) page().searchField(12)).getChildCount());
        assertEquals("Second", text(27));
        back();                                                // leaves the filter, not the page
        assertEquals("browseNotebook", pageName());
        back();
        assertEquals("main", pageName());
    }

    @Test
    public void editAndRenameANote() {
        newNote("Draft", "first words");
        pick(12, 0);
        back();
        // The row is focused before the row buttons are pressed, since Edit, Rename and Delete are
        // pressed with a focused row.
        focusRow(12, 0);
        press(16);                                             // Edit
        assertEquals("first words", text(8));
        type(8, "second words");
        back();                                                // back saves the changed body
        press(17);                                             // Rename
        type(21, "Final");
        press(24);
        assertEquals("Final", text(27));
        pick(12, 0);
        assertTrue(shown().contains("second words"));
    }

    @Test
    public void blankTitleIsRefused() {
        newNote("Draft", "words");
        pick(12, 0);
        menu(3);                                               // Edit Note
        menu(2);                                               // Edit Title
        assertEquals("editNoteTitle", pageName());
        // A title of only spaces counts as blank and is refused.
        type(3, "   ");
        press(5);
        assertEquals("Please enter a title.", dialogMessage());
        yes();
        assertEquals("editNoteTitle", pageName());
    }

    @Test
    public void deleteANote() {
        newNote("Old", "gone soon");
        pick(12, 0);
        back();
        focusRow(12, 0);
        press(18);
        assertEquals("Do you really want to delete this note?", dialogMessage());
        yes();
        assertEquals(0, ((ViewGroup) page().searchField(12)).getChildCount());
        // With the only note deleted, the list is empty and the .syd file holds five records.
        assertEquals(5, Xpdb.count(Xpdb.open(app.acropath + "Notes-nb.syd", "r")));
    }

    @Test
    public void writeIntoTheRunningNoteWhileReading() {
        openJohn3();
        menu(39);                                              // Notebook
        // Opened from the reader, the Notebook item leads to a chooser of the running note, not to
        // the notebook list.
        assertEquals("selectRunning", pageName());
        press(8);                                              // New
        type(11, "Reading log");
        press(14);
        assertEquals("editNote", pageName());
        type(8, "verse noted");
        back();
        back();
        assertEquals("view", pageName());
        menu(40);                                              // Last Edited
        assertEquals("editNote", pageName());
        // Last Edited reopens the running note with the title and body typed earlier.
        assertEquals("Reading log", text(6));
        assertEquals("verse noted", text(8));
    }

    /** Nothing opens the search form but its own results page, so the test starts at the form. */
    @Test
    public void searchTheNotebook() {
        newNote("Grace", "saved by grace");
        newNote("Law", "ten words");
        app.page_navigate("searchNotebook");
        // The query is upper-case and the body lower-case, so the single result shows the search
        // ignores case.
        type(2, "GRACE");
        press(9);                                              // Body too
        press(11);
        assertEquals("notebookSearchResults", pageName());
        assertEquals(1, ((ViewGroup) page().searchField(4)).getChildCount());
        pick(4, 0);
        assertEquals("viewNote", pageName());
        assertEquals("Grace", text(7));
    }

    @Test
    public void displaySettingsAreSavedAndReadBack() throws Exception {
        tap(8);
        assertEquals("settings", pageName());
        press(12);                                             // red letter off
        press(15);                                             // paragraphs off
        press(36);
        assertEquals("main", pageName());
        // After the two presses, the red letter and paragraph values on settings line index 7 both
        // read 0.
        assertEquals("0 0 0 0 1 1 5", settingsFile().get(7));  // nav, red, para, inline, markers, bar, delay
        restart();
        // The restarted app reads both values back from the file.
        assertEquals(0, app.redLetter);
        assertEquals(0, app.paragraphMode);
    }

    @Test
    public void chooseBibleFontAndSpacing() throws Exception {
        tap(8);
        press(33);
        assertEquals("setFont", pageName());
        ((DropboxField) page().searchField(5)).setSelection(3);
        ((DropboxField) page().searchField(8)).setSelection(2);
        idle();
        press(12);
        assertEquals("settings", pageName());
        // Dropdown positions 3 and 2 come back as fontNo 3 and fontLeading 2; the leading is also
        // the second-to-last number on settings line index 8.
        assertEquals(3, app.fontNo.asInt());
        assertEquals(2, app.fontLeading);
        assertTrue(settingsFile().get(8).endsWith(" 2 1"));     // ... leading, tablet home
    }

    @Test
    public void about() {
        tap(11);
        assertTrue(dialogMessage().contains("Copyright 2002-2014"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHomeOpensABookFromTheTabs() {
        // The xlarge-land qualifier makes the app start on the tablet home page instead of main.
        assertEquals("tabletMain", pageName());
        touch(9, 90, 50);                                      // the "L" tab
        touch(9, 450, 260);                                    // its second book
        assertEquals("touchChapter", pageName());
        // theBook is an index into displayName.
        assertEquals("Exodus", app.displayName.element(app.theBook.asInt()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletNavigationStyles() {
        tap(38);
        ((DropboxField) page().searchField(9)).setSelection(2);   // List: the table of contents
        idle();
        press(36);
        // After the list style is chosen, field 8 shows on the home page and opens a book's
        // chapters when touched.
        assertEquals(View.VISIBLE, page().searchField(8).getVisibility());
        touch(8, 40, 30);
        assertEquals("touchChapter", pageName());
        back();
        tap(38);
        ((DropboxField) page().searchField(9)).setSelection(1);   // Grid: the book map
        idle();
        press(36);
        touch(12, 315, 140);                                     // column 3, row 2 of the map
        assertEquals("touchChapter", pageName());
        assertEquals("1 Timothy", app.displayName.element(app.theBook.asInt()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHomeChangeAsksForARestart() throws Exception {
        tap(38);
        press(6);
        press(36);
        // After the change the app asks for a restart, and answering it finishes the activity.
        assertEquals("Please restart the program", dialogMessage());
        yes();
        assertTrue(act.isFinishing());
        restart();
        // The new app starts on main although the screen is still xlarge-land, so the changed
        // setting was saved.
        assertEquals("main", pageName());
    }
}
