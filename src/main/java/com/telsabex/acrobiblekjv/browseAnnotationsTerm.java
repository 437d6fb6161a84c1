/*
 * Shows one group of annotations from app.annotations as a tappable list of labels, where a
 * negative first element on a row descends into a sub-group and a non-negative one opens that
 * record. A record opens in a preview popup, or on kindle in the viewAnnotation page. load builds
 * the page once per show and computes the title, list and flags only on the initial load. click
 * dispatches the numeric ids given to each button and label in load. Calls that can suspend
 * (delete, publish, HTTP signals) follow the XContinuation pattern: pop a context on entry, and on
 * suspension push the locals with the next step number and rethrow. Publishing runs as an HTTP
 * exchange whose replies arrive through xsignal and accumulate in webdata and hd.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

import java.util.Vector;

public final class browseAnnotationsTerm extends XPage
{
    /**
     * Saved locals of delSelected between a suspension and its resume; the inherited state field
     * holds the step to restart at.
     */
    private static final class XProcContext_delSelected extends XContinuation.Context
    {
        int sel;
        XListMixed data;
        int x;
    }

    XExt extension;                                                 /*shortcut to acrobiblekjv._ext*/
    acrobiblekjv app;                                               /*shortcut to xapp*/

    /**
     * Rows shown in the list; element 0 of each row is a record number (positive) or a level code
     * (negative), element 1 is the label text.
     */
    XListListMixed pageList;
    /**
     * Row bound to the current loop index, set by foreach5 while building and by context5 when a
     * row is clicked.
     */
    XListMixed data;
    String newtag;
    /**
     * 1 while the inline rename popup is shown, 0 otherwise; closePopups uses it to know what to
     * hide.
     */
    int visible_rename;

    /*rename prompt content*/
    String renameLabel;

    String title;
    /**
     * 1 when the list holds annotation records rather than sub-groups; controls whether the button
     * row is shown.
     */
    int isVerseList;
    /**
     * 1 only for an H group that is a verse list; controls the Publish button.
     */
    int canPublish;

    /*preview*/
    String previewText;
    /**
     * Reference text of the previewed record, passed to gotoPreviewRef by the Bible button.
     */
    String previewRef;

    /*rename variables*/
    String trimmed;
    /**
     * Path parts of a hierarchical rename, kept between parsePath and makeHierarchical.
     */
    XListString components;

    /*publish request state*/
    String webdata;
    /**
     * Handle of the HTTP request in flight; xsignal reads from it and closes it.
     */
    XMixed hd;

    public browseAnnotationsTerm()
    {
        xpagename = "browse-annotations-term";
    }

    /**
     * Fills and opens the preview popup for app.annotationRecNo. Element 2 of the record is an
     * encoded verse; extractRef splits it into book index, chapter and verse, and the book index
     * selects the name from booklist. previewText must be set before reloading "ptext", because
     * reload copies that field into the rich text view, and a non-empty previewText is what
     * closePopups later reads as the preview being open.
     */
    void showPreview() /*local*/
    {
        XListMixed rec = new XListMixed();
        XListInt loc = new XListInt();
        String ref;

        rec = app.annotations.get(app.annotationRecNo);
        rec.element(4);
        rec.element(5);
        loc = app.extractRef(rec.element(2).asInt());
        ref = String.valueOf(app.booklist.element(loc.element(0))) +
            " " +  X.rep(loc.element(1)) + ":" + X.rep(loc.element(2));
        previewText = app.annotations.formatDetailed(rec);
        previewRef = ref;
        Xgui.reload(app, "ptext");
        Xgui.show(app, XMixed.New("preview"), 1);
    }

    /**
     * Kindle gets a separate renameTags page instead of the inline popup, so visible_rename is
     * only set on other platforms.
     */
    void showRename() /*local*/
    {
        if (Xos.name().compareTo("kindle") != 0)
        {
            Xgui.show(app, XMixed.New("newtag"), 1);
            Xgui.show(app, XMixed.New("rename"), 1);
            visible_rename = 1;
        }
        else
        {
            app.page_navigate("renameTags");
        }
    }

    /**
     * Hides at most one popup per call, the preview first, then rename, and returns 1 if one was
     * hidden. The back key handler in xsignal relies on the 0 result to leave the page only when
     * nothing was open.
     */
    int closePopups() /*local*/
    {
        int closed = 0;

        if (Xstring.length(previewText) > 0)
        {
            Xgui.show(app, XMixed.New("preview"), 0);
            previewText = "";
            closed = 1;
        }
        else if (visible_rename != 0)
        {
            Xgui.show(app, XMixed.New("rename"), 0);
            Xgui.show(app, XMixed.New("newtag"), 0);
            visible_rename = 0;
            closed = 1;
        }

        return closed;
    }

    /**
     * Reads element 0 of the value as a book name and splits element 1 on ":" into chapter and
     * verse. The book name is turned into a number by searching booklist, and the location is
     * added to history before moving, so going back returns here. wp7 opens the verse, every other
     * platform jumps to it.
     */
    void gotoPreviewRef(XMixed preview_ref_value) /*local*/
    {
        int bookno;
        XListString loc = new XListString();
        String book;
        String chapter;
        String verse;
        book = preview_ref_value.asListMixed().element(0).asString();
        loc = X.split(preview_ref_value.asListMixed().element(1).asString(),":");
        bookno = app.booklist.search(book);
        chapter = loc.element(0);
        verse = loc.element(1);
        app.addHistory(XMixed.New(bookno), XMixed.New(chapter), XMixed.New(verse));

        if (Xos.name().compareTo("wp7") == 0)
        {
            app.openToVerse(XMixed.New(bookno), XMixed.New(chapter), XMixed.New(verse));
        }
        else
        {
            app.jumpToVerse(XMixed.New(bookno), XMixed.New(chapter), XMixed.New(verse));
        }
    }

    /**
     * Deletes the previewed record and reopens this page on success, dropping the cached aggregate
     * and group so the list is rebuilt. On resume the popped context is discarded and userDelete
     * is called again with ct, so it receives the rest of the context stack.
     */
    void deletePreview(XContinuation ct) throws XContinuation /*local*/
    {
        if (ct != null) ct.popContext();
        int ran = 0;
        try
        {
            if (app.annotations.userDelete(app.annotationRecNo, ct) != 0)
            {
                ran = 1;
                app.annotations.clearAggregate();
                app.annotations.clearGroup();
                app.go_to("browseAnnotationsTerm");
            }
        }
        catch (XContinuation xc)
        {
            /*remember where to resume*/
            xc.pushContext(new XContinuation.Context(), ran + 1);
            throw xc;
        }
    } /*deletePreview*/

    /**
     * A negative first element means a level to descend into instead of a record. At -1 the label
     * is cut before its last space; the label passes through unchanged for other negative codes. A
     * record number on non-kindle opens the preview; on kindle it opens the viewAnnotation page.
     */
    void view(XListMixed data) /*local*/
    {
        int x;
        XMixed lbl;
        int i; /*position of the last space in the label*/

        x = data.element(0).asInt();

        if (x < 0)
        {
            /*move down(lower) specified level in hierarchy*/
            lbl = data.element(1);

            if (x == -1)
            {
                // For the label "Love 7" i is 4, so the range ends at 3, one before the space.
                i = lbl.asString().lastIndexOf(" ");
                app.annotations.downLevel(XMixed.New(Xstring.range(lbl.asString(), 0, XMixed.New(i-1))));
            }
            else
            {
                app.annotations.downLevel(lbl);
            }

            app.go_to("browseAnnotationsTerm");
        }
        else
        {
            if (Xos.name().compareTo("kindle") != 0)
            {
                app.annotationRecNo = XMixed.New(x);
                showPreview();
            }
            else
            {
                /*open viewAnnotation page to view tag details*/
                app.annotationRecNo = XMixed.New(x);
                app.page_navigate("viewAnnotation");
            }
        }
    }

    /**
     * Deletes the selected list row through the menu. Steps are numbered so a resumed call skips
     * what already ran: suspended in the second dialog, ran is 1 and the resume state 2 skips
     * reading the selection and both dialogs. Suspended inside userDelete, ran is 2 and state 3
     * also skips reloading the row, reusing the saved x.
     */
    void delSelected(XContinuation ct) throws XContinuation /*local*/
    {
        XProcContext_delSelected cctx = (ct == null) ? null : (XProcContext_delSelected) ct.popContext();
        int ran = 0;
        int st = cctx == null ? 0 : cctx.state;
        int sel = cctx == null ? 0 : cctx.sel;
        XListMixed data = cctx == null ? new XListMixed() : cctx.data;
        int x = cctx == null ? 0 : cctx.x;

        try
        {
            // Reads the selection only on the first run; a resumed call keeps the saved sel.
            if (st <= 0)
            {
                sel = Xgui.selected_index(app);
            }
            if ((st < 1) && (X.rep(sel).compareTo("") == 0))
            {
                Xdialog.std(app, "Error", "Please select an item.", "o", "o");
            }
            ran = 1;
            if ((st < 2) && (sel < 0))
            {
                Xdialog.std(app, "Error", "Please select an item.", "o", "o");
            }
            ran = 2;
            // Nothing is deleted without a selection, after the error dialog has been shown.
            if (sel < 0) return;
            if (st <= 2)
            {
                data = pageList.element(sel);
                x = data.element(0).asInt();
            }
            // Only a positive record number is deleted; sub-group rows, whose number is negative,
            // are skipped.
            if ((x > 0) && (app.annotations.userDelete(XMixed.New(x), ct) != 0))
            {
                ran = 3;
                app.annotations.clearAggregate();
                app.annotations.clearGroup();
                app.go_to("browseAnnotationsTerm");
            }
        }
        catch (XContinuation xc)
        {
            /*save locals and the step to resume at*/
            XProcContext_delSelected saved = new XProcContext_delSelected();
            saved.sel = sel;
            saved.data = data;
            saved.x = x;
            xc.pushContext(saved, ran + 1);
            throw xc;
        }
    } /*delSelected*/

    /**
     * Two-phase publish. Without a tagspace object id the account is associated first, and xsignal
     * stores the reply and calls share again. With an id the verse list of the current group is
     * posted with the stored token.
     */
    void share(XListListMixed verselist) throws XContinuation /*local*/
    {
        XListListMixed verses = new XListListMixed();
        String tk;

        /*publishing needs a stored ibiblespace token and a configured ibiblespace*/
        tk = Xos.secure_get("ibiblespace");
        if ((Xstring.length(tk) != 0) && (Xstring.length(app.ibiblespace.asString()) != 0))
        {
            if (Xstring.length(app.tagspaceObjectId.asString()) == 0)
            {
                /*no tagspace object yet: associate first, the reply arrives through xsignal*/

                webdata = "";
                hd = app.share.associate(app.ibiblespace, Xos.secure_get("ibiblespace"));
            }
            else
            {
                verses = app.annotations.loadVerseList();
                hd = app.share.postVerseList(app.ibiblespace, tk, app.annotations.group, verses);
            }
        }
        else
        {
            /*if user hasn't configured ibiblespace yet, inform them here*/
            Xdialog.std(app, "Error", "Before you can publish, you must configure synchronization on the WebSync screen.", "o", "o");
        }
    }

    /**
     * Climbs one group level and rebuilds this page, leaving the page only from the top level.
     */
    void goback() /*local*/
    {
        if (app.annotations.groupLevel > 0)
        {
            app.annotations.upLevel();
            app.go_to("browseAnnotationsTerm");
        }
        else
        {
            app.page_return();
        }
    }

    /**
     * Builds the view tree. A Vector serves as a stack of containers: the top element receives new
     * children and is popped when a section ends. Each add call takes a numeric id at the end;
     * click, reload, tag and searchField refer to fields by that id. The menu item "Delete" has id
     * 1, which click maps to delSelected.
     */
    @Override
    public BaseManager load(XApp xapp, boolean initialLoad)
    {
        BaseManager usrobj;
        View field;

        this.app = (acrobiblekjv)xapp;
        this.extension = this.app._ext;

        Vector stack = new Vector();

        this.xBackground(0xFF000000);
        _layers = new LayerManager(this,0);
        usrobj = new PageManager(this,0);
        _layers.add(usrobj);
        /*menu support*/
        menu1 = new Vector();
        menu1.addElement(new XMenu(this, "Delete", 1));
        // Page state is computed only on the initial load; later loads reuse title, pageList and
        // flags.
        if (initialLoad)
        {
            /*variable/array scalar/vector/matrix initialization*/

            /*set title based on type*/
            if (app.annotations.groupType.compareTo("T") == 0)
            {
                title = "Tagged " + app.annotations.getGroupLabel();
            }
            else
            {
                title = app.annotations.getGroupLabel();
            }


            // A cached groupList is reused; otherwise the group is collected anew.
            if (app.annotations.groupList != null)
            {
                pageList = app.annotations.groupList;
                // trace returns early while the page is not loaded; the list is built by foreach5
                // further down.
                trace("pageList");
            }
            else
            {
                pageList = app.annotations.collectGroup();
                trace("pageList");
            }

            Xgui.font_leading(app, 0);
            previewText = "";
            previewRef = "";

            /*hide all popups by default*/
            visible_rename = 0;

            /*set flag for whether we are looking at a verse reference list*/
            isVerseList = 0;

            // B and S groups are never verse lists. Otherwise the first row decides: a positive
            // record number means records. An empty list stays 0.
            if ((app.annotations.groupType.compareTo("B") != 0) && (app.annotations.groupType.compareTo("S") != 0) && (pageList.size() > 0))
            {
                if (pageList.element(0).element(0).asInt() > 0)
                {
                    isVerseList = 1;
                }
            }

            if (app.annotations.groupType.compareTo("H") == 0)
            {
                /*publishable only if this is a verse list*/

                canPublish = isVerseList;
                renameLabel = "Rename list to:";
            }
            else
            {
                canPublish = 0;
                renameLabel = "Rename all " + app.annotations.group + " tags to:";
            }

            // Takes the "clr" input so the back key arrives in xsignal with value "clr".
            this.bindInput(X.chain("clr", new XListString(1)));

        }
        stack.insertElementAt(usrobj,0);

        /*header*/
        BaseManager header = new RowManager(this,65544,0,0,798915);
        header.makeBackground(0xFFFFFFFF,0,0);
        ((BaseManager)stack.firstElement()).add(this,header,65648,2);
        field = new MessageField(title, /*style*/ 2,this,1,0,0);
        header.add(this,field,33,3); /*insert label*/
        ((MessageField)field).xForeground(0xFF000000);
        {BaseManager o = (BaseManager)stack.firstElement(); stack.removeElementAt(0); usrobj = o; } /*pop vstack*/
        stack.insertElementAt(usrobj,0);

        /*main page content here*/
        BaseManager body = new ColumnManager(this,196616,0,0,798915);
        body.makeBackground(0xFFFFFFFF,0,0);
        ((BaseManager)stack.firstElement()).add(this,body,196848,4);
        stack.insertElementAt(body,0);
        BaseManager list = new ColumnManager(this,458752,0,1,0);
        ((BaseManager)stack.firstElement()).add(this,list,458992,5);
        // Adds one label per row of pageList into the list column.
        foreach5(list,initialLoad);                                   /*cursor implementation*/
        {BaseManager o = (BaseManager)stack.firstElement(); stack.removeElementAt(0); usrobj = o; } /*pop vstack*/
        stack.insertElementAt(usrobj,0);
        BaseManager buttons = new RowManager(this,8,0,0,0);
        ((BaseManager)stack.firstElement()).add(this,buttons,33,6);
        field = new XButtonField("Read All",this,8);
        buttons.add(this,field,48,7);
        buttons.add(this,new SpaceField(this,8,1,0),48,8);
        field = new XButtonField("Rename",this,8);
        buttons.add(this,field,48,9);
        buttons.add(this,new SpaceField(this,8,1,0),48,10);
        field = new XButtonField("Publish",this,8);
        buttons.add(this,field,48,11);
        // Field 11 is the Publish button and field 6 the button row; each is shown only when its
        // flag is 1.
        if (initialLoad)
        {
            Xgui.setCaller(searchField(11));
            Xgui.show(app,XMixed.New(canPublish));
        }
        if (initialLoad)
        {
            Xgui.setCaller(searchField(6));
            Xgui.show(app,XMixed.New(isVerseList));
        }
        stack.removeElementAt(0); /*pop vstack*/
        {BaseManager o = (BaseManager)stack.firstElement(); stack.removeElementAt(0); usrobj = o; } /*pop vstack*/
        stack.insertElementAt(usrobj,0);

        /*preview popup*/
        XLayer preview = new XLayer(usrobj,-1,10,12,this,65544,0,0,0);
        this._layers.addLayer(preview,65880,12);
        // Starts with the current previewText; showPreview refreshes it through reload on id 13.
        field = new RtfField(previewText,0,this,458752,0,0,0);
        preview.add(this,field,458992,13);
        ((RtfField)field).xBackground(0xFFFFFFFF);
        tag(13,"ptext");
        stack.insertElementAt(preview,0);
        BaseManager previewButtons = new RowManager(this,8,0,0,0);
        ((BaseManager)stack.firstElement()).add(this,previewButtons,34,14);
        field = new XButtonField("Hide",this,8);
        previewButtons.add(this,field,48,15);
        previewButtons.add(this,new SpaceField(this,8,1,0),48,16);
        field = new XButtonField("Bible",this,8);
        previewButtons.add(this,field,48,17);
        previewButtons.add(this,new SpaceField(this,8,1,0),48,18);
        field = new XButtonField("Delete",this,8);
        previewButtons.add(this,field,48,19);
        stack.removeElementAt(0); /*pop vstack*/
        {BaseManager o = (BaseManager)stack.firstElement(); stack.removeElementAt(0); usrobj = o; } /*pop vstack*/
        tag(12,"preview");
        stack.insertElementAt(usrobj,0);

        /*rename popup*/
        XLayer rename = new XLayer(usrobj,-1,10,12,this,65544,0,0,0);
        this._layers.addLayer(rename,65880,20);
        field = new XLabelField("Rename",2,this,9);
        rename.add(this,field,33,21);
        field = new MessageField(renameLabel,0,this,0,0,0);
        rename.add(this,field,33,22);
        // The typed text reaches newtag through leave on id 23.
        field = new InputField(newtag,this,65544,1,0,1);
        rename.add(this,field,65904,23);
        tag(23,"newtag");
        rename.add(this,new SpaceField(this,8,0,1),48,24);
        stack.insertElementAt(rename,0);
        BaseManager renameButtons = new RowManager(this,8,0,0,0);
        ((BaseManager)stack.firstElement()).add(this,renameButtons,34,25);
        field = new XButtonField("OK",this,8);
        renameButtons.add(this,field,48,26);
        renameButtons.add(this,new SpaceField(this,8,1,0),48,27);
        field = new XButtonField("Cancel",this,8);
        renameButtons.add(this,field,48,28);
        stack.removeElementAt(0); /*pop vstack*/
        {BaseManager o = (BaseManager)stack.firstElement(); stack.removeElementAt(0); usrobj = o; } /*pop vstack*/
        tag(20,"rename");
        return usrobj;
    } /*load*/
    
    /**
     * Rebuilds the list rows from pageList. setLoopSize records the row count, and each label gets
     * id 29 and its loop index as context, which context5 later maps back. On a reload of a loaded
     * page the old rows are deleted first and newContent is called so the new ones appear.
     */
    private void foreach5(BaseManager prnt, boolean initialLoad)
    {
        XListListMixed l;
        int count;
                
        count = (l = pageList).size();
        
        if (this.loaded) prnt.deleteAll();     
        prnt.setLoopSize(count);
        for (int index = 0; index < count; index++)
        {
            Xgui.setContext(index);
            data = l.element(index);
            View usrobj = new MessageField(data.element(1).asString(),/*style*/2,this,24,0,0);
            prnt.add(this,usrobj,33,29); /*insert label*/
        }
        if (this.loaded) newContent(prnt);
    }

    /**
     * Restores data to the row of the clicked label, using the loop index stored when it was
     * built.
     */
    private void context5(View f) {
        XListListMixed l;
        
        int index = findContextIndex(5,f);
        
        l = pageList;
        Xgui.setContext(index);
        data = l.element(index);
    }
    
    @Override
    public void trace(String name)
    {
        if (!this.loaded) return;
        if (name == "pageList") foreach5((BaseManager)searchField(5),true);
        if (name == "newtag") ((EditText)searchField(23)).setText(newtag); /*InputField*/
    }

    @Override
    public void reload(View f,int fid)
    {
        if (!this.loaded) return;
        switch (fid)
        {
        case 13:
            ((RtfField)f).setText(previewText);
            break;
        }
    }

    @Override
    protected boolean click(View f,int id, XContinuation ct) throws XContinuation
    {
        boolean handled = false;
        if (ct != null) ct.popContext();
        switch (id)
        {
        case 1:
            delSelected(ct);
            handled = true;
            break;
        case 7:                                                              /*goto tagReport page*/
            // The report starts at page 0.
            app.reportPage = 0;
            app.page_navigate("tagReport");
            handled = true;
            break;
        case 9:
            showRename();
            handled = true;
            break;
        case 11:
            try
            {
                share(pageList);
            }
            catch (XContinuation xc)
            {
                /*a suspended publish is dropped here; the click still counts as handled*/
            }
            handled = true;
            break;
        case 15:
            closePopups();
            handled = true;
            break;
        case 17:
            gotoPreviewRef(XMixed.New(previewRef));
            handled = true;
            break;
        case 19:
            deletePreview(ct);
            handled = true;
            break;
        case 26:
            try
            {
                // A rename needs non-blank text. For H groups the text is parsed into path parts
                // and rebuilt in hierarchical form before the rename, and the aggregate is cleared
                // so it is rebuilt after the tags change.
                trimmed = newtag.trim();

                if (Xstring.length(trimmed) > 0)
                {
                    app.annotations.clearAggregate();

                    if (app.annotations.groupType.compareTo("H") == 0)
                    {
                        components = app.annotations.parsePath(trimmed);
                        trimmed = app.annotations.makeHierarchical(components).element(0);
                    }

                    app.annotations.userRenameTag(app.annotations.groupList, app.annotations.group, trimmed);
                    app.page_return();
                }
                else
                {
                    Xdialog.std(app, "Error", "Please enter a new tag name", "o", "o");
                }
            }
            catch (XContinuation xc)
            {
                /*a suspended rename is dropped here; the click still counts as handled*/
            }
            handled = true;
            break;
        case 28:
            closePopups();
            handled = true;
            break;
        case 29:
            // context5 sets the loop index first, so Xgui.index returns the clicked row.
            context5(f);                  view(pageList.element(Xgui.index(app)));
            handled = true;
            break;
        }
        return handled;
    }

    @Override
    protected boolean doubleclick(View f,int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    protected boolean longpress(View f,int id, XContinuation ct) throws XContinuation
    {
        return false;
    }

    @Override
    public void leave(View f,int fid)
    {
        switch (fid)
        {
        case 23:
            newtag = ((EditText)f).getText().toString();/*InputField*/
            break;
        }
    }

    @Override
    protected void xsignal(String name, String value, XContinuation ct) throws XContinuation
    {
        XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
        int st = (cctx == null) ? 0 : cctx.state;

        app.osSignalName = name;
        app.osSignalValue = value;
        if ((st <= 1) && ((st > 0) || (app.osSignalName.compareTo("http-err") == 0)))
        {
            // Skipped on resume so hd is closed only once.
            if (st < 1)
            {
                Xurl.close(hd);
            }
            app.processHttpError(app.osSignalValue, "", ct);
        }
        else if ((st <= 1) && (app.osSignalName.compareTo("http-data") == 0))
        {
            // Chunks are concatenated in arrival order; webdata is cleared before the association
            // request starts.
            webdata = webdata + Xurl.read(hd);
        }
        else if ((st <= 1) && (app.osSignalName.compareTo("http-end") != 0))
        {
            if ((app.osSignalValue.compareTo("clr") == 0) && (closePopups() == 0)) goback();
        }
        else
        {
            /*http-end: the association reply holds the tagspace object id*/
            if (st <= 1)
            {
                Xurl.close(hd);
            }
            if ((st > 1) || (Xstring.length(app.tagspaceObjectId.asString()) == 0))
            {
                if (st < 2)
                {
                    app.tagspaceObjectId = XMixed.New(webdata);
                }
                if (st < 2)
                {
                    app.saveConfig();
                }
                if (st < 2)
                {
                    share(pageList);
                }
            }
        }
    }

    @Override
    protected void xidle(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    protected void xenter(XContinuation ct) throws XContinuation
    {
        if (ct != null) ct.popContext();
    }

    @Override
    public void leave()
    {
        this.releaseInput(X.chain("clr", new XListString(1)));
    }

    @Override
    public void click()
    {
    }
}
