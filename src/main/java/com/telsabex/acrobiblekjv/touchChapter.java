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
import com.telsabex.xacute.Xgui;

import java.util.Vector;

/**
 * Page showing the chapters 1..booklength[theBook] of the current book as a grid five columns wide;
 * the cell at row r and column c is chapter 5r+c+1. Tapping a cell opens that chapter at verse 1.
 */
public final class touchChapter extends XPage
{
  //data elements
  acrobiblekjv     bible;

  //constructor
  public touchChapter()
  {
  xpagename = "touch-chapter";
  }

  int chapters;

  /** Opens chapter n of the current book at verse 1 and records it in the history. */
  void gochapter(int n){
	  if (n > chapters) return;
	  bible.theChapter=XMixed.New(n);
	  bible.theVerse=XMixed.New(1);
	  bible.addHistory(bible.theBook,bible.theChapter,bible.theVerse);
	  bible.jumpToVerse(bible.theBook,XMixed.New(n),XMixed.New(1));}

  public BaseManager load(XApp a,boolean init )
  { Vector<BaseManager> stack = new Vector<BaseManager>();
    BaseManager newManager, prnt; View f;
    bible = (acrobiblekjv) a;

  xBackground(Color.BLACK);
  newManager=new PageManager(this,0);
  chapters = bible.booklength.element(bible.theBook.asInt());
  if(init)
    { bindInput(X.chain("clr",new XListString(1)));
    }
  stack.insertElementAt(newManager,0);
  //begin row manager
  newManager=new RowManager(this,65544,0,4,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,65648,1);
	f=new XLabelField(bible.displayName.element(bible.theBook.asInt()),1,this,9);
	newManager.add(this,f,33,2);
	((XLabelField)f).xForeground(0xFF702C00);
  //end row manager

  prnt=stack.firstElement();
  stack.removeElementAt(0);
  stack.insertElementAt(prnt,0);
  //begin row manager
  newManager=new RowManager(this,196616,0,0,798915);
  newManager.makeBackground(Color.WHITE,0,0);
  stack.firstElement().add(this,newManager,196848,4);
  // Column c has id 5+c and its cells id 10+c; click() and findContextIndex rely on both.
  for (int c = 0; c < 5; c++) {
  BaseManager column=new ColumnManager(this,458752,0,0,0);
  newManager.add(this,column,458992,5+c);
  fillColumn(column, c);
  }
  //end row manager

  newManager=stack.firstElement();
  stack.removeElementAt(0);
  return newManager;
  }

  /** One cell per grid row; past the last chapter the cells are empty, so rows stay aligned. */
  private void fillColumn(BaseManager prnt, int col)
  { int size = (chapters + 4) / 5;
    int n;
    View fld;
    if(loaded)
    { prnt.deleteAll();
    }
    prnt.setLoopSize(size);
    for(int i=0;i<size;++i)
    { Xgui.setContext(i);
      n = i*5 + col + 1;
   	fld=new MessageField(n <= chapters ? X.rep(n) : "",2,this,65552,0,0);
	prnt.add(this,fld,65648,10+col);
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
    {case 10: case 11: case 12: case 13: case 14:
    	// The tapped row is the loop index of the cell in its column.
    	gochapter(findContextIndex(fieldId-5,f)*5 + fieldId-10 + 1);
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
