/*
 * Shows a book picker: a header row with two labels and a tappable grid icon, then two
 * side-by-side columns, each holding one message field per name taken from a slice of the app's
 * displayName list. load builds the layout with a vector used as a stack of managers, and on the
 * init load it slices the list and binds the "clr" input, which leave() releases. A tap on a book
 * gets its row index back from the field's context and looks that name up again in the full list.
 * It stores that position in the app's theBook and navigates to "touchChapter"; a tap on the icon
 * goes to "touchBook".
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
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class readselect extends XPage
{
  //data elements
  acrobiblekjv     bible;
  XExt                 extension;
  /**
   * Name read from the column with id 6; the fill loop leaves it at that column's last entry, and
   * a tap overwrites it with the tapped entry before gobook reads it.
   */
  String   otbook;
  /**
   * Name read from the column with id 7, set the same way as otbook but by the fill and select
   * methods for that column.
   */
  String   ntbook;
  /**
   * Slice of displayName shown in column 7, the second column of the lower row.
   */
  XListString  newTestament;
  /**
   * Slice of displayName shown in column 6, the first column of the lower row.
   */
  XListString  oldTestament;
  void gobook(String bk){
	  // search runs over the whole displayName list, so theBook gets the name's position in the
	  // full list, not its row within a column.
	  bible.theBook=XMixed.New(bible.displayName.search(bk));
	  bible.page_navigate("touchChapter");}
  
  //constructor
  public readselect()
  {
  xpagename = "readselect";
  }
  public BaseManager load(XApp a,boolean init )
  { Vector<BaseManager> stack = new Vector<BaseManager>();
    BaseManager newManager, prnt; View f;
 //------ user startup code inserted here --------------
    bible = (acrobiblekjv) a;
    extension = bible._ext;
 //---------------- end user code -----------------------

  xBackground(Color.BLACK);
  //---- begin page manager
  newManager=new PageManager(this,0);
  if(init)
    { //---- begin user code -----------------------------------------------
      bible.bibleReturn = "readselect";
      // newTestament is filled from range(0, 26) and oldTestament from range(27, "end"); the field
      // names, not the indices, decide which column shows which slice.
      newTestament=bible.displayName.range(0,XMixed.New(26));
	// trace does nothing unless loaded is set; otherwise it looks up column 7 ("nt") or 6 ("ot")
	// by id and refills it from the new slice.
	trace("nt");
        oldTestament=bible.displayName.range(27,XMixed.New("end"));
	trace("ot");
      // Binds the "clr" input so xsignal can receive it; leave() releases the same chain, so the
      // two calls must stay paired.
      bindInput(X.chain("clr",new XListString(1)));
      
      
      //---- end user code -------------------------------------------------
    }
	
	 
  // The stack's first element is the current parent: insertElementAt(x, 0) pushes and
  // removeElementAt(0) pops.
  stack.insertElementAt(newManager,0);
  //begin row manager
  newManager=new RowManager(this,65544,0,4,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,65648,1);

	f=new XLabelField("Old Testament",1,this,9);
	newManager.add(this,f,33,2);
	((XLabelField)f).xForeground(0xFF702C00);

  	// The grid icon gets field id 3, which click sends to the "touchBook" page.
  	newManager.add(this,new XSvgField(XSvgResources.getResource("combgrid"), this, 8,4,3),112,3);

	f=new XLabelField("New Testament",1,this,9);
	newManager.add(this,f,33,4);
	((XLabelField)f).xForeground(0xFF702C00);
  //end row manager

  
  prnt=stack.firstElement();
  // Taking the top off and putting it straight back leaves the stack unchanged, so the next row
  // manager is still added to the page manager.
  stack.removeElementAt(0);
  stack.insertElementAt(prnt,0);
  //begin row manager
  newManager=new RowManager(this,196616,0,0,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,196848,5);
  // Pushing the second row manager makes it the parent of both columns, so they sit side by side.
  stack.insertElementAt(newManager,0);
  //begin column manager
  newManager=new ColumnManager(this,458752,0,0,0);
  // Id 6 is how selectOldTestament and trace find this column again.
  stack.firstElement().add(this,newManager,458992,6);
  fillOldTestament(newManager, init);
  //end column manager

  
  prnt=stack.firstElement();
  // Again the stack is left unchanged, so column 7 joins the same row manager as column 6.
  stack.removeElementAt(0);  
  stack.insertElementAt(prnt,0);
  //begin column manager
  newManager=new ColumnManager(this,458752,0,0,0);
  stack.firstElement().add(this,newManager,458992,7);
  fillNewTestament(newManager, init);
  //end column manager



  //end row manager


  //end page manager
	

  //---------------------------------------------------------------------------------------
  newManager=stack.firstElement();
  // Pops the row manager, then the page manager, and returns the page manager as the root of the
  // layout.
  stack.removeElementAt(0);
  prnt=stack.firstElement();
  stack.removeElementAt(0);
  return prnt;
  }
    
  //populate

  //old testament section begins here
  private void fillOldTestament(BaseManager prnt, boolean init)

{Vector bkname=new Vector();
  String bo;

XListString fullname = oldTestament;

    int   size=fullname.size();
    View fld;
    // On a refill the old fields are removed first; without this each call would append a second
    // copy of the list.
    if(loaded)
    { prnt.deleteAll();
    }
    
    prnt.setLoopSize(size);
    
    for(int i=0;i<size;++i)
    { Xgui.setContext(i);
      bo= fullname.element(i);
      otbook=bo;
   	fld=new MessageField(otbook,2,this,65552,0,0);
	// Every book field shares id 8, so click cannot tell rows apart by id and relies on the stored
	// context index.
	prnt.add(this,fld,65648,8);
	}
   if(loaded){
   	// newContent runs only on a refill, after the new fields are in place.
   	newContent(prnt);
   		}
 }


//clicked book in old testament
    private void selectOldTestament(View f)
    {

    // Example: tapping the third field in column 6 gives inx 2, so otbook becomes
    // oldTestament.element(2).
    int inx=findContextIndex(6,f);
    XListString fullname = oldTestament;
    Xgui.setContext(inx);
     otbook= fullname.element(inx);
    }


///New Testament begins here
  private void fillNewTestament(BaseManager prnt, boolean init)

{Vector bkname=new Vector();
  String bo;

XListString fullname = newTestament;

    int   size=fullname.size();
    View fld;
    if(loaded)
    { prnt.deleteAll();
    }
    
    prnt.setLoopSize(size);
    
    for(int i=0;i<size;++i)
    { Xgui.setContext(i);
      bo= fullname.element(i);
      ntbook=bo;
   	fld=new MessageField(ntbook,2,this,65552,0,0);
	// Id 9 routes taps on these fields to selectNewTestament.
	prnt.add(this,fld,65648,9);
	}
   if(loaded){
   	newContent(prnt);
   		}
 }


//clicked book in New Testament
    private void selectNewTestament(View f)
    {

    int inx=findContextIndex(7,f);
    XListString fullname = newTestament;
    Xgui.setContext(inx);
     ntbook= fullname.element(inx);
    }


//New testament section ends here

public void trace(String name)
  { if (!loaded) return;
	
	// Names other than "ot" and "nt" are ignored.
	if(name=="ot"){
		fillOldTestament((BaseManager) searchField(6),true);
	}
	if(name=="nt"){
		fillNewTestament((BaseManager) searchField(7),true);
	}

  }

    public void reload(View f, int fieldId)
 {if (!loaded) return;
  }  
 //--------------------------------------------------------------------------------
  protected boolean click(View f, int fieldId, XContinuation cc) throws XContinuation
  { 
	// The continuation context is popped, but the switch has only an empty default, so no saved
	// state resumes work.
	XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    }
	 
	// Returns true for the handled ids 3, 8 and 9 and false for any other id.
	switch(fieldId)
    {case 3: 
		bible.navPage="touch-book";
		bible.go_to("touchBook");
    return true;
    // The row must be selected first so otbook holds the tapped name when gobook looks it up.
    case 8: selectOldTestament(f);gobook(otbook);
    	return true;
    case 9: selectNewTestament(f);gobook( ntbook);
    return true;
    }//end switch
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
    // The signal is copied to the app before the check, so it is kept there even when the page
    // does not return.
    bible.osSignalName = name;
    bible.osSignalValue = value;
        // Only a value exactly equal to "clr" pops back to the previous page.
        if (bible.osSignalValue.compareTo("clr") == 0) bible.page_return();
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
	// Undoes the "clr" binding made during the init load.
	releaseInput(X.chain("clr",new XListString(1)));

  }
 //--------------------------------------------------------------------------------
  public void click()
  {
  }  
}
