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
        tapRow(5, 0);                                     // WEB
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
        assertEquals("kept on the server|", notes());
        assertEquals(1, app._ext.getsync(app.annotations.Db).asInt());
        tap(15);                                          // Delete
        yes();
        assertFalse(notes().contains("kept"));
        tap(11);
        until(() -> pageName().equals("syncInfo") && app.syncMode.equals(""));
        assertEquals("kept on the server|", notes());
        assertTrue(text(9).length() > 0);                 // last sync date
    }

    @Test
    public void sharesATagAndFindsItInPublicTagsAndSearch() throws Exception {
        setUpAccount("tags" + System.nanoTime(), "pw");
        yes();
        back();
        String tag = "joy" + System.nanoTime();
        app.rangeToTag = XListMixed.New("3 16 3 16");     // the reader's selected range, and the tag picked for it
        app.theBook = XMixed.New(3);                      // John (0 = Matthew)
        app.tagsForRange = XListMixed.New(tag);
        app.colorForRange = XMixed.New("gold");
        app.page_navigate("annotationAux");
        idle();
        tap(12);                                          // Share in public tags
        tap(17);                                          // Save
        until(() -> !pageName().equals("annotationAux")); // associated, then saved and posted
        assertEquals("main", pageName());
        assertEquals(tag + " gold", Xpdb.unpack(app.annotations.Db, Xpdb.count(app.annotations.Db) - 1, "iiuuvv").element(4).asString());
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
        type(14, tag.substring(0, 12));
        until(() -> rowTexts(16).size() > 0);
        assertEquals("[" + tag + " (1)]", rowTexts(16).toString());
    }

    @Test
    public void publishesAVerseListAndBrowsesItInPublicLists() throws Exception {
        String user = "lists" + System.nanoTime(), tag = "Psalms" + System.nanoTime();
        app.annotations.beginEdit();
        app.annotations.add(XMixed.New(""), XListMixed.New(tag), XListMixed.New("23 1 23 2"), XMixed.New(45)); // Psalms
        app.annotations.endEdit();
        app.annotations.clearAggregate();
        setUpAccount(user, "pw");
        yes();
        back();
        app.page_navigate("browseAnnotations");
        idle();
        tapRow(17, rowTexts(17).indexOf(tag + " (1)"));
        tap(11);                                          // Publish: associates, then posts the list
        until(() -> app.tagspaceObjectId.asString().length() > 0);
        back();
        tap(14);                                          // Public Lists
        await("tagspace");
        until(() -> rowTexts(16).contains(user + " (1)"));
        tapRow(16, rowTexts(16).indexOf(user + " (1)"));
        await("tagspaceFolder");
        until(() -> rowTexts(13).size() > 0);
        assertEquals("[\u00b7" + tag + " (1)]", rowTexts(13).toString());
        tapRow(13, 0);
        await("tagspaceList");
        until(() -> rowTexts(24).size() > 0);
        assertEquals("[Psalms 23:1-2 ]", rowTexts(24).toString());
    }

    @Test
    public void paidItemIsNotBoughtAndItsPurchaseDoesNotComplete() throws Exception {
        AcroGoogleStore.onCreate(act);                    // the store as XMainAct sets it up
        AcroGoogleStore.Store store = (AcroGoogleStore.Store) AcroGoogleStore.getStore();
        store.products.put("study.sku", "study.sku {Study Notes} 1.99 {Notes on every chapter}");
        Xstore.setProvider(store);
        try {
            tap(4);
            yes();
            await("downloadCategories");
            tapRow(5, 1);                                 // Commentaries
            tapRow(5, 0);                                 // Study Notes, paid
            await("inapp");
            assertEquals("Study Notes", text(2));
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
        store.products.put("study.sku", "study.sku {Study Notes} 1.99 {Notes on every chapter}");
        Xstore.setProvider(store);
        try {
            tap(4);
            yes();
            await("downloadCategories");
            tapRow(5, 1);                                 // Commentaries
            tapRow(5, 0);                                 // Study Notes, previous purchase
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
