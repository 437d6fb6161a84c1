package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telsabex.xacute.XActivity;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the job tests. They begin behind the licence check: the app's real classes are brought
 * up in a plain XActivity host (XMainAct, the launcher, is the one that runs the check), then driven
 * through their pages as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected org.robolectric.android.controller.ActivityController<XActivity> host;
    protected XActivity act;
    protected acrobiblekjv app;

    @Before
    public void startBehindTheLicenceCheck() {
        host = Robolectric.buildActivity(XActivity.class).setup();
        act = host.get();
        app = (acrobiblekjv) act.app;
        idle();
        if (pageName().equals("rightsGeneric"))      // first use of the Bible shows its rights once
            tap(6);
    }

    /** Ends the app and brings a new one up from its files, as a new process would. */
    protected void restart() throws Exception {
        app.exit();
        relaunch();
    }

    /** Brings a new app up from the files an ended one left. */
    protected void relaunch() throws Exception {
        acrobiblekjv fresh = new acrobiblekjv();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        fresh.onCreate();
        RuntimeEnvironment.application = fresh;
        startBehindTheLicenceCheck();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected XPage page() {
        return app.getActive();
    }

    protected String pageName() {
        return page().getClass().getSimpleName();
    }

    /** Taps the field (or menu item) with this id on the current page. */
    protected void tap(int id) {
        XPage p = page();
        p.updateFieldData();         // as the runtime does before a click
        p.doXClick(p.searchField(id), id, null);
        idle();
    }

    /** Taps the n-th (0 first, in screen order) of the fields with this id, as in a list's rows. */
    protected void tapRow(int id, int n) {
        page().doXClick(rows(id).get(n), id, null);
        idle();
    }

    /** The fields with this id in screen order: a list's rows. */
    protected List<View> rows(int id) {
        return views(v -> Integer.valueOf(id).equals(v.getTag()));
    }

    protected List<String> rowTexts(int id) {
        List<String> texts = new ArrayList<String>();
        for (View v : rows(id))
            texts.add(text(v));
        return texts;
    }

    /** The views on screen that pass the test, in screen order. */
    protected List<View> views(Predicate<View> test) {
        List<View> hits = new ArrayList<View>();
        collect(act.getWindow().getDecorView(), test, hits);
        return hits;
    }

    private static void collect(View v, Predicate<View> test, List<View> hits) {
        if (test.test(v))
            hits.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), test, hits);
    }

    /** Row i of a list loop gets the focus, as a first tap on it does (Robolectric keeps the activity's own). */
    protected View focusRow(int list, int i) {
        View v = ((ViewGroup) page().searchField(list)).getChildAt(i);
        v.requestFocus();
        shadowOf(act).setCurrentFocus(v);
        return v;
    }

    /** A tap (down and up) at x,y of the field with this id. */
    protected void touch(int id, int x, int y) {
        View v = page().searchField(id);
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected void back() {
        act.onBackPressed();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) page().searchField(id)).setText(text);
    }

    protected String text(int id) {
        return text(page().searchField(id));
    }

    protected static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
    }

    protected boolean shown(int id) {
        return page().searchField(id).isShown();
    }

    /** The message of the dialog on screen, or null. */
    protected String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing())
            return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    /** Presses a button of the dialog on screen: BUTTON_POSITIVE (OK/Yes), BUTTON_NEGATIVE ... */
    protected void answer(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(which).performClick();
        idle();
    }

    protected void answer(String input) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText e = (EditText) shadowOf(d).getView();
        e.setText(input);
        yes();
    }

    protected void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** main "Read KJV" → book grid → chapter grid: the reader. */
    protected void openJohn3() {
        tap(30);
        tapRow(12, 0);       // John: row 0, column 3 of the book grid
        tapRow(12, 0);       // chapter 3: row 0, column 3 of the chapter grid
        assertEquals("view", pageName());
    }

    /** WEB installed as batchDownload leaves it: files in acropath and a downloads.db record. */
    protected void installWeb() throws Exception {
        XListString paths = new XListString(0);
        for (String f : new String[] {"WEBi.pdb", "WEBnt.pdb", "WEBot.pdb"}) {
            File to = new File(app.acropath, f);
            Files.copy(new File("target/serverdata", f).toPath(), to.toPath());
            paths.addElement(to.getPath());
        }
        app.registerDownload(XMixed.New(XListMixed.New("WEB 1 {WEBi.pdb x 1} {WEBnt.pdb x 3} {WEBot.pdb x 3}")), paths);
    }
}
