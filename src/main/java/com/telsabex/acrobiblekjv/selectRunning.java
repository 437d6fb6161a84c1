/*
 * Lists the titles stored in the open notebook file and lets the user open one, or name a new
 * note, before moving to the editNote page. load opens a notebook if none is open and reads titles
 * from record 5 onward through loadList. It builds a header, a note column filled by foreach6, and
 * a hidden title-entry layer. click dispatches on field ids, and new notes go through donew, which
 * either shows that layer or, on kindle, asks through a system dialog that can suspend and resume
 * by XContinuation. The clr signal and Cancel close the popup or the notebook, and leave()
 * releases the clr binding taken in load.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class selectRunning extends XPage {
    public selectRunning() {
        xpagename = "select-running";
    }

    acrobiblekjv app;
    XExt extension;

    /**
     * Element i is the title of record i + 5; click case 17 depends on this offset when mapping a
     * tapped row back to a record.
     */
    XListMixed noteList;
    XMixed note;

    /**
     * containers works as a stack whose first element is the current parent: each manager is
     * pushed before its children are added and popped afterwards, and the last pop yields the root
     * returned here. The final argument of add is the field id used by click, leave, trace and
     * tag.
     */
    @Override
    public BaseManager load(XApp app_, boolean retain) {
        app = (acrobiblekjv) app_;
        extension = app._ext;

        Vector containers = new Vector();

        _layers = new LayerManager(this, 0);
        BaseManager container = new PageManager(this, 0);
        _layers.add(container);
        menu1 = new Vector();
        menu1.addElement(new XMenu(this, "New", 1));
        menu2 = new Vector();
        menu2.addElement(new XMenu(this, "Cancel", 2));
        // A zero nbFile means no notebook is open, so one is opened before loadList reads its
        // record count; the draft title is cleared and the popup marked hidden.
        if (retain) {
            if (app.nbFile.equals(0)) app.openNotebook("");
            noteList = loadList();

            trace("noteList");
            visible_title = 0;
            app.newTitle = "";

            app.trace("::newTitle");
            
            // leave() releases this same binding.
            bindInput(X.chain("clr", new XListString(1)));
        }

        containers.insertElementAt(container, 0);
        BaseManager header = new RowManager(this, 65544, 0, 0, 798915);
        header.makeBackground(-1, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, header, 65648, 0x0003);
        View titleField = new MessageField("Notebook", 2, this, 0x0001, 0, 0);
        header.add(this, titleField, 0x0021, 0x0004);
        ((MessageField) titleField).xForeground(-16777216);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        containers.insertElementAt(container, 0);
        BaseManager body = new ColumnManager(this, 196616, 0, 0, 798915);
        body.makeBackground(-1, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, body, 196848, 0x0005);

        containers.insertElementAt(body, 0);
        BaseManager noteColumn = new ColumnManager(this, 458752, 0, 0x0001, 0);
        ((BaseManager) containers.firstElement()).add(this, noteColumn, 458992, 0x0006);
        // Each row gets id 17, so a tap on a title lands in click case 17.
        foreach6(noteColumn, retain);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        containers.insertElementAt(container, 0);
        BaseManager buttonRow = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, buttonRow, 0x0021, 0x0007);
        View newButton = new XButtonField("New", this, 8);
        buttonRow.add(this, newButton, 0x0030, 0x0008);

        BaseManager finishedBody = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        containers.insertElementAt(container, 0);
        // Title layer id 9 (tagged titlebox) holds input id 11 (tagged title) and OK/Cancel ids 14
        // and 16; donew shows it and closePopups hides it.
        BaseManager titleLayer = new XLayer(container, -1, 0x000A, 0x000C, this, 65544, 0, 0, 0);
        _layers.addLayer((XLayer) titleLayer, 65880, 0x0009);
        View titleLabel = new XLabelField("Note title:", 2, this, 0x0009);
        titleLayer.add(this, titleLabel, 0x0021, 0x000a);
        View titleInput = new InputField(app.newTitle, this, 65544, 16385, 0, 0x0001);
        titleLayer.add(this, titleInput, 65904, 0x000b);

        firstFocus = titleInput;

        tag(0x000b, "title");
        View titleSpacer = new SpaceField(this, 8, 0, 0x0001);
        titleLayer.add(this, titleSpacer, 0x0030, 0x000c);
        containers.insertElementAt(titleLayer, 0);
        BaseManager dialogButtons = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, dialogButtons, 0x0022, 0x000d);
        View okButton = new XButtonField("OK", this, 8);
        dialogButtons.add(this, okButton, 0x0030, 0x000e);
        View buttonSpacer = new SpaceField(this, 8, 0x0001, 0);
        dialogButtons.add(this, buttonSpacer, 0x0030, 0x000f);
        View cancelButton = new XButtonField("Cancel", this, 8);
        dialogButtons.add(this, cancelButton, 0x0030, 0x0010);

        BaseManager finishedLayer = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        tag(0x0009, "titlebox");
        return container;
    }

    /**
     * When the page is already loaded, old rows are deleted first and newContent is called after,
     * so a refresh through trace does not duplicate them. setContext(i) before each add records
     * the row index that context6 later recovers. An empty noteList leaves the column empty.
     */
    private void foreach6(BaseManager c, boolean retain) {
        Vector items_ = new Vector();
        XListMixed items;
        items = noteList;
        

        int len = items.size();
        if (loaded) c.deleteAll();
        c.setLoopSize(len);
        for (int i = 0; i < len; i++) {
            Xgui.setContext(i);
            note = items.element(i);
            View noteField = new MessageField(note.asString(), 2, this, 0x0010, 0, 0);
            c.add(this, noteField, 0x0021, 0x0011);
        }
        if (loaded) newContent(c);
    }

    /**
     * Finds which row of column 6 holds f and makes it the current context, so the following
     * Xgui.index call in click case 17 refers to that row.
     */
    private void context6(View f) {
        int i = findContextIndex(0x0006, f);
        XListMixed items;
        items = noteList;
        Xgui.setContext(i);
        note = items.element(i);
    }

    /**
     * Does nothing until the page is loaded. Tags are compared by reference, which matches the
     * literal strings passed by callers here.
     */
    @Override
    public void trace(String tag) {
        if (!loaded) return;
        if (tag == "noteList") foreach6((BaseManager) searchField(0x0006), true);
        if (tag == "::newTitle") ((EditText) searchField(0x000b)).setText(app.newTitle);
    }

    @Override
    public void reload(View f, int id) {
        if (!loaded) return;
        switch (id) {
        }
    }

    @Override
    protected boolean click(View f, int id, XContinuation ct)
            throws XContinuation
    {
        boolean done = false;
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

        switch (id) {
        case 1:
            donew(ct);
            done = true;
            break;
        case 2:
            goback();
            done = true;
            break;
        case 8:
            donew(ct);
            done = true;
            break;
        // OK in the title layer sets the same values as donew; the title reached app.newTitle
        // through leave on field 11.
        case 14:
            app.currentNote = -1;
            app.closeNb = 0;
            app.page_navigate("editNote");
            done = true;
            break;
        case 16:
            closePopups();
            done = true;
            break;
        // Adding 5 undoes the offset loadList starts from: the third listed title, index 2, is
        // record 7, and that record's uid is stored with its number.
        case 17:
            context6(f);
            app.runningNoteNo = Xgui.index(app) + 5;
            app.runningNoteUid = Xpdb.record_uid(app.nbFile, app.runningNoteNo);
            app.currentNote = app.runningNoteNo;
            app.closeNb = 0;
            app.page_navigate("editNote");
            done = true;
            break;
        }
        return done;
    }

    @Override
    protected boolean doubleclick(View f, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    @Override
    protected boolean longpress(View f, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    @Override
    public void leave(View f, int id) {
        switch (id) {
        case 11:
            app.newTitle = ((EditText) f).getText().toString();
            break;
        }
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct)
            throws XContinuation
    {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

        app.osSignalName = name;
        app.osSignalValue = value;
        // The popup is closed first; only when nothing was open does clr leave the page and close
        // the notebook.
        if (app.osSignalValue.compareTo("clr") == 0) {
            if (closePopups() == 0) goback();
        }
    }

    @Override
    public void click() {
    }

    @Override
    protected void xidle(XContinuation ct)
            throws XContinuation {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

    }

    @Override
    protected void xenter(XContinuation ct)
            throws XContinuation {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

    }

    @Override
    public void leave() {
        releaseInput(X.chain("clr", new XListString(1)));
    }

    /**
     * Takes the first unpacked value of each record from 5 to count - 1 in record order; a file
     * with five or fewer records gives an empty list.
     */
    XListMixed loadList() {
        XListMixed titles = new XListMixed();
        titles = new XListMixed();
        titles = new XListMixed(0);
        int count = Xpdb.count(app.nbFile);
        for (int i = 5; i < count; i++) titles.addElement(Xpdb.unpack(app.nbFile, i, "vvv").element(0));
        return titles;
    }

    /**
     * Returns 1 if the title layer was visible and has been hidden, else 0; xsignal uses this to
     * decide whether to go back.
     */
    int closePopups() {
        int handled = 0;
        if (visible_title != 0) {
            Xgui.show(app, XMixed.New("title"), 0);
            Xgui.show(app, XMixed.New("titlebox"), 0);
            visible_title = 0;
            handled = 1;
        }
        return handled;
    }

    int visible_title;

    /**
     * Except on kindle, a first call only shows the title layer, and its OK button finishes the
     * job. On kindle, if the system dialog suspends by throwing XContinuation, the catch saves the
     * locals and pushes state resume_ + 1 = 1, so the resumed call takes the title from retobj
     * instead of asking again. A blank or all-space title does nothing.
     */
    void donew(XContinuation ctx_p_)
            throws XContinuation
    {
        XProcContext_donew ctx_p = ctx_p_ == null ? null
            : (XProcContext_donew) ctx_p_.popContext();
        int state = ctx_p == null ? 0 : ctx_p.state;
        XMixed loc_title = ctx_p == null ? null : ctx_p.title;
        String loc_trimmed = ctx_p == null ? null : ctx_p.trimmed;
        int resume_ = 0;
        try {
            if (state <= 0 && Xos.name().compareTo("kindle") != 0) {
                resume_ = 1;
                Xgui.show(app, XMixed.New("titlebox"), 1);
                Xgui.show(app, XMixed.New("title"), 1);

                visible_title = 1;
            } else {
                // state 1 means the title dialog has already returned its result
                if (state < 1) loc_title = Xdialog.sys(app, "input", "Title");
                else loc_title = ctx_p_.retobj;
                loc_trimmed = loc_title.asString().trim();

                resume_ = 1;
                if (Xstring.length(loc_trimmed) != 0) {
                    app.newTitle = loc_trimmed;

                    app.trace("::newTitle");

                    app.currentNote = -1;
                    app.closeNb = 0;
                    app.page_navigate("editNote");
                }
            }
        } catch (final XContinuation ctx_a)
        {
            final XProcContext_donew ctx = new XProcContext_donew();
            ctx.title = loc_title;
            ctx.trimmed = loc_trimmed;
            ctx_a.pushContext(ctx, resume_ + 1);
            throw ctx_a;
        }

    }

    /**
     * Locals of donew carried across a suspension; the state number lives in the base Context.
     */
    private static final class XProcContext_donew extends XContinuation.Context {
        XMixed title;
        String trimmed;
    }

    /**
     * Storing 0 in nbFile is what makes load open a notebook again next time.
     */
    void goback() {
        Xpdb.close(app.nbFile);
        app.nbFile = XMixed.New(0);

        app.page_return();
    }
}
