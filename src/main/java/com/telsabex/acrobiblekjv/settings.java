/*
 * Builds and runs the settings page: it copies the app's display options into page fields, shows
 * them as checkboxes and dropdowns, and writes them back when OK is pressed. On an initial load,
 * load fills the fields from the app, then builds the widgets from those values. While the page is
 * open, click toggles checkbox fields and the dropdowns store their choice on focus leave. The OK
 * button calls accept, which copies every field to the app, saves and applies the configuration,
 * and reports whether a restart is needed. Cancel and the bound "clr" input return without copying
 * anything, so edits are only kept through accept.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.CheckboxField;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;

import java.util.Vector;

/* Settings page */
public final class settings extends XPage {
    XExt extension;
    /**
     * Set at the start of load; accept and the click cases read or write through it, so load must
     * run before either.
     */
    acrobiblekjv app;
    /**
     * Checkbox state kept as an int flag: 1 when checked, 0 when not; trace and load test it with
     * != 0.
     */
    int tabletBox;
    /**
     * Names offered by the navigation dropdown; app.navStyle is a position in this list.
     */
    XListString navStyles;
    /**
     * Chosen navigation name as shown in the dropdown; accept turns it back into a position with
     * navStyles.search.
     */
    String navstyle;
    int redBox;
    int inlineBox;
    int markerBox;
    int markTagBox;
    /**
     * 1 only when the configured reading plan names an existing file (see load); nothing else on
     * this page reads it.
     */
    int haveplan;
    int paraBox;
    int reverseBox;
    int versebar;
    /**
     * Value handed to Xgui.show for the navigation row during an initial load.
     */
    int selectNav;
    /**
     * Versebar delay choice, held either as a number such as 5 or as the word "forever".
     */
    XMixed versedly;
    /* Pushes a variable's value to its field */
    public void trace(String _name) {
        // Copies one named field into its widget, found by the id that load passed as the last
        // argument of add; before loading has finished no widgets exist, so nothing is done, and
        // an unknown name matches no branch.
        if (loaded) {
            if (_name == "tabletBox") {
                ((CheckboxField)searchField(6)).setChecked(tabletBox != 0);
            }
            // The dropdown is selected by its text, so navstyle must be one of the strings in
            // navStyles.
            if (_name == "navstyle") {
                ((DropboxField)searchField(9)).setSelectedIndex(navstyle);
            }
            if (_name == "redBox") {
                ((CheckboxField)searchField(12)).setChecked(redBox != 0);
            }
            if (_name == "paraBox") {
                ((CheckboxField)searchField(15)).setChecked(paraBox != 0);
            }
            if (_name == "reverseBox") {
                ((CheckboxField)searchField(18)).setChecked(reverseBox != 0);
            }
            if (_name == "versebar") {
                ((CheckboxField)searchField(21)).setChecked(versebar != 0);
            }
            // The text form, for example "5" or "forever", must match an entry of the delay
            // dropdown built in load.
            if (_name == "versedly") {
                ((DropboxField)searchField(23)).setSelectedIndex(versedly.asString());
            }
            if (_name == "markTagBox") {
                ((CheckboxField)searchField(26)).setChecked(markTagBox != 0);
            }
            if (_name == "markerBox") {
                ((CheckboxField)searchField(29)).setChecked(markerBox != 0);
            }
            if (_name == "inlineBox") {
                ((CheckboxField)searchField(32)).setChecked(inlineBox != 0);
            }
        }
    }
    /* Apply settings; returns 1 when a restart is needed */
    int accept() {
        int restart;
        restart = 0;
        if (tabletBox != app.tabletHomeEnable) {
            app.tabletHomeEnable = tabletBox;
            restart = 1;
        }
        // The remaining options are always copied, whether they changed or not, so the app ends up
        // holding exactly what the page shows.
        app.reverseText = reverseBox;
        app.redLetter = redBox;
        app.paragraphMode = paraBox;
        app.inlineNotes = inlineBox;
        app.noteMarkers = markerBox;
        app.tagMarkers = markTagBox;
        // Reverses the element lookup done in load, turning the chosen name back into its position
        // in the same list.
        app.navStyle = navStyles.search(navstyle);
        app.versebarEnabled = versebar;
        // "forever" is stored as -1; load treats any negative delay as "forever", so the choice
        // survives a save and reload; 3, 5 and 7 are stored as numbers.
        if (!versedly.equals("forever")) {
            app.versebarDelay = versedly.asInt();
        }
        else {
            app.versebarDelay = -1;
        }
        // Saving happens before applying, so the stored configuration already holds the new values
        // when applySettings runs.
        app.saveConfig();
        app.applySettings();
        return restart;
    }
    /* Build page layout */
    public BaseManager load(XApp _app,boolean init) {
        app = (acrobiblekjv) _app;
        extension = (XExt)app._ext;
        Vector fcontainer;
        fcontainer = new Vector();
        BaseManager fparent;
        xBackground(-16777216);
        // The page manager at the bottom of the stack is what load finally returns.
        fcontainer.insertElementAt(new PageManager((XPage)this,0), 0);
        /* Initial values from the current configuration */
        if (init) {
            tabletBox = app.tabletHomeEnable;
            trace("tabletBox");
            // On a tablet with tablet home enabled the list is built from List, Grid and Tabbed;
            // otherwise it is built from List and Honeycomb.
            if (app.tablet != 0 && app.tabletHomeEnable != 0) {
                navStyles = X.chain("List", X.chain("Grid", X.chain("Tabbed", new XListString(3))));
            }
            else {
                navStyles = X.chain("List", X.chain("Honeycomb", new XListString(2)));
            }
            // Picks the saved style's name by its position in the list just built.
            navstyle = navStyles.element(app.navStyle);
            trace("navstyle");
            inlineBox = app.inlineNotes;
            trace("inlineBox");
            markerBox = app.noteMarkers;
            trace("markerBox");
            markTagBox = app.tagMarkers;
            trace("markTagBox");
            redBox = app.redLetter;
            trace("redBox");
            paraBox = app.paragraphMode;
            trace("paraBox");
            versebar = app.versebarEnabled;
            trace("versebar");
            // A negative saved delay is shown as "forever"; any other value is shown as its
            // number.
            if (app.versebarDelay < 0) {
                versedly = XMixed.New("forever");
                trace("versedly");
            }
            else {
                versedly = XMixed.New(app.versebarDelay);
                trace("versedly");
            }
            reverseBox = app.reverseText;
            trace("reverseBox");
            haveplan = 0;
            // The plan counts only when its name is not empty and the file is present.
            if (!app.readingPlan.equals("") && X.file_exists(app.readingPlan.asString())) {
                haveplan = 1;
            }
            // With cover art on, selectNav is 1; otherwise it combines, with a bitwise OR, the
            // test that this is not a tablet and the test that tablet home is off.
            if (app.coverart != 0) {
                selectNav = 1;
            }
            else {
                selectNav = X.isTrue(app.tablet == 0) | X.isTrue(app.tabletHomeEnable == 0);
            }
            // Registers the "clr" input; xsignal answers it, and leave() releases the same
            // binding.
            bindInput(X.chain("clr", new XListString(1)));
        }
        CheckboxField xproto_CheckboxField;
        BaseManager xproto_RowManager;
        XLabelField xproto_XLabelField;
        DropboxField xproto_DropboxField;
        MessageField xproto_MessageField;
        SpaceField xproto_SpaceField;
        XButtonField xproto_XButtonField;
        ColumnManager xproto_ColumnManager;
        // Header row holding the page title, added directly to the page manager.
        xproto_RowManager = new RowManager((XPage)this,65544,0,0,798915);
        ((BaseManager)xproto_RowManager).makeBackground(-1,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,65648,1);
        xproto_XLabelField = new XLabelField("Settings",2,(XPage)this,9);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,48,2);
        ((XLabelField)xproto_XLabelField).xForeground(-16777216);
        // The parent is taken off the stack and put back at position 0, so the next row is added
        // to the same manager.
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        // The column is pushed at 181, so every option row up to the font message is added inside
        // it.
        xproto_ColumnManager = new ColumnManager((XPage)this,458752,0,0,798915);
        ((BaseManager)xproto_ColumnManager).makeBackground(-1,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_ColumnManager,458992,3);
        fcontainer.insertElementAt(xproto_ColumnManager, 0);
        // Each option row pairs a label with a checkbox whose first state comes from the matching
        // int field; the checkbox ids are the ones click switches on.
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,4);
        xproto_XLabelField = new XLabelField("Enable Tablet Home: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,48,5);
        xproto_CheckboxField = new CheckboxField("", tabletBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,6);
        // Only on an initial load, the tablet-home row (id 4) is passed to Xgui.show together with
        // app.tablet.
        if (init) {
            Xgui.setCaller(searchField(4));
            Xgui.show(app, XMixed.New(app.tablet));
        }
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,7);
        xproto_XLabelField = new XLabelField("Navigation: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,48,8);
        // The dropdown offers the navStyles entries and starts on navstyle; leave reads its choice
        // back by id 9.
        xproto_DropboxField = new DropboxField(XListString.makeArray(navStyles),(XPage)this,navstyle);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_DropboxField,48,9);
        // Only on an initial load, the navigation row (id 7) is passed to Xgui.show together with
        // selectNav.
        if (init) {
            Xgui.setCaller(searchField(7));
            Xgui.show(app, XMixed.New(selectNav));
        }
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,10);
        xproto_XLabelField = new XLabelField("Enable Red Letter: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,11);
        xproto_CheckboxField = new CheckboxField("", redBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,12);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,13);
        xproto_XLabelField = new XLabelField("Paragraph Mode: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,14);
        xproto_CheckboxField = new CheckboxField("", paraBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,15);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,16);
        xproto_XLabelField = new XLabelField("Reverse Text: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,17);
        xproto_CheckboxField = new CheckboxField("", reverseBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,18);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,19);
        xproto_XLabelField = new XLabelField("Show versebar: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,20);
        xproto_CheckboxField = new CheckboxField("", versebar != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,21);
        xproto_XLabelField = new XLabelField(" delay: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,48,22);
        // The delay choices are 3, 5, 7 and forever; versedly's text picks the starting entry.
        xproto_DropboxField = new DropboxField(XListString.makeArray(XListString.New("3 5 7 forever")),(XPage)this,versedly.asString());
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_DropboxField,48,23);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,24);
        xproto_XLabelField = new XLabelField("Tag markers: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,25);
        xproto_CheckboxField = new CheckboxField("", markTagBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,26);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,27);
        xproto_XLabelField = new XLabelField("Note markers: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,28);
        xproto_CheckboxField = new CheckboxField("", markerBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,29);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        fcontainer.insertElementAt(fparent, 0);
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,33,30);
        xproto_XLabelField = new XLabelField("Inline notes: ",0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XLabelField,20,31);
        xproto_CheckboxField = new CheckboxField("", inlineBox != 0,(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_CheckboxField,48,32);
        // The column is popped here, so the font message and spacer are added to the page manager
        // below the column, and the page manager is then pushed back for the button row.
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        // Message field id 33; clicking it opens the font setting through app.set_font.
        xproto_MessageField = new MessageField("Bible Font ... ",0,(XPage)this,16,0,0);
        fparent.add((XPage)this,xproto_MessageField,33,33);
        ((MessageField)xproto_MessageField).xForeground(-16776961);
        xproto_SpaceField = new SpaceField((XPage)this,8,0,1);
        fparent.add((XPage)this,xproto_SpaceField,48,34);
        fcontainer.insertElementAt(fparent, 0);
        // Button row: OK gets id 36 and Cancel gets id 38, the ids click switches on.
        xproto_RowManager = new RowManager((XPage)this,8,0,0,0);
        ((BaseManager)fcontainer.firstElement()).add((XPage)this,xproto_RowManager,48,35);
        xproto_XButtonField = new XButtonField("OK",(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XButtonField,48,36);
        xproto_SpaceField = new SpaceField((XPage)this,8,1,0);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_SpaceField,48,37);
        xproto_XButtonField = new XButtonField("Cancel",(XPage)this,8);
        ((BaseManager)xproto_RowManager).add((XPage)this,xproto_XButtonField,48,38);
        // Pops the button-row parent, then pops and returns the page manager, leaving the stack
        // empty.
        fcontainer.removeElementAt(0);
        fparent = (BaseManager)fcontainer.firstElement();
        fcontainer.removeElementAt(0);
        return fparent;
    }
    /**
     * Nothing is reloaded: the body of the check is empty.
     */
    public void reload(View f,int fid) {
        if (!loaded) {
            
        }
    }
    /* Click handler */
    protected boolean click(View _f, int _id, XContinuation _ct) throws XContinuation {
        boolean _ran = false;
        /* Continuation */
        XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
        int _ctx = (_cctx == null) ? 0 : _cctx.state;
        switch (_id) {
        case 6:
            // Each checkbox case flips the widget itself and stores the new state as 1 or 0; e.g.
            // a checked box becomes unchecked and its field becomes 0.
            CheckboxField _f6 = (CheckboxField)_f;
            boolean _c6;
            if (_f6.getChecked()) {
                _c6 = false;
            }
            else {
                _c6 = true;
            }
            ((CheckboxField)_f).setChecked(_c6);
            tabletBox = Integer.parseInt((_c6) ? "1" : "0");
            _ran = true;
            break;
        case 12:
            CheckboxField _f12 = (CheckboxField)_f;
            boolean _c12;
            if (_f12.getChecked()) {
                _c12 = false;
            }
            else {
                _c12 = true;
            }
            ((CheckboxField)_f).setChecked(_c12);
            redBox = Integer.parseInt((_c12) ? "1" : "0");
            _ran = true;
            break;
        case 15:
            CheckboxField _f15 = (CheckboxField)_f;
            boolean _c15;
            if (_f15.getChecked()) {
                _c15 = false;
            }
            else {
                _c15 = true;
            }
            ((CheckboxField)_f).setChecked(_c15);
            paraBox = Integer.parseInt((_c15) ? "1" : "0");
            _ran = true;
            break;
        case 18:
            CheckboxField _f18 = (CheckboxField)_f;
            boolean _c18;
            if (_f18.getChecked()) {
                _c18 = false;
            }
            else {
                _c18 = true;
            }
            ((CheckboxField)_f).setChecked(_c18);
            reverseBox = Integer.parseInt((_c18) ? "1" : "0");
            _ran = true;
            break;
        case 21:
            CheckboxField _f21 = (CheckboxField)_f;
            boolean _c21;
            if (_f21.getChecked()) {
                _c21 = false;
            }
            else {
                _c21 = true;
            }
            ((CheckboxField)_f).setChecked(_c21);
            versebar = Integer.parseInt((_c21) ? "1" : "0");
            _ran = true;
            break;
        case 26:
            CheckboxField _f26 = (CheckboxField)_f;
            boolean _c26;
            if (_f26.getChecked()) {
                _c26 = false;
            }
            else {
                _c26 = true;
            }
            ((CheckboxField)_f).setChecked(_c26);
            markTagBox = Integer.parseInt((_c26) ? "1" : "0");
            _ran = true;
            break;
        case 29:
            CheckboxField _f29 = (CheckboxField)_f;
            boolean _c29;
            if (_f29.getChecked()) {
                _c29 = false;
            }
            else {
                _c29 = true;
            }
            ((CheckboxField)_f).setChecked(_c29);
            markerBox = Integer.parseInt((_c29) ? "1" : "0");
            _ran = true;
            break;
        case 32:
            CheckboxField _f32 = (CheckboxField)_f;
            boolean _c32;
            if (_f32.getChecked()) {
                _c32 = false;
            }
            else {
                _c32 = true;
            }
            ((CheckboxField)_f).setChecked(_c32);
            inlineBox = Integer.parseInt((_c32) ? "1" : "0");
            _ran = true;
            break;
        // Id 33 is the "Bible Font ..." message field.
        case 33:
            app.set_font();
            _ran = true;
            break;
        case 36:
            // On a fresh call accept is run; if it returns 1, the notice is shown and the app is
            // sent to its home page state before X.exit is called. On a resumed call the
            // short-circuit skips accept and the notice and goes straight to the restart branch.
            // When no restart is needed, the page simply returns.
            if (_ctx > 0 || accept() != 0) {
                if (_ctx < 1) {
                    Xdialog.std(app, "Notice", "Please restart the program", "o", "o");
                }
                // pagestate is set before X.exit so that the home page is the recorded state.
                app.pagestate = app.homePage;
                X.exit();
            }
            this._ran = 1;
            /* RETURN */
            app.page_return();
            _ran = true;
            break;
        // Cancel returns without calling accept, so the page's edits never reach the app.
        case 38:
            /* RETURN */
            app.page_return();
            _ran = true;
            break;
        }
        return _ran;
    }

    /**
     * Double clicks are not handled on this page.
     */
    protected boolean doubleclick(View _f, int _id, XContinuation _ct) throws XContinuation {
        return false;
    }

    /**
     * Long presses are not handled on this page.
     */
    protected boolean longpress(View _f, int _id, XContinuation _ct) throws XContinuation {
        return false;
    }
    /* Define leaving field */
    public void leave(View _f,int _id) {
        // Dropdown choices are read when focus leaves the dropdown, whereas checkboxes are stored
        // at click time; accept relies on both having already run.
        switch(_id) {
        case 9:
            DropboxField _f9 = (DropboxField)_f;
            navstyle = _f9.getChoice(_f9.getSelectedIndex());
            break;
        case 23:
            DropboxField _f23 = (DropboxField)_f;
            // Wrapped as text, so the value is, for example, "7" or "forever"; accept checks for
            // "forever" before reading it as a number.
            versedly = XMixed.New(_f23.getChoice(_f23.getSelectedIndex()));
            break;
        }
    }
    /* Main receiver */
    protected void xsignal(String _n,String _v, XContinuation _ct) throws XContinuation {
        /* Context */
        XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
        int _ctx = (_cctx == null) ? 0 : _cctx.state;
        /* Binder */
        app.osSignalName = _n;
        app.osSignalValue = _v;
        /* Binding */
        if (app.osSignalValue.compareTo("clr") == 0) {
            /* RETURN */
            app.page_return();
        }
    }
    /* Main timer */
    protected void xidle(XContinuation _ct) throws XContinuation {
        /* Context */
        XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
        int _ctx = (_cctx == null) ? 0 : _cctx.state;
    }
    /* Main enter */
    protected void xenter(XContinuation _ct) throws XContinuation {
        /* Context */
        XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
        int _ctx = (_cctx == null) ? 0 : _cctx.state;
    }
    /**
     * When the platform reports "wp7", leaving the page applies the settings, as OK does; the
     * "clr" binding from load is released on every platform.
     */
    public void leave() {
        if (Xos.name().compareTo("wp7") == 0) {
            accept();
        }
        releaseInput(X.chain("clr",new XListString(1)));
    }
    public void click() {
    }
    /**
     * The page name is set when the object is constructed, before load runs.
     */
    public settings() {
        xpagename = "settings";
    }
}
