/*
 * Shows one notebook note as a page: a title row, the note body rendered as RTF, and a preview
 * overlay for links tapped in the body. load reads the note record and builds the views. click
 * handles the five menu entries and the preview buttons, and xsignal routes the "clr" value and
 * "rtfurl" links. reload refreshes the preview views from app.preview. Most state lives on the
 * shared app object (currentNote, nbFile, expandNotes, preview), and a load with withInit must run
 * before a later load reuses title and body.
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
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class viewNote extends XPage
{
 acrobiblekjv app;
 XExt ext;

 /**
  * The unpacked note record: element 0 is the title, 1 the tags, 2 the raw body.
  */
 XListMixed note;
 /**
  * The sync file handle and the value read from it; both are used only while deleting in click
  * case 5.
  */
 XMixed db;
 XMixed syncrec;
 /**
  * The RTF built from element 2, with the tags appended in italics when they are non-empty.
  */
 String body;
 XMixed title;
 XMixed tags;
 public viewNote ()
  {
   xpagename = "view-note";
  }

 @Override public
BaseManager load (XApp _app,boolean withInit)
{
    this.app = ((acrobiblekjv) (_app));
    this.ext = this.app._ext;
    Vector stack =  new Vector();
    BaseManager prnt = null;
    
    xBackground (-16777216);
    _layers = new LayerManager (this,0);
    prnt = new PageManager (this,0);
    _layers.add (prnt);
    // Menu ids 1 to 5 are the case labels that click handles.
    menu1 =  new Vector();
    menu1.addElement (new XMenu (this,"Expanded",1));
    menu1.addElement (new XMenu (this,"Collapsed",2));
    menu1.addElement (new XMenu (this,"Edit Note",3));
    menu1.addElement (new XMenu (this,"Edit Tags",4));
    menu1.addElement (new XMenu (this,"Delete",5));
    
    // Only the initial load reads the note and binds input; later loads keep the fields and the
    // binding from that first call.
    if (withInit)
     {
      // Format "vvv" yields three values: title, tags and body.
      this.note = ((XListMixed) (Xpdb.unpack (this.app.nbFile,this.app.currentNote,"vvv")));
      this.title = this.note.element (0);
      
      this.tags = this.note.element (1);
      
      // expandNotes selects expanded or collapsed rendering; menu ids 1 and 2 toggle it.
      this.body = this.app.wiki.rtf (this.note.element (2),this.app.expandNotes,0,98);
      
      if (Xstring.length (this.tags.asString ()) != 0)
       {
        // For example, tags "faith hope" add a new line holding {\i faith hope}, which shows in
        // italics in RTF.
        this.body = "" + this.body + "\n{\\i " + this.tags.asString () + "}";
       }
      
      this.app.preview.init ();
      // Binds "clr" so that xsignal receives it; leave releases it again.
      bindInput (X.chain ("clr",(XListString) new XListString (1)));
     }
    // stack holds the parent managers: a manager is pushed before nesting and popped to return,
    // and the stack ends empty.
    stack.insertElementAt (prnt,0);
    prnt = new RowManager (this,65544,0,0,798915);
    prnt.makeBackground (-1,0,0);
    ((BaseManager) stack.firstElement ()).add (this,prnt,65648,6);
    View _item = new MessageField (this.title.asString (),2,this,1,0,0);
    prnt.add (this,_item,33,7);
    ((MessageField) _item).xForeground (-16777216);
    
    // The page manager is popped and pushed again, so the column below is also added directly to
    // the page.
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    stack.insertElementAt (prnt,0);
    prnt = new ColumnManager (this,196616,0,0,798915);
    prnt.makeBackground (-1,0,0);
    ((BaseManager) stack.firstElement ()).add (this,prnt,196848,8);
    View _item1 = new RtfField (this.body,0,this,458752,0,0,0);
    prnt.add (this,_item1,458977,9);
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    stack.insertElementAt (prnt,0);
    // The preview overlay gets layer id 10, which is tagged "preview" at the end of load so
    // Xgui.show can address it by name.
    prnt = new XLayer (prnt,-2855,10,12,this,65544,0,0,0);
    _layers.addLayer ((XLayer) prnt,65880,10);
    // Ids 11 and 12 are the ones reload refills from app.preview.
    View _item2 = new MessageField (this.app.preview.lbl,0,this,1,0,0);
    prnt.add (this,_item2,33,11);
    tag (11,"prelbl");
    View _item3 = new RtfField (this.app.preview.text.asString (),0,this,458752,0,0,0);
    prnt.add (this,_item3,458992,12);
    ((RtfField) _item3).xBackground (-2855);
    tag (12,"pretext");
    stack.insertElementAt (prnt,0);
    prnt = new RowManager (this,8,0,0,0);
    ((BaseManager) stack.firstElement ()).add (this,prnt,34,13);
    // Button ids 14, 16 and 18 are the ones click handles for Hide, Copy and Bible.
    View _item4 = new XButtonField ("Hide",this,8);
    prnt.add (this,_item4,48,14);
    
    prnt.add (this,new SpaceField (this,8,1,0),48,15);
    View _item5 = new XButtonField ("Copy",this,8);
    prnt.add (this,_item5,48,16);
    
    prnt.add (this,new SpaceField (this,8,1,0),48,17);
    View _item6 = new XButtonField ("Bible",this,8);
    prnt.add (this,_item6,48,18);
    
    // Pops the layer and then the page manager, which leaves the stack empty and prnt holding the
    // page manager that is returned.
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    tag (10,"preview");
return prnt;
}

 @Override public
void trace (String _name)
{
 if (!this.loaded)
  {
  }
}

 /**
  * Refreshes only the preview label and text, and only once the page is loaded; other ids keep
  * their content.
  */
 @Override public
void reload (View _item,int _xid)
{
 if (this.loaded)
  {
   switch (_xid)
    {
     case 11:
      ((MessageField) _item).setText (this.app.preview.lbl);
      break;
     case 12:
      ((RtfField) _item).setText (this.app.preview.text.asString ());
      break;
     default:
     
    }
  }
}

 @Override protected
boolean click (View _f,int _id,XContinuation _ct)
throws XContinuation
{
    XContinuation.Context _cctx = null;
    int _st = 0;
    boolean _handled = false;
    
    if (_ct == null)
     {
    }
    else
     {
         _cctx = _ct.popContext ();
    }
    // _st is 0 on first entry and holds the saved state when the method resumes after a suspended
    // dialog.
    _st = ((_cctx == null) ? 0 : _cctx.state);
    switch (_id)
     {
     case 1:
        {
       // go_to rebuilds this page, so the body is re-rendered with the new expansion flag.
       this.app.expandNotes = (1);
       this.app.go_to ("viewNote");
       _handled = true;
      }
      break;
     case 2:
        {
       this.app.expandNotes = (0);
       this.app.go_to ("viewNote");
       _handled = true;
      }
      break;
     case 3:
        {
       this.app.closeNb = (0);
       this.app.page_navigate ("editNote");
       _handled = true;
      }
      break;
     case 4:
        {
       this.app.page_navigate ("editNoteTags");
       _handled = true;
      }
      break;
     case 5:
        {
   // on resume after the dialog, its answer comes from the continuation
   if (((_st < 1) ? Xdialog.std (this.app,"Warning","Do you really want to delete this note?","yn","n") : _ct.retcode) == 0)
    {
     _ran = 1;
     Xpdb.delete (this.app.nbFile,this.app.currentNote);
     // The sync file uses the notebook's root name with a .syd extension and is read and deleted
     // at the same index as the note file.
     this.db = Xpdb.open ("" + X.file_rootname (this.app.currentNotebook) + ".syd","rw");
     this.syncrec = Xpdb.unpack (this.db,this.app.currentNote,"i").element (0);
     Xpdb.delete (this.db,this.app.currentNote);
     // A non-negative sync value is written back as a one-element "i" record at index
     // Integer.MAX_VALUE instead of being dropped with the note's slot.
     if (this.syncrec.asInt () >= 0)
      {
       Xpdb.insert (this.db,Integer.MAX_VALUE,Xpdb.pack ((XListMixed) ((XListMixed) X.chain (this.syncrec,(XListMixed) new XListMixed (1))),"i"));
      }
     Xpdb.close (this.db);
     
     
     // Leaves for the page recorded in notebookBack, because this note no longer exists.
     this.app.go_to (X.makeJavaId (this.app.notebookBack));
    }
   _handled = true;
      }
      break;
     case 14:
        {
          // Hide closes the preview, then passes 0 to Xgui.show for the "preview" layer.
          this.app.preview.close ();
         
        Xgui.show (app, XMixed.New ("preview"), 0);
        _handled = true;
      }
      break;
     case 16:
        {
       this.app.preview.copy ();
       _handled = true;
      }
      break;
     case 18:
        {
       this.app.preview.jump ();
       _handled = true;
      }
      break;
     default:
     
    }
return _handled;
}

 @Override protected
boolean doubleclick (View _f,int _id,XContinuation _ct)
throws XContinuation
{
 return false;
}

 @Override protected
boolean longpress (View _f,int _id,XContinuation _ct)
throws XContinuation
{
 return false;
}

 @Override public
void leave (View _f,int _id)
{
}

 @Override public
void click ()
{
}

 @Override protected
void xsignal (String _n,String _v,XContinuation _ct)
throws XContinuation
{
    XContinuation.Context _cctx = null;
    int _st = 0;
    
    if (_ct == null)
     {
    }
    else
     {
         _cctx = _ct.popContext ();
    }
    if (_cctx != null)
     {
     _st = _cctx.state;
  }
    this.app.osSignalName = (_n);
    this.app.osSignalValue = (_v);
    // The test is on the value, not the name. A "clr" first closes an open preview and hides the
    // layer; with no preview open, the page leaves for notebookBack.
    if (this.app.osSignalValue.compareTo ("clr") == 0)
     {
     if (app.preview.close() != 0) {
    Xgui.show(app, XMixed.New("preview"), 0);
  }
     else
      {
       this.app.go_to (X.makeJavaId (this.app.notebookBack));
      }
    }
    else
    if (this.app.osSignalName.compareTo ("rtfurl") == 0)
     {
     // On kindle the link is followed straight to its reference. Elsewhere it opens in the preview
     // layer, which is shown only when open returns non-zero.
     if (Xos.name ().compareTo ("kindle") == 0) {
    this.app.parseAndJumpRef(this.app.osSignalValue);
  }
     else {
    if (this.app.preview.open(this.app.osSignalValue) != 0) {
      Xgui.show(app, XMixed.New("preview"), 1);
    }
  }
    }
}

 /**
  * Only consumes a pending continuation context; the page does no idle work.
  */
 @Override protected
void xidle (XContinuation _ct)
throws XContinuation
{
    XContinuation.Context _cctx = null;
    int _st = 0;
    
    if (_ct == null)
     {
    }
    else
     {
         _cctx = _ct.popContext ();
    }
    if (_cctx != null)
     {
     _st = _cctx.state;
  }
}

 @Override protected
void xenter (XContinuation _ct)
throws XContinuation
{
    XContinuation.Context _cctx = null;
    int _st = 0;
    
    if (_ct == null)
     {
    }
    else
     {
         _cctx = _ct.popContext ();
    }
    if (_cctx != null)
     {
     _st = _cctx.state;
  }
}

 /**
  * Undoes what load set up: frees the preview resources and releases the "clr" binding.
  */
 @Override public
void leave ()
{
  this.app.preview.cleanup();
  
  releaseInput(X.chain("clr", new XListString(1)));
}

}
