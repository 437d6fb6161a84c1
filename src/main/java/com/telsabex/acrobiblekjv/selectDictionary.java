/*
 * Shows the app's dictionaries as a tappable list and opens the one the user picks. load builds a
 * page, a header row, a list column and an OK/Cancel row, using a local stack of parent managers.
 * foreach3 fills the list column from g.dictionaries, and trace rebuilds it when "::dictionaries"
 * is traced after loading. A tap on a row goes through context3 and then gotoDictionary. Cancel
 * goes to the "view" page, and a "clr" input signal returns from the page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

// Page definition module:  selectDictionary

public final class selectDictionary extends XPage
{
  // Global variables and imports

  XExt extension;
  /**
   * The app object, set in load; every handler reads it, so load must run before any click or
   * signal arrives.
   */
  acrobiblekjv g;
  /**
   * Current dictionary entry, shared by foreach3 (set per row while building) and context3 (set to
   * the tapped row before case 7 uses it).
   */
  XListMixed aid;

   //------------------------------------------

   // Init procedure
   public selectDictionary()
   { xpagename = "select-dictionary";
   }

   // This procedure is called when the OK button is pushed.
   void setSelected() throws XContinuation
   { // Ensure that a file was selected.
     // A negative index and an empty rendered index both show the same notice; only a non-negative
     // index opens the entry at that position in g.dictionaries.
     int sel = Xgui.selected_index(g);
     if(X.rep(sel).compareTo("") != 0)
     { if(sel >= 0) g.gotoDictionary(g.dictionaries.element(sel));
       else
       { Xdialog.std(g,"Notice",
                            "Please select a file.","o","o");
       }
     }
     else
     { Xdialog.std(g,"Notice","Please select a file.","o","o");
     }
   }

    //------------------------------------------

  @Override public BaseManager load(XApp xapp, boolean withInit)
  {  // Variables and imports

    g = (acrobiblekjv)xapp;
    extension = g._ext;
    Vector manager_stack = new Vector();

    // Holds whichever container new elements are added to; manager_stack keeps the parents, with
    // insert at 0 acting as push and firstElement as peek.
    BaseManager manager;

    xBackground(-16777216);

    // Page
    // Page element .1 (page)
      manager = new PageManager(this,0);
    // The "clr" key is bound only on init so xsignal can receive it; leave() releases the same
    // key.
    if(withInit)
    {
      // Symbols and attribute lists
      bindInput(X.chain("clr",new XListString(1)));
     }
    manager_stack.insertElementAt(manager,0);

    // Page element .2 (row)
      manager = new RowManager(this,65544,0,0,798915);
     manager.makeBackground(-1,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 65648,1);

    // Page element .3 (label)
      View item;
      // After the label, the page manager is popped and pushed back, so the list column below
      // becomes a child of the page rather than of the header row.
      item = new MessageField("Dictionaries",0,this,1,0,0); manager.add(this,item,33,2);
     manager = (BaseManager)manager_stack.firstElement();
     manager_stack.removeElementAt(0);
    manager_stack.insertElementAt(manager,0);

    // Page element .4 (column)
      manager = new ColumnManager(this,458752,0,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 458992,3);

    // Page element .5 (foreach)
    foreach3((BaseManager)manager,withInit);
     // Same pop-and-push makes the button row a sibling of the list column under the page.
     manager = (BaseManager)manager_stack.firstElement();
     manager_stack.removeElementAt(0);
    manager_stack.insertElementAt(manager,0);

    // Page element .6 (row)
      manager = new RowManager(this,8,0,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 48,4);

    // Page element .7 (button)
      item = new XButtonField("OK", this,8);
      manager.add(this,item,48,5);

    // Page element .8 (button)
      item = new XButtonField("Cancel", this,8);
      manager.add(this,item,48,6);

     // The final pop empties the stack and leaves the page manager as the root returned to the
     // caller.
     manager = (BaseManager)manager_stack.firstElement();
     manager_stack.removeElementAt(0);

    // End
    return manager;
  }

  // foreach3:  foreach object
  private void foreach3(BaseManager manager,boolean withInit)
  {
    Vector manager_stack = new Vector();

    // Symbols and attribute lists
    XListListMixed l = g.dictionaries;
    int count = l.size();

    // On a rebuild through trace, old rows are removed first so they are not duplicated; with zero
    // dictionaries the column is simply left empty.
    if(loaded) manager.deleteAll();
    manager.setLoopSize(count);
    for(int index=0;index<count;index++)
    { Xgui.setContext(index);
      aid = l.element(index);

      // Page element .1 (label)
       View item;
       // The row label is element 1 of each dictionary entry.
       item = new MessageField(aid.element(1).asString(),
      0,this,16,0,0);
      manager.add(this,item,33,7);

    }
    if(loaded) newContent(manager);
    // End
  }

  // context3:  context manager for object
  private void context3(View docref)
  {  // Variable definitions

     int index;

     // Previous context
     index = findContextIndex(3,docref);
     XListListMixed l = g.dictionaries;
      Xgui.setContext(index);
     // The index is applied to the current g.dictionaries, so it selects whatever entry now sits
     // at that position.
     aid = l.element(index);
  }

  // Determine which field to setup
  @Override public void trace(String sname)
  {
     // Before loading, rows come from load's own call to foreach3, so only later traces rebuild
     // field 3.
     if(loaded)
    { if(sname == "::dictionaries") foreach3((BaseManager)searchField(3),true);
     }

  }

  @Override public void reload(View docref,int fieldId)
  {
    if(!loaded) {}
  }

  // click
  @Override protected boolean click(View docref,int id,XContinuation xc) throws
  XContinuation
  {
     boolean handled=false;

    XContinuation.Context cctx = (xc == null)?null:xc.popContext();
    int page_state = (cctx == null)?0:cctx.state;
    switch(id)
    {
      // OK                   (button)
      case 5:
      try {
      // A continuation thrown by setSelected or gotoDictionary is caught here, so click still
      // returns handled as true.
      setSelected();
      } catch(XContinuation xcv) { }
      handled = true;
      break;

      // Cancel               (button)
      case 6:
      g.go_to("view");
      handled = true;
      break;

      // Dictionary entry     (select)
      case 7:
      // context3 must run first; otherwise aid would still hold the last row built by foreach3.
      context3(docref);
      try {
      g.gotoDictionary(aid);
      } catch(XContinuation xcv) { }
      handled = true;
      break;

      default:;
    }
    return handled;
  }

  // doubleclick
  @Override protected boolean doubleclick(View docref, int id,XContinuation xc)
  throws
  XContinuation
  {
     boolean handled = false;
    return handled;
  }

  // longpress
  @Override protected boolean longpress(View docref,int id,XContinuation xc)
  throws
  XContinuation
  {
     boolean handled = false;
    return handled;
  }

  // leave
  @Override public void leave(View docref,int id)
  {
  }

  // xsignal
  @Override protected void xsignal(String signame,String sigvalue,XContinuation
  xc)
  throws XContinuation
  {
    XContinuation.Context cctx = (xc == null)?null:xc.popContext();
    int page_state = (cctx == null)?0:cctx.state;
    g.osSignalName = signame;
    g.osSignalValue = sigvalue;

    // The value, not the name, is tested; both are stored on g before the test.
    if(g.osSignalValue.compareTo("clr") == 0)
    { g.page_return();
    }
  }

  // xidle
  @Override protected void xidle(XContinuation xc) throws XContinuation
  {
    XContinuation.Context cctx = (xc == null)?null:xc.popContext();
    int page_state = (cctx == null)?0:cctx.state;
  }

  // xenter
  @Override protected void xenter(XContinuation xc) throws XContinuation
  {
    XContinuation.Context cctx = (xc == null)?null:xc.popContext();
    int page_state = (cctx == null)?0:cctx.state;
  }

  @Override public void leave()
  { releaseInput(X.chain("clr",new XListString(1)));
  }

  @Override public void click()
  {
  }

}
