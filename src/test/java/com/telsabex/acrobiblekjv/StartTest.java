package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: XMainAct brings up the app and shows main; the licence stand-in refuses, and the app
 * ends through XExt. Saves what the screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " " + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility() + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : ""));
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test
    public void startShowsMainThenTheLicenceRefusalEndsTheApp() throws Exception {
        XMainAct act = Robolectric.buildActivity(XMainAct.class).create().start().resume().visible().get();
        assertEquals("rightsGeneric", act.page.getClass().getSimpleName());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = act.getWindow().getDecorView();
        dump(root, "");
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(act.isFinishing());
    }
}
