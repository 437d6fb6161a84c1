/*
 * Shows a message that the application files could not be opened, with an OK button that ends the
 * app. On BlackBerry, when the card documents path is empty, the message says instead that the
 * program needs a memory card. A signal whose value is clr returns to the previous page rather
 * than exiting.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

public final class loadError extends XPage {

    acrobiblekjv app;
    XExt extension;
    /**
     * Text of the message field, set only on the init load.
     */
    String msg;
    /**
     * Card documents path, read only on BlackBerry.
     */
    String sdcard;


    public loadError() {
        super();
        xpagename = "load-error";
    }

    @Override
    public BaseManager load(final XApp xapp, final boolean init) {

        app = (acrobiblekjv)xapp;
        extension = app._ext;

        BaseManager manager;

        manager = new PageManager(this, 0);
        final BaseManager _page = manager;
        if (init) {
            this.msg = "Unable to open application files.";
            // The card check runs only on the first load and only when Xos.name() is blackberry;
            // elsewhere the general message stays.
            if (Xos.name().compareTo("blackberry") == 0) {
                this.sdcard = Xos.path("card/documents");
                // An empty path is taken to mean there is no memory card.
                if (Xstring.length(this.sdcard) == 0) {
                    this.msg = app.programTitle + " requires a memory card.";
                }
            }
        }

        final View _field1 = new MessageField(this.msg, 0, this, 1, 0, 0);
        manager.add(this, _field1, 48, 1);
        // The button is added with field id 2, the id that click tests.
        final View _field2 = new XButtonField("OK", this, 8);
        manager.add(this, _field2, 48, 2);
        if (init) {
            final String chan = "clr";
            final XListString dt = new XListString(1);
            this.bindInput(X.chain(chan, dt));
        }

        return _page;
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
        case 2:
            // OK ends the application.
            X.exit();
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
        // Only the value is compared, so any signal carrying clr leaves the page.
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
        // Releases the clr chain bound on the init load.
        final String chan = "clr";
        final XListString dt = new XListString(1);
        this.releaseInput(X.chain(chan, dt));
    }

    @Override
    public void click() {
    }

}
