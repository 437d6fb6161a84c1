/*
 * Lets the user pick the Bible font and line spacing from two drop-down lists, previewing each
 * choice on an example text before keeping or discarding it. load seeds fontSel and leadSel from
 * the app's current settings. When a list loses focus, leave stores the chosen string, and the
 * click for that list applies it at once and reloads the example. OK runs accept, which saves both
 * choices as indices and writes the config. Cancel and the clr signal call applyFontSettings and
 * return without saving.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;

import java.util.Vector;

public final class setFont extends XPage {
    public setFont() {
        xpagename = "set-font";
    }

    acrobiblekjv app;
    XExt extension;

    int no;
    /**
     * Selections are held as display strings; search over fontList or leadings turns them back
     * into indices when applied or saved.
     */
    String fontSel;
    String leadSel;
    /**
     * The position of a name in this list is the value passed to font_leading and stored in
     * app.fontLeading.
     */
    XListString leadings;

    @Override
    public BaseManager load(XApp app_, boolean retain) {
        app = (acrobiblekjv) app_;
        extension = app._ext;

        Vector containers = new Vector();

        xBackground(-16777216);
        BaseManager container = new PageManager(this, 0);
        // The current font number indexes fontList and app.fontLeading indexes leadings. The trace
        // calls return early until the page is loaded, so the drop-downs also receive these values
        // through their constructors.
        if (retain) {
            fontSel = app.fontList.element(Xgui.font_get(app));
            trace("fontSel");
            leadings = X.chain("Large", X.chain("Medium", X.chain("Normal", new XListString(3))));
            leadSel = leadings.element(app.fontLeading);
            trace("leadSel");
            
            bindInput(X.chain("clr", new XListString(1)));
        }

        containers.insertElementAt(container, 0);
        BaseManager header = new RowManager(this, 65544, 0, 0, 798915);
        header.makeBackground(-1, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, header, 65648, 0x0001);
        View titleLabel = new XLabelField("Bible Font", 2, this, 0x0009);
        header.add(this, titleLabel, 0x0030, 0x0002);
        ((XLabelField) titleLabel).xForeground(-16777216);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        containers.insertElementAt(container, 0);
        BaseManager body = new ColumnManager(this, 196616, 0, 0, 798915);
        body.makeBackground(-1, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, body, 196848, 0x0003);
        View fontLabel = new XLabelField("Select font: ", 0, this, 0x0008);
        body.add(this, fontLabel, 0x0021, 0x0004);
        String items[] = XListString.makeArray(app.fontList);
        
        // Id 5 is shared by this list's leave and click handlers.
        body.add(this, new DropboxField(items, this, fontSel), 0x0030, 0x0005);
        
        

        View fontSpacer = new SpaceField(this, 8, 0, 0x0001);
        body.add(this, fontSpacer, 0x0030, 0x0006);
        View spacingLabel = new XLabelField("Select spacing: ", 0, this, 0x0008);
        body.add(this, spacingLabel, 0x0021, 0x0007);
        items = XListString.makeArray(leadings);
        
        body.add(this, new DropboxField(items, this, leadSel), 0x0030, 0x0008);
        
        

        View spacingSpacer = new SpaceField(this, 8, 0, 0x0001);
        body.add(this, spacingSpacer, 0x0030, 0x0009);
        // Id 10 is tagged example so Xgui.reload can reach it; reload case 10 resets its text so
        // it redraws in the new font.
        View example = new RtfView("Example Line One\nExample Line Two", 0, this, 65536, 0, 0x000a);
        body.add(this, example, 65648, 0x000a);
        ((RtfView) example).xBackground(-1);

        tag(0x000a, "example");
        containers.insertElementAt(body, 0);
        BaseManager buttonRow = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager) containers.firstElement()).add(this, buttonRow, 0x0030, 0x000b);
        View okButton = new XButtonField("OK", this, 8);
        buttonRow.add(this, okButton, 0x0030, 0x000c);
        View buttonSpacer = new SpaceField(this, 8, 0x0001, 0);
        buttonRow.add(this, buttonSpacer, 0x0030, 0x000d);
        View cancelButton = new XButtonField("Cancel", this, 8);
        buttonRow.add(this, cancelButton, 0x0030, 0x000e);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);

        container = (BaseManager) containers.firstElement();
        containers.removeElementAt(0);
        return container;
    }

    /**
     * Moves a drop-down's selection to match fontSel or leadSel once the page is loaded; tags are
     * compared by reference against the literals used in load.
     */
    @Override
    public void trace(String tag) {
        if (!loaded) return;
        if (tag == "fontSel") ((DropboxField) searchField(0x0005)).setSelectedIndex(fontSel);
        if (tag == "leadSel") ((DropboxField) searchField(0x0008)).setSelectedIndex(leadSel);
    }

    @Override
    public void reload(View f, int id) {
        if (!loaded) return;
        switch (id) {
        case 10:
            ((RtfView) f).setText("Example Line One\nExample Line Two");
            break;
        }
    }

    @Override
    protected boolean click(View f, int id, XContinuation ct)
            throws XContinuation
    {
        boolean done = false;
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

        switch (id) {
        // Runs after leave has updated fontSel; the font is applied for preview only and is not
        // saved until accept.
        case 5:
            
            no = app.fontList.search(fontSel);

            Xgui.font_set(app, no);

            Xgui.reload(app, "example");

            done = true;
            break;
        case 8:
            
            no = leadings.search(leadSel);

            Xgui.font_leading(app, no);

            Xgui.reload(app, "example");

            done = true;
            break;
        case 12:
            accept();

            app.page_return();
            done = true;
            break;
        // Cancel skips accept, so fontNo and fontLeading keep their earlier values when
        // applyFontSettings runs.
        case 14:
            app.applyFontSettings();

            app.page_return();
            done = true;
            break;
        }
        return done;
    }

    @Override
    protected boolean doubleclick(View f, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    @Override
    protected boolean longpress(View f, int id, XContinuation ct)
            throws XContinuation {
        return false;
    }

    /**
     * Stores the chosen entry's text rather than its index; click and accept convert it back with
     * search.
     */
    @Override
    public void leave(View f, int id) {
        switch (id) {
        case 5:
            DropboxField fontBox = (DropboxField) f;

            fontSel = fontBox.getChoice(fontBox.getSelectedIndex());
            
            break;
        case 8:
            DropboxField leadingBox = (DropboxField) f;

            leadSel = leadingBox.getChoice(leadingBox.getSelectedIndex());
            
            break;
        }
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct)
            throws XContinuation
    {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

        app.osSignalName = name;
        app.osSignalValue = value;
        // The clr signal behaves like Cancel.
        if (app.osSignalValue.compareTo("clr") == 0) {
            app.applyFontSettings();
            app.page_return();
        }
    }

    @Override
    public void click() {
    }

    @Override
    protected void xidle(XContinuation ct)
            throws XContinuation {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

    }

    @Override
    protected void xenter(XContinuation ct)
            throws XContinuation {
        XContinuation.Context cctx = ct == null ? null
                : ct.popContext();
        int ccase = cctx == null ? 0 : cctx.state;

    }

    @Override
    public void leave() {
        // On wp7, leaving the page saves and applies the current choices; elsewhere only OK saves
        // them.
        if (Xos.name().compareTo("wp7") == 0) {
            accept();

            app.applyFontSettings();
        }
        releaseInput(X.chain("clr", new XListString(1)));
    }

    /**
     * Converts both strings back to indices: choosing the second spacing name stores 1 in
     * fontLeading. The font index is wrapped as an XMixed for fontNo, then saveConfig writes both.
     */
    void accept () {
        app.fontLeading = leadings.search(leadSel);
        app.fontNo = XMixed.New(app.fontList.search(fontSel));

        app.saveConfig();
    }

}
