/*
 * Builds the list from app.annotations.collectGroup and lets the user open or delete one of its
 * bookmarks. collect filters the group into pageList, and foreach5 turns pageList into one row per
 * record, both in load and later through trace. context5 maps a tapped row back to its pageList
 * entry in data, which open then reads. After a deletion the annotation caches are cleared and
 * collect runs again, so the list is rebuilt in place. delSelected can be suspended by a dialog
 * and resumed; its step and the selected index are kept in XProcContext_delSelected.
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
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

/**
 * Lists the records of the bookmark tag group (browseAnnotations.openTerm has called setGroup). A
 * tap opens the bookmarked verse; Delete removes the selected bookmark after a confirmation.
 */
public final class bookmarkTag extends XPage
{
    /**
     * Resume state for delSelected: besides the inherited state number it keeps the selected
     * index, so a resumed pass uses the saved index and does not read the selection again.
     */
    private static final class XProcContext_delSelected extends XContinuation.Context
    {
        int sel;
    }

    acrobiblekjv app;                                               /*shortcut to xapp*/

    /**
     * Filtered group rows, each [record number, label]; rebuilt by collect and read by index in
     * foreach5, context5 and delSelected.
     */
    XListListMixed pageList;
    /**
     * Row of the current loop step or of the tapped row, set by foreach5 and context5; open reads
     * it right after context5.
     */
    XListMixed data;
    /**
     * Group label, read only on the initial load and shown in the header.
     */
    String title;

    public bookmarkTag()
    {
        xpagename = "bookmark-tag";
    }

    /**
     * Rows are [record number, "name (Bk c:v)"]. collectGroup also offers co-occurring tags as rows
     * with a negative id; only the records are kept.
     */
    void collect() /*local*/
    {
        XListListMixed all = app.annotations.collectGroup();
        pageList = new XListListMixed(0);
        for (int i = 0; i < all.size(); i++)
        {
            if (all.element(i).element(0).asInt() >= 0) pageList.addElement(all.element(i));
        }
        // trace does nothing before the page is loaded; once loaded it rebuilds the rows from the
        // new pageList.
        trace("pageList");
    }

    void open(XListMixed data) /*local*/
    {
        // Element 2 of the record holds a packed verse reference, which extractRef turns into
        // [book, chapter, verse].
        XListMixed rec = app.annotations.get(data.element(0));
        XListInt loc = app.extractRef(rec.element(2).asInt());
        XMixed book = XMixed.New(loc.element(0));
        XMixed chapter = XMixed.New(loc.element(1));
        XMixed verse = XMixed.New(loc.element(2));
        app.addHistory(book, chapter, verse);
        app.jumpToVerse(book, chapter, verse);
    }

    /**
     * Deletes the selected row, resumable like browseAnnotationsTerm.delSelected: state 1 resumes
     * after the notice, state 2 inside userDelete's confirmation.
     */
    void delSelected(XContinuation ct) throws XContinuation /*local*/
    {
        // Popping this method's context leaves the rest of ct for userDelete, which resumes its
        // confirmation from it.
        XProcContext_delSelected cctx = (ct == null) ? null : (XProcContext_delSelected) ct.popContext();
        int ran = 0;
        int st = cctx == null ? 0 : cctx.state;
        int sel = cctx == null ? 0 : cctx.sel;

        try
        {
            if (st <= 0)
            {
                // Only a fresh pass reads the selection; resumed passes use the saved sel.
                sel = Xgui.selected_index(app);
            }
            // Example: with nothing selected, sel is -1 and the notice is shown with ran 0, so a
            // suspension pushes state 1; the resumed pass then meets st 1 here and returns without
            // showing the notice again.
            if ((st <= 1) && ((st > 0) || (sel < 0) || (sel >= pageList.size())))
            {
                if (st < 1) Xdialog.std(app, "Error", "Please select a bookmark.", "o", "o");
                return;
            }
            // ran records the step reached: if userDelete suspends for its confirmation, state 2
            // is pushed, and the resumed pass skips the checks and calls userDelete again with the
            // same sel.
            ran = 1;
            // A nonzero result means the record was deleted; the aggregate and group caches are
            // cleared before collect reads the group again.
            if (app.annotations.userDelete(pageList.element(sel).element(0), ct) != 0)
            {
                ran = 2;
                app.annotations.clearAggregate();
                app.annotations.clearGroup();
                collect();
            }
        }
        catch (XContinuation xc)
        {
            XProcContext_delSelected saved = new XProcContext_delSelected();
            saved.sel = sel;
            // The pushed state is one past the last step reached, so the resumed pass restarts at
            // that step.
            xc.pushContext(saved, ran + 1);
            throw xc;
        }
    } /*delSelected*/

    @Override
    public BaseManager load(XApp xapp, boolean initialLoad)
    {
        BaseManager usrobj;
        View field;

        this.app = (acrobiblekjv)xapp;

        Vector stack = new Vector();

        this.xBackground(0xFF000000);
        usrobj = new PageManager(this,0);
        if (initialLoad)
        {
            // Title and rows are read only on the first load; later loads reuse them.
            title = app.annotations.getGroupLabel();
            collect();
            this.bindInput(X.chain("clr", new XListString(1)));
        }
        stack.insertElementAt(usrobj,0);

        /*header*/
        BaseManager header = new RowManager(this,65544,0,0,798915);
        header.makeBackground(0xFFFFFFFF,0,0);
        ((BaseManager)stack.firstElement()).add(this,header,65648,2);
        field = new MessageField(title, /*style*/ 2,this,1,0,0);
        header.add(this,field,33,3); /*insert label*/
        ((MessageField)field).xForeground(0xFF000000);

        /*list of bookmarks; a click on any row goes to case 8*/
        BaseManager body = new ColumnManager(this,196616,0,0,798915);
        body.makeBackground(0xFFFFFFFF,0,0);
        ((BaseManager)stack.firstElement()).add(this,body,196848,4);
        BaseManager list = new ColumnManager(this,458752,0,1,0);
        body.add(this,list,458992,5);
        foreach5(list,initialLoad);
        BaseManager buttons = new RowManager(this,8,0,0,0);
        body.add(this,buttons,33,6);
        // Added below with id 7, which click handles as Delete.
        field = new XButtonField("Delete",this,8);
        buttons.add(this,field,48,7);

        usrobj = (BaseManager)stack.firstElement();
        stack.removeElementAt(0);
        return usrobj;
    } /*load*/

    private void foreach5(BaseManager prnt, boolean initialLoad)
    {
        XListListMixed l = pageList;
        int count = l.size();

        // When the loaded page is rebuilt, the old rows are removed first and newContent then
        // refreshes the container.
        if (this.loaded) prnt.deleteAll();
        prnt.setLoopSize(count);
        for (int index = 0; index < count; index++)
        {
            // Setting the loop index before each add lets findContextIndex later map a row view
            // back to its pageList index.
            Xgui.setContext(index);
            data = l.element(index);
            View usrobj = new MessageField(data.element(1).asString(),/*style*/2,this,24,0,0);
            prnt.add(this,usrobj,33,8); /*insert label*/
        }
        if (this.loaded) newContent(prnt);
    }

    private void context5(View f) {
        // findContextIndex gives the row's index within loop container 5.
        int index = findContextIndex(5,f);
        Xgui.setContext(index);
        data = pageList.element(index);
    }

    @Override
    public void trace(String name)
    {
        if (!this.loaded) return;
        // The name is compared by reference, so it matches the literal "pageList" as collect
        // passes it.
        if (name == "pageList") foreach5((BaseManager)searchField(5),true);
    }

    @Override
    public void reload(View f,int fid)
    {
        if (!this.loaded) return;
    }

    @Override
    protected boolean click(View f,int id, XContinuation ct) throws XContinuation
    {
        boolean handled = false;
        // The context is popped before dispatch, so the ct handed to delSelected holds that
        // method's own saved state on a resume.
        if (ct != null) ct.popContext();
        switch (id)
        {
        case 7:
            delSelected(ct);
            handled = true;
            break;
        case 8:
            context5(f);
            open(data);
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    protected boolean doubleclick(View f,int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    protected boolean longpress(View f,int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    public void leave(View f,int fid)
    {
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
        app.osSignalName = name;
        app.osSignalValue = value;
        // Any other signal only records its name and value on app.
        if (app.osSignalValue.compareTo("clr") == 0) app.page_return();
    }

    @Override
    protected void xidle(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    protected void xenter(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    public void leave()
    {
        // Releases the "clr" binding made on the first load.
        this.releaseInput(X.chain("clr", new XListString(1)));
    }

    @Override
    public void click()
    {
    }
}
