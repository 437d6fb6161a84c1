/*
 * Lists the commentaries that have an aux.pdb or art.pdb file, followed by the dictionaries, and
 * opens the one the user taps. On the first load, getCommAux and app.aidsByKind build library, and
 * foreach4 adds one row per record to the inner column, tying each row to its index. click maps a
 * tapped row back to its record with context4 and hands it to openAid, which branches on the
 * record's kind. A signal whose value is clr returns to the previous page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class library extends XPage {

    acrobiblekjv app;
    XExt extension;
    /**
     * Records shown, one row each; element 1 is the row text, element 0 the kind, and element 2 a
     * file path for commentaries.
     */
    XListListMixed library;
    /**
     * Record of the row being built or last tapped; foreach4 and context4 set it.
     */
    XListMixed rec;

    /**
     * Returns the commentary aids that have a companion file. The path at element 2 is cut by
     * Xstring.range up to end-4, and aux.pdb or art.pdb is appended to that prefix. An aid with
     * both files is added once, because the second test runs only when the first fails; with no
     * matches the result is empty.
     */
    XListListMixed getCommAux() {
        new XListListMixed();
        new XListListMixed();
        new XListMixed();
        XListListMixed ret = new XListListMixed(0);
        XListListMixed comm = app.aidsByKind("comm");
        final int count = comm.size();
        for (int i = 0; i < count; i++) {
            final XListMixed aid = comm.element(i);
            final String base = Xstring.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
            if (X.file_exists(base + "aux.pdb")) {
                ret.addElement(aid);
            }
            else if (X.file_exists(base + "art.pdb")) {
                ret.addElement(aid);
            }
        }
        return ret;
    }

    /**
     * Branches on the kind at element 0; a kind other than bible, dictionary or comm does nothing.
     */
    void openAid(final XListMixed aid) throws XContinuation {
        final XMixed kind = aid.element(0);
        if (kind.equals("bible")) {
            final XMixed ver = aid.element(1);
            // lastVer is stored and saveConfig is called before the database is opened, whatever
            // init_bible_database returns.
            app.lastVer = ver;
            app.saveConfig();
            if (extension.init_bible_database(ver, XMixed.New(app.searchPath)).asBool()) {
                // haveOT changes only when the database opened; otherwise it keeps its earlier
                // value.
                app.haveOT = extension.have_ot();
            }
            // Returns to the previous page only when check_show_rights gives 0 for the current
            // page state.
            if (app.check_show_rights(app.pagestate) == 0) {
                app.page_return();
            }
        }
        else if (kind.equals("dictionary")) {
            app.gotoDictionary(aid);
        }
        else if (kind.equals("comm")) {
            app.activeAid = aid;
            app.articleSec = 0;
            final String base = Xstring.range(aid.element(2).asString(), 0, XMixed.New("end-4"));
            // A commentary with aux.pdb opens articles; one with only art.pdb resets the article
            // level and parent list and opens articles2 from the top.
            if (X.file_exists(base + "aux.pdb")) {
                app.page_navigate("articles");
            }
            else {
                app.articleLevel = 0;
                app.articleParents = new XListInt(0);
                app.page_navigate("articles2");
            }
        }
    }


    public library() {
        super();
        xpagename = "library";
    }

    /**
     * Layout: a title row, an outer column, and inner column 4, which holds the generated rows,
     * each added with id 5. parents works as a stack of managers, with pushes and pops at index 0.
     */
    @Override
    public BaseManager load(final XApp xapp, final boolean init) {

        app = (acrobiblekjv)xapp;
        extension = app._ext;

        Vector<BaseManager> parents = new Vector<BaseManager>();

        BaseManager manager;

        this.xBackground(-16777216);
        final BaseManager _page = new PageManager(this, 0);
        if (init) {
            // Commentaries come before dictionaries in the list.
            this.library = getCommAux().concat(app.aidsByKind("dictionary"));
            this.trace("library");
            final String chan = "clr";
            final XListString dt = new XListString(1);
            this.bindInput(X.chain(chan, dt));
        }
        manager = _page;

        parents.insertElementAt(manager, 0);
        manager = new RowManager(this, 65544, 0, 0, 798915);
        ((BaseManager)(manager)).makeBackground(-1, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 65648, 1);

        final View _field0 = new XLabelField("Library", 2, this, 9);
        manager.add(this, _field0, 33, 2);
        ((XLabelField)_field0).xForeground(-16777216);
        manager = parents.firstElement();
        parents.removeElementAt(0);
        parents.insertElementAt(manager, 0);
        manager = new ColumnManager(this, 196616, 0, 0, 798915);
        ((BaseManager)(manager)).makeBackground(-1, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 196848, 3);

        parents.insertElementAt(manager, 0);
        manager = new ColumnManager(this, 458752, 0, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 458992, 4);

        this.foreach4(manager, init);
        manager = parents.firstElement();
        parents.removeElementAt(0);

        manager = parents.firstElement();
        parents.removeElementAt(0);
        return manager;
    }

    /**
     * Fills m with one MessageField per record. When the page is already loaded, the old rows are
     * deleted first and newContent is called after, so a rebuild replaces the rows rather than
     * adding to them. Xgui.setContext(iter) before each add ties the row to its index, which
     * context4 reads back.
     */
    private void foreach4(final BaseManager m, final boolean init) {
        new Vector<BaseManager>();

        XListListMixed data = this.library;
        final int len = data.size();
        if (loaded) {
            m.deleteAll();
        }
        m.setLoopSize(len);
        for(int iter = 0; iter < len; ++iter) {
            Xgui.setContext(iter);
            this.rec = data.element(iter);

            View v;

            v = new MessageField(this.rec.element(1).asString(), 2, this, 24, 0, 0);
            m.add(this, v, 33, 5);
        }
        if (loaded) {
            this.newContent(m);
        }
    }

    private void context4(final View v) {
        // findContextIndex returns the index the tapped row got in foreach4, and that index is
        // used on library directly, so the list must match the rows on screen.
        final int iter = this.findContextIndex(4, v);
        XListListMixed data = this.library;
        Xgui.setContext(iter);
        this.rec = data.element(iter);
    }

    @Override
    public void trace(final String name) {
        // Rebuilds the rows in place only when the page is already loaded and the name is library.
        if (loaded && name == "library") {
            this.foreach4(((BaseManager)searchField(4)), true);
        }
    }

    @Override
    public void reload(final View v, final int field_id) {
        if (!loaded) {
        }
    }

    @Override
    protected boolean click(final View field, final int field_id, final XContinuation cont) throws XContinuation {
        boolean retval = false;
        if (cont != null) {
            cont.popContext();
        }
        switch (field_id) {
        case 5:
            // Sets rec to the tapped row's record before openAid reads it.
            this.context4(field);
            try {
                this.openAid(this.rec);
            }
            catch (final XContinuation continuation) {
                // a suspended openAid is not resumed from here
            }
            retval = true;
            break;
        default:
            break;
        }
        return retval;
    }

    @Override
    protected boolean doubleclick(final View field, final int field_id, final XContinuation cont) throws XContinuation {
        return false;
    }

    @Override
    protected boolean longpress(final View field, final int field_id, final XContinuation cont) throws XContinuation {
        return false;
    }

    @Override
    public void leave(final View field, final int field_id) {
    }

    @Override
    protected void xsignal(final String name, final String value, final XContinuation cont) throws XContinuation {
        if (cont != null) {
            cont.popContext();
        }
        app.osSignalName = name;
        app.osSignalValue = value;
        // Only the value is checked, so any signal carrying clr returns to the previous page.
        if (app.osSignalValue.compareTo("clr") == 0) {
            app.page_return();
        }
    }

    @Override
    protected void xidle(final XContinuation cont) throws XContinuation {
        if (cont != null) {
            cont.popContext();
        }
    }

    @Override
    protected void xenter(final XContinuation cont) throws XContinuation {
        if (cont != null) {
            cont.popContext();
        }
    }

    @Override
    public void leave() {
        final String chan = "clr";
        final XListString dt = new XListString(1);
        this.releaseInput(X.chain(chan, dt));
    }

    @Override
    public void click() {
    }

}
