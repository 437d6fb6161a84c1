/*
 * Lists the reading-plan files found on the device and switches the app to the one the user taps.
 * load collects every "*-plan.txt" file under g.acropath, and also under g.cardacropath when that
 * path is set. foreach4 then shows each file's tail inside a bordered column that also holds a
 * Cancel button. A tap restores the row's full path through context4 and passes it to setPlan.
 * setPlan can suspend on a confirmation dialog and resume later through the XContinuation context
 * it pushes.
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
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

// Page definition module:  selectPlan

public final class selectPlan extends XPage
{
  // Global variables and imports

  XExt extension;
  acrobiblekjv g;
  /**
   * Full paths from both glob calls, in glob order; foreach4 and context4 index into it.
   */
  XListString filelist;
  /**
   * Path of the row being built or tapped; it is set by foreach4 and context4 and passed to
   * setPlan.
   */
  String plan;

   //------------------------------------------

   // Init procedure
   public selectPlan()
   { xpagename = "select-plan";
   }

   // This procedure is called when a plan is selected from the list.
   String setPlan(String pname,XContinuation xc) throws XContinuation
   { int page_state = 0, ran = 0;
     // A resumed call carries a popped context whose state is nonzero; a fresh call has state 0.
     XContinuation.Context cctx = (xc == null)?null:xc.popContext();
     if(cctx != null) page_state = cctx.state;
     try {
       // Only a different plan needs to be set
       if(page_state > 0 ||
          pname.compareTo(g.readingPlan.asString()) != 0)
       { // Ask before discarding current progress
         // Example: the current plan is A, the progress value is 3, and the user picks B. The
         // dialog is shown, and if it suspends, the catch stores state 1. On resume, xc.retcode
         // replaces the dialog result, and any nonzero result returns without changing the plan.
         // With progress 0 on a fresh call, the dialog is skipped.
         if((page_state > 0 ||
             g.readingPrefs.element(1).asInt() > 0) &&
            ((page_state < 1)?
               Xdialog.std(g,"Confirm",
                           "You will lose your current progress data " +
                           "if you change plans.  Continue anyway?",
                           "yn","y")
               : xc.retcode) != 0)
         { return "";
         }
         // From here a thrown continuation is stored with state 2 instead of 1, which marks it as
         // past the dialog.
         ran = 1;

         // The new Plan is now set
         g.readingPlan = XMixed.New(pname);

         // Reset the plan preferences
         g.readingsList = new XListString(0);
         // Progress values restart as "daily", 0 and 0 for the new plan, so the value tested above
         // is cleared.
         g.readingPrefs = X.chain(XMixed.New("daily"),
                                   X.chain(XMixed.New(0),
                                            X.chain(XMixed.New(0),
                                                     new XListMixed(3))));
         // The new plan and reset preferences are written out before leaving the page.
         g.saveConfig();
       }
       ran = 1;
       // Both a changed plan and a re-pick of the current plan leave the page; only a declined
       // dialog stays.
       g.page_return();
       return "";
     } catch(XContinuation xct) {
     // State is ran+1, so a resumed call knows whether the suspension happened at the dialog or
     // after it.
     xct.pushContext(new XContinuation.Context(),ran+1);throw xct; }
  }

   //------------------------------------------

  @Override public BaseManager load(XApp xapp, boolean withInit)
  {  // Variables and imports

    g = (acrobiblekjv)xapp;
    extension = g._ext;
    Vector manager_stack = new Vector();

    BaseManager manager;

    xBackground(-16777216);

    // Page
    // Page element .1 (page)
      manager = new PageManager(this,0);
    if(withInit)
    {
      // Symbols and attribute lists
      filelist = X.glob(g.acropath+"*-plan.txt");
      // The second folder is globbed only when its path is non-empty, and its matches are appended
      // after the first folder's.
      if(g.cardacropath.compareTo("") != 0) filelist.addList(X.glob(g.cardacropath+"*-plan.txt"));
      // This rebuilds field 4 only on an already loaded page; on first load, foreach4 below builds
      // the rows.
      trace("filelist");
      bindInput(X.chain("clr",new XListString(1)));
     }
    manager_stack.insertElementAt(manager,0);

    // Page element .2 (row)
      manager = new RowManager(this,65544,0,0,798915);
     manager.makeBackground(-1,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 65648,1);

    // Page element .3 (label)
      View item;
      item = new MessageField("Reading Plans",2,this,1,0,0); manager.add(this,item,33,2);
     ((MessageField)item).xForeground(-16777216);
     manager = (BaseManager)manager_stack.firstElement();
     manager_stack.removeElementAt(0);
    manager_stack.insertElementAt(manager,0);

    // Page element .4 (column)
      manager = new ColumnManager(this,196616,0,0,798915);
     manager.makeBackground(-1,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 196848,3);
     // Pushing the bordered column makes it the parent of both the inner list column and the
     // Cancel button.
     manager_stack.insertElementAt(manager,0);

    // Page element .5 (column)
      manager = new ColumnManager(this,458752,0,0,0);
    ((BaseManager)manager_stack.firstElement()).add(this,(View)manager, 458992,4);

    // Page element .6 (foreach)
    foreach4((BaseManager)manager,withInit);
    // Page element .7 (button)
      manager = (BaseManager)manager_stack.firstElement();
      // Popping here leaves the bordered column current, so Cancel is placed below the list inside
      // it.
      manager_stack.removeElementAt(0);
      item = new XButtonField("Cancel", this,8);
      manager.add(this,item,33,5);

    // End
     manager = (BaseManager)manager_stack.firstElement();
     manager_stack.removeElementAt(0);

    return manager;
  }

  // foreach4:  foreach object
  private void foreach4(BaseManager manager,boolean withInit)
  {
    Vector manager_stack = new Vector();
    View item;

    // Symbols and attribute lists
    XListString l = filelist;
    int count = l.size();

    if(loaded) manager.deleteAll();
    manager.setLoopSize(count);
    for(int index=0;index<count;index++)
    { Xgui.setContext(index);
      // The label shows only the file tail, but plan keeps the full path that setPlan compares
      // with g.readingPlan.
      plan = l.element(index);

      // Page element .1 (label)
       item = new MessageField(X.file_tail(plan),
      2,this,16,0,0);
      manager.add(this,item,33,6);

    }
    if(loaded) newContent(manager);
    // End
  }

  // context4:  context manager for object
  private void context4(View docref)
  {  // Variable definitions

     int index;

     // Previous context
     index = findContextIndex(4,docref);
     XListString l = filelist;
      Xgui.setContext(index);
     // This restores the tapped row's path so case 6 passes that row, not the last one built.
     plan = l.element(index);
  }

  // Determine which field to setup
  @Override public void trace(String sname)
  {
     if(loaded)
    { if(sname == "filelist") foreach4((BaseManager)searchField(4),true);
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
      // Cancel               (button)
      case 5:
      g.page_return();
      handled = true;
      break;

      // Plan entry           (select)
      case 6:
      context4(docref);
      // Unlike the dictionary page, continuations are not caught here, so a suspended dialog
      // leaves click and later resumes setPlan with xc.
      setPlan(plan ,xc);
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

    // A "clr" value returns from the page the same way Cancel does.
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
