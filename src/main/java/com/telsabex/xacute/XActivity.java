/*
 * Hosts the app's pages on screen: onCreate hands the activity to the app, whose rtAttach sets the
 * page field and shows a page. Lifecycle changes, the back key, the d-pad left and right keys and
 * the options menu are then passed to the app or to that page.
 */
package com.telsabex.xacute;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Vector;

/**
 * Hosts the app's pages. Forwards lifecycle, keys and the options menu to the app and the active
 * page.
 */
public class XActivity extends Activity {
    public XApp app;
    public XPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (XApp) getApplication();
        app.rtAttach(this);
        checkSwLicense();
    }

    /** Licence check hook, run once the first page shows. */
    public void checkSwLicense() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing())           // exit() has already saved
            app.rtLifecycle("stop");
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.rtLifecycle("resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.rtDetach(this);
    }

    @Override
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        if (page != null)
            page.xresize();
    }

    @Override
    public void onBackPressed() {
        // The page gets "clr" first; only if it does not take it does the app return, which exits
        // when its return stack is empty.
        if (page == null || !page.rtKey("clr"))
            app.page_return();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        String key = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? "left" : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? "right" : null;
        if (key != null && page != null && page.rtKey(key))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on each showing so it follows the current page; returning false when empty shows
        // no menu.
        menu.clear();
        if (page != null) {
            rtAddMenu(menu, page.menu1);
            rtAddMenu(menu, page.menu2);
        }
        return menu.size() > 0;
    }

    private static void rtAddMenu(Menu menu, Vector<XMenu> items) {
        if (items != null)
            for (XMenu m : items)
                menu.add(Menu.NONE, m.id, menu.size(), m.label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Field text is saved first so the click handler sees what the user typed.
        page.updateFieldData();
        return page.doXClick(null, item.getItemId(), null);
    }
}
