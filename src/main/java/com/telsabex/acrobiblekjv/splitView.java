/*
 * Shows the current passage next to the same verses from another translation picked from a
 * drop-down, and shows word definitions in a pop-up layer. load builds a header, the translation
 * drop-down, two rich-text panes and the pop-up. leave copies the drop-down choice into
 * translation, and a click on the drop-down switches _ext to that translation, fetches the verses
 * and reloads the "splitctl" pane. Because that switch goes through the shared _ext, xsignal
 * switches back to _g.lastVer before the page returns. xsignal also turns "rtfurl" links starting
 * with "d" into definition text for the pop-up.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class splitView extends XPage {
    acrobiblekjv _g;
    XExt _ext;
    /**
     * splitText backs the comparison pane (field 5), translation holds the chosen version name,
     * popupRtf backs the definition field 9; reload copies them into their fields.
     */
    XMixed splitText, translation, popupRtf;
    /**
     * currentText is the passage taken from element 0 of _g.viewData; loc is the header text of
     * book display name and chapter.
     */
    String currentText, loc;

    public splitView() {
        super();
        xpagename = "split-view";
    }

    @Override
    public BaseManager load(XApp _ap, boolean initScript) {
        XPage page = this;
        BaseManager _masterManager;
        _g = (acrobiblekjv) _ap;
        _masterManager = null;
        _ext = _g._ext;

        Vector _layer0 = new Vector();

        xBackground(0xff000000);
        // Page content and the pop-up layer both belong to _layers, so the pop-up can be shown
        // over the page.
        _layers = new LayerManager(page, 0); /* Page Layer */

        _masterManager = new PageManager(page, 0);
        _layers.add(_masterManager);
        if (initScript) {
            // The busy status set here is cleared in xenter.
            Xgui.status(_g, 1);
            // The version list is cached on _g: it is read from _ext.bible_list only while empty,
            // so later visits reuse it.
            if (_g.version_list.size() == 0)
                _g.version_list = _ext.bible_list(XMixed.New(_g.searchPath)).asListMixed();
            translation = _g.lastVer;
            trace("translation");
            currentText = _g.viewData.asListMixed().element(0).asString();
            // On "kindle" the comparison pane starts empty; elsewhere it starts as a copy of the
            // current passage until a translation is chosen.
            if (Xos.name().compareTo("kindle") == 0)
                splitText = XMixed.New("");
            else
                splitText = XMixed.New(currentText);
            loc = _g.displayName.element(_g.theBook.asInt()) + " " + _g.theChapter.asString();
            popupRtf = XMixed.New("");

            // Binds the key that xsignal treats as leaving the page; leave() releases it.
            bindInput(X.chain("clr", new XListString(1)));
        }
        _layer0.insertElementAt(_masterManager, 0);
        _masterManager = new RowManager(page, 0x00010008, 0, 0, 0xC30C3);
        _masterManager.makeBackground(0xffffffff, 0, 0);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 0x00010070, 1);
        View _fd_bgmsg = new MessageField(loc, 2, page, 1, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_bgmsg, 0x30, 2);

        ((MessageField) _fd_bgmsg).xForeground(0xff702c00);

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);

        // The drop-down (id 3) is added straight to the page manager after the header row is
        // popped, and starts on translation.
        View _fd_popup = new DropboxField(XListString.makeArray(new XListString(_g.version_list)), page,
                translation.asString());
        _masterManager.add(page, _fd_popup, 34, 3);

        _layer0.insertElementAt(_masterManager, 0);
        _masterManager = new ColumnManager(page, 0x00030008, 0, 1, 0xC30C3);
        _masterManager.makeBackground(0xffffffff, 0, 0xf);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 0x000300F0, 4);
        View _fd_passage = new RtfField(splitText.asString(), 0, page, 0x00070000, 0, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_passage, 0x000700E1, 5);
        // Tags name fields for Xgui calls: "splitctl" is field 5, "richctl" field 7, "popRtf"
        // field 9 and "popup" layer 8.
        tag(5, "splitctl");

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);

        _layer0.insertElementAt(_masterManager, 0);
        _masterManager = new ColumnManager(page, 0x00030008, 0, 1, 0xC30C3);
        _masterManager.makeBackground(0xffffffff, 0, 0xf);
        ((BaseManager) _layer0.firstElement()).add(page, _masterManager, 0x000300F0, 6);
        View _fd_Rtf = new RtfField(currentText, 0, page, 0x00070000, 0, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_Rtf, 0x000700E1, 7);
        tag(7, "richctl");

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);

        _layer0.insertElementAt(_masterManager, 0);
        // The pop-up is an XLayer registered with _layers.addLayer under id 8 rather than added as
        // a child of the page; its text field and Done button are added inside it.
        _masterManager = new XLayer(_masterManager, -1, 10, 12, page, 0x00010008, 0, 0, 0);
        _layers.addLayer((XLayer) _masterManager, 0x00010158, 8);
        View _fd_richtext = new RtfField(popupRtf.asString(), 0, page, 0x00050000, 0, 0, 0);
        ((BaseManager) _masterManager).add(page, _fd_richtext, 0x00050070, 9);
        ((RtfField) _fd_richtext).xBackground(0xffffffff);
        tag(9, "popRtf");

        View _fd_dbbtn = new XButtonField("Done", page, 8);
        ((BaseManager) _masterManager).add(page, _fd_dbbtn, 48, 10);

        _masterManager = (BaseManager) _layer0.firstElement();
        _layer0.removeElementAt(0);
        tag(8, "popup");


        return _masterManager;
    }

    @Override
    public void trace(String name) {
        // Selects the drop-down entry matching translation, once the page is loaded.
        if (loaded) {
            if (name == "translation") {
                ((DropboxField) searchField(3)).setSelectedIndex(translation.asString());
            }
        }
    }

    @Override
    public void reload(View __ux, int f) {
        // Refreshes the pane with id f from its backing field; the ids match those given in load.
        if (loaded) {
            switch (f) {
                case 5:
                    ((RtfField) __ux).setText(splitText.asString());
                    return;
                case 7:
                    ((RtfField) __ux).setText(currentText);
                    return;
                case 9:
                    ((RtfField) __ux).setText(popupRtf.asString());
                    return;
            }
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

            case 3:
                // init_bible_database switches _ext to the chosen translation; "parsing" and
                // "strongs" are turned on only around get_rich and then off again, so they do not
                // stay on for later fetches through the shared _ext.
                if (_ext.init_bible_database(translation, XMixed.New(_g.searchPath)).asBool()) {
                    Xgui.status(_g, 1);
                    _ext.bible_opt(XMixed.New("parsing"), XMixed.New(1));
                    _ext.bible_opt(XMixed.New("strongs"), XMixed.New(1));
                    // Uses the same book, chapter and verse range as the current passage, so both
                    // panes cover the same verses.
                    splitText = _ext.get_rich(_g.theBook, _g.theChapter, XMixed.New(_g.verseStart),
                            _g.verseEnd);
                    _ext.bible_opt(XMixed.New("parsing"), XMixed.New(0));
                    _ext.bible_opt(XMixed.New("strongs"), XMixed.New(0));
                    Xgui.status(_g, 0);
                } else {
                    // If the switch fails, the pane shows a line naming the translation instead of
                    // verses.
                    splitText = XMixed.New("\\b Error loading " + translation.asString());
                }
                // Repaints field 5 with the new splitText.
                Xgui.reload(_g, "splitctl");
                return true;

            case 10:
                // Done hides the pop-up layer; xsignal shows it with the flag 1.
                Xgui.show(_g, XMixed.New("popup"), 0);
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
        switch (id) {

            case 3:
                // translation takes the label at the selected index, which a click on the
                // drop-down then loads.
                translation = XMixed.New(((DropboxField) __ux)
                        .getChoice(((DropboxField) __ux).getSelectedIndex()));
                return;

        }
        return;
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct)
            throws XContinuation {
        int __xct;
        if (ct == null) {
            __xct = 0;
        } else {
            XContinuation.Context cctx = ct.popContext();
            __xct = cctx == null ? 0 : cctx.state;
        }
        _g.osSignalName = name;
        _g.osSignalValue = value;
        try {
            // The restore is skipped when translation still equals _g.lastVer, so the same
            // database is not initialised again.
            if (_g.osSignalValue.compareTo("clr") == 0) {
                // restore the previously active translation before leaving
                if (!translation.equals(_g.lastVer))
                    _ext.init_bible_database(_g.lastVer, XMixed.New(_g.searchPath));
                _g.page_return();
            } else if (_g.osSignalName.compareTo("rtfurl") == 0
                    && Xstring.index(_g.osSignalValue, XMixed.New(0)).compareTo("d") == 0) {
                // _g.definitionRef turns the link into definition text; an empty result leaves the
                // screen unchanged.
                popupRtf = _g.definitionRef(_g.osSignalValue);
                if (Xstring.length(popupRtf.asString()) == 0)
                    return;
                // On "kindle" the definition goes to a standard dialog; elsewhere it is loaded
                // into field 9 and the pop-up layer is shown.
                if (Xos.name().compareTo("kindle") == 0)
                    Xdialog.std(_g, "Definition", popupRtf.asString(), "o", "o");
                else {
                    Xgui.reload(_g, "popRtf");
                    Xgui.show(_g, XMixed.New("popup"), 1);
                }
            }
        } catch (XContinuation continuation) {
        }
    }

    @Override
    protected void xidle(XContinuation ct)
            throws XContinuation {
        // Only consumes the resume context; the page has no idle work.
        int __xct;
        if (ct == null) {
            __xct = 0;
        } else {
            XContinuation.Context cctx = ct.popContext();
            __xct = cctx == null ? 0 : cctx.state;
        }
    }

    @Override
    protected void xenter(XContinuation ct)
            throws XContinuation {
        int __xct;
        if (ct == null) {
            __xct = 0;
        } else {
            XContinuation.Context cctx = ct.popContext();
            __xct = cctx == null ? 0 : cctx.state;
        }
        // Clears the busy status set during the first load.
        Xgui.status(_g, 0);
    }

    @Override
    public void leave() {
        // Undoes the bindInput call made in load.
        releaseInput(X.chain("clr", new XListString(1)));
    }
}
