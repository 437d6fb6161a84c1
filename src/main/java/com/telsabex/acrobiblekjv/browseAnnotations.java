/*
 * Builds a page that lists annotation labels, with a header (title and sync icon), an "Old
 * Bookmarks" entry, a column with one row per label and links to public tags and lists. load
 * assembles the layout through a stack of layout managers, and foreach10 fills the label column
 * from pageList. pageList comes from app.annotations.aggLabel when that is already set; otherwise
 * xenter aggregates and refills the list on each entry. Taps are routed by field id in click, and
 * the CLR input bound on first load is released in leave().
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

final public class browseAnnotations extends XPage {
    //
    // browseAnnotations-page
    //
    XExt ext;
    /**
     * Set to 1 only when aggLabel was null at first load; xenter then reaggregates on every entry.
     */
    int dosearch;		// aggregate the annotations on enter
    /**
     * Handed to Xgui.show for the Old Bookmarks field (id 9) on first load.
     */
    int oldBookmarks;   // 1 if old bookmarks exist
    /**
     * Source of the loop column (id 10); each replacement is followed by trace("pageList") to
     * rebuild that column.
     */
    XListString pageList;
    /**
     * Label of the current loop element, set by foreach10 while building and by context10 after a
     * tap.
     */
    String annote;
    String title;

    public browseAnnotations() {
        xpagename = "browse-annotations";
    }

    acrobiblekjv app;

    final public void click() {

    }


    /**
     * Selects the group by row index, then goes to the bookmarkTag page only when the selected
     * group equals bookmarkTag.
     */
    void openTerm(int no) {
        app.annotations.setGroup(no);
        if (app.annotations.group.compareTo(app.annotations.bookmarkTag) == 0)
            app.page_navigate("bookmarkTag");
        else
            app.page_navigate("browseAnnotationsTerm");
    }

    /**
     * Prepares the shared browser for the given kind before the tagspace page is shown.
     */
    void gotoTagspace(String which) {
        app.share.newBrowser(which);
        app.page_navigate("tagspace");
    }

    // Creator
    public BaseManager load(XApp Xapp, boolean first) {
        // Xapp must be an acrobiblekjv, or this cast throws ClassCastException.
        app = (acrobiblekjv) Xapp;
        ext = app._ext;
        // Used as a stack with its top at index 0: children go into firstElement, insertElementAt
        // pushes and removeElementAt pops.
        Vector context = new Vector();

        xBackground(0xff000000);
        BaseManager page = new PageManager(this, 0);
        // Only the first load sets these fields, so later reloads keep the current list and flags.
        if (first) {
            title = "Tags, Lists & Notes";
            if (app.annotations.aggLabel != null) {
                pageList = app.annotations.aggLabel;
                // trace does nothing unless loaded is set; the column itself is filled by
                // foreach10 further down.
                trace("pageList");
                dosearch = 0;
            } else {
                pageList = new XListString(0);
                trace("pageList");
                dosearch = 1;
            }
            oldBookmarks = app.bookmarks.size() > 0 ? 1 : 0;
            // leave() releases this same chain.
            bindInput(X.chain("clr", new XListString(1)));
        }
        context.insertElementAt(page, 0);

        // header row: title and sync button
        BaseManager header = new RowManager(this, 0x10008, 0, 0, 0xC30C3);
        header.makeBackground(0xffffffff, 0, 0);
        ((BaseManager) context.firstElement()).add(this, header, 0x10070, 1);
        View titleField = new MessageField(title, 2, this, 1, 0, 0);
        header.add(this, titleField, 0x45, 2);
        ((MessageField) titleField).xForeground(0xff000000);
        context.insertElementAt(header, 0);
        BaseManager syncColumn = new ColumnManager(this, 8, 0, 0, 0);
        ((BaseManager) context.firstElement()).add(this, syncColumn, 0x30, 3);
        syncColumn.add(this, new SpaceField(this, 8, 0, 1), 0x30, 4);
        syncColumn.add(this, new XSvgField(XSvgResources.getResource("sync"), this, 8, 4, 3), 0x30, 5);
        syncColumn.add(this, new SpaceField(this, 8, 0, 1), 0x30, 6);
        // Pops the header row and appends a spacer after the sync column, then pops the page and
        // pushes it back, leaving only the page on the stack.
        BaseManager __m = (BaseManager) context.firstElement();
        context.removeElementAt(0);
        __m.add(this, new SpaceField(this, 8, 2, 0), 0x30, 7);
        __m = (BaseManager) context.firstElement();
        context.removeElementAt(0);
        context.insertElementAt(__m, 0);

        // annotation list
        BaseManager bookmarksColumn = new ColumnManager(this, 0x30008, 0, 0, 0xC30C3);
        bookmarksColumn.makeBackground(0xffffffff, 0, 0);
        ((BaseManager) context.firstElement()).add(this, bookmarksColumn, 0x300F0, 8);
        View oldBookmarksField = new MessageField("\u00bb Old Bookmarks", 2, this, 0, 0, 0);
        bookmarksColumn.add(this, oldBookmarksField, 0x21, 9);
        if (first) {
            Xgui.setCaller(searchField(9));
            Xgui.show(app, XMixed.New(oldBookmarks));
        }
        context.insertElementAt(bookmarksColumn, 0);
        // Id 10 lets trace and context10 find this loop column again via searchField and
        // findContextIndex.
        BaseManager __root10 = new ColumnManager(this, 0x70000, 0, 0, 0);
        ((BaseManager) context.firstElement()).add(this, __root10, 0x700F0, 10);
        foreach10(__root10, first);
        // Pops the annotation column and pushes it straight back, so the public row below goes
        // into the same column.
        __m = (BaseManager) context.firstElement();
        context.removeElementAt(0);
        context.insertElementAt(__m, 0);

        // public tags and lists
        BaseManager publicRow = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager) context.firstElement()).add(this, publicRow, 0x62, 11);
        View publicTags = new MessageField("\u00bb Public Tags", 2, this, 0, 0, 0);
        publicRow.add(this, publicTags, 0x30, 12);
        publicRow.add(this, new SpaceField(this, 8, 4, 0), 0x30, 13);
        View publicLists = new MessageField("\u00bb Public Lists", 2, this, 0, 0, 0);
        publicRow.add(this, publicLists, 0x30, 14);
        publicRow.add(this, new SpaceField(this, 8, 1, 0), 0x30, 15);
        // Pops the annotation column to append a trailing spacer, then pops the page, which is the
        // root returned to the caller.
        __m = (BaseManager) context.firstElement();
        context.removeElementAt(0);
        __m.add(this, new SpaceField(this, 8, 0, 1), 0x30, 16);
        __m = (BaseManager) context.firstElement();
        context.removeElementAt(0);
        return __m;
    }

    /**
     * Builds one MessageField with id 17 per pageList element; a list of three labels gives three
     * rows with context indices 0, 1 and 2.
     */
    final private void foreach10(BaseManager __root10, boolean this_is_loaded) {
        new Vector();
        BaseManager loopParent10 = __root10;
        int loopIndex = 0;
        XListString loopList = pageList;
        int loopEnd = loopList.size();

        // On a rebuild the old rows are removed first so they are not duplicated; a first build
        // starts from an empty column.
        if (loaded) loopParent10.deleteAll();
        loopParent10.setLoopSize(loopEnd);

        while (true) {
            if (loopIndex >= loopEnd) break;

            // Tags the field created next with its loop index, which context10 later recovers from
            // the tapped field.
            Xgui.setContext(loopIndex);
            annote = loopList.element(loopIndex);

            View loopChild10 = new MessageField(annote, 2, this, 0x10010, 0, 0);
            loopParent10.add(this, loopChild10, 0x10070, 17);

            loopIndex++;
        }

        // Publishes the rebuilt column only when the page is already shown.
        if (loaded) newContent(__root10);
    }

    /**
     * Recovers the tapped row's index and restores annote and the Xgui context for it, so
     * Xgui.index(app) in click reads that row.
     */
    final private void context10(View caller) {
        int loopIndex = findContextIndex(10, caller);
        XListString loopList = pageList;

        Xgui.setContext(loopIndex);
        annote = loopList.element(loopIndex);
    }


    //-------------------
    public void trace(String n) {
        if (!loaded) return;

        // Reference comparison; it matches because the callers in this class pass the same string
        // literal, and literals are interned.
        if (n == "pageList")
            foreach10((BaseManager) searchField(10), true);
    }

    public void reload(View caller, int id)	// overrides XPage::reload()
    {
    }

    // EventHandler
    protected boolean click(View caller, int id, XContinuation X$C)
            throws XContinuation {
        XContinuation.Context context = X$C == null ? null : X$C.popContext();
        int state = context == null ? 0 : context.state;

        switch (id) {

            // A tap on a label row: restore that row's context, then open the label at its index.
            case 17:
                context10(caller);
                openTerm(Xgui.index(app))
                ;
                return true;

            case 12:
                gotoTagspace("tags");
                return true;
            case 14:
                gotoTagspace("lists");
                return true;
            case 9:
                app.page_navigate("oldBookmarks");
                return true;
            // Id 5 is the sync icon in the header.
            case 5:
                app.syncPage();
                return true;
        }

        return false;
    }

    // EventHandler
    protected boolean doubleclick(View caller, int id, XContinuation X$C)
            throws XContinuation {
        return false;
    }

    // EventHandler
    protected boolean longpress(View caller, int id, XContinuation X$C)
            throws XContinuation {
        return false;
    }

    // EventHandler
    public void leave(View caller, int id) {
        switch (id) {
            default:
                return;
        }
    }

    // Signal handler
    final protected void xsignal(String iface, String obj, XContinuation X$C) throws XContinuation {
        XContinuation.Context context = X$C == null ? null : X$C.popContext();
        int state = context == null ? 0 : context.state;

        // The signal is stored on the app before it is checked.
        app.osSignalName = iface;
        app.osSignalValue = obj;

        // pressing CLR returns to the previous page
        if (app.osSignalValue.compareTo("clr") == 0)
            app.page_return();

        return;
    }


    // Idle handler
    final protected void xidle(XContinuation X$C) throws XContinuation {
        XContinuation.Context context = X$C == null ? null : X$C.popContext();
        int state = context == null ? 0 : context.state;

    }

    // Enter (or return) handler
    final protected void xenter(XContinuation X$C) throws XContinuation {
        XContinuation.Context context = X$C == null ? null : X$C.popContext();
        int state = context == null ? 0 : context.state;

        // Aggregation runs on every entry while dosearch is set, and the result replaces pageList
        // and rebuilds the column.
        if (dosearch != 0) {
            app.annotations.aggregate();
            pageList = app.annotations.aggLabel;
            trace("pageList");
        }
        return;
    }

    // Leave handler
    final public void leave() {
        // the released input must equal the bound input
        releaseInput(X.chain("clr", new XListString(1)));
    }

}
