/*
 * Drives the reader's annotation features end to end on John 3. Each test opens the chapter
 * through openJohn3 and selects verses by probing the rich text field with synthetic touches. It
 * then taps page controls by id and checks the page name, the chapter's RTF markup, note texts or
 * the stored annotation files. The helpers build on each other: select finds the screen points of
 * two verse tags and replays a down, move and up drag, while addNote and saveToList chain select
 * with the taps of their dialogs. Several tests stop the host or launch a new activity to prove
 * that annotations are written out and read back.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.telsabex.xacute.RtfField;

import java.io.File;
import java.util.List;

import org.junit.Test;

/** Highlights, tags, notes and lists on John 3 of the shipped KJV, and their browser. */
public class AnnotationTest extends AppTest {
    /** Taps the field that shows this text on the current page. */
    private void tapText(String t) {
        // Takes the first match in screen order, so when several fields show the same text the
        // earliest wins; with no match get(0) throws IndexOutOfBoundsException. The view's own
        // Integer tag is passed as the field id.
        View v = find(t).get(0);
        page().doXClick(v, (Integer) v.getTag(), null);
        // Runs the main looper so the page change or dialog the click posts is in place before the
        // caller checks it.
        idle();
    }

    /** The fields that show this text on the current page. */
    private List<View> find(String t) {
        // The Integer tag requirement leaves out plain labels with the same text; the text must
        // match exactly, case and spacing included.
        return views(v -> v instanceof TextView && t.equals(text(v)) && v.getTag() instanceof Integer);
    }

    /**
     * Sends one touch event of the given kind at x,y, then reports the first element of the
     * field's selection range, or an empty string when the range is empty. select uses a lone down
     * event as a probe, reading which verse tag the selection holds afterwards.
     */
    private static String tagAt(RtfField rv, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
        return rv.selectionRange().size() > 0 ? rv.selectionRange().element(0) : "";
    }

    /** Highlighter icon, then a drag from the number of verse a to the last word of verse b on screen. */
    private void select(int a, int b) {
        tap(34);
        RtfField rv = (RtfField) page().searchField(page().tagId("richctl"));
        rv.view("" + a);
        int[] from = null, to = null;
        // Scans a grid every 8 pixels across and every 5 down, top rows first. from keeps the
        // first point tagged with verse a, and to keeps the last point tagged with verse b, so for
        // a=2, b=3 the drag runs from the start of verse 2 to the end of verse 3. Both verses must
        // be on screen, or from or to stays null and the lines below throw NullPointerException.
        for (int y = 0; y < rv.getHeight(); y += 5)
            for (int x = 0; x < rv.getWidth(); x += 8) {
                String tag = tagAt(rv, MotionEvent.ACTION_DOWN, x, y);
                if (from == null && tag.equals("" + a)) from = new int[] {x, y};
                if (tag.equals("" + b)) to = new int[] {x, y};
            }
        // The probes left their own selection behind, so the real drag is replayed from the found
        // points as a down, a move and an up.
        tagAt(rv, MotionEvent.ACTION_DOWN, from[0], from[1]);
        tagAt(rv, MotionEvent.ACTION_MOVE, to[0], to[1]);
        tagAt(rv, MotionEvent.ACTION_UP, to[0], to[1]);
    }

    private String chapterText() {
        // The chapter's rich text is the first element of the page's view data, read as one RTF
        // string. Verse numbers appear in it as bold {\xe n} groups.
        return app.viewData.asListMixed().element(0).asString();
    }

    /** Select → More → Add Note, typed, Save. */
    private void addNote(int verse, String note) {
        // A one-verse selection, from the verse to itself; the note text goes into field 3 of the
        // note dialog.
        select(verse, verse);
        tap(56);
        tap(63);
        type(3, note);
        tap(4);
    }

    /** Select → Save to the named list. */
    private void saveToList(int a, int b, String name) {
        // A slash in the name, as in Sermons/Born again, makes a nested list that the browser
        // shows one level at a time.
        select(a, b);
        tap(54);
        type(6, name);
        tap(8);
    }

    @Test
    public void highlightShowsInTheChapterText() {
        openJohn3();
        // Verses 2 and 3 are highlighted together. So \cb18 comes just before the number of verse
        // 2, and the background switches to \cb17 just before the number of verse 4, the first
        // verse outside the selection.
        select(2, 3);
        tap(52);                                   // Highlight, in the last colour (gold, 18)
        assertEquals("view", pageName());
        String t = chapterText();
        assertTrue(t.contains("Jews:\\cb18  {\\b\\cf3 {\\xe 2}}"));
        assertTrue(t.contains("kingdom of God.}\\cb17  {\\b\\cf3 {\\xe 4}}"));
    }

    @Test
    public void tagVersesWithANewTagThatIsReadBackAfterAStop() {
        openJohn3();
        select(5, 5);
        tap(56);
        tap(61);                                   // More → Add Tag
        assertEquals("annotationAux", pageName());
        // [New Tag] opens the name entry; once it is confirmed, field 9 lists the tags picked so
        // far.
        tapText("[New Tag]");
        type(3, "First Day");
        tap(5);
        assertEquals("First Day", text(9));
        tap(17);
        assertEquals("view", pageName());
        // The tag is written into the chapter text in italics and square brackets, after the
        // verse's last words and before the next verse number.
        assertTrue(chapterText().contains("kingdom of God.} {\\i\\cf3 [First Day]} {\\b\\cf3 {\\xe 6}}"));
        String db = app.annotations.fileName;
        // The annotations use a database whose name ends in -an.db, with a sibling .tdb file that
        // must already hold data once the tag is saved.
        assertTrue(db.endsWith("-an.db") && new File(db.replace(".db", ".tdb")).length() > 0);

        host.pause().stop();                       // the stop closes the annotation files
        // Db reads 0 once the annotation files are closed.
        assertEquals(0, app.annotations.Db.asInt());
        host.restart().resume();                   // and the resume reads them again
        back();                                    // to the book grid, and the chapter again
        tapText("John");
        tapText("3");
        assertTrue(chapterText().contains("{\\i\\cf3 [First Day]} {\\b\\cf3 {\\xe 6}}"));
        select(1, 1);
        tap(56);
        tap(61);
        assertFalse(find("First Day").isEmpty());  // a stored tag to pick
        tapText("First Day");
        tapText("[New Tag]");                      // the picked tag stays picked
        type(3, "Hope");
        tap(5);
        // Tags accumulate: the stored tag that was picked and the new one are joined with a comma
        // and a space.
        assertEquals("First Day, Hope", text(9));
    }

    @Test
    public void marginNoteGetsItsMarker() {
        openJohn3();
        addNote(5, "Born of water");
        assertEquals("view", pageName());
        // A note adds a HYPERLINK field whose target is n followed by the verse number, shown as
        // an asterisk right after the verse text.
        assertTrue(chapterText().contains("kingdom of God.}{\\field{\\*\\fldinst HYPERLINK n5}\\cf3 *}"));
        select(7, 7);                              // Add Tag, gold, then Note: the colour is kept once
        tap(56);
        tap(61);
        ((Spinner) page().searchField(6)).setSelection(1);
        idle();
        tap(15);
        type(3, "Marvel not");
        tap(4);
        // Spinner position 1 is gold here. notesFor returns the saved note for verse 7, with the
        // colour name after the note text as an italic group.
        assertTrue(((view) page()).notesFor("7").endsWith("Marvel not {\\i gold}"));
    }

    @Test
    public void saveVersesToANamedListAfterForgettingTheName() {
        openJohn3();
        select(2, 3);
        tap(54);
        assertEquals("Save Jn 3:2-3", text(2));
        tap(8);                                    // no list name yet
        assertEquals("Please select or enter the verse list", dialogMessage());
        // Dismissing the message leaves the save page open, so a name can still be typed and
        // saved.
        yes();
        assertEquals("saveVerse", pageName());
        type(6, "Sermons/Born again");
        tap(8);
        assertEquals("view", pageName());
        select(5, 5);
        tap(54);
        // Recent lists show a dot before each level instead of the slash, and tapping one fills
        // the name field back in slash form.
        tapText("·Sermons·Born again");            // the recent list
        assertEquals("Sermons/Born again", text(6));
        tap(8);
        assertEquals("view", pageName());
        tap(32);
        // Field 17 of the browser shows the top level, so the nested list appears under ·Sermons.
        assertEquals("·Sermons", text(17));
    }

    @Test
    public void chapterNotesListMarkerPopupAndNote() {
        openJohn3();
        tap(4);
        // With no notes stored, asking for the chapter's notes shows a message instead of a list
        // page.
        assertEquals("You have no notes on this chapter.", dialogMessage());
        yes();
        addNote(2, "By night");
        addNote(5, "Born of water");
        page().dispatchSignal("rtfurl", "n5");       // a tap on the note marker of verse 5
        // popupRtf holds the rich text of the popup the marker opens.
        assertTrue(((view) page()).popupRtf.asString().contains("Born of water"));
        tap(4);
        assertEquals("chapterNotes", pageName());
        // Rows read as a dagger, the verse number, then the note text.
        tapText("† 5 Born of water");
        assertEquals("chapterNote", pageName());
        assertTrue(((chapterNote) page()).formated.endsWith("\nBorn of water"));
    }

    @Test
    public void editTheNoteTextAndItsTags() {
        openJohn3();
        addNote(5, "Born of water");
        tap(4);
        tap(11);                                   // Edit
        assertEquals("Born of water", text(6));
        type(6, "Born again");
        tap(7);
        assertEquals("view", pageName());
        assertTrue(((view) page()).notesFor("5").contains("Born again"));
        tap(4);
        tap(11);
        type(6, "Born from above");
        host.pause().stop();                       // the stop saves the note as it stands
        host.start().resume();
        // The edit typed before the stop is still there after start and resume, so it was written
        // while stopped.
        assertTrue(((view) page()).notesFor("5").contains("Born from above"));
        tap(4);
        tap(2);                                    // menu Edit Tags
        assertEquals("editAnnotationTags", pageName());
        ((Spinner) page().searchField(6)).setSelection(3);   // blue
        idle();
        tap(12);
        assertEquals("chapterNote", pageName());
        assertTrue(((chapterNote) page()).formated.contains("{\\i blue}"));
    }

    @Test
    public void deleteTheNoteAfterConfirming() {
        openJohn3();
        addNote(5, "Born of water");
        tap(4);
        tap(9);
        assertEquals("Do you really want to delete this note?", dialogMessage());
        yes();
        assertEquals("view", pageName());
        // Confirming returns to the reader, and the n5 link of verse 5 is gone from the chapter
        // text.
        assertFalse(chapterText().contains("HYPERLINK n5"));
    }

    @Test
    public void browseAListDownToAVerseAndOpenIt() {
        openJohn3();
        saveToList(2, 3, "Sermons/Born again");
        tap(32);
        assertEquals("browseAnnotations", pageName());
        tapText("·Sermons");
        // The number in brackets is the count of entries in that list; here it is the single saved
        // range 2-3.
        tapText("·Born again (1)");                // one level down
        tapText("John 3:2-3");
        assertTrue(((browseAnnotationsTerm) page()).previewText.contains("The same came to Jesus by night"));
        tap(17);                                   // Bible
        assertEquals("view", pageName());
        idle();
        // view_position gives the verse the reader is at, and opening the range 2-3 lands on its
        // first verse, 2.
        assertEquals("2", ((RtfField) page().searchField(page().tagId("richctl"))).view_position());
    }

    @Test
    public void readAListAsOneText() {
        openJohn3();
        saveToList(2, 2, "Sermons");
        saveToList(5, 5, "Sermons");
        tap(32);
        // Two separate saves to the same list give a count of 2, and Read All joins their verses
        // into one report text.
        tapText("·Sermons (2)");
        tap(7);                                    // Read All
        assertEquals("tagReport", pageName());
        String t = ((tagReport) page()).pageText;
        assertTrue(t.contains("The same came to Jesus") && t.contains("born of water"));
    }

    @Test
    public void renameAList() {
        openJohn3();
        saveToList(2, 2, "Sermons");
        tap(32);
        tapText("·Sermons (1)");
        tap(9);                                    // Rename
        type(23, "Talks");
        tap(26);
        assertEquals("browseAnnotations", pageName());
        // The rename keeps the entry count of the list.
        assertEquals("·Talks (1)", text(17));
    }

    @Test
    public void deleteWithNoRowChosenAsksForOneAndKeepsThePage() {
        openJohn3();
        saveToList(2, 2, "Sermons");
        tap(32);
        tapText("·Sermons (1)");
        tap(1);                                    // menu Delete, no row chosen
        assertEquals("Please select an item.", dialogMessage());
        yes();
        assertEquals(null, dialogMessage());
        // The page name and the texts of list field 29 are joined into one string. So the page is
        // still browseAnnotationsTerm, and its one row is still John 3:2.
        assertEquals("browseAnnotationsTerm[John 3:2]", pageName() + rowTexts(29));
    }

    @Test
    public void insertAReferenceIntoANote() {
        openJohn3();
        select(5, 5);
        tap(56);
        tap(63);
        type(3, "See");
        tap(1);                                    // menu Insert Reference
        assertEquals("wikiRef", pageName());
        type(2, "j");
        type(2, "");
        type(2, "j");                              // the same letter again, after clearing it
        // After the letter is typed a second time, the suggestions must be fewer than all book
        // names.
        assertTrue(((wikiRef) page()).choices.size() < app.displayName.size());
        type(2, "jo");
        tapText("John");                           // the suggestion
        // Once the suggestion is picked, field 2 holds the book text, and chapter and verse are
        // appended to it.
        type(2, text(2) + "3:16");
        tap(4);
        assertEquals("annotationNote", pageName());
        // The reference goes in as a double-bracketed link ahead of the text already typed. Saving
        // the note turns it into a HYPERLINK field.
        assertEquals("[[Jn 3:16]]See", text(3));
        tap(4);
        assertTrue(((view) page()).notesFor("5").contains("HYPERLINK Jn 3:16"));
    }

    @Test
    public void aLaunchAfterExitOpensTheAnnotationsAgain() {
        openJohn3();
        select(2, 3);
        tap(52);
        tap(42);                                   // Exit; then a new launch in the same process
        // A second XActivity is built and assigned to act, so the view helpers search its window.
        // app and host are not reassigned.
        act = org.robolectric.Robolectric.buildActivity(com.telsabex.xacute.XActivity.class).setup().get();
        idle();
        // The new launch reopens the chapter last read, with the earlier highlight still in its
        // text.
        assertEquals("John 3", text(2));
        assertTrue(chapterText().contains("Jews:\\cb18  {\\b\\cf3 {\\xe 2}}"));
        select(5, 5);
        tap(52);
        // A new highlight is still stored after the relaunch, and the browser opens.
        assertTrue(chapterText().contains("kingdom of God.}\\cb17  {\\b\\cf3 {\\xe 6}}"));
        tap(32);
        assertEquals("browseAnnotations", pageName());
    }
}
