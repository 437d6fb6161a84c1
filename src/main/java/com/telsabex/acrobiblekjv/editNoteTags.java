/*
 * Edits the tag list of the note at app.currentNote, the second of the three packed values in its
 * notebook record. load reads the record into note and shows the tags in input field 3, and leave
 * copies the typed text back into tags. Done normalizes the text, stores it as element 1 and
 * rewrites the whole record before returning. Cancel and the "clr" input return without writing.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xpdb;

import java.util.Vector;

public final  class editNoteTags extends XPage {

    acrobiblekjv app;
    XExt extension;

        public editNoteTags (){
               xpagename = "edit-note-tags";
        }

    /**
     * The whole record as read in load; Done changes only element 1 and writes the record back, so
     * the title and body are kept.
     */
    XListMixed note;
    XListString tags;

@Override public void trace (String name){
    
    if (! loaded) {
        return ;
    }
    
    
    // Shows tags in input 3, only after the page is loaded.
    if (name == "tags") {
        ((EditText)searchField(3)).setText(tags.asString());
    }
}

@Override public BaseManager load (XApp _app, final boolean loadit_){
    boolean loadit = loadit_;    app = (acrobiblekjv)_app;
    extension = app._ext;
    Vector<BaseManager> container = new Vector<BaseManager>();
    
    xBackground(-16777216);
        
    BaseManager pageManager = new PageManager(this, 0);
        
        // The record is read only when load is asked to load data; a rebuild reuses the current
        // tags.
        if (loadit){
            note = Xpdb.unpack(app.nbFile , app.currentNote , "vvv");
            tags = note.element(1).asListString();
            
                    trace("tags");
                    
                    // Bound so that the "clr" input returns from the page; released in leave.
                    bindInput(X.chain("clr", new XListString(1)));
        }
        
        container.insertElementAt(pageManager, 0);
        
        BaseManager intManager0 = new ColumnManager(this, 65544, 0, 0, 0);
        intManager0.makeBackground(-1, 10, 15);
        container.firstElement().add(this, intManager0, 65776, 1);
        View field0 = new XLabelField("Note tags:",1,this,9);
        intManager0.add(this, field0, 33, 2);
        // Tag input, id 3, which trace and leave address.
        View field1 = new InputField(tags.asString(),this,65544,1,0,1);
        intManager0.add(this, field1, 65648, 3);
        firstFocus = field1;
        
        container.insertElementAt(intManager0, 0);
        
        BaseManager intManager2 = new RowManager(this, 8, 0, 0, 0);
        container.firstElement().add(this, intManager2, 33, 4);
        View field2 = new XButtonField("Done",this,8);
        intManager2.add(this, field2, 48, 5);
        View field3 = new SpaceField(this, 8, 1, 0);
        intManager2.add(this, field3, 48, 6);
        View field4 = new XButtonField("Cancel",this,8);
        intManager2.add(this, field4, 48, 7);
        
        // The column is popped off, and the page manager beneath it is returned as the root.
        BaseManager intManager3 = container.firstElement();
        container.removeElementAt(0);
        
        BaseManager intManager4 = container.firstElement();
        container.removeElementAt(0);
        
        return intManager4;
        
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
    
        switch (field){
            case 5:    // "Done"
                // Lowercases the tags as one string; for example, "Faith, Hope" becomes "faith,
                // hope".
                tags = XListString.New(tags.asString().toLowerCase());
                
                            trace("tags");
                            
                // Only text containing a comma is split, at each space or comma character; text
                // without a comma is kept as XListString.New converted it.
                if (tags.asString().indexOf(",") >= 0) {
                    
                    tags = X.split(tags.asString() , " ,");
                    
                            trace("tags");
                            
                }
                
                // Tags are element 1 of the record; the record is written back at the same index,
                // so its position is unchanged.
                note.lset(1, XMixed.New(tags));
                
                Xpdb.write(app.nbFile , app.currentNote , Xpdb.pack(note, "vvv"));
                
                app.page_return();
                
                return true;
            // Leaves without writing, discarding any edits held in tags.
            case 7:    // "Cancel"
                app.page_return();
                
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
        case 3:    // "tags"
            // Keeps tags in step with field 3, which Done relies on.
            tags = XListString.New(((EditText)f).getText().toString());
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
    
        // The "clr" input leaves like Cancel, without saving.
        if (app.osSignalValue.compareTo("clr") == 0) {
            
            app.page_return();
            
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
