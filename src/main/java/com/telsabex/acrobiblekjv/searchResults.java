/*
 * Shows the results of a Bible verse search and lets the user preview, copy or open a matching
 * verse. load builds a header with the keywords, a status label, a results column and a "More"
 * button, plus a hidden preview layer. While searchReady is 0 the status label shows; xidle then
 * runs the search through the app and extension, sets searchReady to 1 and reveals the results.
 * Clicking a result fills the preview from its reference, and the Hide, Copy and Bible buttons act
 * on it. State is shared with the app object: searchresults, searchContext, searchReady,
 * searchMore and the search options.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class searchResults extends XPage {

    acrobiblekjv _g;
    XExt extension;
    /**
     * Reference string of the result row last resolved by foreach6 or context6, read by the click
     * handler for tag 18.
     */
    String res;
    /**
     * Rich text of the open preview; an empty value means no preview is open, which decides what
     * the clr key does.
     */
    XMixed previewText;
    XListString previewRef;
    /**
     * Page size for one search batch. It is passed to do_search and compared with the result count
     * to decide whether more results may exist.
     */
    int noLines;
    /**
     * Estimated height of one result row in pixels; it is only computed on kindle.
     */
    int rowh;



    public searchResults() {
        xpagename = "search-results";
    }

    /**
     * Clears the shared results and context lists, notifies listeners of "::searchresults", and
     * returns to the previous page.
     */
    void endSearch()
    {
        _g.searchresults = XListString.New("");
        _g.trace("::searchresults");
        _g.searchContext = XListString.New("");
        _g.page_return();
    }

    /**
     * Chapter and verse stay strings, while the book becomes its index in booklist. For example,
     * ["John","3:16"] gives the index of "John", c "3" and v "16".
     */
    void gotoSearchRef(XListString ref)
    {
        // goto the book, chapter and verse specified by ref
        // ref holds the book name and "chapter:verse"
        XListString tmp2 = new XListString();
        // The current position is only saved when a Bible view already has data to return to.
        if(_g.haveViewData!=0)
        {
            // Save current location for return to later
            _g.bibleContext =
                X.chain(_g.theScroll,
                X.chain(_g.theVerse,
                X.chain(_g.theChapter,
                X.chain(_g.theBook, new XListMixed(4)))));
        }
        XMixed tmp = XMixed.New(ref.element(0));
        XListString ch_v = X.split(ref.element(1), ":");
        int b = _g.booklist.search(tmp.asString());
        String c = ch_v.element(0);
        String v = ch_v.element(1);
        // Only on kindle is bibleReturn set, so the Bible page comes back here instead of to its
        // default.
        if(Xos.name().compareTo("kindle") == 0)
        {
            // return to the search results afterwards
            _g.bibleReturn = "search-results";
        }
        // History is recorded before the jump, so the target verse becomes the latest history
        // entry.
        _g.addHistory(XMixed.New(b),XMixed.New(c),XMixed.New(v));
        _g.jumpToVerse(XMixed.New(b), XMixed.New(c), XMixed.New(v));
    }

    /**
     * Reads element 0 of the list form of ref as the book name and element 1 as "chapter:verse".
     * It fetches that single verse (start and end are both v) as rich text, refreshes the fields
     * tagged pref and ptext, then shows the preview layer.
     */
    void setPreview(XMixed ref)
    {
        XListString tmp2 = new XListString();
        String tmpref = ref.asListMixed().element(0).asString();
        XListString ch_v = X.split(ref.asListMixed().element(1).asString(), ":");
		int b = _g.booklist.search(tmpref);
        String c = ch_v.element(0);
        String v = ch_v.element(1);
        previewText = extension.get_rich(XMixed.New(b), XMixed.New(c), XMixed.New(v), XMixed.New(v));
        previewRef = ref.asListString();
        // The refresh calls reload with tags 10 and 11, which copy previewRef and previewText into
        // their fields, so both fields must be set first.
        Xgui.reload(_g, "pref");
        Xgui.reload(_g, "ptext");
        Xgui.show(_g, XMixed.New("preview"), 1);
    }

    /**
     * Uses the same parsing as setPreview, but fetches plain verse lines and copies them to the
     * clipboard joined by single spaces.
     */
    void copyPreview(XListString ref)
    {
        XListString tmp2 = new XListString();
        XMixed tmp = XMixed.New(ref.element(0));
        XListString ch_v = X.split(ref.element(1), ":");
		int b = _g.booklist.search(tmp.asString());
        String c = ch_v.element(0);
        String v = ch_v.element(1);
        tmp = extension.get_verses(XMixed.New(b), XMixed.New(c), XMixed.New(v), XMixed.New(v));
        X.clipboard_copy(X.join(tmp.asListString(), " "));
    }

    /**
     * Hides the preview layer and empties previewText, so the next clr key ends the search instead
     * of closing a preview.
     */
    void closePreview() {
        Xgui.show(_g, XMixed.New("preview"), 0);
        previewText = XMixed.New("");
    }

    /**
     * Does nothing when no more results are flagged. Otherwise it clears the results, marks the
     * search as not ready and reloads this page, so xenter and xidle fetch the next batch.
     */
    void getMore() {
        if(_g.searchMore!=0)
        {
            _g.searchresults = XListString.New("");
            _g.trace("::searchresults");
            _g.searchContext = XListString.New("");
            _g.searchReady = 0;
            _g.go_to("searchResults");
        }
    }








    @Override
    public BaseManager load(XApp app, boolean newpage) {
        _g = (acrobiblekjv) app;
        extension = _g._ext;
        // _cs acts as a stack of containers: insertElementAt(...,0) pushes and
        // firstElement/removeElementAt(0) pops. New children are added to the container on top.
        Vector _cs = new Vector<>();
        xBackground(-16777216);
        _layers = new LayerManager(this, 0);
        BaseManager b = new PageManager(this, 0);
        _layers.add(b);
        // These steps run only on first entry; on a rebuild the preview state and key bindings are
        // kept.
        if (newpage) {
            // searchMore is reset only for a fresh search; when results are already ready, the
            // previous value still controls the More button.
            if(_g.searchReady == 0)
            {
                _g.searchMore = 0;
            }
			// Line leading is set to 0 here; leave restores the app's fontLeading.
			Xgui.font_leading(_g, 0);
        previewText = XMixed.New("");
        previewRef = XListString.New("");
            // load up input key roles
            bindInput(X.chain("clr",X.chain("right",new XListString(2))));
        }
        _cs.insertElementAt(b, 0);
        BaseManager b_b = new RowManager(this, 65544, 0, 0, 798915);
        b_b.makeBackground(-1, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 65648, 1);
        View xc = new XLabelField("Search: ", 1, this, 9);
        b_b.add(this, xc, 20, 2);
        ((XLabelField)xc).xForeground(-16777216);
        xc = new MessageField(_g.keywords, 1, this, 9, 0, 0);
        b_b.add(this, xc, 48, 3);
        ((MessageField)xc).xForeground(-16777216);
        BaseManager b_p = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        _cs.insertElementAt(b_p, 0);
        b_b = new ColumnManager(this, 196616, 0, 0, 798915);
        b_b.makeBackground(-1, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 196848, 4);
        xc = new XLabelField("Searching ...", 2, this, 9);
        b_b.add(this, xc, 48, 5);
        // The status label (tag 5) is visible only while searchReady is 0.
        if (newpage) {
            Xgui.setCaller(searchField(5));
            Xgui.show(_g, XMixed.New(_g.searchReady == 0));
        }
        tag(5, "status");
        _cs.insertElementAt(b_b, 0);
        BaseManager b_r = new ColumnManager(this, 458752, 0, 4, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_r, 458992, 6);
        foreach6(b_r, newpage);
        if (newpage) {
            Xgui.setCaller(b_r);
            // The results column is shown only when searchReady is non-zero, which is the opposite
            // of the status label.
            Xgui.show(_g, XMixed.New(_g.searchReady));
        }
        b_b = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        tag(6, "results");
        b_b.add(this, new SpaceField(this, 8, 0, 1), 48, 7);
        xc = new MessageField("More", 2, this, 17, 0, 0);
        b_b.add(this, xc, 34, 8);
        if (newpage) {
            Xgui.setCaller(searchField(8));
            // The More button follows searchMore, which xidle sets after each batch.
            Xgui.show(_g, XMixed.New(_g.searchMore));
        }
        tag(8, "more");
        b_p = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        _cs.insertElementAt(b_p, 0);
        // The preview is a separate layer over the page manager, tagged "preview" and shown or
        // hidden by setPreview and closePreview.
        BaseManager b_c = new XLayer(b_p, -1, 10, 12, this, 65544, 0, 0, 0);
        _layers.addLayer((XLayer)b_c, 65880, 9);
        xc = new MessageField(previewRef.asString(), 0, this, 1, 0, 0);
        b_c.add(this, xc, 33, 10);
        tag(10, "pref");
        xc = new RtfField(previewText.asString(), 0, this, 458752, 0, 0, 0);
        b_c.add(this, xc, 458992, 11);
        ((RtfField)xc).xBackground(-1);
        tag(11, "ptext");
        _cs.insertElementAt(b_c, 0);
        b_b = new RowManager(this, 8, 0, 0, 0);
        ((BaseManager)_cs.firstElement()).add(this, b_b, 34, 12);
        // Button tags 13, 15 and 17 match the Hide, Copy and Bible cases in click.
        b_b.add(this, new XButtonField("Hide", this, 8), 48, 13);
        b_b.add(this, new SpaceField(this, 8, 1, 0), 48, 14);
        b_b.add(this, new XButtonField("Copy", this, 8), 48, 15);
        b_b.add(this, new SpaceField(this, 8, 1, 0), 48, 16);
        b_b.add(this, new XButtonField("Bible", this, 8), 48, 17);
        _cs.removeElementAt(0);
        b_b = (BaseManager)_cs.firstElement();
        _cs.removeElementAt(0);
        tag(9, "preview");
        // After the pops, b_b is the PageManager pushed first, so the whole page tree is returned.
        return b_b;
    }


    /**
     * Builds one row per entry of searchresults, with the reference in bold followed by the
     * matching searchContext entry. Each row gets tag 18, so a click can be mapped back to its
     * index.
     */
    private void foreach6(BaseManager b_b,  boolean newpage)
    {
        View xc;
        Vector _cg = new Vector<>();
        XListString l = _g.searchresults;
        int n=0;
        final int _l = n = l.size();
        // When the page is already loaded, the old rows are removed before the rebuild and the
        // container is told it has new content, so rows are never appended twice.
        if (loaded) {
            b_b.deleteAll();
        }
        b_b.setLoopSize( n);
        for (int _i = 0; _i < _l; _i++) {
            Xgui.setContext( _i);
            res = l.element(_i);
            // The context line is looked up with Xgui.index after setContext(_i), so row _i is
            // paired with searchContext entry _i.
            xc = new RtfView("{\\b "+res+"}\n "+ _g.searchContext.element(Xgui.index(_g)), 1, this, 65552, 0, 1);
            b_b.add(this, xc, 65648, 18);
            ((RtfView)xc).xBackground(-1);
        }
        if (loaded) {
            newContent(b_b);
        }
    }

    /**
     * Turns a clicked row back into its loop index in container 6 and reloads res from
     * searchresults at that index.
     */
    private void context6( View xc) {
        int _c = findContextIndex(6, xc);
        XListString l = _g.searchresults;
        Xgui.setContext( _c);
        res = l.element(_c);
    }






    @Override
    public void trace(String qid)
    {
        // A "::searchresults" notification rebuilds the results column (tag 6), but only after the
        // page is loaded.
        if (loaded && qid == "::searchresults") {
            BaseManager _b;
            _b = (BaseManager)searchField(6);
            foreach6(_b, true);
        }
    }

    @Override
    public void reload(View xc, int _t)
    {
        // Only the More button and the two preview fields are refreshed; other tags are ignored.
        if (loaded) {
            switch (_t) {
                case 8:
                    ((MessageField)xc).setText("More");
                    return;
                case 10:
                    ((MessageField)xc).setText(previewRef.asString());
                    return;
                case 11:
                    ((RtfField)xc).setText(previewText.asString());
                    return;
                default:
                    return;
            }
        }
    }




    @Override
    protected boolean click(View xc, int _t, XContinuation _c) throws XContinuation
    {
        // no resumable state on this page, just consume the context
        if (_c != null) {
            _c.popContext();
        }
        switch (_t) {
            case 8:
                getMore();return true;
            case 13:
                closePreview();return true;
            case 15:
                copyPreview(previewRef);return true;
            case 17:
                gotoSearchRef(previewRef);return true;
            // context6 must run first so that res holds the clicked row's reference before the
            // preview is built.
            case 18:
                context6(xc);
                setPreview(XMixed.New(res));return true;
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
        _g.osSignalValue = _g.remapKey(_g.osSignalValue).asString();
        // The "right" key resets and reloads the page the same way getMore does, but only when
        // more results are flagged.
        if (_g.osSignalValue.compareTo("right") == 0)
        {
            if(_g.searchMore!=0)
            {
                _g.searchresults = XListString.New("");
                _g.trace("::searchresults");
                _g.searchContext = XListString.New("");
                _g.searchReady = 0;
                _g.go_to("searchResults");
            }
        }
        else if (_g.osSignalValue.compareTo("clr") == 0)
        {
            // The clr key first closes an open preview; with no preview open, it ends the search.
            if(Xstring.length(previewText.asString()) > 0)
            {
                closePreview();
            }
            else
            {
                endSearch();
            }
        }
        else if (_g.osSignalName.compareTo("end-of-list") == 0)
        {
            if (_g.osSignalValue.compareTo("right") == 0)
            {
                if(_g.searchMore!=0)
                {
                    _g.searchresults = XListString.New("");
                    _g.trace("::searchresults");
                    _g.searchContext = XListString.New("");
                    _g.searchReady = 0;
                    _g.go_to("searchResults");
                }
            }
        }
    }

    @Override
    protected void xidle(XContinuation _c) throws XContinuation
    {
        XContinuation.Context _cctx;
        if (_c == null) {
            _cctx = null;
        } else {
            _cctx = _c.popContext();
        }
        int _cl;
        if (_cctx == null) {
            _cl = 0;
        } else {
            _cl = _cctx.state;
        }
        // Every block below is guarded by _cl <= 0, so it runs only on a fresh entry with no saved
        // continuation state.
        if (_cl <= 0) {
            X.PalmSetSpeed(-1);
        }
        if (_cl <= 0) {
                if (Xos.name().compareTo("kindle") == 0) {
                    // calculate how many lines fit on the screen
                    rowh = Xgui.get_textheight(_g, "X", 0);
                    rowh = rowh*7/2;
                    // add the extra (vspace) amount
                    rowh = rowh + Xgui.get_textheight(_g, "X", 1) + 8;
                    // Example: a text height of 20 gives 70, and a style-1 height of 24 plus 8
                    // gives a rowh of 102. With a yres of 800, (800-90)/102 gives 6 lines.
                    noLines = (Xgui.yres(_g) - 90) / rowh; // calculate number of verses per screen
                } else {
                    // On other platforms each batch is a fixed 25 results.
                    noLines = 25;
                }
        }
        if (_cl <= 0) {
            // A new search starts the verse search in the extension. When both testaments are
            // selected, the testament flag 1 is used first and OT_search_todo keeps the Old
            // Testament search for later batches.
            if(_g.newsearch!=0)
            {
                if(_g.search_NT!=0)
                {
                    _g.OT_search_todo = _g.search_OT;
                    extension.start_verse_search(XMixed.New(_g.keywords), XMixed.New(1), XMixed.New(_g.searchBook), XMixed.New(_g.search_exact), XMixed.New(_g.search_headings));
                    _g.do_search(noLines);
                }
                else if(_g.search_OT!=0)
                {
                    _g.OT_search_todo = 0;
                    extension.start_verse_search(XMixed.New(_g.keywords), XMixed.New(0), XMixed.New(_g.searchBook), XMixed.New(_g.search_exact), XMixed.New(_g.search_headings));
                    _g.do_search(noLines);
                }
                else
                {
                    // With neither testament selected, a single message row and an empty context
                    // line are shown in place of results.
                    _g.searchresults = X.chain("No Testament selected!", new XListString(1));
                    _g.trace("::searchresults");
                    _g.searchContext = X.chain("", new XListString(1));
                }
                _g.newsearch = 0;
            }
            else
            {
                // A follow-up batch continues the search already started in the extension.
                _g.do_search(noLines);
            }
        }
        if (_cl <= 0) {
            Xgui.status(_g, 0);
            // searchReady is set here, so on re-entry load shows the results and xenter skips the
            // busy status.
            _g.searchReady = 1;
        }
        if (_cl <= 0 && Xos.name().compareTo("kindle") != 0) {
            _ran = 1;
            Xgui.show(_g, XMixed.New("status"), 0);
            Xgui.show(_g, XMixed.New("results"), 1);
            // Example: with noLines 25, 24 results clear searchMore, while 25 set it and show the
            // More button.
            if(_g.searchresults.size() < noLines)
            {
                // no More
                _g.searchMore = 0;
            }
            else
            {
                // More
                _g.searchMore = 1;
                Xgui.show(_g, XMixed.New("more"), 1);
            }
        } else if (_cl <= 0 && _g.searchresults.size() != 0) {
            _ran = 1;
            _g.searchMore = X.isTrue(_g.searchresults.size() >= noLines);
            _g.go_to("searchResults");
        } else {
            // This branch is reached on kindle when no results came back; the error dialog appears
            // and the search then ends.
            if (_cl < 1) {
                Xdialog.std(_g, "Error", "No matches found", "o", "o");
            }
            endSearch();
        }
    }

    @Override
    protected void xenter(XContinuation _c) throws XContinuation
    {
        if (_c != null) {
            _c.popContext();
        }
        // The busy status and speed change are applied only while a search is still pending.
        if (_g.searchReady == 0) {
            Xgui.status(_g, 1);
            X.PalmSetSpeed(100);
        }
    }

    @Override
    public void leave()
    {
        // Undoes the leading and key bindings that load set up for this page.
        Xgui.font_leading(_g, _g.fontLeading);
        releaseInput(X.chain("clr",X.chain("right",new XListString(2))));
    }

    @Override
    public void click()
    {
    }

}
