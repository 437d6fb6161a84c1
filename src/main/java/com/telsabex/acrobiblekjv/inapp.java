/*
 * Shows one in-app store item and handles its purchase and the download of its content. On the
 * first load, the item fields come from app.inappItem, and the saved store receipt decides whether
 * the buy row or the Download button is shown. A purchase goes to Xstore, and its outcome arrives
 * later in xsignal as a store-ok or store-err signal. Download picks a storage path and starts a
 * manifest fetch whose http signals are collected into data until http-end; then the manifest is
 * registered and the batchDownload page opens. The handle hd is shared: download opens it, and
 * xsignal reads and closes it.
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstore;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

import java.util.Vector;

public final class inapp extends XPage {

    acrobiblekjv app;
    XExt extension;
    /**
     * Store identifier of the item, taken from element 0 of app.inappItem.
     */
    String sku;
    /**
     * Receipt for sku, empty until bought; load sets it from Xstore.receipt, a store-ok value
     * replaces it, and download passes it with sku to fetchManifest.
     */
    String aux;
    /**
     * 1 when aux was non-empty at the first load, else 0; it picks which of the buy row and the
     * Download button load turns on.
     */
    int purchased;
    String desc;
    String usage;
    String title;
    String price;
    /**
     * Body of the manifest reply, built up from http-data signals and checked when the fetch ends.
     */
    String data;
    /**
     * Handle of the manifest fetch started by download; xsignal reads from it and closes it on
     * http-err or at the end.
     */
    XMixed hd;
    /**
     * The reply in data split at newlines; only element 1 is used.
     */
    XListString lines;

    /**
     * Starts the store purchase and passes 0 to Xgui.show for the buyme row; the result comes back
     * later through xsignal, which passes 1 for that row after store-err.
     */
    void purchase(final String sku) {
        Xstore.purchase(app, sku);
        Xgui.show(app, XMixed.New("buyme"), 0);
    }

    /**
     * Chooses where downloaded files go, then starts fetching the manifest for sku with its
     * receipt aux. The confirm dialog can suspend it: ran stays 0 until a path is chosen, so a
     * suspension inside the dialog saves state 1. On resume, _cont is 1, so both the no-card test
     * and the dialog are skipped and the answer is read from cont.retcode.
     */
    void download(final String sku, final String aux, final XContinuation cont) throws XContinuation {
        final DownloadContext context = cont == null ? null : (DownloadContext) cont.popContext();
        final int _cont = context == null ? 0 : context.state;
        int ran = 0;
        String path = context == null ? null : context.path;
        try {
            // With no card path the internal path is used without asking. Otherwise Yes (0),
            // live or from cont.retcode on resume, picks the card path.
            if (_cont <= 0 && app.cardacropath.compareTo("") == 0) {
                ran = 1;
                path = app.acropath;
            }
            else if ((_cont < 1
                    ? Xdialog.std(app, "Confirm", "Download file to storage card?", "yn", "y")
                    : cont.retcode) == 0) {
                ran = 1;
                path = app.cardacropath;
            }
            else {
                ran = 1;
                path = app.acropath;
            }
            // The batch fields are reset before the fetch, so a new download starts at progress 0
            // with an empty list of downloaded files.
            app.batchPath = path;
            app.batchProgress = 0;
            app.batchDownloaded = new XListString(0);
            hd = app.xcatalog.fetchManifest(sku, aux);
        }
        catch(final XContinuation _e)
        {
            // save the resume point so the dialog answer is read from the continuation next time
            final DownloadContext saved = new DownloadContext();
            saved.path = path;
            _e.pushContext(saved, ran + 1);
            throw _e;
        }
    }


    public inapp() {
        super();
        xpagename = "inapp";
    }

    /**
     * Builds the page each time it is shown; only the init pass fills the item fields and binds
     * the clr channel. parents is a stack of managers: insertElementAt(…, 0) pushes, and
     * firstElement plus removeElementAt(0) pops. The second number given to add is the field id
     * used by click, searchField and tag: 2 is the title, 4 and 6 the description and usage, 8 the
     * buy row, 9 Buy Now, 11 the price and 12 Download.
     */
    @Override
    public BaseManager load(final XApp xapp, final boolean init) {

        app = (acrobiblekjv)xapp;
        extension = app._ext;

        Vector<BaseManager> parents = new Vector<BaseManager>();

        BaseManager manager;

        this.xBackground(-1);
        final BaseManager _page = new PageManager(this, 0);
        if (init) {
            // app.inappItem holds the sku, title, price and description at elements 0 to 3, in
            // that order.
            this.sku = app.inappItem.asListMixed().element(0).asString();
            this.title = app.inappItem.asListMixed().element(1).asString();
            this.price = app.inappItem.asListMixed().element(2).asString();
            this.desc = app.inappItem.asListMixed().element(3).asString();
            // The usage text is looked up from the catalog's selected item, not from inappItem.
            this.usage = app.xcatalog.skuUsage(app.xcatalog.selectedItem.asListMixed().element(0).asString());
            this.aux = Xstore.receipt(app, this.sku);
            // A receipt of any length above zero counts as bought and gives 1; an empty receipt
            // gives 0.
            this.purchased = X.isTrue(Xstring.length(this.aux) > 0);
            this.data = "";
            final String chan = "clr";
            final XListString dt = new XListString(1);
            // Subscribes to the clr channel; leave releases the same chain.
            this.bindInput(X.chain(chan, dt));
        }
        manager = _page;

        parents.insertElementAt(manager, 0);
        manager = new RowManager(this, 65544, 0, 0, 798915);
        ((BaseManager)(manager)).makeBackground(-1, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 65648, 1);

        final View _field0 = new MessageField(this.title, 2, this, 1, 0, 0);
        manager.add(this, _field0, 33, 2);
        ((MessageField)_field0).xForeground(-16777216);
        // Pops the page manager and pushes it back, so the column built next is added to the page
        // after the title row.
        manager = parents.firstElement();
        parents.removeElementAt(0);
        parents.insertElementAt(manager, 0);
        manager = new ColumnManager(this, 196616, 0, 0, 798915);
        ((BaseManager)(manager)).makeBackground(-1, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 196848, 3);

        final View _field1 = new MessageField(this.desc, 1, this, 0, 0, 0);
        manager.add(this, _field1, 33, 4);
        manager.add(this, new SpaceField(this, 8, 0, 1), 48, 5);
        final View _field2 = new MessageField(this.usage, 1, this, 0, 0, 0);
        manager.add(this, _field2, 33, 6);
        manager.add(this, new SpaceField(this, 8, 0, 1), 48, 7);
        // Pushes the column so the buy row nests inside it; popping it after the price field puts
        // the Download button in the column, below that row.
        parents.insertElementAt(manager, 0);
        manager = new RowManager(this, 8, 0, 0, 0);

        ((BaseManager)parents.firstElement()).add(this, manager, 33, 8);

        final View _field3 = new XButtonField("Buy Now", this, 8);
        manager.add(this, _field3, 48, 9);
        manager.add(this, new SpaceField(this, 8, 2, 0), 48, 10);
        final View _field4 = new MessageField(this.price, 1, this, 1, 0, 0);
        manager.add(this, _field4, 48, 11);
        if (init) {
            // searchField(8) makes the buy row the target of Xgui.show, which gets true only while
            // purchased is 0.
            Xgui.setCaller(searchField(8));
            Xgui.show(app, XMixed.New(purchased == 0));
        }
        manager = parents.firstElement();
        parents.removeElementAt(0);
        // Tags the buy row as buyme, so purchase and xsignal can switch it by name.
        this.tag(8, "buyme");

        final View _field5 = new XButtonField("Download", this, 8);
        manager.add(this, _field5, 33, 12);
        if (init) {
            // The Download button gets the opposite value, on only when a receipt was found.
            Xgui.setCaller(searchField(12));
            Xgui.show(app, XMixed.New(purchased));
        }
        this.tag(12, "downloadme");

        manager = parents.firstElement();
        parents.removeElementAt(0);
        return manager;
    }

    @Override
    public void trace(final String name) {
        if (!loaded) {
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
        case 9:
            this.purchase(this.sku);
            retval = true;
            break;
        case 12:
            this.download(this.sku, this.aux, cont);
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
        final XContinuation.Context context = cont == null ? null : cont.popContext();
        // a non-zero state means a dialog of an earlier call is being resumed
        final int _cont = context == null ? 0 : context.state;

        app.osSignalName = name;
        app.osSignalValue = value;
        if (_cont <= 0 && app.osSignalName.compareTo("store-ok") == 0) {
            this.aux = app.osSignalValue;
            // The store-ok value becomes aux, so a later Download sends the new receipt, and the
            // Download button is passed 1.
            Xgui.show(app, XMixed.New("downloadme"), 1);
        }
        else if (_cont <= 1 && (_cont > 0 || app.osSignalName.compareTo("store-err") == 0)) {
            // At state 0 the dialog appears only when the error text is non-empty; on a resumed
            // call it is skipped and only the buy row is switched back on.
            if ((_cont > 0 || Xstring.length(app.osSignalValue) > 0) && _cont < 1) {
                Xdialog.std(app, "In-app Error", "Error: " + app.osSignalValue, "o", "o");
            }
            Xgui.show(app, XMixed.New("buyme"), 1);
        }
        else if (_cont <= 2 && (_cont > 1 || app.osSignalName.compareTo("http-err") == 0)) {
            // The handle is closed only on the first pass; a call resumed at state 2 goes straight
            // to processHttpError.
            if (_cont < 2) {
                Xurl.close(hd);
            }
            _ran = 1;
            app.processHttpError(app.osSignalValue, "", cont);
        }
        else if (_cont <= 2 && app.osSignalName.compareTo("http-end") != 0) {
            if (app.osSignalName.compareTo("http-data") == 0) {
                // Each http-data signal appends what Xurl.read returns from hd.
                this.data = this.data + Xurl.read(hd);
            }
            else if (app.osSignalValue.compareTo("clr") == 0) {
                app.page_return();
            }
        }
        else {
            _ran = 2;
            if (_cont <= 2) {
                Xurl.close(hd);
            }
            // a reply starting with "E" is a server error
            if (_cont <= 2 && Xstring.index(this.data, XMixed.New(0)).compareTo("E") != 0) {
                // For example, a reply "OK\nM" splits into ["OK", "M"], and M is passed to
                // addManifest.
                this.lines = X.split(this.data, "\n");
                app.xcatalog.addManifest(this.lines.element(1));
                app.page_navigate("batchDownload");
            }
            else {
                if (_cont < 3) {
                    Xdialog.std(app, "Error", "Server error: " + this.data, "o", "o");
                }
                // Clearing data lets the next fetch start from an empty reply.
                this.data = "";
            }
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
        // Releases the clr chain bound during the init load.
        final XListString dt = new XListString(1);
        this.releaseInput(X.chain(chan, dt));
    }

    @Override
    public void click() {
    }

    /**
     * Continuation context for download: it carries the chosen path along with the saved state, so
     * the path survives a suspension.
     */
    private static final class DownloadContext extends XContinuation.Context
    {
        String path;
    }
}
