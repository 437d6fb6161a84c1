/*
 * Lists the commentaries held in the app's commentaries list and opens the one the user picks.
 * load builds a titled page whose inner column gets one row per entry, labelled with element 1 of
 * that entry. A click resolves the row back to its entry and passes it to the app's
 * gotoCommentary; the clr key returns to the previous page. A "::commentaries" notification
 * rebuilds the rows once the page is loaded.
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
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class selectCommentary extends XPage {

    acrobiblekjv _g;
    XExt extension;
    /**
     * The commentaries entry of the row last built or clicked; its element 1 is the label shown.
     */
    XListMixed aid;



    public selectCommentary() {
        xpagename = "select-commentary";
    }








    @Override
    public BaseManager load(XApp app, boolean newpage) {
        _g = (acrobiblekjv) app;
        extension = _g._ext;
        // _cs is a stack of containers, with insertElementAt(...,0) to push and removeElementAt(0)
        // to pop; after the final pops, the PageManager is returned.
        Vector _cs = new Vector<>();
        xBackground(-16777216);
        BaseManager b = new PageManager(this, 0);
        if (newpage) {
            // load up input key roles
            bindInput(X.chain("clr",new XListString(1)));
        }
        _cs.insertElementAt(b, 0);
        BaseManager b_b = new RowManager(this, 65544, 0, 0, 798915);
        b_b.makeBackground(-1, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 65648, 1);
        View xc = new MessageField("Commentaries", 2, this, 1, 0, 0);
        b_b.add(this, xc, 33, 2);
        ((MessageField)xc).xForeground(-16777216);
        BaseManager b_p = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        _cs.insertElementAt(b_p, 0);
        b_b = new ColumnManager(this, 196616, 0, 0, 798915);
        b_b.makeBackground(-1, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 196848, 3);
        _cs.insertElementAt(b_b, 0);
        b_b = new ColumnManager(this, 458752, 0, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 458992, 4);
        foreach4(b_b, newpage);
        _cs.removeElementAt(0);
        b_b = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        return b_b;
    }


    /**
     * On a rebuild of an already loaded page, existing rows are deleted first and newContent is
     * signalled afterwards, so rows are not duplicated. Each row carries tag 5 for click.
     */
    private void foreach4(BaseManager b_b,  boolean newpage)
    {
        View xc;
        Vector _cg = new Vector<>();
        XListListMixed l = _g.commentaries;
        int n=0;
        final int _l = n = l.size();
        if (loaded) {
            b_b.deleteAll();
        }
        b_b.setLoopSize( n);
        for (int _i = 0; _i < _l; _i++) {
            Xgui.setContext( _i);
            aid = l.element(_i);
            xc = new MessageField(aid.element(1).asString(), 2, this, 24, 0, 0);
            b_b.add(this, xc, 33, 5);
        }
        if (loaded) {
            newContent(b_b);
        }
    }

    /**
     * Maps a clicked row to its loop index in container 4 and loads that entry into aid.
     */
    private void context4( View xc) {
        int _c = findContextIndex(4, xc);
        XListListMixed l = _g.commentaries;
        Xgui.setContext( _c);
        aid = l.element(_c);
    }





    @Override
    public void trace(String qid)
    {
        // Only a "::commentaries" notification on a loaded page rebuilds the list, through the
        // container tagged 4.
        if (loaded && qid == "::commentaries") {
            BaseManager _b;
            _b = (BaseManager)searchField(4);
            foreach4(_b, true);
        }
    }

    @Override
    public void reload(View xc, int _t)
    {
    }




    @Override
    protected boolean click(View xc, int _t, XContinuation _c) throws XContinuation
    {
        // no resumable state on this page, just consume the context
        if (_c != null) {
            _c.popContext();
        }
        switch (_t) {
            case 5:
                // aid must be set by context4 before gotoCommentary uses it.
                context4(xc);
                // An XContinuation thrown by gotoCommentary is caught here and not passed on, so
                // the click always counts as handled.
                try {
                    _g.gotoCommentary(aid);
                } catch (XContinuation _be) {
                    // a suspended commentary jump is dropped
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean doubleclick(View xc, int _t, XContinuation _c) throws XContinuation
    {
        return false;
    }

    @Override
    protected boolean longpress(View xc, int _t, XContinuation _c) throws XContinuation
    {
        return false;
    }

    @Override
    public void leave(View xc, int _t) {}

    @Override
    protected void xsignal(String name, String value, XContinuation _c) throws XContinuation
    {
        if (_c != null) {
            _c.popContext();
        }
        _g.osSignalName = name;
        _g.osSignalValue = value;
        // Only clr is acted on; any other signal is just recorded in the app's osSignalName and
        // osSignalValue.
        if (_g.osSignalValue.compareTo("clr") == 0) {
            _g.page_return();
        }
    }

    @Override
    protected void xidle(XContinuation _c) throws XContinuation
    {
        if (_c != null) {
            _c.popContext();
        }
    }

    @Override
    protected void xenter(XContinuation _c) throws XContinuation
    {
        if (_c != null) {
            _c.popContext();
        }
    }

    @Override
    public void leave()
    {
        releaseInput(X.chain("clr",new XListString(1)));
    }

    @Override
    public void click()
    {
    }

}
