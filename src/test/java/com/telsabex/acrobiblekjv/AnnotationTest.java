package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsabex.xacute.RtfField;

import org.junit.Test;

/** J23-J33: highlights, tags, notes, lists and their browser, on John 3 of the shipped KJV. */
public class AnnotationTest extends AppTest {
    /** Taps the field showing this text on the current page. */
    private void tapText(String t) {
        View v = find(act.getWindow().getDecorView(), t);
        page().doXClick(v, (Integer) v.getTag(), null);
        idle();
    }

    private static View find(View v, String t) {
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString()) && v.getTag() instanceof Integer)
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), t);
            if (r != null) return r;
        }
        return null;
    }

    /** Main → Read → John → 3. */
    private void openJohn3() {
        tap(28);
        tapText("John");
        tapText("3");
        assertEquals("view", pageName());
    }

    private void touch(View v, int action, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 1, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Starts selecting (highlighter icon), drags from a line of verse a to a line of verse b. */
    private void select(int a, int b) {
        tap(34);
        RtfField rv = (RtfField) page().searchField(page().tagId("richctl"));
        int ya = 0, yb;
        for (boolean first = true; ; ya += 4) {
            touch(rv, MotionEvent.ACTION_DOWN, ya);
            if (rv.selectionRange().size() > 0 && rv.selectionRange().element(0).equals("" + a)) break;
        }
        for (yb = ya; !rv.selectionRange().element(0).equals("" + b); yb += 4)
            touch(rv, MotionEvent.ACTION_DOWN, yb);
        touch(rv, MotionEvent.ACTION_DOWN, ya);
        touch(rv, MotionEvent.ACTION_MOVE, yb);
        touch(rv, MotionEvent.ACTION_UP, yb);
    }

    private String chapterText() {
        return app.viewData.asListMixed().element(0).asString();
    }

    @Test
    public void explore28() {
        openJohn3();
        select(5, 5);
        tap(56);
        tap(63);
        type(3, "Born of water");
        tap(4);
        tap(4);
        tap(11);
        System.out.println("E1 " + pageName() + " " + text(6));
        type(6, "See");
        tap(4);
        System.out.println("E2 " + pageName() + " body=" + app.currentBody);
        type(2, "jo");
        System.out.println("E3 " + text(2));
        type(2, "John 3:16");
        tap(4);
        System.out.println("E4 " + pageName() + " " + dialogMessage() + " " + text(6));
        tap(7);
        System.out.println("E5 " + pageName() + " " + dialogMessage());
        tap(4);
        System.out.println("E6 " + ((chapterNote) page()).formated.replace("\n","~"));
        tap(2);
        System.out.println("E7 " + pageName() + " " + dialogMessage());
    }

    @Test
    public void explore25() {
        openJohn3();
        select(5, 5);
        tap(56);
        tap(63);
        System.out.println("E1 " + pageName());
        type(3, "Born of water");
        tap(4);
        System.out.println("E2 " + pageName() + " " + dialogMessage());
        System.out.println("TEXT " + chapterText().replace("\n","~").substring(0, 1500));
        tap(4);
        System.out.println("E3 " + pageName() + " " + dialogMessage()+ " " + ((com.telsabex.xacute.RtfField) page().searchField(7)).selectionText());
        System.out.println("E3b " + ((chapterNote) page()).formated.replace("\n","~"));
        tap(11);
        System.out.println("E4 " + pageName() + " " + dialogMessage());
        back();
        System.out.println("E5 " + pageName() + " " + dialogMessage());
        tap(9);
        System.out.println("E6 " + pageName() + " " + dialogMessage());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        System.out.println("E7 " + pageName() + " " + dialogMessage());
        System.out.println("TEXT " + chapterText().replace("\n","~").substring(0, 1500));
    }

    @Test
    public void explore24() {
        openJohn3();
        select(2, 3);
        tap(56);
        tap(61);
        System.out.println("E1 " + pageName());
        tapText("[New Tag]");
        System.out.println("E2 " + pageName());
        tap(5);
        System.out.println("E3 " + pageName() + " " + dialogMessage());
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        type(3, "Faith");
        tap(5);
        System.out.println("E4 " + pageName() + " " + text(9));
        tap(17);
        System.out.println("E5 " + pageName() + " " + dialogMessage());
        System.out.println("TEXT " + chapterText().replace("\n","~"));
    }

    @Test
    public void highlightShowsInTheChapter() {
        openJohn3();
        select(2, 3);
        tap(52);
        System.out.println("RANGE " + app.rangeToTag + " color " + app.lastHighlightColor);
        System.out.println("TEXT " + chapterText());
        assertEquals("view", pageName());
    }
}
