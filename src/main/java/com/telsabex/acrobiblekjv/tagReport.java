/*
 * Shows one page of annotation group records as rich text, with Previous and Next buttons. On
 * first init, load derives the record range for _g.reportPage from _g.tagsPerPage and the group
 * list size, builds the title and joins the formatted records into one text. prev() and next() are
 * reached from buttons 6 and 8 or from the left and right keys. They change the shared
 * _g.reportPage and call go_to("tagReport"), so the page is built again for the new range. The
 * "clr" key returns from the page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class tagReport extends XPage {
    acrobiblekjv _g;

    XExt _ext;

    int pg;
    int pgs;
    String title;

    /**
     * count, start and max are fixed in load on init; max is the exclusive end of the records
     * shown, and next() compares it with count.
     */
    int count;

    int start;
    int max;

    String pageText;

    public tagReport() {
        xpagename = "tag-report";
    }

    public void click() {}

    /**
     * Stops at the first page, so reportPage is never decremented below zero here.
     */
    void prev() {
        if (_g.reportPage > 0) {
            _g.reportPage--;
            _g.go_to("tagReport");
        }
    }

    /**
     * Advances only while records remain past the end of this page.
     */
    void next() {
        if (max < count) {
            _g.reportPage++;
            _g.go_to("tagReport");
        }
    }

    /**
     * Formats records s through m−1 of the current annotation group with formatDetailed and
     * appends each to a list begun with XListString.New("").
     */
    XListString loadText(int s, int m) {
        XListString found = new XListString();
        XListMixed rec = new XListMixed();

        found = XListString.New("");

        for (int i=s; i < m; i++) {
            rec = _g.annotations.groupRec(i);
            String richAnnotation = _g.annotations.formatDetailed(rec);
            found.addElement(richAnnotation);
        }

        return found;
    }

    public BaseManager load(XApp app, boolean xinit) {
        BaseManager mgr, last;
        View fld;

        _g = (acrobiblekjv)app;
        _ext = _g._ext;

        Vector xstack = new Vector();
        xBackground(0xff000000);
        mgr = (new PageManager(this, 0));

        if (xinit) {
            count = _g.annotations.groupList.size();

            // tagsPerPage must be above zero, since it is also the divisor for the page count.
            // Example: 23 records, 10 per page and reportPage 2 give start 20, max 23, pg 3 and
            // pgs (23+9)/10 = 3. The title therefore ends "(page 3/3)" and Next is hidden.
            start = _g.reportPage * _g.tagsPerPage;

            // max is clamped to count so that the last page stops at the final record.
            if ((start + _g.tagsPerPage) < count) {
                max = start + _g.tagsPerPage;
            } else {
                max = count;
            }

            pg = _g.reportPage + 1;
            // Integer ceiling of count / tagsPerPage.
            pgs = (count + _g.tagsPerPage - 1 ) / _g.tagsPerPage;

            // A single page, or no records at all (pgs 0), shows the bare group name.
            if (pgs > 1) title = _g.annotations.group + " (page " + X.rep(pg) + "/" + X.rep(pgs) +")";
            else title = _g.annotations.group;

            // Records are separated by an em dash on its own line.
            pageText = X.join(loadText(start, max), "\n—\n");

            // Binds right, left and clr to this page; leave() releases the same three.
            bindInput(X.chain("right", X.chain("left", X.chain("clr", new XListString(3)))));
        }

        xstack.insertElementAt(mgr, 0);
        last = new RowManager(this, 0x10008, 0, 0, 0xc30c3);
        last.makeBackground(0xffffffff, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x10070, 1);
        fld = new MessageField(title, 2, this, 1, 0,0);
        last.add(this, fld, 0x21, 2);
        ((MessageField)fld).xForeground(0xff000000);
        last = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);
        xstack.insertElementAt(last, 0);
        last = new ColumnManager(this, 0x30008, 0, 0, 0xc30c3);
        last.makeBackground(0xffffffff, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x300f0, 3);
        // The joined records are shown as rich text inside the white column.
        fld = new RtfField(pageText, 0, this, 0x70000, 0,0,0);
        last.add(this, fld, 0x700e1, 4);

        xstack.insertElementAt(last, 0);
        last = new RowManager(this, 0x10008, 0, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x10070, 5);
        fld = new XButtonField("Previous", this, 8);
        last.add(this, fld, 48, 6);
        if (xinit) {
            // setCaller picks the button found by id 6, then show makes it visible only when
            // reportPage > 0, matching the guard in prev().
            Xgui.setCaller(searchField(6));
            Xgui.show(_g, XMixed.New(_g.reportPage > 0));
        }
        fld = new SpaceField(this, 8, 1, 0);
        last.add(this, fld, 0x70, 7);
        fld = new XButtonField("Next", this, 8);
        last.add(this, fld, 48, 8);
        if (xinit) {
            // The Next button (id 8) is shown only while max < count, the same test that next()
            // uses.
            Xgui.setCaller(searchField(8));
            Xgui.show(_g, XMixed.New(max < count));
        }
        // Pops the column; the page manager left on top is then popped and returned.
        xstack.removeElementAt(0);
        mgr = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);

        return mgr;
    }

    public void trace(String id) {
        if (loaded) {
            return;
        }
    }

    public void reload(View fld, int id) {
        if (loaded) {
            return;
        }
    }

    protected boolean click(View fld, int id, XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx;
        if (cont==null) {
            _ctx = null;
        } else {
            _ctx = cont.popContext();
        }

        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

        boolean result = false;

        switch(id) {
            case 6:
                prev();
                result = true;
                break;
            case 8:
                next();
                result = true;
                break;
        }

        return result;
    }

    protected boolean doubleclick(View fld, int id, XContinuation cont) throws XContinuation {
        boolean result = false;

        return result;
    }

    protected boolean longpress(View fld, int id, XContinuation cont) throws XContinuation {
        boolean result = false;

        return result;
    }

    public void leave(View field, int id) {
        if (!loaded) {
            return;
        }
    }

    protected void xsignal(String _sig, String v, XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx;
        if (cont==null) {
            _ctx = null;
        } else {
            _ctx = cont.popContext();
        }

        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

        _g.osSignalName = _sig;
        _g.osSignalValue = v;

        // Keys map onto the buttons: right runs next(), left runs prev(), and clr leaves the page.
        if (_g.osSignalValue.compareTo("clr")==0) {
            _g.page_return();
        } else if (_g.osSignalValue.compareTo("right")==0) {
            next();
        } else if (_g.osSignalValue.compareTo("left")==0) {
            prev();
        }
    }

    protected void xidle(XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx;
        if (cont==null) {
            _ctx = null;
        } else {
            _ctx = cont.popContext();
        }

        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

    }

    protected void xenter(XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx;
        if (cont==null) {
            _ctx = null;
        } else {
            _ctx = cont.popContext();
        }

        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

    }

    public void leave() {
        releaseInput(X.chain("right", X.chain("left", X.chain("clr", new XListString(3)))));
    }

}
