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
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

/**
 * Page showing the 66 books as a grid of short names from bible.bookgrid, four columns wide. Row r
 * of bookgrid fills row r of the grid, and in row-major order the position of a cell is its book
 * index. Tapping a cell opens that book's chapter page.
 */
public final class touchBook extends XPage
{
  //data elements
  acrobiblekjv     bible;

  //constructor
  public touchBook()
  {
  xpagename = "touch-book";
  }

  /**
   * Stores the book at row and column of bookgrid as the current book, then opens "touchChapter".
   * The empty cells after a short row do nothing.
   */
  void gobook(int row, int col){
	  int book = 0;
	  for (int r = 0; r < row; r++) book += bible.bookgrid.element(r).size();
	  if (col >= bible.bookgrid.element(row).size()) return;
	  bible.theBook=XMixed.New(book + col);
	  bible.page_navigate("touchChapter");}

  public BaseManager load(XApp a,boolean init )
  { Vector<BaseManager> stack = new Vector<BaseManager>();
    BaseManager newManager, prnt; View f;
    bible = (acrobiblekjv) a;

  xBackground(Color.BLACK);
  newManager=new PageManager(this,0);
  if(init)
    { // Set only on first load, so view's back button returns here.
      bible.bibleReturn = "touch-book";
      bindInput(X.chain("clr",new XListString(1)));
    }
  stack.insertElementAt(newManager,0);
  //begin row manager
  newManager=new RowManager(this,65544,0,4,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,65648,1);
	f=new XLabelField("Books",1,this,9);
	newManager.add(this,f,33,2);
	((XLabelField)f).xForeground(0xFF702C00);
  	// Field id 3 is the list icon, which click() sends to "readselect".
  	newManager.add(this,new XSvgField(XSvgResources.getResource("list"), this, 8,4,3),112,3);
  //end row manager

  prnt=stack.firstElement();
  stack.removeElementAt(0);
  stack.insertElementAt(prnt,0);
  //begin row manager
  newManager=new RowManager(this,196616,0,0,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,196848,4);
  // Column c has id 5+c and its cells id 9+c; click() and findContextIndex rely on both.
  for (int c = 0; c < 4; c++) {
  BaseManager column=new ColumnManager(this,458752,0,0,0);
  newManager.add(this,column,458992,5+c);
  fillColumn(column, c);
  }
  //end row manager

  newManager=stack.firstElement();
  stack.removeElementAt(0);
  return newManager;
  }

  /** One cell per bookgrid row; a row shorter than col+1 gets an empty cell, so rows stay aligned. */
  private void fillColumn(BaseManager prnt, int col)
  { XListMixed row;
    int size = bible.bookgrid.size();
    View fld;
    if(loaded)
    { prnt.deleteAll();
    }
    prnt.setLoopSize(size);
    for(int i=0;i<size;++i)
    { Xgui.setContext(i);
      row = bible.bookgrid.element(i);
   	fld=new MessageField(col < row.size() ? row.element(col).asString() : "",2,this,65552,0,0);
	prnt.add(this,fld,65648,9+col);
	}
   if(loaded){
   	newContent(prnt);
   		}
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
    if(cc!=null)
    cc.popContext();

	switch(fieldId)
    {case 3:
		bible.navPage="readselect";
		bible.go_to("readselect");
    return true;
    case 9: case 10: case 11: case 12:
    	// The tapped row is the loop index of the cell in its column.
    	gobook(findContextIndex(fieldId-4,f), fieldId-9);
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
    if(cc!=null)
    cc.popContext();
    bible.osSignalName = name;
    bible.osSignalValue = value;
        if (bible.osSignalValue.compareTo("clr") == 0) bible.page_return();
  }
 //--------------------------------------------------------------------------------
  protected void xidle(XContinuation cc) throws XContinuation
  {
    if(cc!=null)
    cc.popContext();
  }
 //--------------------------------------------------------------------------------
  protected void xenter(XContinuation cc) throws XContinuation
  {
    if(cc!=null)
    cc.popContext();
  }
 //--------------------------------------------------------------------------------
  public void leave()
  {
	releaseInput(X.chain("clr",new XListString(1)));
  }
 //--------------------------------------------------------------------------------
  public void click()
  {
  }
}
