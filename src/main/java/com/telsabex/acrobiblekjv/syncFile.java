/*
 * Uploads a prepared sync file as a multipart POST and applies the server's answer. xenter opens
 * the request, and the framework then delivers "http-data", "http-err" and "http-end" signals to
 * xsignal, which shares the hd handle, the headers list and the accumulated response with it. Data
 * chunks are appended to response. An error either reopens the same request when httpRetry agrees,
 * or cancels the sync and reports. At the end of the stream the first character of the response
 * decides the outcome: "E" for an error code, "V" for data handed to finishSync. Each error or
 * end-of-stream outcome other than a retry ends with a call to page_return.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

public final class syncFile extends XPage {
    acrobiblekjv _g;

    XExt _ext;

    /**
     * Handle of the open request; xsignal reads from it and closes it, and a retry replaces it.
     */
    XMixed hd;
    /**
     * Kept as a field so that a retry in xsignal sends the same Content-Type header that xenter
     * built.
     */
    XListString headers;

    /**
     * Body collected from every "http-data" chunk; it is cleared before each open so that a retry
     * starts over.
     */
    String response;

    XMixed db;
    XMixed dbname;
    /**
     * Leading part of an "E" response, compared whole against the code that triggers the
     * login-error path.
     */
    String errno;

    public syncFile() {
        xpagename = "sync-file";
    }

    public void click() {}

    public BaseManager load(XApp app, boolean xinit) {
        BaseManager mgr;
        View fld;
        _g = (acrobiblekjv)app;
        _ext = _g._ext;

        xBackground(0xff000000);
        mgr = (new PageManager(this, 0));

        // The page's only field shows the current _g.theMsg text.
        fld = new MessageField(_g.theMsg, 0, this, 1,0,0);
        mgr.add(this, fld, 0x21, 1);
        ((MessageField)fld).xForeground(0xff000000);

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

        // _proc is the state to resume from; _ran records the step reached
        int _proc = 0;
        if (_ctx!=null) {
            _proc = _ctx.state;
        }

        _g.osSignalName = _sig;
        _g.osSignalValue = v;

        // Each branch below is gated on _proc so that a resumed call skips steps already done: 0
        // means a fresh signal, 1 or 2 resumes inside the error branch, and 3 or more resumes
        // inside the end branch. With _proc 0, a signal other than these three falls to the last
        // branch and changes nothing but _ran.
        if (_proc<=0 && _g.osSignalName.compareTo("http-data")==0) {
            response += Xurl.read(hd);
        } else if (_proc<=2 && (_proc>0 || _g.osSignalName.compareTo("http-err")==0)) {
            // Closed only on the first pass, because on resume at state 1 or 2 the handle is
            // already closed.
            if (_proc<=0) Xurl.close(hd);
            if (_proc<=1 && _g.httpRetry(XMixed.New(_g.osSignalValue), cont) != 0) {
                _ran = 1;
                response = "";
                hd = Xurl.open(_g.theURL,"-headers",headers.asString(),"-post",_g.temppath+"sync.bin","-binary","true");
            } else {
                _ran = 1;
                // Skipped when resuming at state 2, so the sync is not cancelled a second time.
                if (_proc<2) _g.syncCancel();
                _g.processHttpError(_g.osSignalValue, "", cont);
                _g.page_return();
            }
        } else {
            _ran = 2;
            if (_proc>2 || _g.osSignalName.compareTo("http-end")==0) {
                if (_proc<=2) Xurl.close(hd);
                // An empty body at "http-end" counts as invalid: response "" leads to cancel, a
                // report and a return.
                if (_proc<=3 && (_proc>2 || Xstring.length(response)==0)) {
                    if (_proc<3) _g.syncCancel();
                    _g.report("Invalid server response.", "", cont);
                    _g.page_return();
                } else {
                    _ran = 3;
                    // a response starting with "E" carries an error code
                    if (_proc<=5 && (_proc>3 || Xstring.index(response,XMixed.New(0)).compareTo("E")==0)) {
                        if (_proc<=3) {
                            _g.syncCancel();
                            // errno keeps the leading characters given by Xstring.range(response,
                            // 0, 8), which are compared whole against "E0000000D" below.
                            errno = Xstring.range(response,0,XMixed.New(8));
                        }
                        // That code clears the secure "ibiblespace" value, shows a login error
                        // dialog and calls page_return with _g.homePage as a Java id. The return
                        // that follows skips the generic page_return at the end of the "E" branch.
                        if (_proc<=4 && (_proc>3 || errno.compareTo("E0000000D")==0)) {
                            if (_proc<4) Xos.secure_set("ibiblespace", "");
                            if (_proc<4) Xdialog.std(_g, "Error", "Login error", "o", "o");
                            _g.page_return(X.makeJavaId(_g.homePage));
                            return;
                        } else {
                            _ran = 4;

                            // Any other "E" code is reported with the full response text.
                            _g.report("Error "+response, "", cont);
                        }
                        _ran = 5;
                        _g.page_return();
                    } else {
                        _ran = 5;
                        // a response starting with "V" carries the synced data
                        if (_proc<=5 && Xstring.index(response,XMixed.New(0)).compareTo("V")==0) {
                            db = _g.pendingSync.element(1);
                            dbname = _g.pendingSync.element(2);
                            _g.finishSync(db, dbname, response);
                            _g.syncComplete();
                            _g.page_return();
                        } else {
                            // A response starting with neither "E" nor "V" cancels the sync and
                            // shows a generic error dialog.
                            if (_proc<6) _g.syncCancel();
                            if (_proc<6) Xdialog.std(_g, "Error", "An unknown error occurred", "o", "o");
                            _g.page_return();
                        }
                    }
                }
            }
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

        // The connection is prepared before the first open. The boundary named in the header must
        // match the delimiters inside the posted sync.bin, as multipart/form-data requires.
        _g.httpPrepareConn(cont);
        // Reset so that data from an earlier visit is not mixed into this response.
        response = "";
        headers = X.chain("Content-Type: multipart/form-data; boundary="+_g.multiPartBoundary+"\r\n", new XListString(1));
        hd = Xurl.open(_g.theURL,"-headers",headers.asString(),"-post",_g.temppath+"sync.bin","-binary","true");
    }

    public void leave() {
    }

}
