package com.telsabex.acrobiblekjv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsabex.xacute.XActivity;
import com.telsabex.xacute.XPage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    protected void tap(int id, int n) {
        java.util.List<View> hits = new java.util.ArrayList<View>();
        collect(act.getWindow().getDecorView(), id, hits);
        page().doXClick(hits.get(n), id, null);
        idle();
    }

    private static void collect(View v, int id, java.util.List<View> hits) {
        if (Integer.valueOf(id).equals(v.getTag()))
            hits.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), id, hits);
    }

    protected void back() {
        act.onBackPressed();
        idle();
    }

    protected void type(int id, String text) {
        ((EditText) page().searchField(id)).setText(text);
    }

    protected String text(int id) {
        View v = page().searchField(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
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
        answer(DialogInterface.BUTTON_POSITIVE);
    }
}
