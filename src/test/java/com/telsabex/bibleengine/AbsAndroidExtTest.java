/*
 * Checks AbsAndroidExt on Bible, study, dictionary and devotional files that DataBuilder writes
 * once into a shared temporary directory. Before each test a fresh Ext opens the KJV from that
 * directory, and each test calls the engine with arguments wrapped by x() and path(). The tests
 * then compare the returned RTF strings, plain verse lists, search hits and database records with
 * fixed text from the built data. Ext keeps the last translation code that the engine selects, so
 * the tests can see which Bible the engine actually opened.
 */
package com.telsabex.bibleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telsabex.databuilder.DataBuilder;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xpdb;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine on the KJV and aids that the data builder makes from stubs/data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AbsAndroidExtTest.App.class)
public class AbsAndroidExtTest {
    public static class App extends XApp {
        @Override
        protected XPage xFirstPage() {
            return null;
        }
    }

    /**
     * Concrete engine whose only override stores the code passed to setCurrentTranslation, which
     * lets tests assert which Bible was chosen, including the fallback when an empty code is
     * given.
     */
    static class Ext extends AbsAndroidExt {
        String current = "";

        Ext(XApp app) {
            super(app);
        }

        @Override
        protected void setCurrentTranslation(String code) {
            current = code;
        }
    }

    /**
     * Set once per class in build() and shared by every test, so files a test writes here, such as
     * Test-an.db, stay for later tests.
     */
    private static String dir;
    private Ext ext;

    @BeforeClass
    public static void build() throws Exception {
        dir = Files.createTempDirectory("bibledata").toString();
        // Both builds write into the same directory, which is why bible_list later reports "KJV
        // WEB".
        DataBuilder.main(new String[] { dir });
        DataBuilder.main(new String[] { dir, "WEB" });
    }

    @Before
    public void open() {
        // A new Ext for each test, so a translation switch made on one test's engine object is not
        // seen by the next test.
        ext = new Ext((XApp) RuntimeEnvironment.getApplication());
        assertTrue(ext.init_bible_database(x("KJV"), path()).asBool());
    }

    /**
     * Only Integer and String are handled; any other argument type fails the String cast with a
     * ClassCastException.
     */
    private static XMixed x(Object o) {
        return o instanceof Integer ? XMixed.New((Integer) o) : XMixed.New((String) o);
    }

    /**
     * The engine takes a list of directories to look in for Bible files; here that list holds just
     * the one build directory.
     */
    private static XMixed path() {
        XListString p = new XListString();
        p.addElement(dir);
        return XMixed.New(p);
    }

    /**
     * Hits are drained one at a time until verse_search returns a list whose size is not 4, so any
     * other shape ends the loop. Each hit is written as "book chapter:verse", for example "3
     * 3:16".
     */
    private String hits(String words, int nt, int exact) {
        ext.start_verse_search(x(words), x(nt), x(-1), x(exact), x(0));
        StringBuilder s = new StringBuilder();
        for (XListMixed h = ext.verse_search().asListMixed(); h.size() == 4; h = ext.verse_search().asListMixed())
            s.append(h.element(0).asInt()).append(' ').append(h.element(1).asInt()).append(':').append(h.element(2).asInt()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void chapterHasHeadingVerseMarkersAndRedLetters() {
        String rtf = ext.get_rich(x(3), x("3"), x(1), x(17)).asString();
        assertTrue(rtf, rtf.startsWith("{\\b\\i Jesus and Nicodemus}\n"));
        assertTrue(rtf, rtf.contains("{\\b\\cf3 {\\xe 16}} {\\cf1  For God so loved the world"));
        assertEquals(17, ext.get_chapter_length(x(3), x(3)).asInt());
        // Chapter 4 of this book reports length 0, while chapter 3 has 17 verses.
        assertEquals(0, ext.get_chapter_length(x(3), x(4)).asInt());
        // Turning red-letter off removes the \cf1 colouring, and turning strongs on adds
        // dictionary links such as G25 to the same verse.
        ext.bible_opt(x("red-letter"), x(0));
        assertFalse(ext.get_rich(x(3), x(3), x(16), x(16)).asString().contains("\\cf1"));
        ext.bible_opt(x("strongs"), x(1));
        assertTrue(ext.get_rich(x(3), x(3), x(16), x(16)).asString().contains("HYPERLINK d?grd=G25"));
    }

    @Test
    public void versesArePlainText() {
        assertEquals("1 The LORD is my shepherd; I shall not want.",
            ext.get_verses(x(45), x(23), x(1), x(1)).asListString().element(0));
        XListString jn = ext.get_verses(x(3), x(1), x(1), x(2)).asListString();
        assertEquals("1 In the beginning was the Word, and the Word was with God, and the Word was God.", jn.element(0));
        assertEquals(2, jn.size());
    }

    @Test
    public void searchFindsWordsAndPhrasesInEachTestament() {
        assertEquals("3 3:16", hits("LOVED", 1, 0));
        assertEquals("27 1:6 27 1:14", hits("firmament divide", 0, 0));
        assertEquals("3 1:14 3 3:16", hits("only begotten", 1, 0));
        assertEquals("3 3:16", hits("only begotten Son", 1, 1));
        assertEquals("3 3:16", hits("loved the world", 1, 1));
        // With exact set to 1 the word order counts, so "world loved" finds nothing although both
        // words are in 3:16.
        assertEquals("", hits("world loved", 1, 1));
        // With the testament argument set to 1 this word gives no hit, while the next call with 0
        // does find it.
        assertEquals("", hits("shepherd", 1, 0));
        ext.start_verse_search(x("shepherd"), x(0), x(-1), x(0), x(0));
        XListMixed h = ext.verse_search().asListMixed();
        // Element 3 of a hit holds the verse text without the leading verse number that get_verses
        // adds.
        assertEquals("The LORD is my shepherd; I shall not want.", h.element(3).asListMixed().element(0).asString());
    }

    @Test
    public void footnotesAndCrossReferences() {
        assertEquals("{\\b {\\xe a}} Or, from above.", ext.footnotes(x(3), x(3), x(1), x(17)).asString());
        assertTrue(ext.get_rich(x(3), x(3), x(3), x(3)).asString().contains("HYPERLINK f?a}"));
        String x = ext.get_cross_references(x(3), x(3), x(16), x("c")).asString();
        assertTrue(x, x.startsWith("{\\b 3:16c} {\\field{\\*\\fldinst HYPERLINK Ro 5:8}"));
        assertTrue(x.contains("HYPERLINK 1Jn 4:9}"));
        // The letter selects one cross-reference entry, and a letter with no entry yields an empty
        // string.
        assertEquals("", ext.get_cross_references(x(3), x(3), x(16), x("b")).asString());
    }

    @Test
    public void biblesAreListedAndOpenedByCode() {
        assertEquals("KJV WEB", ext.bible_list(path()).asString());
        assertEquals("KJV", ext.current);
        assertTrue(ext.have_ot().asBool());
        assertEquals("The text is in the public domain.", ext.bible_copyright(x("KJV")).asListString().element(1));
        assertTrue(ext.get_info(x(1)).asString().startsWith("The King James Version"));
        assertTrue(ext.init_bible_database(x("WEB"), path()).asBool());
        assertEquals("WEB", ext.current);
        assertEquals(0, ext.bible_copyright(x("WEB")).asListString().size());
        assertTrue(ext.get_rich(x(3), x(3), x(16), x(16)).asString().contains("his one and only Son"));
        // An empty code makes the engine fall back to the KJV, as the assertion on current shows.
        assertTrue(ext.init_bible_database(x(""), path()).asBool());
        assertEquals("KJV", ext.current);
    }

    @Test
    public void storedAnnotationShowsAsHighlightAndNoteMarker() throws Exception {
        // Builds an annotation database from a header record and one note record, both packed with
        // their field formats and inserted at Integer.MAX_VALUE.
        XMixed db = Xpdb.open(new File(dir, "Test-an.db").getPath(), "w");
        XListMixed head = new XListMixed();
        for (Object o : new Object[] { -1, -1, 1, "", "Comments" }) head.addElement(x(o));
        Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(head, "iiuvv"));
        XListMixed rec = new XListMixed();
        // Packs verse, chapter and book into one int: 16 | 3<<10 | 3<<18 = 16 + 3072 + 786432 =
        // 789520, which the output below shows as verse 16 of chapter 3.
        int ref = 16 | 3 << 10 | 3 << 18;
        for (Object o : new Object[] { 70, 70, ref, ref, "yellow faith", "God's gift", "KJV" }) rec.addElement(x(o));
        Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(rec, "iiuuvvv"));
        XArrayInt colors = new XArrayInt();
        // The colour name at the start of the note text, "yellow", is looked up here and appears
        // as \cb23 before verse 16, while the remaining word shows as the [faith] tag.
        colors.set("yellow", 23);
        ext.bible_opt(x("markers"), x(1));
        ext.bible_opt(x("tags"), x(1));
        XListMixed ex = ext.get_ex(x(3), x(3), x(1), x(17), db, XMixed.New(colors)).asListMixed();
        String rtf = ex.element(0).asString();
        assertTrue(rtf, rtf.contains("eternal life.}\\cb23  {\\b\\cf3 {\\xe 16}}"));
        assertTrue(rtf, rtf.contains("everlasting life.}{\\field{\\*\\fldinst HYPERLINK x?16c}{\\fldrslt\\cf3 [c]}}\\cb17 "
            + "{\\field{\\*\\fldinst HYPERLINK n16}\\cf3 *} {\\i\\cf3 [faith]} {\\b\\cf3 {\\xe 17}}"));
        XListMixed notes = ex.element(1).asListMixed();
        assertEquals(1, notes.size());
        assertEquals(1, notes.element(0).asListMixed().end().asInt());
        // Plain get_rich gets no annotation database, so the highlight is absent there.
        assertFalse(ext.get_rich(x(3), x(3), x(1), x(17)).asString().contains("\\cb23"));
        ext.setsync(db, x(7));
        Xpdb.close(db);
        // The sync value written before closing is read back after reopening the file read-only.
        assertEquals(7, ext.getsync(Xpdb.open(new File(dir, "Test-an.db").getPath(), "r")).asInt());
    }

    @Test
    public void commentaryNotesAndArticles() {
        XListMixed c = ext.commentary(x(dir + "/Study"), x(27), x(1)).asListMixed();
        assertEquals(2, c.size());
        assertEquals("1:1", c.element(0).asListMixed().element(0).asString());
        assertEquals("God is the Creator of all things. Compare [[Jn 1:1]] and see [[a??1][the article on creation]].",
            c.element(0).asListMixed().element(1).asString());
        // A chapter with no commentary gives an empty list rather than failing.
        assertEquals(0, ext.commentary(x(dir + "/Study"), x(3), x(2)).asListMixed().size());
        assertTrue(ext.open_articles(x(dir + "/Studyaux.pdb")).asBool());
        assertEquals("-1 {About the Bible}", ext.article_list().asListString().element(0));
        assertEquals("", ext.get_article(x(0)).asString());
        assertTrue(ext.get_article(x(1)).asString().startsWith("In six days God made the heaven and the earth, and"));
    }

    @Test
    public void dictionaryDefinitionsAndTopics() {
        assertTrue(ext.init_dict(x(dir + "/grd"), x(1)).asBool());
        assertEquals("agapao: to love, in a social or moral sense. See John 3:16.", ext.get_definition(x("g25"), x(1)).asString());
        assertEquals("G26 G3056", ext.dict_words_near(x("G26"), x(2)).asString());
        assertTrue(ext.init_dict(x(dir + "/Topics"), x(0)).asBool());
        assertEquals("God so loved the world: [[Jn 3:16]].", ext.get_definition(x("Salvation"), x(0)).asString());
        XMixed bix = Xpdb.open(dir + "/Topics.bix", "r");
        assertEquals("t?Salvation", Xpdb.unpack(bix, Xpdb.search(bix, 70, "i"), "iiuuv").element(4).asString());
    }

    @Test
    public void devotionalHasAnEntryPerDay() {
        // Opening a devotional returns its entry count; a file that does not exist returns 0.
        assertEquals(367, ext.init_wiki(x(dir + "/Daily.pdb")).asInt());
        assertEquals("January 1\nThe LORD is my shepherd; I shall not want. [[Ps 23:1]]", ext.get_wiki(x(2), x(1)).asString());
        assertEquals(0, ext.init_wiki(x(dir + "/None.pdb")).asInt());
    }
}
