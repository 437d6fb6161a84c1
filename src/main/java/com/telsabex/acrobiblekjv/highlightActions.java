/*
 * Offers three actions for a verse range stored in the app's rangeToTag: tag it, highlight it, or
 * attach a note. An initializing load turns the range into a heading of book display name, chapter
 * and verses. It then lists the three actions under that heading, each added with the id that
 * click switches on. Highlight writes an annotation at once and returns with page_return. Tag and
 * Note first clear the app's pending tags and color, then open the annotationAux or annotationNote
 * page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;

import java.util.Vector;

public final class highlightActions extends XPage
  {

  public highlightActions () {  xpagename = "highlight-actions"; } 

  acrobiblekjv _g;
  XExt _ext;
  /**
   * First and last verse of the range, read only on an initializing load; loc holds the heading
   * built from them.
   */
  XMixed startV;
  XMixed endV;
  String loc;
  
  /**
   * Saves a highlight in the last used color over the whole range, with the add wrapped in
   * beginEdit and endEdit. Beforehand it resets theScroll to 0, points theVerse at the first verse
   * of the range and sets haveViewData to 0. The annotation gets an empty note and a one-element
   * color list.
   */
  void quickHighlight() {
    _g.annotations.beginEdit(); 
    _g.theScroll = XMixed.New(0);
    _g.theVerse = _g.rangeToTag.element(1);
    _g.haveViewData = 0;
    _g.annotations.add(XMixed.New(""), X.chain(_g.lastHighlightColor, new XListMixed(1)), _g.rangeToTag, _g.theBook); 
    _g.annotations.endEdit(); 
    _g.page_return();
  }
  
  /**
   * Empties tagsForRange and sets colorForRange to "none", so the next page starts without tags or
   * color from an earlier range.
   */
  void addTag() {
    _g.tagsForRange = new XListMixed(0); 
    _g.colorForRange = XMixed.New("none");
    _g.go_to("annotationAux");
  }
  
  /**
   * Applies the same reset as addTag, but opens the note page instead.
   */
  void addNote() {
    _g.tagsForRange = new XListMixed(0); 
    _g.colorForRange = XMixed.New("none");
    _g.go_to("annotationNote");
  }
  
  @Override
  public BaseManager load(XApp _app, boolean _init) {
  _g = (acrobiblekjv)_app; _ext = _g._ext;
  BaseManager _m0;
  Vector _vm0 = new Vector();
  _m0 = new PageManager(this, 0);
  if (_init) 
    { 
    // Elements 1 and 3 of rangeToTag are read as the start and end verse.
    startV = _g.rangeToTag.element(1); 
    endV = _g.rangeToTag.element(3);
    loc = new StringBuilder(String.valueOf(_g.displayName.element(_g.theBook.asInt()))).append(" ")
            .append(_g.theChapter.asString()).toString();
    // Example: chapter 3, verses 5 to 7 give the book's display name plus " 3:5-7". A single verse
    // 5 gives " 3:5".
    if ((!startV.equals(endV))) 
      { 
      loc = new StringBuilder(String.valueOf(loc)).append(":").append(startV.asString()).append("-")
              .append(endV.asString()).toString(); 
      } 
      else 
        { 
        loc = new StringBuilder(String.valueOf(loc)).append(":").append(startV.asString()).toString(); 
        } 
      // Binds "clr" so that it reaches xsignal; leave() releases it.
      bindInput(X.chain("clr",new XListString(1)));
      } 
      // _vm0 serves as a stack of managers. The page manager is pushed, the column is added to the
      // top entry, and the pop below returns that same page manager.
      _vm0.insertElementAt(_m0,0);
    { BaseManager _m1 = new ColumnManager(this,8,0,0,0); 
    ((BaseManager)_vm0.firstElement()).add(this,_m1,0xb0,1); 
    { View _f0 = new MessageField(loc,2,this,1,0,0);  
    _m1.add(this,_f0,0x0021,2); }
  _m1.add(this,new SpaceField(this,8,1,0),0x0030,3);
  { View _f0 = new MessageField("Tag",2,this,65552,0,0);  
  _m1.add(this,_f0,0x10070,4); }
  _m1.add(this,new SpaceField(this,8,0,1),0x0030,5);
  { View _f0 = new MessageField("Highlight",2,this,65552,0,0);  
  _m1.add(this,_f0,0x10070,6); }
  _m1.add(this,new SpaceField(this,8,0,1),0x0030,7);
  { View _f0 = new MessageField("Attach note",2,this,65552,0,0);  
  _m1.add(this,_f0,0x10070,8); }
  } 
  _m0 = (BaseManager)_vm0.firstElement();
  _vm0.removeElementAt(0);
  return _m0;
  }
  
  @Override
  public  void trace(String _n) {
  if (!loaded) 
    { 
    return; 
    } 
  }
  
  @Override
  public  void reload(View _f, int _id) {
  if (!loaded) 
    { 
    return; 
    } 
  }
  
  /**
   * Ids 4, 6 and 8 are the Tag, Highlight and Attach note fields. Each of them returns true; any
   * other id returns false.
   */
  @Override
  protected boolean click(View _f, int _id, XContinuation _ct) throws XContinuation {
    boolean _rs_0 = false;
    XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
    int _st = 0;
    if (_cctx != null) 
      { 
    _st = _cctx.state; 
      } 
    switch (_id)
      { 
      case 4:
        addTag(); 
        _rs_0 = true;
        break;
      case 6:
        quickHighlight(); 
        _rs_0 = true;
        break;
      case 8:
        addNote(); 
        _rs_0 = true;
        break;
      default: break;
      } 
      return _rs_0;
  }
  
  @Override
  protected boolean doubleclick(View _f, int _id, XContinuation _ct) throws XContinuation {
  boolean _rs_1 = false;
  return _rs_1;
  }
  @Override
  protected boolean longpress(View _f, int _id, XContinuation _ct) throws XContinuation {
  boolean _rs_2 = false;
  return _rs_2;
  }
  @Override
  public  void leave(View _f, int _id) {
  }
  
  @Override
  protected void xsignal(String _n, String _v, XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
    _g.osSignalName = _n;
    _g.osSignalValue = _v;
    // The "clr" value is compared unmapped and leads back through page_return.
    if ((_g.osSignalValue.compareTo(("clr"))==0)) 
      { 
      _g.page_return(); 
      } 
  }
  
  @Override
  protected void xidle(XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
  }
  
  @Override
  protected void xenter(XContinuation _ct) throws XContinuation {
  XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
  int _st = 0;
  if (_cctx != null) 
    { 
  _st = _cctx.state; 
    } 
  }
  
  /**
   * Releases the "clr" binding made on the initializing load.
   */
  @Override
  public  void leave() {
    releaseInput(X.chain("clr",new XListString(1))); 
  }
  
  @Override
  public  void click() {
  }
  }
