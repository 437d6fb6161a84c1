package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstore;
import com.telsabex.acrogooglestore.AcroGoogleStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

/** Jobs against the study server the build spawns (the app reaches it through -Dstudyserver). */
public class ServerJobsTest extends AppTest {
    /** Idles the main looper while the network works, until ok holds (at most 10 s). */
    void until(BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < 200 && !ok.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }

    void await(String name) throws InterruptedException {
        until(() -> pageName().equals(name));
        assertEquals(name, pageName());
    }

    /** Waits for a dialog other than the network status box and returns its message. */
    String awaitDialog() throws InterruptedException {
        until(() -> dialogMessage() != null && !"Connection Status".equals(
                String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        return dialogMessage();
    }

    /** main downloads → catalog category → item, to the app's folder; back on main. */
    void download(int category, int item) throws InterruptedException {
        download(category, item, false);
    }

    /** The same, with card true to the storage card. */
    void download(int category, int item, boolean card) throws InterruptedException {
        tap(4);
        if (dialogMessage() != null) yes();               // none yet: check for available downloads
        else tap(8);                                      // Get Downloads
        await("downloadCategories");
        tapRow(5, category < 0 ? rows(5).size() - 1 : category);   // -1: Updates
        tapRow(5, item);
        yes();
        answer(card ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE);
        awaitDialog();                                    // where to find it
        yes();
        await("downloadSelect");
        back();
        back();
        back();
    }

    /** The colours of a rendering of the page, laid out now (idling would let the downloads end). */
    long coloursShown() {
        View c = act.findViewById(android.R.id.content);
        c.measure(View.MeasureSpec.makeMeasureSpec(c.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(c.getHeight(), View.MeasureSpec.EXACTLY));
        c.layout(c.getLeft(), c.getTop(), c.getRight(), c.getBottom());
        Bitmap b = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(b));
        int[] px = new int[c.getWidth() * c.getHeight()];
        b.getPixels(px, 0, c.getWidth(), 0, 0, c.getWidth(), c.getHeight());
        return IntStream.of(px).distinct().count();
    }

    @Test
    public void getsAFreeBibleAndSeesItInstalled() throws Exception {
        tap(4);                                           // main: downloads, none yet
        yes();                                            // check for available downloads
        await("downloadCategories");
        tapRow(5, 0);                                     // Bibles
        tapRow(5, 1);                                     // WEB, after KJV+S
        assertEquals("Download WEB (7KB)?", dialogMessage());
        yes();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();   // storage card: Yes
        while (!pageName().equals("batchDownload"))
            shadowOf(Looper.getMainLooper()).runOneTask();   // the progress page, the files still to come
        assertTrue(coloursShown() > 1);                   // its text reads on its page
        assertTrue(awaitDialog().startsWith("Bible downloads are accessible"));
        yes();
        await("downloadSelect");
        back();
        back();
        assertEquals("WEB", text(14));
        assertTrue(new File(app.cardacropath, "WEBnt.pdb").length() > 0);
        assertTrue(app.version_list.search("WEB") >= 0);
    }

    @Test
    public void seesInstalledDownloads() throws Exception {
        installWeb();
        tap(4);
        assertEquals("WEB", text(14));
        tap(14);
        assertTrue(dialogMessage().startsWith("WEB, Version 1 (7 KB)"));
    }

    @Test
    public void removesADownload() throws Exception {
        installWeb();
        tap(4);
        shadowOf(act).setCurrentFocus(rows(14).get(0));   // the selected row
        tap(13);                                          // Delete
        assertEquals("Remove WEB from your device?", dialogMessage());
        yes();
        assertFalse(new File(app.acropath, "WEBnt.pdb").exists());
        assertEquals(0, app.getDownloadList().size());
        assertEquals(-1, app.version_list.search("WEB"));
    }

    /** main sync → syncInfo → setupAccount (no account yet); returns the answer shown. */
    String setUpAccount(String user, String pw) throws InterruptedException {
        tap(6);
        assertEquals("setupAccount", pageName());
        type(5, user);
        type(7, pw);
        tap(10);                                          // OK
        return awaitDialog();
    }

    @Test
    public void setsUpTheSyncAccountAndReportsAWrongPassword() throws Exception {
        String user = "acct" + System.nanoTime();
        assertEquals("Congratulations, your account is configured!", setUpAccount(user, "right"));
        yes();
        await("syncInfo");
        assertEquals(user, app.ibiblespace.asString());
        assertFalse(Xos.secure_get("ibiblespace").isEmpty());
        Xos.secure_set("ibiblespace", "stale");           // a token the server does not take
        tap(11);                                          // Sync
        assertEquals("Login error", awaitDialog());
        yes();
        assertEquals("main", pageName());                 // home, the token cleared
        assertEquals("", Xos.secure_get("ibiblespace"));
        assertEquals("Invalid password.", setUpAccount(user, "wrong"));
    }

    String notes() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < Xpdb.count(app.annotations.Db); i++)
            b.append(Xpdb.unpack(app.annotations.Db, i, "iiuuvv").element(5)).append('|');
        return b.toString();
    }

    /** Sync sends the note to the server; after Delete removes it here, a sync brings it back. */
    @Test
    public void syncsNotesToTheServerAndBackAfterDeletingAll() throws Exception {
        app.annotations.beginEdit();
        app.annotations.add(XMixed.New("kept on the server"), new XListMixed(0), XListMixed.New("1 1 1 1"), XMixed.New(1));
        app.annotations.endEdit();
        setUpAccount("sync" + System.nanoTime(), "pw");
        yes();
        tap(11);                                          // Sync: annotations, then the notebook
        until(() -> pageName().equals("syncInfo") && app.syncMode.equals(""));
        String kept = "Study Bible Annotations|||||kept on the server|";   // the five header records, then the note
        assertEquals(kept, notes());
        assertEquals(1, app._ext.getsync(app.annotations.Db).asInt());
        tap(15);                                          // Delete
        yes();
        assertFalse(notes().contains("kept"));
        tap(11);
        until(() -> pageName().equals("syncInfo") && app.syncMode.equals(""));
        assertEquals(kept, notes());
        assertTrue(text(9).length() > 0);                 // last sync date
    }

    /** Two devices on one account: a note with bytes of 0x80 and up and a notebook note come through whole, twice. */
    @Test
    public void syncsNotesWholeToASecondDevice() throws Exception {
        String user = "two" + System.nanoTime(), note = "Pure in heart \u2014 \u201csee God\u201d", synced = null;
        app.annotations.beginEdit();
        app.annotations.add(XMixed.New(note), new XListMixed(0), XListMixed.New("23 6 23 6"), XMixed.New(45)); // Psalms
        app.annotations.endEdit();
        tap(48);                                          // main: Notebook, New, a title, OK, Save
        tap(15);
        type(21, "Vespers");
        tap(24);
        tap(1);
        back();
        for (int device = 0; device < 2; device++) {
            setUpAccount(user, "pw");
            yes();
            for (int i = 0; i < 2; i++) {
                tap(11);
                until(() -> pageName().equals("syncInfo") && app.syncMode.equals(""));
                assertEquals(synced = synced == null ? notes() : synced, notes());
            }
            assertTrue(synced, synced.endsWith("|" + note + "|"));
            assertEquals(760, Xpdb.unpack(app.annotations.Db, 5, "i").element(0).asInt());   // Psalm 23's chapter key
            back();
            tap(48);                                      // main: Notebook
            assertEquals("[Vespers]", rowTexts(27).toString());
            app.exit();                                   // the second device: a fresh app state
            try (java.util.stream.Stream<java.nio.file.Path> w = java.nio.file.Files.walk(act.getFilesDir().toPath())) {
                w.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            Xos.secure_set("ibiblespace", "");
            relaunch();
        }
    }

    @Test
    public void sharesATagAndFindsItInPublicTagsAndSearch() throws Exception {
        setUpAccount("tags" + System.nanoTime(), "pw");
        yes();
        back();
        String tag = "First Day " + System.nanoTime();
        app.rangeToTag = XListMixed.New("3 16 3 16");     // the reader's selected range, and the tag picked for it
        app.theBook = XMixed.New(3);                      // John (0 = Matthew)
        app.tagsForRange = XListMixed.New("{" + tag + "} First");
        app.colorForRange = XMixed.New("gold");
        app.page_navigate("annotationAux");
        idle();
        tap(12);                                          // Share in public tags
        tap(17);                                          // Save
        until(() -> !pageName().equals("annotationAux")); // associated, then saved and posted
        assertEquals("main", pageName());
        assertEquals("{" + tag + "} First gold", Xpdb.unpack(app.annotations.Db, Xpdb.count(app.annotations.Db) - 1, "iiuuvv").element(4).asString());
        app.page_navigate("browseAnnotations");
        idle();
        tap(12);                                          // Public Tags
        await("tagspace");
        until(() -> rowTexts(16).contains(tag + " (1)"));   // the share-tag post runs in the background
        tapRow(16, rowTexts(16).indexOf(tag + " (1)"));
        await("tagspaceList");
        until(() -> rowTexts(24).size() > 0);
        assertEquals("[John 3:16 ]", rowTexts(24).toString());
        back();
        tap(3);                                           // search
        type(14, "First Day");
        until(() -> rowTexts(16).size() > 0);
        assertEquals("[" + tag + " (1)]", rowTexts(16).toString());
    }

    /** Saved lists, published, are found under their names: one at the top, one in its folder, and by search. */
    @Test
    public void publishesSavedListsAndOpensThemThroughPublicListsAndSearch() throws Exception {
        String user = "saved" + System.nanoTime();
        app.annotations.beginEdit();
        app.annotations.add(XMixed.New(""), XListMixed.New("·Beatitudes"), XListMixed.New("5 4 5 4"), XMixed.New(0)); // Matthew
        app.annotations.add(XMixed.New(""), XListMixed.New("·Beatitudes"), XListMixed.New("5 3 5 3"), XMixed.New(0));
        app.annotations.add(XMixed.New(""), XListMixed.New("·Studies·Light"), XListMixed.New("1 4 1 5"), XMixed.New(3));
        app.annotations.endEdit();
        app.annotations.clearAggregate();
        setUpAccount(user, "pw");
        yes();
        back();
        app.page_navigate("browseAnnotations");
        idle();
        tapRow(17, rowTexts(17).indexOf("·Beatitudes (2)"));
        tap(11);                                          // Publish: associates, then posts the list
        until(() -> app.tagspaceObjectId.asString().length() > 0);
        back();
        tapRow(17, rowTexts(17).indexOf("·Studies"));
        tapRow(29, 0);                                    // ·Light (1)
        tap(11);
        until(() -> dialogMessage() == null);             // the connection status box closes
        app.page_navigate("browseAnnotations");
        idle();
        tap(14);                                          // Public Lists
        await("tagspace");
        until(() -> rowTexts(16).contains(user + " (2)"));
        tapRow(16, rowTexts(16).indexOf(user + " (2)"));
        await("tagspaceFolder");
        until(() -> rowTexts(13).size() > 0);
        assertEquals("[·Beatitudes (2), ·Studies]", rowTexts(13).toString());
        tapRow(13, 1);
        until(() -> rowTexts(13).contains("·Light (1)"));
        assertEquals(user + "·Studies", text(2));        // the header names the open folder
        tapRow(13, 0);
        await("tagspaceList");
        until(() -> rowTexts(24).size() > 0);
        assertEquals("[John 1:4-5 ]", rowTexts(24).toString());
        back();
        back();
        for (String[] hit : new String[][] {{"Beatitudes", "[Matthew 5:3 , Matthew 5:4 ]"}, {"Light", "[John 1:4-5 ]"}}) {
            tap(3);                                       // search
            type(14, hit[0]);
            until(() -> rowTexts(16).size() > 0);
            tapRow(16, 0);
            await("tagspaceList");
            until(() -> rowTexts(24).size() > 0);
            assertEquals(hit[1], rowTexts(24).toString());
            back();
        }
    }

    /** Study Notes has its articles in Studyaux.pdb, Family Bible Notes in Familyart.pdb (web pages). */
    @Test
    public void downloadsACommentaryOfEachKindAndOpensThem() throws Exception {
        download(1, 2);                                   // Commentaries: Study Notes
        download(1, 0);                                   // Family Bible Notes
        openJohn3();
        tap(35);                                          // split pane
        assertEquals("[Family Bible Notes, Study Notes]", rowTexts(113).subList(0, 2).toString());
        tapRow(113, 0);
        page().dispatchSignal("rtfurl", "cn?0");          // its note on Jn 3:16
        assertTrue(((view) page()).splitText.asString().contains("HYPERLINK a??4}"));
        page().dispatchSignal("rtfurl", "a??4");          // its article Love
        idle();
        assertEquals("viewHtml", pageName());
        assertTrue(app.theSrc.asString().startsWith("God is love"));
        for (int i = 0; i < 3; i++)
            back();                                       // the reader, the book grid, main
        tap(52);                                          // library
        assertEquals("[Family Bible Notes, Study Notes]", rowTexts(5).toString());
        tapRow(5, 0);
        assertEquals("articles2", pageName());
        tapRow(5, 0);                                     // section Family Studies
        tapRow(5, 0);                                     // The Creation
        assertEquals("viewHtml", pageName());
        assertEquals("The Creation", app.theTitle);
        assertTrue(app.theSrc.asString().startsWith("God made the heaven"));
    }

    @Test
    public void downloadsTheKjvWithStrongsAndOpensADefinitionFromIt() throws Exception {
        download(0, 0);                                   // Bibles: KJV+S
        download(2, 1);                                   // Dictionaries: Greek Dictionary
        openJohn3();
        tap(35);
        tapRow(113, rowTexts(113).indexOf("KJV+S"));
        assertTrue(((view) page()).splitText.asString().contains("HYPERLINK d?grd=G25}"));
        page().dispatchSignal("rtfurl", "d?grd=G25");
        idle();
        assertTrue(((view) page()).popupRtf.asString().startsWith("agapao: to love"));
    }

    /**
     * Once the served WEB is rebuilt with a higher version, Updates offers it and its download
     * replaces the old, on the card and then back in the phone; the WEB being read reads on from there.
     */
    @Test
    public void updatesTheBibleBeingReadToItsNewerVersionOnTheOtherStorage() throws Exception {
        installWeb();
        tap(23);
        tapRow(6, ((changeVersion) page()).translations.indexOf("WEB"));
        tap(6);                                           // its rights, on first use
        try {
            for (int v = 2; v <= 3; v++) {
                System.setProperty("databuilder.version", "" + v);
                com.telsabex.databuilder.DataBuilder.main(new String[] {"target/serverdata", "WEB"});
                download(-1, 0, v == 2);                  // Updates: WEB, to the card, then to the phone
                File to = new File(v == 2 ? app.cardacropath : app.acropath, "WEBi.pdb");
                assertEquals(v, java.nio.file.Files.readAllBytes(to.toPath())[35]);   // its header version
                assertEquals(v + " WEB", app.getDownloadList().get(0).element(0) + " " + app.getDownloadList().get(0).element(1));
                openJohn3();
                assertTrue(((view) page()).currentText.contains("he gave his one and only Son"));
                host.pause().stop();                      // leaving the app and coming back
                host.start().resume();
                idle();
                assertTrue(((view) page()).currentText.contains("he gave his one and only Son"));
                back();
                back();
            }
        } finally {
            System.clearProperty("databuilder.version");
            com.telsabex.databuilder.DataBuilder.main(new String[] {"target/serverdata", "WEB"});
        }
        assertEquals(1, app.getDownloadList().size());
    }

    /** A plan downloaded to the storage card is read by Daily Reading and offered by Change Plan. */
    @Test
    public void readsAPlanDownloadedToTheStorageCard() throws Exception {
        download(4, 0, true);                             // Reading Plans: Creation and Gospel
        assertTrue(new File(app.cardacropath, "Gospel-plan.txt").exists());
        tap(33);                                          // Daily Reading
        assertEquals("Ge 1, Mt 5", text(14));
        tap(2);                                           // Change Plan
        assertEquals("[Gospel-plan.txt]", rowTexts(6).toString());
    }

    @Test
    public void paidItemIsNotBoughtAndItsPurchaseDoesNotComplete() throws Exception {
        AcroGoogleStore.onCreate(act);                    // the store as XMainAct sets it up
        AcroGoogleStore.Store store = (AcroGoogleStore.Store) AcroGoogleStore.getStore();
        store.products.put("scholar.sku", "scholar.sku {Scholar Notes} 1.99 {Notes on every chapter}");
        Xstore.setProvider(store);
        try {
            tap(4);
            yes();
            await("downloadCategories");
            tapRow(5, 1);                                 // Commentaries
            tapRow(5, 1);                                 // Scholar Notes, paid
            await("inapp");
            assertEquals("Scholar Notes", text(2));
            assertEquals(View.VISIBLE, page().searchField(8).getVisibility());   // Buy Now, not Download
            assertEquals(View.GONE, page().searchField(12).getVisibility());
            tap(9);                                       // Buy Now: the store answers an empty store-err
            assertEquals(View.VISIBLE, page().searchField(8).getVisibility());
            assertEquals(View.GONE, page().searchField(12).getVisibility());
            assertEquals(null, dialogMessage());
        } finally {
            Xstore.setProvider(null);
        }
    }

    /** A bought item offers Download; a refused manifest or connection is reported, and Buy Now stays hidden. */
    @Test
    public void boughtItemReportsDownloadErrorsAndKeepsBuyNowHidden() throws Exception {
        AcroGoogleStore.Store store = new AcroGoogleStore.Store() {
            public String receipt(String sku) { return "r1"; }   // paid, here in the test alone
        };
        store.products.put("scholar.sku", "scholar.sku {Scholar Notes} 1.99 {Notes on every chapter}");
        Xstore.setProvider(store);
        try {
            tap(4);
            yes();
            await("downloadCategories");
            tapRow(5, 1);                                 // Commentaries
            tapRow(5, 1);                                 // Scholar Notes, previous purchase
            await("inapp");
            for (String error : new String[] {"Server error: E00000011 No valid purchase receipt", "Download incomplete (3)."}) {
                tap(12);                                  // Download
                yes();                                    // to the storage card
                assertEquals(error, awaitDialog());
                yes();
                assertEquals(View.GONE, page().searchField(8).getVisibility());   // no Buy Now
                app.sserver = "http://127.0.0.1:1";       // next: no server there
            }
        } finally {
            Xstore.setProvider(null);
        }
    }

    /** The refund sweep before downloads removes a refunded commentary with its data files. */
    @Test
    public void refundedCommentaryIsRemovedWithItsFiles() throws Exception {
        File aid = new File(app.acropath, "Notes.aid"), data = new File(app.acropath, "Notesnt-d.pdb");
        java.nio.file.Files.writeString(new File(app.acropath, "iap.txt").toPath(), "notes.sku Notes.aid\n");
        java.nio.file.Files.writeString(aid.toPath(), "comm Notes\n");
        java.nio.file.Files.writeString(data.toPath(), "x");
        AcroGoogleStore.onCreate(act);
        Xstore.setProvider(AcroGoogleStore.getStore());   // ready, and nothing was paid for
        try {
            tap(4);                                       // main: downloads
            assertEquals("1 purchases refunded.", dialogMessage());
            assertFalse(aid.exists());
            assertFalse(data.exists());
        } finally {
            Xstore.setProvider(null);
        }
    }

    @Test
    public void opensOnlineHelpInTheBrowser() {
        tap(10);                                          // main menu: Help
        android.content.Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getDataString(), i.getDataString().startsWith(app.server + "/cgi-bin/guide?ver=5.3&mkt=google&pl=android&ed="));
    }
}
