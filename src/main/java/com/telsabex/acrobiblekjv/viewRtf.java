/*
 * Shows the shared rich text app.theRtf in a column, with the same preview overlay as the note
 * view for links tapped in that text. load builds the views and, on a first init, binds the "aa"
 * and "clr" inputs. xsignal closes the preview or returns on "clr", previews "rtfurl" links, and
 * re-reads the font on "text-option". fontChange records a font change, so leave saves the
 * configuration once before undoing the preview setup and the input binding.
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class viewRtf extends XPage
{
 acrobiblekjv app;
 XExt ext;

 /**
  * Set to 1 by a "text-option" signal; leave saves the configuration only when it is non-zero.
  */
 int fontChange;
 public viewRtf ()
  {
   xpagename = "view-rtf";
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
    if (withInit)
     {
      // Reset on each fresh entry, so a save only follows a change made during this visit.
      this.fontChange = (0);
      this.app.preview.init ();
      // Both inputs bound here are released together in leave.
      bindInput (X.chain ("aa",X.chain ("clr",(XListString) new XListString (2))));
     }
    stack.insertElementAt (prnt,0);
    prnt = new ColumnManager (this,196616,0,0,798915);
    prnt.makeBackground (-1,0,0);
    ((BaseManager) stack.firstElement ()).add (this,prnt,196848,1);
    // Id 2, tagged "richctl", is the field that reload refills from app.theRtf.
    View _item = new RtfField (this.app.theRtf,0,this,458752,0,0,0);
    prnt.add (this,_item,458977,2);
    tag (2,"richctl");
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    stack.insertElementAt (prnt,0);
    // Preview overlay: layer id 3 is tagged "preview", and label id 4 and text id 5 are refreshed
    // from app.preview in reload.
    prnt = new XLayer (prnt,-2855,10,12,this,65544,0,0,0);
    _layers.addLayer ((XLayer) prnt,65880,3);
    View _item1 = new MessageField (this.app.preview.lbl,0,this,1,0,0);
    prnt.add (this,_item1,33,4);
    tag (4,"prelbl");
    View _item2 = new RtfField (this.app.preview.text.asString (),0,this,458752,0,0,0);
    prnt.add (this,_item2,458992,5);
    ((RtfField) _item2).xBackground (-2855);
    tag (5,"pretext");
    stack.insertElementAt (prnt,0);
    prnt = new RowManager (this,8,0,0,0);
    ((BaseManager) stack.firstElement ()).add (this,prnt,34,6);
    // Button ids 7, 9 and 11 match the click cases for Hide, Copy and Bible.
    View _item3 = new XButtonField ("Hide",this,8);
    prnt.add (this,_item3,48,7);
    
    prnt.add (this,new SpaceField (this,8,1,0),48,8);
    View _item4 = new XButtonField ("Copy",this,8);
    prnt.add (this,_item4,48,9);
    
    prnt.add (this,new SpaceField (this,8,1,0),48,10);
    View _item5 = new XButtonField ("Bible",this,8);
    prnt.add (this,_item5,48,11);
    
    // Pops the layer and then the page manager, which leaves the stack empty and returns the page
    // manager.
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    prnt = ((BaseManager) stack.firstElement ());
    stack.removeElementAt (0);
    tag (3,"preview");
return prnt;
}

 @Override public
void trace (String _name)
{
 if (!this.loaded)
  {
  }
}

 @Override public
void reload (View _item,int _xid)
{
 if (this.loaded)
  {
   switch (_xid)
    {
     case 2:
      ((RtfField) _item).setText (this.app.theRtf);
      break;
     case 4:
      ((MessageField) _item).setText (this.app.preview.lbl);
      break;
     case 5:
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
    if (_cctx != null)
     {
     _st = _cctx.state;
  }
    switch (_id)
     {
     case 7:
        {
          // Hide closes the preview, then passes 0 to Xgui.show for the "preview" layer.
          this.app.preview.close ();
         
        Xgui.show (app, XMixed.New ("preview"), 0);
        _handled = true;
      }
      break;
     case 9:
        {
       this.app.preview.copy ();
       _handled = true;
      }
      break;
     case 11:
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
    // The value "clr" first closes an open preview; only when none was open does the page return
    // to its caller.
    if (this.app.osSignalValue.compareTo ("clr") == 0)
     {
     if (app.preview.close() != 0) {
    Xgui.show(app, XMixed.New("preview"), 0);
  }
     else
      {
       this.app.page_return ();
      }
    }
    else
    if (this.app.osSignalName.compareTo ("rtfurl") == 0)
     {
     // There is no kindle branch here: every link goes to the preview, which is shown when open
     // returns non-zero.
     if (app.preview.open(this.app.osSignalValue) != 0) {
    Xgui.show(app, XMixed.New("preview"), 1);
  }
    }
    else
    if (this.app.osSignalName.compareTo ("text-option") == 0)
     {
    // Stores the current font and leading on app, flags the change, and reloads "richctl" so that
    // reload case 2 sets the text again with the new font.
    this.app.fontNo = (XMixed.New (Xgui.font_get (this.app)));
    this.app.fontLeading = (Xgui.font_leading (this.app));
    this.fontChange = (1);
    Xgui.reload (app, "richctl");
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

 @Override public
void leave ()
{
 // Saves the configuration only after a font change during this visit, then frees the preview and
 // releases "aa" and "clr".
 if (this.fontChange != (0))
  {
    this.app.saveConfig ();
  }
  this.app.preview.cleanup();
  
  releaseInput(X.chain("aa", X.chain("clr", new XListString(2))));
}

}
