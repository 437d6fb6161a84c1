/*
 * Drives XActivity with a test app whose pages are pageA, pageB and pageC. It checks navigation
 * and the return stack, stop and resume signals reaching page and app, a dialog that suspends a
 * click handler through XContinuation, and row layout. The app and the pages write events into the
 * shared static log, which is cleared before each activity is built.
 */
package com.telsabex.xacute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = XPageTest.TestApp.class)
public class XPageTest {
    /**
     * Entries read "app NAME" from TestApp, or the page name, the event and the value from the
     * pages.
     */
    static final List<String> log = new ArrayList<String>();

    public static class TestApp extends XApp {
        @Override
        protected void realizeApp() {
            // The package is set to this one, where the page classes are declared.
            _package = "com.telsabex.xacute";
        }

        @Override
        protected void xsignal(String name, String value) {
            log.add("app " + name);
        }

        @Override
        protected XPage xFirstPage() {
            return new pageA();
        }
    }

    private XActivity start() {
        log.clear();
        // setup() creates, starts and resumes the activity, which shows the app's first page,
        // pageA.
        return Robolectric.buildActivity(XActivity.class).setup().get();
    }

    private static String active(XActivity a) {
        return a.app.getActive().xpagename;
    }

    @Test
    public void navigateReturnAndGoTo() {
        XActivity a = start();
        XApp app = a.app;
        assertEquals("pageA", active(a));
        // The hyphenated name "page-b" reaches pageB, as the return below shows.
        app.page_navigate("page-b");
        XPage b = app.getActive();
        app.page_navigate("pageC");
        // Returning rebuilds pageB: it is a new, loaded instance rather than the one that was
        // left.
        app.page_return();
        assertEquals("pageB", active(a));
        assertNotSame(b, app.getActive());
        assertTrue(app.getActive().loaded);
        app.page_navigate("pageC");
        app.page_return("pageA");                 // drops pageB from the stack too
        assertEquals("pageA", active(a));
        app.go_to("pageB");
        a.onBackPressed();                        // pageB binds "clr": its handler returns
        assertTrue(log.contains("pageB key clr"));
        assertTrue(a.isFinishing());              // nothing left to return to
        // Enter and leave events build up across all the navigation above; pageC logged its leave
        // when it was returned from.
        assertTrue(log.contains("pageA enter") && log.contains("pageC leave"));
    }

    @Test
    public void stopThenResumeReachPageAndApp() {
        log.clear();
        ActivityController<XActivity> c = Robolectric.buildActivity(XActivity.class).setup();
        assertFalse(log.contains("app resume"));      // the first resume follows no stop
        c.pause().stop().restart().start().resume();
        // Entry 0 comes from the first setup, before any stop. Each page entry ends in a space
        // because the value is empty, and the page logs before the app on both stop and resume.
        assertEquals(Arrays.asList("pageA stop ", "app stop", "pageA resume ", "app resume"), log.subList(1, 5));
    }

    @Test
    public void dialogSuspendsAndResumesHandler() {
        XActivity a = start();
        pageA p = (pageA) a.app.getActive();
        // Without a continuation the dialog opens and the handler escapes through XContinuation,
        // so answer has not been assigned yet.
        assertTrue(p.doXClick(null, 1, null));
        assertEquals(-1, p.answer);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking "No" and idling the looper runs click again with a continuation whose retcode
        // is 1.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "No"
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, p.answer);
    }

    @Test
    public void rowLaysChildrenLeftToRightAndFillerTakesTheRest() {
        XActivity a = start();
        XPage p = a.app.getActive();
        // Ids 2 to 5 are the ones passed in pageA.load.
        BaseManager row = (BaseManager) p.searchField(2);
        View first = p.searchField(3), filler = p.searchField(4);
        assertEquals(0, first.getLeft());
        assertEquals(first.getRight(), filler.getLeft());
        assertEquals(row.getWidth(), filler.getRight());
        // The filling column reaches the bottom of the content view.
        assertEquals(a.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), p.searchField(5).getBottom());
    }
}

/** Test page: a row of a label and a filling label, then a column filling the rest. */
class pageA extends XPage {
    /**
     * Stays -1 until the dialog has been answered.
     */
    int answer = -1;

    pageA() {
        // Subclasses get their own class names here, so pageB and pageC are told apart in the log
        // and in navigation.
        xpagename = getClass().getSimpleName();
    }

    @Override
    public BaseManager load(XApp app, boolean init) {
        BaseManager m = new PageManager(this, 0), row = new RowManager(this, 8, 0, 0, 0);
        m.add(this, row, 0x10070, 2);
        TextView t = new TextView(xactivity);
        t.setText("label");
        row.add(this, t, 0x21, 3);
        row.add(this, new TextView(xactivity), 0x61, 4);
        m.add(this, new ColumnManager(this, 0x30008, 0, 0, 0), 0x300f0, 5);
        // "clr" is bound only when init is set and is released in leave.
        if (init)
            bindInput(X.chain("clr", new XListString(1)));
        return m;
    }

    @Override
    protected boolean click(View f, int id, XContinuation ct) {
        // A context comes back only when the handler resumes after the dialog; the first call has
        // no continuation.
        XContinuation.Context c = ct == null ? null : ct.popContext();
        try {
            answer = (c == null) ? Xdialog.std(xactivity.app, "Q", "Sure?", "yn", "n") : ct.retcode;
        } catch (XContinuation xc) {
            // The pushed context marks this handler, so that on resume popContext finds it and the
            // dialog's retcode is used instead of asking again.
            xc.pushContext(new XContinuation.Context(), 1);
            throw xc;
        }
        return true;
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct) {
        XPageTest.log.add(xpagename + " " + name + " " + value);
        // The back key arrives as the "key" signal with the value "clr", which returns from the
        // page.
        if (value.equals("clr"))
            xactivity.app.page_return();
    }

    @Override
    protected void xenter(XContinuation ct) {
        XPageTest.log.add(xpagename + " enter");
    }

    @Override
    public void leave() {
        XPageTest.log.add(xpagename + " leave");
        releaseInput(X.chain("clr", new XListString(1)));
    }

    /**
     * The remaining hooks do nothing in these tests.
     */
    public void trace(String name) {}
    public void reload(View f, int id) {}
    protected boolean doubleclick(View f, int id, XContinuation ct) { return false; }
    protected boolean longpress(View f, int id, XContinuation ct) { return false; }
    public void leave(View f, int id) {}
    protected void xidle(XContinuation ct) {}
    public void click() {}
}

/**
 * pageB and pageC share pageA's layout and handlers and differ only in xpagename.
 */
class pageB extends pageA {
}

class pageC extends pageA {
}
