/*
 * Collects a username and password, checks them with a request to the note service, and stores the
 * value the server returns. load builds the form and binds the "clr" input. leave(View,int) copies
 * each input box into username or password as focus leaves it, and trace pushes those fields back
 * into the boxes once the page is loaded. Pressing OK builds the request URL in _g.theURL and
 * opens it; the reply then comes in through xsignal, which appends "http-data", retries or reports
 * on "http-err", and parses the reply on "http-end".
 */
package com.telsabex.acrobiblekjv;

import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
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
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

import java.util.Vector;

public final class setupAccount extends XPage {
    acrobiblekjv _g;
    XExt _ext;
    /**
     * Handle returned by Xurl.open; xsignal reads from it and closes it, and a retry replaces it
     * with a fresh handle.
     */
    XMixed hd;
    /**
     * Leading code cut from an error reply, compared against the two codes that have their own
     * messages.
     */
    String errno;
    /**
     * Reply text built up across "http-data" signals; click resets it to empty before each request
     * so a second attempt does not append to the first reply.
     */
    XMixed response;
    /**
     * Mirror the two input boxes, but they are updated only by leave(View,int) when focus leaves a
     * box, not on each keystroke.
     */
    String password, username;

    public setupAccount() {
        super();
        xpagename = "setup-account";
    }

    @Override
    public BaseManager load(XApp _ap, boolean initScript) {
        XPage page = this;
        BaseManager _masterManager;
        _g = (acrobiblekjv) _ap;
        _masterManager = null;
        _ext = _g._ext;

        // _layer0 works as a stack of parent managers: insertElementAt(..., 0) pushes the current
        // manager before a child container is made, and firstElement plus removeElementAt(0) pops
        // back to it, so each add goes to the innermost open container.
        Vector _layer0 = new Vector();

        xBackground(0xff000000);
        _masterManager = new PageManager(page, 0);
        // Only a first load resets the fields, so a reload keeps what was typed; the trace calls
        // touch the boxes only when loaded is set.
        if (initScript) {
            username = "";
            trace("username");
            password = "";
            trace("password");

            // The bound key later reaches xsignal, which pops the page when the signal value is
            // "clr"; leave() releases the same binding.
            bindInput(X.chain("clr", new XListString(1)));
        }
        _layer0.insertElementAt(_masterManager, 0);
        _masterManager = new RowManager(page, 0x00010008, 0, 0, 0xC30C3);
        _masterManager.makeBackground(0xffffffff, 0, 0);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 0x00010070, 1);
        View _fd_bgmsg = new MessageField("Setup Account", 2, page, 1, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_bgmsg, 33, 2);

        ((MessageField) _fd_bgmsg).xForeground(0xff000000);

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);

        _layer0.insertElementAt(_masterManager, 0);
        _masterManager = new ColumnManager(page, 0x00030008, 0, 0, 0xC30C3);
        _masterManager.makeBackground(0xffffffff, 0, 0);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 0x000300F0, 3);
        View _fd_1 = new MessageField("Username:", 2, page, 1, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_1, 33, 4);
        // The ids given to add (5 and 7 for the boxes, 10 and 12 for the buttons) are the ones
        // trace, leave and click switch on, so renumbering a field means changing all of them.
        View _fd_2 = new InputField(username, page, 0x00010008, 1, 0, 1);
        ((BaseManager) _masterManager).add(page, _fd_2, 0x00010070, 5);
        firstFocus = _fd_2;
        View _fd_3 = new MessageField("Password:", 2, page, 1, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_3, 33, 6);
        View _fd_4 = new InputField(password, page, 0x00010008, 129, 0, 1);
        ((BaseManager) _masterManager).add(page, _fd_4, 0x00010070, 7);
        View _fd_5 = new MessageField("(Register at www.notes-service.example)", 0, page, 0, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_5, 33, 8);

        // The column is pushed again without a pop, so the button row below is added inside the
        // column, under the text.
        _layer0.insertElementAt(_masterManager, 0);

        _masterManager = new RowManager(page, 8, 0, 0, 0);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 34, 9);
        View _fd_6 = new XButtonField("OK", page, 8);
        ((BaseManager) _masterManager).add(page, _fd_6, 48, 10);
        View _fd_7 = new SpaceField(page, 8, 1, 0);
        ((BaseManager) _masterManager).add(page, _fd_7, 48, 11);
        View _fd_8 = new XButtonField("Cancel", page, 8);
        ((BaseManager) _masterManager).add(page, _fd_8, 48, 12);

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);



        // Pops back to the root PageManager, which is what load returns.
        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);


        return _masterManager;
    }

    @Override
    public void trace(String name) {
        // searchField(5) and searchField(7) find the boxes added with those ids in load.
        if (loaded) {
            if (name == "username") {
                ((EditText) searchField(5)).setText(username);
            }
            if (name == "password") {
                ((EditText) searchField(7)).setText(password);
            }
        }
    }

    @Override
    public void reload(View __ux, int f) {
        // No field on this page needs refreshing here.
        if (loaded) {
        } else {
            return;
        }
    }

    @Override
    protected boolean click(View __ux, int id, XContinuation ct)
            throws XContinuation {
        int __xct;
        if (ct == null) {
            __xct = 0;
        } else {
            XContinuation.Context cctx = ct.popContext();
            __xct = cctx == null ? 0 : cctx.state;
        }

        switch (id) {

            case 10:
                try {
                    // An empty username stops here with a message; an empty password is still
                    // sent.
                    if (username.compareTo("") == 0) {
                        Xdialog.std(_g, "Message",
                                "Please enter a username.", "o", "o");
                    } else {
                        response = XMixed.New("");
                        // Both credentials pass through Uri.encode so characters such as & or =
                        // cannot split the query; the URL is kept in _g.theURL because the retry
                        // path in xsignal reopens it from there.
                        _g.theURL = _g.sserver + "/cgi-bin/noteapi?" + "cmd=veracc&" + "usr=" + Uri.encode(username) + "&pw=" + Uri.encode(password) + "&dev=" + Xos.id();
                        // Xurl.open only starts the request; the reply is handled by the signals
                        // in xsignal.
                        hd = Xurl.open(_g.theURL);
                    }
                } catch (XContinuation continuation) {
                }
                return true;

            // Cancel pops this page and returns to the previous one without contacting the server.
            case 12:
                _g.page_pop();
                _g.page_return();
                return true;

        }
        return false;
    }

    @Override
    protected boolean doubleclick(View __ux, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    @Override
    protected boolean longpress(View __ux, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    @Override
    public void click() {
    }

    @Override
    public void leave(View __ux, int id) {
        // OK therefore sees the username as it was at the last focus change.
        switch (id) {

            case 5:
                username = (((EditText) __ux).getText().toString());
                return;

            case 7:
                password = (((EditText) __ux).getText().toString());
                return;

        }
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct)
            throws XContinuation {
        // __xct is the resume state when re-entered after a suspended call
        int __xct;
        if (ct == null) {
            __xct = 0;
        } else {
            XContinuation.Context cctx = ct.popContext();
            __xct = cctx == null ? 0 : cctx.state;
        }
        // Stored on _g so the shared helpers called below can see the current signal.
        _g.osSignalName = name;
        _g.osSignalValue = value;
        // A fresh "http-data" signal appends whatever Xurl.read returns to response; with a
        // nonzero __xct the conditions skip finished steps and fall through to the call that
        // suspended.
        if (__xct <= 0 && _g.osSignalName.compareTo("http-data") == 0) {
            response = XMixed.New(response.asString() + Xurl.read(hd));
        } else if (__xct <= 2 && (__xct > 0 || _g.osSignalName.compareTo("http-err") == 0)) {
            if (__xct <= 0) {
                Xurl.close(hd);
            }
            if (__xct > 1 || _g.httpRetry(XMixed.New(_g.osSignalValue), ct) == 0) {
                _ran = 1;
                _g.processHttpError(_g.osSignalValue, "", ct);
                return;
            }
            _ran = 1;
            hd = Xurl.open(_g.theURL);
            return;
        } else {
            _ran = 2;
            // Any other signal reaching here, such as the bound key, is not a reply; only the
            // "clr" value leaves the page.
            if (__xct <= 2 && _g.osSignalName.compareTo("http-end") != 0) {
                _ran = 8;
                if (_g.osSignalValue.compareTo("clr") == 0) {
                    _g.page_pop();
                    _g.page_return();
                    return;
                }
                return;
            }
            if (__xct <= 2) {
                Xurl.close(hd);
            }
            // A reply whose first character is "E" is an error: errno takes
            // Xstring.range(response, 0, 8), and a reply starting "E00000002" reports "Invalid
            // username.", "E0000000D" reports "Invalid password.", and any other code shows the
            // whole reply.
            if (__xct <= 5 && (__xct > 2 || Xstring.index(response.asString(), XMixed.New(0)).compareTo("E") == 0)) {
                if (__xct <= 2) {
                    errno = Xstring.range(response.asString(), 0, XMixed.New(8));
                }
                if (__xct <= 3 && (__xct > 2 || errno.compareTo("E00000002") == 0)) {
                    _g.report("Invalid username.",
                            "", ct);
                    return;
                }
                _ran = 3;
                if (__xct <= 4 && (__xct > 3 || errno.compareTo("E0000000D") == 0)) {
                    _g.report("Invalid password.",
                            "", ct);
                    return;
                }
                _ran = 4;
                _g.report("Error " + response.asString(),
                        "", ct);
                return;
            }
            _ran = 5;
            // A success reply must be a list whose element 0 is "OK" and which has exactly two
            // elements; failing either check reports an invalid server reply.
            if (!(__xct <= 7 && (__xct > 5 || response.asListMixed().element(0).equals("OK")))) {
                _ran = 7;
                _g.report("Invalid server reponse",
                        "", ct);
                return;
            }
            if (!(__xct <= 6 && (__xct > 5 || response.asListString().size() == 2))) {
                _ran = 6;
                _g.report("Invalid server reponse",
                        "", ct);
                return;
            }
            // On success the username becomes _g.ibiblespace, element 1 of the reply is saved with
            // Xos.secure_set under "ibiblespace", then _g.saveConfig runs and the notice is shown;
            // the __xct < 6 guards stop a resumed call from repeating these steps.
            if (__xct < 6) {
                _g.ibiblespace = XMixed.New(username);
            }
            if (__xct < 6) {
                Xos.secure_set("ibiblespace", response.asListMixed().element(1).asString());
            }
            if (__xct < 6) {
                _g.saveConfig();
            }
            if (__xct < 6) {
                Xdialog.std(_g, "Notice",
                        "Congratulations, your account is configured!", "o", "o");
            }
            _g.page_return();
        }
    }

    @Override
    protected void xidle(XContinuation ct)
            throws XContinuation {
        if (true) {
            XContinuation.Context cctx;
            if (ct == null) {
                cctx = null;
            } else {
                cctx = ct.popContext();
            }
            // Only consumes the resume context; the page has no idle work.
            int __xct = cctx == null ? 0 : cctx.state;
        }
    }

    @Override
    protected void xenter(XContinuation ct)
            throws XContinuation {
        XContinuation.Context cctx;
        if (ct == null) {
            cctx = null;
        } else {
            cctx = ct.popContext();
        }
        int __xct = cctx == null ? 0 : cctx.state;
        // Each entry to the page calls _g.httpPrepareConn with the continuation.
        _g.httpPrepareConn(ct);
    }

    @Override
    public void leave() {

        // Undoes the bindInput call made in load.
        releaseInput(X.chain("clr", new XListString(1)));
    }
}
