/*
 * Builds the information page from the page manager down: a white title row with the version name,
 * then a white column holding one text field per line of bible.rights and an OK button. The stack
 * holds the current parent manager, so each nested manager is added to whatever sits at its head.
 * The "clr" input is bound only on the first load and released in leave(). Clicks and signals pop
 * and discard any continuation context, since no handler has a state to resume.
 */
package com.telsabex.acrobiblekjv;

import android.graphics.Color;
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;

import java.util.Vector;

/**
 * Information page for a translation whose copyright lines come from the engine (show_rights puts
 * them in bible.rights). OK and "clr" both return to bible.rightsReturnPage.
 */
public final class rightsGeneric extends XPage
{
  //data elements
  acrobiblekjv     bible;
  /**
   * Field id of the OK button. It is set again on every load from the current count of rights
   * lines, and click() compares against it.
   */
  int okId;

  //constructor
  public rightsGeneric()
  {
  xpagename = "rights-generic";
  }
  public BaseManager load(XApp a,boolean init )
  { Vector<BaseManager> stack = new Vector<BaseManager>();
    BaseManager newManager, prnt; View f;
 //------ user startup code inserted here --------------
    bible = (acrobiblekjv) a;
 //---------------- end user code -----------------------

  xBackground(Color.BLACK);
  //---- begin page manager
  newManager=new PageManager(this,0);
  // The page manager sits at the head of the stack, so the title row below becomes its child.
  stack.insertElementAt(newManager,0);
  //begin row manager
  newManager=new RowManager(this,65544,0,0,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,65648,1);
	f=new MessageField(bible.bible_version  + " Information",2,this,1,0,0);
	newManager.add(this,f,33,2);
	((MessageField)f).xForeground(0xFF000000);


//---------------------------------------------------------------------------------------

  //end row manager
  prnt=stack.firstElement();
  // Removing and reinserting the same manager leaves the stack as it was, so the column manager is
  // added to the page manager beside the title row, not inside it.
  stack.removeElementAt(0);  
  stack.insertElementAt(prnt,0);
  //begin column manager
  newManager=new ColumnManager(this,196616,0,0,0);
  newManager.makeBackground(Color.WHITE,0,15);
  stack.firstElement().add(this,newManager,196848,3);
	// One text field per copyright line, ids 4 up; the OK button takes the next id.
	XListString lines = bible.rights.asListString();
	// With no rights lines the loop adds nothing and the page shows only the title and the OK
	// button, whose id is then 4.
	int n = lines.size();
	for (int i = 0; i < n; i++) {
	f=new MessageField(lines.element(i),0,this,0,0,0);
newManager.add(this,f,33,4+i);
	}
	// For three lines the fields take ids 4, 5 and 6 and okId is 7, so the button's id moves with
	// the line count.
	okId = 4+n;
	f=new XButtonField("OK",this,8);
newManager.add(this,f,48,okId);

  //end column manager
  //end page manager
  //---------------------------------------------------------------------------------------
  prnt=stack.firstElement();
  // This empties the stack, and prnt is the page manager that load returns.
  stack.removeElementAt(0);
  //---- begin user code -----------------------------------------------
   if(init)
    { bindInput(X.chain("clr",new XListString(1)));
    
    }//---- end user code -------------------------------------------------
  return prnt;
  }
    public void trace(String name)
  { if (!loaded) return;
    
  }
    public void reload(View f, int fieldId)
 {if (!loaded) return;
  }  
 //--------------------------------------------------------------------------------
  protected boolean click(View f, int fieldId, XContinuation cc) throws XContinuation
  { 
	// Any context is popped and dropped. The switch below has no cases, so a resumed click runs
	// from the top.
	XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    }
	 
	// Only the OK button is handled. The title and text fields ignore clicks.
	if (fieldId == okId) {
    // The same return target is used for the "clr" signal in xsignal, so both ways out go back to
    // the page that opened this one.
    bible.page_return(X.makeJavaId(bible.rightsReturnPage));
    return true;
    }
    return false;
  }
//--------------------------------------------------------------------------------
  protected boolean doubleclick(View f, int fieldId, XContinuation cc) throws XContinuation
  { 
    return false;
  }
//--------------------------------------------------------------------------------
  protected boolean longpress(View f, int fieldId, XContinuation cc) throws XContinuation
  { 
    return false;
  }
//--------------------------------------------------------------------------------
  public void leave(View f, int fieldId)
  {
  }
 //--------------------------------------------------------------------------------
  protected void xsignal(String name, String value, XContinuation cc) throws XContinuation
  {
  XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    }
    // The signal is copied onto the app before it is tested, as the other pages do.
    bible.osSignalName = name;
    bible.osSignalValue = value;
    //--------------------- begin generic code --------------------------
        if (bible.osSignalValue.compareTo("clr") == 0) bible.page_return(X.makeJavaId(bible.rightsReturnPage));
        //--------------------- end generic code --------------------------
  }
 //--------------------------------------------------------------------------------
  protected void xidle(XContinuation cc) throws XContinuation
  {
  XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    }
  }
 //--------------------------------------------------------------------------------
  protected void xenter(XContinuation cc) throws XContinuation
  {
    XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    } 
  }
 //--------------------------------------------------------------------------------
  public void leave()
  {
	// This undoes the binding that load made on the first load.
	releaseInput(X.chain("clr",new XListString(1)));

  }
 //--------------------------------------------------------------------------------
  public void click()
  {
  }  
}
