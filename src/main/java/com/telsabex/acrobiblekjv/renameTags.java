/*
 * Asks for a new name for the current annotation tag group and applies it. On the init load it
 * picks the prompt from the group type, builds a column with the prompt, an edit field and
 * Done/Cancel buttons, and binds the "clr" input that leave() releases. The typed text reaches the
 * name field only through leave(View,int) for field 3. Done trims that text, reshapes it for
 * hierarchical groups, renames the tags and returns to "browseAnnotations"; Cancel and the "clr"
 * signal just return.
 */
package com.telsabex.acrobiblekjv;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class renameTags extends XPage
{
  //data elements
  acrobiblekjv     bible;
  XExt                 extension;
  /**
   * Path pieces parsed from the trimmed name; only filled when the group type is "H".
   */
  XListString  components;
  /**
   * The name after trim and, for "H" groups, after makeHierarchical; this is the value passed to
   * userRenameTag.
   */
  String   trimmed;
  /**
   * Text copied from the edit field when leave runs for field 3; also the initial text of that
   * field and what trace("name") writes back into it.
   */
  String   name;
  String   renameLabel;
  //constructor
  public renameTags()
  {
  xpagename = "rename-tags";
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

    	// Group type "H" gets the list prompt; any other type names the current group, e.g. a
    	// group "prayer" gives "Rename all prayer tags to:".
    	if(bible.annotations.groupType.compareTo("H")==0){
	renameLabel = "Rename list to:";
	}
	else renameLabel = "Rename all " + bible.annotations.group + " tags to:";
      
      bindInput(X.chain("clr",new XListString(1)));
      
      //---- end user code -------------------------------------------------
    }
  // The stack's first element is the current parent; inserting at 0 pushes the page manager.
  stack.insertElementAt(newManager,0);
  //begin column manager
  newManager=new ColumnManager(this,65544,0,0,0);
  newManager.makeBackground(Color.WHITE,10,15);
  stack.firstElement().add(this,newManager,65776,1);
	f=new MessageField(renameLabel,0,this,1,0,0);
newManager.add(this,f,33,2);
	f=new InputField(name,this,65544,16385,0,1);
newManager.add(this,f,65648,3);
	// The edit field, id 3, is the first to take focus.
	firstFocus = f;
	tag(3,"words");
//---------------------------------------------------------------------------------------

  stack.insertElementAt(newManager,0);
  //begin row manager inside the column manager
  newManager=new RowManager(this,8,0,0,0);
  stack.firstElement().add(this,newManager,33,4);

	f=new XButtonField("Done",this,8);
newManager.add(this,f,48,5);
  // Spacer with id 6 between the Done (5) and Cancel (7) buttons.
  newManager.add(this,new SpaceField(this,8,1,0),48,6);
	f=new XButtonField("Cancel",this,8);
newManager.add(this,f,48,7);
  //end row manager
  //end column manager
  //end page manager
  //---------------------------------------------------------------------------------------
  newManager=stack.firstElement();
  // Pops the column, then the page manager, which is returned as the layout root.
  stack.removeElementAt(0);
  prnt=stack.firstElement();
  stack.removeElementAt(0);
  return prnt;
  }
    public void trace(String name)
  { if (!loaded) return;
    
	// Copies the stored name into edit field 3; does nothing before the page is loaded.
	if(name=="name")
{((EditText)searchField(3)).setText(this.name);}
  }
    public void reload(View f, int fieldId)
 {if (!loaded) return;
  }  
 //--------------------------------------------------------------------------------
  protected boolean click(View f, int fieldId, XContinuation cc) throws XContinuation
  { 
	XContinuation.Context __context = null;
    if(cc!=null)
    __context=cc.popContext();
    
    if(__context != null)
    switch(__context.state)
    {default:
    }
	 
	switch(fieldId)
    {case 5:  
    try{
	// Example: "  Psalms  " becomes "Psalms", length 6, so the rename goes ahead; text of only
	// spaces trims to "" and shows the error dialog instead.
	trimmed = name.trim();
	if(Xstring.length(trimmed)>0){
		bible.annotations.clearAggregate();
		if(bible.annotations.groupType.compareTo("H")==0){
			// For "H" groups the text is split into path pieces, and only the first element of
			// makeHierarchical's result becomes the new name.
			components = bible.annotations.parsePath(trimmed);
			trimmed = bible.annotations.makeHierarchical(components).element(0);
		}
		bible.annotations.userRenameTag(bible.annotations.groupList, bible.annotations.group, trimmed);
		// Returns to "browseAnnotations" only after the rename call; the error branch stays on
		// this page.
		bible.page_return("browseAnnotations");
	}
	else Xdialog.std(bible,"Error","Please enter a new tag name","o","o");

    	}catch(XContinuation __ee)
    { // a pending continuation is dropped here
    }
    return true;
    case 7:  
    // Cancel returns without touching the annotations.
    bible.page_return();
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
    switch(fieldId)
    {
    case 3:  
    // The only place name is updated from the screen, so Done uses whatever field 3 held when it
    // was last left.
    name = ((EditText)f).getText().toString();
    
    break;
    }//end switch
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
    bible.osSignalName = name;
    bible.osSignalValue = value;
        // Name and value are stored on the app for every signal; only a value exactly equal to
        // "clr" returns.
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
	// Releases the "clr" binding made during the init load.
	releaseInput(X.chain("clr",new XListString(1)));

  }
 //--------------------------------------------------------------------------------
  public void click()
  {
  }  
}
