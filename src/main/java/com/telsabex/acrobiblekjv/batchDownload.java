package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

/**
 * Downloads the files of xcatalog.selectedManifest, [title, version, sku, {file url kb}...], one
 * after the other into batchPath. batchProgress counts the finished files and batchDownloaded
 * holds their paths. When all are in, the download is registered and delisted from the catalog.
 * A url without "://" is relative to app.server.
 */
public final class batchDownload extends XPage {
    acrobiblekjv _g;

    XMixed hd;
    XMixed manifest;
    XListMixed files;
    String path;
    String progress;
    String usage;

    public batchDownload() {
        xpagename = "batch-download";
    }

    public void click() {}

    /** Starts the copy of file batchProgress; a file that cannot be created reports -49 (out of storage). */
    void fetch() {
        XListMixed item = files.element(_g.batchProgress).asListMixed();
        String name = X.file_tail(item.element(0).asString());
        String url = item.element(1).asString();
        if (url.indexOf("://") < 0) url = _g.server + (url.startsWith("/") ? "" : "/") + url;
        path = _g.batchPath + name;
        progress = "File " + X.rep(_g.batchProgress + 1) + " of " + X.rep(files.size()) + ": " + name;
        trace("progress");
        hd = Xurl.copy(url, path);
        if (hd.equals(0)) _g.raise_signal("http-err", "-49");
    }

    void next(XContinuation cont) throws XContinuation {
        if (_g.batchProgress < files.size()) fetch();
        else finish(cont);
    }

    /** Registers the download, delists it, shows where to find it and leaves. State 1 resumes after the notice. */
    void finish(XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx = (cont==null) ? null : cont.popContext();
        int _proc = (_ctx==null) ? 0 : _ctx.state;
        try {
            if (_proc<=0) {
                _g.registerDownload(manifest, _g.batchDownloaded);
                // An update may have moved the current Bible's files: it is opened again from where they are.
                _g._ext.init_bible_database(_g.lastVer, XMixed.New(_g.searchPath));
                _g.xcatalog.delistSelected();
                usage = _g.xcatalog.skuUsage(_g.xcatalog.selectedItem.asListMixed().element(0).asString());
                if (Xstring.length(usage)>0) Xdialog.std(_g, "Download Complete", usage, "o", "o");
            }
            _g.page_return();
        } catch (XContinuation xc) {
            xc.pushContext(new XContinuation.Context(), 1);
            throw xc;
        }
    }

    /** Removes the files of an unfinished batch, so nothing unregistered stays behind. */
    void cancel() {
        for (int i = 0; i < _g.batchDownloaded.size(); i++) X.file_delete(_g.batchDownloaded.element(i));
        if (path != null) X.file_delete(path);
    }

    public BaseManager load(XApp app, boolean xinit) {
        BaseManager mgr;
        View fld;
        _g = (acrobiblekjv)app;

        if (xinit) {
            // File items are the elements from index 2 with at least 3 fields, as calcDownloadKb counts them.
            manifest = XMixed.New(_g.xcatalog.selectedManifest);
            XListMixed all = manifest.asListMixed();
            files = new XListMixed(0);
            for (int i = 2; i < all.size(); i++)
                if (all.element(i).asListString().size() >= 3) files.addElement(all.element(i));
            progress = "";
            bindInput(X.chain("clr", new XListString(1)));
        }
        xBackground(0xffffffff);
        mgr = (new PageManager(this, 0));

        fld = new MessageField("Downloading " + manifest.asListMixed().element(0).asString(), 2, this, 1,0,0);
        mgr.add(this, fld, 0x21, 1);
        ((MessageField)fld).xForeground(0xff000000);
        fld = new MessageField(progress, 0, this, 1,0,0);
        mgr.add(this, fld, 0x21, 2);
        ((MessageField)fld).xForeground(0xff000000);

        return mgr;
    }

    public void trace(String id) {
        if (!loaded) return;
        if (id == "progress") ((MessageField)searchField(2)).setText(progress);
    }

    public void reload(View fld, int id) {
        if (!loaded) return;
    }

    protected boolean click(View fld, int id, XContinuation cont) throws XContinuation {
        if (cont!=null) cont.popContext();
        return false;
    }

    protected boolean doubleclick(View fld, int id, XContinuation cont) throws XContinuation {
        return false;
    }

    protected boolean longpress(View fld, int id, XContinuation cont) throws XContinuation {
        return false;
    }

    public void leave(View field, int id) {
    }

    protected void xsignal(String _sig, String v, XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx = (cont==null) ? null : cont.popContext();
        // _proc is the state to resume from (_ran+1 of the suspended pass)
        int _proc = (_ctx==null) ? 0 : _ctx.state;
        _ran = (_proc>0) ? _proc-1 : 0;

        _g.osSignalName = _sig;
        _g.osSignalValue = v;

        if (_proc<=2 && (_proc>0 || _g.osSignalName.compareTo("http-err")==0)) {
            if (_proc<=0) Xurl.close(hd);
            // A nonzero httpRetry result fetches the same file again.
            if (_proc<=1 && _g.httpRetry(XMixed.New(_g.osSignalValue), cont) != 0) {
                _ran = 1;
                fetch();
            } else {
                _ran = 1;
                if (_proc<2) cancel();
                _g.processHttpError(_g.osSignalValue, "", cont);
                _g.page_return();
            }
        } else if (_proc<=2 && _g.osSignalName.compareTo("http-end")!=0) {
            if (_g.osSignalValue.compareTo("clr")==0) {
                cancel();
                _g.page_return();
            }
        } else {
            // http-end: the file is complete. State 3 resumes inside finish.
            if (_proc<=2) {
                Xurl.close(hd);
                _g.batchDownloaded.addElement(path);
                _g.batchProgress++;
                path = null;
            }
            _ran = 2;
            next(cont);
        }
    }

    protected void xidle(XContinuation cont) throws XContinuation {
        if (cont!=null) cont.popContext();
    }

    protected void xenter(XContinuation cont) throws XContinuation {
        XContinuation.Context _ctx = (cont==null) ? null : cont.popContext();
        int _proc = (_ctx==null) ? 0 : _ctx.state;
        _ran = 0;
        if (_proc<=1) _g.httpPrepareConn(cont);
        _ran = 1;
        // Entered once per batch: a later entry with a copy under way starts nothing.
        if (hd == null) next(cont);
    }

    public void leave() {
        releaseInput(X.chain("clr", new XListString(1)));
    }

}
