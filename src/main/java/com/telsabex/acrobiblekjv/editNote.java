/*
 * Edits one note of the open notebook database, stored as a record of three packed values (title,
 * tags, body). load reads the record at app.currentNote, or, when that index is negative, starts a
 * blank note whose title and insert position come from settings in record 1. The body is edited in
 * the input tagged "editor", and leave copies its text back into body. Save, Edit Title, the "clr"
 * input and the "stop" signal all write through saveNote, which inserts a new record plus a
 * matching index record or overwrites the existing one. Wiki references are added by going to the
 * wikiRef page and merging its result on the next load.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final  class editNote extends XPage {

    acrobiblekjv app;
    XExt extension;

        public editNote (){
               xpagename = "edit-note";
        }

    /**
     * Settings used for new notes only, read from record 1: autoDate chooses a clock-based title,
     * and insertTop chooses where the record is inserted.
     */
    XMixed autoDate;
    XMixed insertTop;
    /**
     * 1 while the note has no record yet, so saveNote inserts instead of overwriting.
     */
    int isNew;
    /**
     * Body text as loaded, compared on the "clr" input and the "stop" signal so that an unchanged
     * note is not written again.
     */
    String org;
    XListMixed note;
    XListMixed rec;
    /**
     * Title, tags and body of the note, taken from record elements 0, 1 and 2, or defaulted for a
     * new note.
     */
    XMixed title;
    XListString tags;
    XMixed body;

    /**
     * When app.closeNb is set, the notebook is closed and its handle reset to 0 before the page
     * returns.
     */
    void goback (){
        
        if (app.closeNb != 0) {
            Xpdb.close(app.nbFile);
            app.nbFile = XMixed.New(0);
        }
        
        app.page_return();
        
    }
    
    /**
     * Focuses the editor, pastes the "[[~~]]" marker at the cursor and keeps the body in
     * app.currentBody, so that load can substitute the chosen reference when wikiRef returns.
     */
    void gotoWikiRef (){
        
        Xgui.set_focus(app, "editor");
        X.clipboard_paste("[[~~]]");
        
        app.currentBody = body;
        
        app.page_navigate("wikiRef");
        
    }
    
    /**
     * Returns the record index of the saved note, which is also kept in app.runningNoteNo together
     * with that record's uid.
     */
    int saveNote (XListMixed note){
        
        int p = 0;
        
        if (isNew != 0) {
            
            // New notes go either near the top or at the end of the notebook.
            p = (insertTop.asBool() ? 5 : Integer.MAX_VALUE);
            
            // p is replaced by the index that insert returns, and that index is the one used for
            // the index file and returned.
            p = Xpdb.insert(app.nbFile , p , Xpdb.pack(note, "vvv"));
            
            XMixed idx;
            
            // The index file has the notebook's root name with a .syd extension and is kept
            // parallel to it: each new note gets an index record at the same position, packed as
            // the single integer -1.
            idx = Xpdb.open(X.file_rootname(app.currentNotebook) + ".syd", "rw");
            
            Xpdb.insert(idx , p , Xpdb.pack(X.chain(XMixed.New(-1), new XListMixed(1)), "i"));
            
            Xpdb.close(idx);
            
        } else {
            
            // An existing note is overwritten in place, so neither file changes its record count.
            p = app.currentNote;
            
            Xpdb.write(app.nbFile , p , Xpdb.pack(note, "vvv"));
            
        }
        
        app.runningNoteNo = p;
        app.runningNoteUid = Xpdb.record_uid(app.nbFile, p);
        
        return p;
        
    }
    
    /**
     * Saves first and stores the returned index in app.currentNote, because editNoteTitle reads
     * the record at that index; for a new note, this is the freshly inserted position.
     */
    void editTitle (XMixed title, XListString tags, XMixed body){
        
        app.currentNote = saveNote(X.chain(body, X.chain(XMixed.New(tags), X.chain(title, new XListMixed(3)))));
        
        app.page_navigate("editNoteTitle");
        
    }
    
    /**
     * Saves even when nothing changed, unlike the "clr" path.
     */
    void submit (XMixed title, XListString tags, XMixed body){
        
        saveNote(X.chain(body, X.chain(XMixed.New(tags), X.chain(title, new XListMixed(3)))));
        
        goback();
        
    }

@Override public void trace (String name){
    
    if (! loaded) {
        return ;
    }
    
    
    // Pushes body into the editor, id 8, once the page is loaded.
    if (name == "body") {
        ((EditText)searchField(8)).setText(body.asString());
    }
}

@Override public BaseManager load (XApp _app, final boolean loadit_){
    boolean loadit = loadit_;    app = (acrobiblekjv)_app;
    extension = app._ext;
    Vector<BaseManager> container = new Vector<BaseManager>();
    
    xBackground(-16777216);
        
    BaseManager pageManager = new PageManager(this, 0);
        
        menu1 = new Vector<>();
        menu1.addElement(new XMenu(this, "Save", 1));
        menu1.addElement(new XMenu(this, "Edit Title", 2));
        menu1.addElement(new XMenu(this, "Insert Reference", 3));
        menu1.addElement(new XMenu(this, "Cancel", 4));
        
        if (loadit){
            // A non-negative app.currentNote selects an existing record; a negative one starts a
            // new note.
            if (app.currentNote >= 0) {
                
                note = Xpdb.unpack(app.nbFile , app.currentNote , "vvv");
                
                title = note.element(0);
                tags = note.element(1).asListString();
                body = note.element(2);
                
                trace("body");
                
                isNew = 0;
                
                
            } else {
                
                rec = Xpdb.unpack(app.nbFile , 1 , "vvv");
                autoDate = rec.element(1);
                insertTop = rec.element(2);
                
                // With autoDate, the title is the current time formatted with "%x ", the locale
                // date followed by a space; otherwise app.newTitle is used.
                title = (autoDate.asBool() ? XMixed.New(X.clock_format(X.clock_seconds(), "-format", "%x ")) : XMixed.New(app.newTitle));
                tags = new XListString(0);
                body = XMixed.New("");
                
                trace("body");
                
                isNew = 1;
                
            }
            
            org = Xstring.range(body.asString() , 0 , XMixed.New("end"));
            
            // A reference picked on the wikiRef page is substituted, wrapped in double brackets,
            // into the body kept in app.currentBody. Clearing wikiRefReturn makes that merge
            // happen once. A cancelled pick substitutes an empty string instead.
            if (app.wikiRefReturn.compareTo("") != 0) {
                XAcuteRegExp.sub3(app.currentBody.asString() , "[[" + app.wikiRefReturn + "]]", body);
                app.wikiRefReturn = "";
            } else if (app.wikiRefCancel != 0) {
                XAcuteRegExp.sub3(app.currentBody.asString() , "", body);
                app.wikiRefCancel = 0;
            }
            
            // Binds the "clr" input while the page is shown; leave releases it.
            bindInput(X.chain("clr", new XListString(1)));
        }
        
        container.insertElementAt(pageManager, 0);
        BaseManager intManager0 = new RowManager(this, 65544, 0, 0, 798915);
        intManager0.makeBackground(-1, 0, 0);
        container.firstElement().add(this, intManager0, 65648, 5);
        // Title display, id 6; clicking it opens the title editor, like the Edit Title menu item.
        View field0 = new MessageField(title.asString(),2,this,1,0,0);
        intManager0.add(this, field0, 33, 6);
        ((MessageField)  field0 ).xForeground(-16777216);
        
        BaseManager intManager1 = container.firstElement();
        container.removeElementAt(0);
        container.insertElementAt(intManager1, 0);
        
        BaseManager intManager2 = new ColumnManager(this, 196616, 0, 0, 798915);
        intManager2.makeBackground(-1, 0, 0);
        container.firstElement().add(this, intManager2, 196848, 7);
        // Body editor, id 8, tagged "editor" so that gotoWikiRef can focus it.
        View field1 = new InputField(body.asString(),this,196616,147457,0,2);
        intManager2.add(this, field1, 196848, 8);
        firstFocus = field1;
        tag(8, "editor");
        
        BaseManager intManager3 = container.firstElement();
        container.removeElementAt(0);
        
        return intManager3;
        
}

@Override public void reload (View f, final int field){
    if (! loaded) {
        return ;
    }
    
    
}

    @Override
    protected boolean click (View caller,final int field,XContinuation continuation__)throws XContinuation{
        XContinuation.Context continuation_ = (continuation__ == null ? null : continuation__.popContext());
    if (continuation_ != null) {
        int state = continuation_.state;
    }
    
        // Handles menu items 1 to 4 and the title field 6; any other id returns false.
        switch (field){
            case 6:    // title
                editTitle(title, tags, body);
                return true;
            case 1:    // "Save"
                submit(title, tags, body);
                return true;
            case 2:    // "Edit Title"
                editTitle(title, tags, body);
                return true;
            case 3:    // "Insert Reference"
                gotoWikiRef();
                return true;
            case 4:    // "Cancel"
                goback();
                return true;
        }
        return false;
    }

    @Override
    protected boolean doubleclick (View caller,int field,XContinuation __){
        return false;
    }

    @Override
    protected boolean longpress (View caller,int field,XContinuation __){
        return false;
    }

@Override public void leave (View f,final int field){
    switch (field){
        case 8:    // "body"
            // Refreshes body from the editor when focus leaves it.
            body = XMixed.New(((EditText)f).getText().toString());
            return ;
    }
    
}
    
   @Override
    protected void xsignal (final String name,final String value,XContinuation __)throws XContinuation{
        XContinuation.Context continuation_ = (__ == null ? null : __.popContext());
    if (continuation_ != null) {
        int state = continuation_.state;
    }
    app.osSignalName = name;
    app.osSignalValue = value;
    
        // The "clr" input saves the note only if the body changed, then leaves.
        if (app.osSignalValue.compareTo("clr") == 0) {
            
            if (! body.equals(org)) {
                saveNote(X.chain(body, X.chain(XMixed.New(tags), X.chain(title, new XListMixed(3)))));
            }
            
            goback();
            
        } else if (app.osSignalName.compareTo("stop") == 0) {
            
            body = XMixed.New(((EditText)searchField(8)).getText().toString());
            if (! body.equals(org)) {
                app.currentNote = saveNote(X.chain(body, X.chain(XMixed.New(tags), X.chain(title, new XListMixed(3)))));
                isNew = 0;
            }
            
        }
        
        return ;
    }

    @Override
    protected void xidle (XContinuation __)throws XContinuation {
        XContinuation.Context continuation_ = (__ == null ? null : __.popContext());
        if (continuation_ != null) {
            int state = continuation_.state;
        }
    }
    @Override
    protected void xenter (XContinuation __)throws XContinuation {
        XContinuation.Context continuation_ = (__ == null ? null : __.popContext());
        if (continuation_ != null) {
            int state = continuation_.state;
        }
    }

@Override public void leave (){
    
        releaseInput(X.chain("clr", new XListString(1)));
        return ;
    }

@Override public void click (){
    }

}
