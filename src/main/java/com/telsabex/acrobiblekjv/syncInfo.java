/*
 * Account page for syncing: it shows the stored username and the last sync date, and offers Sync
 * and Delete buttons. On entry, xenter sends the user to setupAccount when either the username or
 * the secure "ibiblespace" value is empty. Otherwise it starts a notebook or annotation sync
 * according to _g.syncMode. The Sync button (id 11) calls syncAll, and the Delete button (id 15)
 * goes through clear(), whose confirmation can suspend and resume through an XContinuation. The
 * "clr" input is bound in load on first init and released in leave; when it arrives, xsignal
 * returns from the page.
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
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class syncInfo extends XPage {
    acrobiblekjv _g;

    XExt _ext;

    /**
     * Set only when xinit is true, so later rebuilds show the value captured at that point.
     */
    XMixed lastSync;

    public syncInfo() {
        xpagename = "sync-info";
    }

    public void click() {}

    public BaseManager load(XApp app, boolean xinit) {
        BaseManager mgr, last;
        View fld;
        _g = (acrobiblekjv)app;
        _ext = _g._ext;

        Vector xstack = new Vector();
        xBackground(0xff000000);
        mgr = (new PageManager(this, 0));

        if (xinit) {
            // An empty stored date is shown as "never"; _g.lastSyncDate itself is left unchanged.
            if (Xstring.length(_g.lastSyncDate.asString())!=0) {
                lastSync = _g.lastSyncDate;
            } else {
                lastSync = XMixed.New("never");
            }
            bindInput(X.chain("clr", new XListString(1)));
        }


        // xstack holds the nesting of managers. insertElementAt(x, 0) pushes, firstElement() peeks
        // and removeElementAt(0) pops, so each new row or column is added to whatever manager sits
        // on top.
        xstack.insertElementAt(mgr, 0);
        last = new RowManager(this, 0x10008, 0, 0, 0xc30c3);
        last.makeBackground(0xffffffff, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x10070, 1);
        fld = new XLabelField("iBibleSpace Account", 2, this, 9);
        last.add(this, fld, 0x21, 2);
        ((XLabelField)fld).xForeground(0xff000000);
        // Popping and then pushing the same manager leaves the stack unchanged: the header row is
        // finished and the page manager stays on top.
        last = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);
        xstack.insertElementAt(last, 0);
        last = new ColumnManager(this, 196616, 0, 0, 0xc30c3);
        last.makeBackground(0xffffffff, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x300f0, 3);
        // The white column is pushed so that it becomes the parent of the following rows.
        xstack.insertElementAt(last, 0);
        last = new RowManager(this, 0x10008, 0, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x10070, 4);
        fld = new XLabelField("Username", 2, this, 9);
        last.add(this, fld, 48, 5);
        fld = new MessageField(_g.ibiblespace.asString(), 2, this, 0,0,0);
        last.add(this, fld, 98, 6);
        last = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);
        xstack.insertElementAt(last, 0);
        last = new RowManager(this, 0x10008, 0, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x10070, 7);
        fld = new XLabelField("Last Sync", 2, this, 9);
        last.add(this, fld, 48, 8);
        fld = new MessageField(lastSync.asString(), 1,this, 0,0,0);
        last.add(this, fld, 98, 9);
        last = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);
        xstack.insertElementAt(last, 0);
        // Row holding the Sync button; the id 11 given to the button below is the one click()
        // switches on.
        last = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x22, 10);
        fld = new XButtonField("Sync", this, 24);
        last.add(this, fld, 48, 11);
        // The Sync button receives the initial focus.
        firstFocus = fld;
        // Pops the column, adds a spacer after the Sync row, then pushes the column back so the
        // Delete row lands in the same column.
        last = ((BaseManager)xstack.firstElement());
        xstack.removeElementAt(0);
        last.add(this, new SpaceField(this, 8, 0, 1), 48, 12);
        xstack.insertElementAt(last, 0);
        last = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager)xstack.firstElement()).add(this, last, 0x21, 13);
        fld = new XLabelField("Delete All: ", 2, this, 9);
        last.add(this, fld, 48, 14);
        fld = new XButtonField("Delete", this, 24);
        last.add(this, fld, 48, 15);
        // Pops the column, leaving the page manager, which is then popped and returned.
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

    /**
     * Suspendable confirm. If the dialog suspends by throwing XContinuation, the catch block
     * pushes state _ran+1, which is 1. On resume, _proc is 1 and the answer is read from
     * cont.retcode instead of showing the dialog again.
     */
    void clear(XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx;
        if (cont==null) {
            _ctx = null;
        } else {
            _ctx = cont.popContext();
        }

        int _ran = 0;
        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

        try {
            // on resume the dialog's answer comes back in retcode
            if ((_proc<1
                    ? Xdialog.std(_g, "Confirm",
                    "Are you sure you want to delete all your notes and highlighting data?", "yn", "y") : cont.retcode)
                    == 0) {
                _ran = 1;
                _g.deleteSyncd();
                _g.go_to("syncInfo");
            }
        } catch (XContinuation xc) {
            XContinuation.Context resumeCtx = new XContinuation.Context();
            xc.pushContext(resumeCtx, _ran + 1);
            throw xc;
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
            case 11:
                // Sync calls syncAll directly, without the syncMode check that xenter applies.
                _g.syncAll();
                result = true;
                break;
            case 15:
                // cont is passed on so that clear() can pop its own saved context when the dialog
                // resumes.
                clear(cont);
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

        // Only the signal value is checked, so a "clr" value under any signal name leaves the
        // page.
        if (_g.osSignalValue.compareTo("clr")==0) {
            _g.page_return();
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

        // without a stored account, set one up first
        if (Xstring.length(_g.ibiblespace.asString())==0 || Xos.secure_get("ibiblespace").compareTo("")==0) {
            _g.page_navigate("setupAccount");
        } else if (_g.syncMode.compareTo("notebook")==0) {
            _g.syncNotebook();
        } else if (_g.syncMode.compareTo("")!=0) {
            _g.syncAnnotations();
        }
    }

    public void leave() {
        // Releases the same single "clr" binding that load made on init.
        releaseInput(X.chain("clr", new XListString(1)));
    }

}
