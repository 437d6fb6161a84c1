package com.telsabex.acrobiblekjv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (the README's start command): XMainAct brings up the app on the shipped KJV. Its first
 * use shows the Bible's rights, whose OK leads to main; what the screen then shows is saved as
 * target/start.png. The licence stand-in refuses, and the app ends through XExt.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsMainAndTheLicenceRefusalEndsTheApp() throws Exception {
        XMainAct act = Robolectric.buildActivity(XMainAct.class).setup().get();
        assertEquals("rightsGeneric", act.page.getClass().getSimpleName());
        act.page.doXClick(act.page.searchField(6), 6, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("main", act.page.getClass().getSimpleName());
        View root = act.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(act.isFinishing());
    }
}
