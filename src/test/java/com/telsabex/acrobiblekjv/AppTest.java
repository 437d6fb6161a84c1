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
    protected XActivity act;
    protected acrobiblekjv app;

    @Before
    public void startBehindTheLicenceCheck() {
        act = Robolectric.buildActivity(XActivity.class).setup().get();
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
        p.doXClick(p.searchField(id), id, null);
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
