package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

public class SearchHistoryTest extends AppTest {
    /** Waits a second: searchResults runs its search on the first idle tick. */
    void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String clipboard() {
        ClipboardManager c = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Main "Search Verses" for the words, then the first hit's Bible button: the reader. */
    view read(String words) {
        tap(43);
        type(6, words);
        tap(19);
        tick();
        tap(18);
        tap(17);
        return (view) page();
    }

    boolean shown(int id) {
        return page().searchField(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void searchVersesFromMain() {
        tap(43);
        assertEquals("search", pageName());
        type(6, "beginning God created");
        tap(19);
        tick();
        assertEquals("searchResults", pageName());
        assertEquals(1, app.searchresults.size());
        assertEquals("Ge 1:1", app.searchresults.element(0));
    }

    @Test
    public void footnotesAndCrossReferences() {
        view v = read("beginning God created");
        v.xsignal("rtfurl", "x?1a");
        idle();
        System.out.println("XREF " + v.popupRtf + " shown " + shown(46));
        tap(48);
        System.out.println("after close shown " + shown(46));
        v.xsignal("rtfurl", "f?b");
        idle();
        System.out.println("FN " + v.popupRtf + " shown " + shown(46) + " page " + pageName());
    }

    @Test
    public void previewALinkedVerseCopyOrOpenIt() {
        view v = read("beginning God created");
        v.xsignal("rtfurl", "x?1a");
        v.xsignal("rtfurl", "Jn 1:1");
        idle();
        System.out.println("PRE shown " + shown(104) + " lbl " + text(105));
        tap(110);
        System.out.println("CLIP " + clipboard());
        tap(108);
        System.out.println("PRE shown " + shown(104));
        v.xsignal("rtfurl", "Jn 1:1");
        tap(112);
        System.out.println("PAGE " + pageName() + " " + app.theBook + " " + app.theChapter + " hist " + app.history);
    }

    void drag(View f, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        f.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
        f.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, x1, y1, 0));
        f.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void copyEmailOrSmsSelectedVerses() {
        view v = read("beginning God created");
        tap(34);
        View f = page().searchField(8);
        System.out.println("RICH " + f.getWidth() + "x" + f.getHeight() + " sel " + shown(49));
        drag(f, 10, 45, 200, 120);
        System.out.println("SELTEXT " + ((com.telsabex.xacute.RtfField) f).selectionText() + " R " + ((com.telsabex.xacute.RtfField) f).selectionRange());
        tap(56);
        System.out.println("actions " + shown(58) + " sel " + v.selected + " text " + v.selectText);
        tap(69);
        System.out.println("CLIP " + clipboard());
        tap(71);
        System.out.println("MAIL " + shadowOf(app).getNextStartedActivity());
        tap(73);
        System.out.println("SMS " + shadowOf(app).getNextStartedActivity() + " dlg " + dialogMessage());
    }

    @Test
    public void searchFromTheReader() {
        read("beginning God created");
        tap(31);
        System.out.println("layer " + shown(76));
        type(78, "the light");
        tap(84);
        tick();
        System.out.println("NT " + pageName() + " " + app.searchresults);
        back();
        System.out.println("back " + pageName());
        tap(31);
        tap(89);
        tap(85);
        tick();
        System.out.println("OT exact " + pageName() + " " + app.searchresults + app.search_exact);
        back();
        tap(31);
        tap(81);
        System.out.println("cleared " + text(78) + "|" + app.keywords);
        tap(84);
        tick();
        System.out.println("empty " + pageName() + " " + app.searchresults + " dlg " + dialogMessage());
    }

    @Test
    public void revisitARecentPassage() {
        tap(2);
        System.out.println("empty: " + dialogMessage());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        read("beginning God created");
        back();
        System.out.println("back1 " + pageName());
        if (!pageName().equals("main")) { back(); System.out.println("back2 " + pageName()); }
        if (!pageName().equals("main")) { back(); System.out.println("back3 " + pageName()); }
        tap(2);
        System.out.println("hist " + pageName() + " " + text(8));
        tap(8);
        System.out.println("page " + pageName() + " " + app.theBook + " " + app.theChapter);
    }

    @Test
    public void clearHistory() {
        read("beginning God created");
        host.pause().stop();
        java.io.File f = new java.io.File(app.getFilesDir(), "history.txt");
        System.out.println("file " + f + " " + f.exists());
        host.start().resume();
        idle();
        tap(30);
        System.out.println("hist " + pageName());
        tap(7);
        System.out.println("dlg " + dialogMessage());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        System.out.println("after " + pageName() + " " + app.history.size() + " " + f.exists());
    }

    @Test
    public void bookmarkTheCurrentVerse() {
        read("begotten son");
        System.out.println("pos " + com.telsabex.xacute.Xgui.rtf_position(app, "richctl"));
        tap(33);
        System.out.println("layer " + shown(94));
        type(96, "Love ");
        boolean rf = page().searchField(96).requestFocus();
        System.out.println("rf " + rf);
        for (android.view.ViewParent q = page().searchField(96).getParent(); q instanceof android.view.ViewGroup; q = q.getParent()) System.out.println("  " + q.getClass().getSimpleName() + " df " + ((android.view.ViewGroup) q).getDescendantFocusability() + " vis " + ((View) q).getVisibility() + " en " + ((View) q).isEnabled());
        tap(99);
        View n = page().searchField(96);
        System.out.println("name " + text(96) + " focus " + act.getCurrentFocus() + " size " + n.getWidth() + "x" + n.getHeight() + " vis " + n.isShown() + " ftm " + n.isFocusableInTouchMode());
        tap(101);
        System.out.println("layer " + shown(94));
        back();
        System.out.println("page " + pageName());
        tap(38);
        System.out.println("page " + pageName() + " " + ((browseAnnotations) page()).pageList);
        tap(17, 0);
        System.out.println("page " + pageName() + " " + text(8));
        tap(8);
        System.out.println("page " + pageName() + " " + app.theBook + " " + app.theChapter);
    }
}
