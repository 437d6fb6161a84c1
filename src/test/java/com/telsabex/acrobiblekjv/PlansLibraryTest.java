/*
 * Drives the reading plan, devotional and library pages with AppTest's simulated taps, typing and
 * signals, then checks page names, field texts and app state. Each test first copies the built
 * data files it needs from target/serverdata into app.acropath, because the pages read them when
 * they open. Links are followed in one of two ways: sending the rtfurl signal a link tap would
 * raise, or finding the link's spot in a rich text field and touching it there. readPlanDay sets
 * up the Gospel plan and opens the reader, so the commentary, dictionary and topic tests start
 * from a known chapter.
 */
package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.RtfView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.junit.Test;

/** Reading plans, devotions and the library: plans, commentary, dictionaries, topics. */
public class PlansLibraryTest extends AppTest {
    /**
     * Data files of Study Notes, installed as a set; the library and split-pane tests read its
     * sections, articles and chapter notes from them.
     */
    static final String[] STUDY = { "Study.aid", "Studyaux.pdb", "Studynt-d.pdb", "Studynt-e.pdb", "Studyot-d.pdb", "Studyot-e.pdb" };
    /**
     * Data files of the Greek Dictionary, which the library lists and the Strong's number links
     * look up.
     */
    static final String[] GRD = { "grd.aid", "grdi.pdb", "grdd.pdb" };

    /** Installs built aids (files of target/serverdata) in the app's folder, as a download would. */
    void install(String... files) throws Exception {
        // REPLACE_EXISTING lets a test install a file the folder already holds; a name absent from
        // target/serverdata makes Files.copy throw, which fails the test.
        for (String f : files)
            Files.copy(new File("target/serverdata", f).toPath(), new File(app.acropath + f).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Raises the rtfurl signal directly, with no touch; idle then runs the page's handling so the
     * next assertion sees its result.
     */
    void link(String url) {
        page().dispatchSignal("rtfurl", url);
        idle();
    }

    /** A real tap on the link url in the rich text field id, found by the text's own hit test. */
    void tapLink(int id, String url) {
        RtfField f = (RtfField) page().searchField(id);
        // Probes a 4-pixel grid over the field's visible area. linkTest gets y plus the scroll
        // offset because it tests the child view's content, while touch takes coordinates within
        // the field. A link smaller than the grid step could fall between probes.
        for (int y = 0; y < f.getHeight(); y += 4)
            for (int x = 0; x < f.getWidth(); x += 4)
                if (url.equals(((RtfView) f.getChildAt(0)).linkTest(x, y + f.getScrollY()))) {
                    touch(id, x, y);
                    return;
                }
        // Reached only when no probe hit the url, so a link scrolled out of view also fails here.
        fail("no link " + url);
    }

    /**
     * Null while visible_notification is 0, which the tests read as no popup shown; otherwise the
     * popup's rtf source.
     */
    String popup() {
        return ((view) page()).visible_notification == 0 ? null : ((view) page()).popupRtf.asString();
    }

    /** Opens the reader on a day (from 0) of the Gospel plan: plans, Edit plan, Read. */
    void readPlanDay(int day) throws Exception {
        install("Gospel-plan.txt");
        tap(33);
        tap(30);
        // Field 10 holds the count of readings already done, so day 0 opens the first reading (Ge
        // 1) and day 2 the third (Jn 1).
        type(10, "" + day);
        tap(24);
        tap(19);
        assertEquals("view", pageName());
    }

    @Test
    public void readsTodaysPlanReadingThenMarksTheDayDone() throws Exception {
        install("Gospel-plan.txt");
        tap(33);
        assertEquals("plans", pageName());
        assertEquals("Ge 1, Mt 5", text(14));
        // Read opens the day's first passage. The app numbers books from Matthew as 0, so "27 1"
        // is Genesis 1 and "0 5" below is Matthew 5.
        tap(19);
        assertEquals("view", pageName());
        assertEquals("27 1", app.theBook + " " + app.theChapter);
        // Inside a plan, Next goes to the day's next passage rather than to Genesis 2.
        tap(36);
        assertEquals("0 5", app.theBook + " " + app.theChapter);
        // Next after the day's last passage asks to mark the day done; confirming returns to plans
        // with Ps 23, the next day, and progress element 1 at 1.
        tap(36);
        assertEquals("Your have completed your daily reading.", dialogMessage());
        yes();
        assertEquals("plans", pageName());
        assertEquals("Ps 23", text(14));
        assertEquals(1, app.readingPrefs.element(1).asInt());
    }

    @Test
    public void skipsGoesBackEditsAndResetsProgress() throws Exception {
        install("Gospel-plan.txt");
        tap(33);
        // Skip (21) with yes moves on to the next day's reading; tap 1 then steps back a day.
        tap(21);
        yes();
        assertEquals("Ps 23", text(14));
        tap(1);
        assertEquals("Ge 1, Mt 5", text(14));
        tap(30);
        assertEquals("editPlan", pageName());
        // Three readings done through Edit plan puts today at the fourth reading, Jn 3.
        type(10, "3");
        tap(24);
        assertEquals("plans", pageName());
        assertEquals("Jn 3", text(14));
        // Reset asks for confirmation while the plan is unfinished, then zeroes both the start and
        // the progress kept in readingPrefs.
        tap(3);
        assertEquals("You have not completed your reading plan.  Are you sure you want to reset?", dialogMessage());
        yes();
        assertEquals("Ge 1, Mt 5", text(14));
        assertEquals("0 0", app.readingPrefs.element(0) + " " + app.readingPrefs.element(1));
    }

    @Test
    public void skippingPastTheLastReadingStillCompletesThePlan() throws Exception {
        install("Gospel-plan.txt");
        tap(33);
        tap(30);
        type(10, "4");                            // all four readings done
        tap(24);
        tap(21);
        yes();                                    // and one skipped beyond them
        // With every reading done and one more skipped, Read finds nothing left and reports the
        // plan complete instead of opening the reader.
        tap(19);
        assertEquals("You have completed your reading plan.", dialogMessage());
    }

    @Test
    public void aMonthlyGoalOfYearsStartsThePlanThatManyMonthsBack() throws Exception {
        install("Gospel-plan.txt");
        tap(33);
        tap(30);
        type(10, "1");
        // Field 16 takes the goal length; with the spinner's third entry, Monthly, 30 means a
        // start thirty months back.
        type(16, "30");
        ((android.widget.Spinner) page().searchField(22)).setSelection(2);   // Monthly
        idle();
        tap(24);
        // Element 0 of readingPrefs holds the start in epoch seconds, converted here to a date in
        // the system time zone.
        LocalDate start = Instant.ofEpochSecond(app.readingPrefs.element(0).asInt()).atZone(ZoneId.systemDefault()).toLocalDate();
        // Three days of slack allow for differences in month lengths and time zones between the
        // app's arithmetic and LocalDate.minusMonths.
        assertTrue(start.toString(), Math.abs(ChronoUnit.DAYS.between(LocalDate.now().minusMonths(30), start)) <= 3);
    }

    @Test
    public void choosesAnotherPlanAfterConfirmingTheLossOfProgress() throws Exception {
        tap(33);                                  // no plan: the M'Cheyne plan is written and taken
        assertEquals("Ge 1, Mt 1, Ezr 1, Ac 1", text(14));
        // The built-in plan is skipped once, so the switch below has progress to lose and must ask
        // first.
        tap(21);
        yes();
        install("Gospel-plan.txt");
        // Change Plan lists the plan files found in the folder, including the mcheyne-plan.txt the
        // app wrote.
        tap(2);
        assertEquals("[Gospel-plan.txt, mcheyne-plan.txt]", rowTexts(6).toString());
        tapRow(6, 0);
        yes();
        assertEquals("plans", pageName());
        // readingPlan holds a path whose file name is the chosen plan.
        assertTrue(app.readingPlan.asString().endsWith("Gospel-plan.txt"));
        assertEquals("Ge 1, Mt 5", text(14));
    }

    @Test
    public void readsTodaysDevotional() throws Exception {
        install("Daily.aid", "Daily.pdb");
        tap(33);
        // Field 33 lists installed devotionals by title.
        assertEquals("[Daily Readings]", rowTexts(33).toString());
        tapRow(33, 0);
        assertEquals("devotionView", pageName());
        LocalDate d = LocalDate.now();
        String month = d.getMonth().toString();
        // Builds today's heading as month name with only its first letter upper case, then the day
        // without padding; for example MARCH and 5 give March 5.
        String today = month.charAt(0) + month.substring(1).toLowerCase() + " " + d.getDayOfMonth();
        assertTrue(((devotionView) page()).formated, ((devotionView) page()).formated.startsWith(today));
    }

    @Test
    public void browsesTheLibraryAndReadsAnArticle() throws Exception {
        install(STUDY);
        install(GRD);
        tap(52);
        assertEquals("library", pageName());
        // The library lists installed aids by title.
        assertEquals("[Study Notes, Greek Dictionary]", rowTexts(5).toString());
        tapRow(5, 0);
        assertEquals("articles", pageName());
        assertEquals(1, rows(5).size());          // the section "About the Bible"
        tapRow(5, 0);
        assertEquals(2, rows(5).size());          // its articles
        tapRow(5, 0);
        assertEquals("viewRtf", pageName());
        assertEquals("Creation", app.theTitle);
        assertTrue(app.theRtf, app.theRtf.startsWith("In six days God made"));
    }

    @Test
    public void looksUpAWordInTheDictionary() throws Exception {
        install(GRD);
        tap(52);
        tapRow(5, 0);
        assertEquals("dictionary", pageName());
        // The rows for the prefix G3 are compared in full; G3056 is row 3, opened next.
        type(4, "G3");
        assertEquals("G3", ((dictionary) page()).prefix);
        assertEquals("[G2316, G25, G26, G3056]", rowTexts(6).toString());
        tapRow(6, 3);
        assertEquals("viewDef", pageName());
        assertEquals("G3056", app.theTitle);
        assertTrue(app.theRtf, app.theRtf.startsWith("logos: something said"));
        back();
        type(4, "love");                          // a word it lacks: its neighbours are listed
        tapRow(6, 0);
        // Row 0 for love is a definition beginning with theos.
        assertTrue(app.theRtf, app.theRtf.startsWith("theos:"));
    }

    @Test
    public void showsTheChaptersCommentaryInTheSplitPane() throws Exception {
        install(STUDY);
        readPlanDay(0);                           // Ge 1
        // Button 35 opens the split pane's list of sources, field 113.
        tap(35);
        assertEquals("Study Notes", rowTexts(113).get(0));
        tapRow(113, 0);
        String list = ((view) page()).splitText.asString();
        // Each note is an rtf hyperlink cn? plus its index, labelled with its verse.
        assertTrue(list, list.contains("HYPERLINK cn?0}\\b » 1:1") && list.contains("HYPERLINK cn?1}\\b » 1:26"));
        link("cn?0");
        assertTrue(((view) page()).splitText.asString().contains("God is the Creator of all things."));
        // The a?? link leaves the reader for the article page, opening the same Creation article
        // the library reaches.
        link("a??1");
        assertEquals("viewRtf", pageName());
        assertTrue(app.theRtf, app.theRtf.startsWith("In six days God made"));
    }

    @Test
    public void showsAStrongsDefinitionAndNothingForAKeyTheDictionaryLacks() throws Exception {
        install(GRD);
        // DataBuilder writes the KJV+S files straight into the app folder.
        com.telsabex.databuilder.DataBuilder.main(new String[] { app.acropath, "KJV+S" });    // the KJV with Strong's numbers
        readPlanDay(2);                           // Jn 1
        // A key the dictionary lacks must leave no popup at all, not an empty one.
        link("d?grd=G9999");
        assertNull(popup());
        tap(35);
        // Rows follow the list's own order, so KJV+S is looked up by name.
        tapRow(113, rowTexts(113).indexOf("KJV+S"));
        tapLink(22, "d?grd=G3056");               // "G3056" after "Word" in the split pane
        assertTrue(popup(), popup().startsWith("logos: something said"));
    }

    @Test
    public void longPressOnAVerseListsItsTopicsAndOpensOne() throws Exception {
        install(GRD);
        install("Topics.aid", "Topics.bix", "Topicsi.pdb", "Topicsd.pdb");
        readPlanDay(0);                           // Ge 1, topic Creation
        // tagId turns the tag richctl into the reader's text field id.
        View text = page().searchField(page().tagId("richctl"));
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent. Idling two seconds with the finger still down lets the
        // long-press timeout fire and open the topics popup.
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String topics = popup();
        assertTrue(topics, topics.contains("Topical Index") && topics.contains("\\cf3 Creation"));
        // The url is cut from the popup's rtf, from t? up to the field close that comes before the
        // Creation label.
        String url = topics.substring(topics.indexOf("t?"), topics.indexOf("}\\cf3 Creation"));
        link(url);
        assertEquals("viewTopical", pageName());
        assertTrue(((viewTopical) page()).body, ((viewTopical) page()).body.startsWith("God made the heaven"));
    }

    @Test
    public void browsesBuiltInTopicsFromTheOrphanCategoriesPage() {
        app.page_navigate("categories");          // nothing opens categories: entered directly
        idle();
        // The four built-in categories appear in this fixed order.
        assertEquals("[Relationships, Personal Walk, Salvation, Church]", rowTexts(5).toString());
        tapRow(5, 2);
        assertEquals("topics", pageName());
        assertTrue(rows(5).size() > 0);
    }

    @Test
    public void commentaryPagesEndAtAnEmptyList() throws Exception {
        install(STUDY);
        app.page_navigate("selectCommentary");    // an orphan: app.commentaries is never filled
        idle();
        assertEquals(0, app.commentaries.size());
    }
}
