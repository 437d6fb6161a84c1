/*
 * Lists the verses stored in the app's history as tappable "book chapter:verse" lines, and lets
 * the user jump to one or clear them all. load uses _vm0 as a stack of managers to build a white
 * title row and a white column holding the list and a Clear button row. fillPageList builds the
 * rows from pagelist, and trace rebuilds them once the page is loaded. A row tap resolves its
 * index through selectAddress before gotoVerse opens it. The Clear button and the Clear menu item
 * both run doClear, which can suspend on a confirmation dialog and resume through the
 * continuation.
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
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class history extends XPage
  {

  public history () {  xpagename = "history"; } 

  acrobiblekjv _g;
  XExt _ext;
  /**
   * List shown on the page, taken from _g.history on an initializing load. Each entry holds book
   * index, chapter and verse.
   */
  XListListMixed pagelist;
  /**
   * Entry of the row last built or tapped. fillPageList and selectAddress both overwrite it, and
   * click passes it to gotoVerse.
   */
  XListMixed address;
  
  /**
   * Asks for confirmation before clearing the history. If the dialog suspends by throwing
   * XContinuation, the catch pushes a context with state _ran + 1, which is 1 at that point. On
   * resume _st is then 1, so the dialog is not shown again and the answer is read instead.
   */
  void doClear(XContinuation _ct ) throws XContinuation {
    XContinuation.Context _cctx=null;
    int _st = 0;
    int _ran = 0;
    if (_ct == null) 
      { 
        _cctx = null; 
      }
      else 
      { 
        _cctx = _ct.popContext();
      }
    if (_cctx != null) 
      { 
        _st = _cctx.state; 
      }
    try
      {
        // on resume after the dialog, its answer is in _ct.retcode
        if (((_st<1 ? Xdialog.std(_g,"Confirmation", "Delete all history?", "yn", "n") : _ct.retcode))==0) 
          { 
            _ran = 1;
            X.file_delete(new StringBuilder(String.valueOf(_g.temppath)).append("history.txt").toString());
            _g.history = new XListListMixed(0);
            // Re-enters this page. pagelist is refreshed from _g.history only on an initializing
            // load.
            _g.go_to("history");
          } 
        return ;
      }
    catch (XContinuation _xc)
      {
        XContinuation.Context _cctx1 = new XContinuation.Context();
        _xc.pushContext(_cctx1, _ran + 1);
        throw _xc;
      }
  }
        
  /**
   * Expects jump as book index, chapter and verse. It records the jump in the history first. When
   * no Bible view is open, it names this page as that view's return target, then hands off to
   * jumpToVerse.
   */
  void gotoVerse(XListMixed jump) {
    _g.theBook = jump.element(0);
    XMixed chapter = jump.element(1);
    XMixed verse = jump.element(2);
    _g.addHistory(_g.theBook, chapter, verse);
    if (_g.viewOpen == 0) 
      { 
        _g.bibleReturn = "history"; 
      } 
    _g.jumpToVerse(_g.theBook, chapter, verse);
  }
          
  @Override
  public BaseManager load(XApp _app, boolean _init) {
    _g = (acrobiblekjv)_app; _ext = _g._ext;
    BaseManager _m0;
    Vector _vm0 = new Vector();
    // black background
    xBackground(0xff000000);
    _m0 = new PageManager(this, 0);
    // add menu
    menu1 = new Vector();
    menu1.addElement(new XMenu(this,"Clear",1));
    if (_init) 
      { 
        pagelist = _g.history;  
        trace("pagelist");
        bindInput(X.chain("clr",new XListString(1)));
      } 
    // After the list is added, the pops leave _m0 on the column. The Clear row is therefore pushed
    // onto that column and added inside it, under the list, and the final two pops return the page
    // manager.
    _vm0.insertElementAt(_m0,0);
    { BaseManager _m1 = new RowManager(this,65544,0,0, 798915); _m1.makeBackground(0xffffffff, 0, 0); 
      ((BaseManager)_vm0.firstElement()).add(this,_m1,0x10070,2); 
      { View _f0 = new MessageField("History",2,this,1,0,0);
        _m1.add(this,_f0,0x0021,3);
        ((MessageField)_f0).xForeground(0xff000000);
      }
    } 
    _m0 = (BaseManager)_vm0.firstElement();
    _vm0.removeElementAt(0);
    _vm0.insertElementAt(_m0,0);
    { BaseManager _m1 = new ColumnManager(this, 196616, 0, 0, 798915); _m1.makeBackground(0xffffffff, 0, 0); 
      ((BaseManager)_vm0.firstElement()).add(this,_m1,0x300F0,4); 
      _vm0.insertElementAt(_m1,0);
      { BaseManager _m2 = new ColumnManager(this,458752,0,0,0); 
        ((BaseManager)_vm0.firstElement()).add(this,_m2,0x700F0,5); 
        // The list column was added with id 5, which trace and selectAddress use to find it again.
        fillPageList(_m2, _init);
      } 
    } 
    _m0 = (BaseManager)_vm0.firstElement();
    _vm0.removeElementAt(0);
    _vm0.insertElementAt(_m0,0);
    { BaseManager _m1 = new RowManager(this,8,0,0,0); 
      ((BaseManager)_vm0.firstElement()).add(this,_m1,0x0021,6); 
      { View _f0 = new XButtonField("Clear",this,8);
        _m1.add(this,_f0,0x0021,7); }
    } 
    _m0 = (BaseManager)_vm0.firstElement();
    _vm0.removeElementAt(0);
    _m0 = (BaseManager)_vm0.firstElement();
    _vm0.removeElementAt(0);
    return _m0;
  }

  // one clickable "book chapter:verse" line per history entry
  private void fillPageList(BaseManager _m2, boolean _init) {
    new Vector();
    XListListMixed _l0 = pagelist;
    // The size is read once, so the row count matches pagelist at the time of the call; an empty
    // list yields no rows.
    int _llim0 = _l0.size();
    // On a rebuild after the page is loaded, old rows are removed first and newContent below
    // refreshes the column.
    if (loaded) 
      { 
        _m2.deleteAll(); 
      } 
    _m2.setLoopSize(_llim0);
    for (int _li0 = 0; _li0<_llim0; ++_li0) 
      { Xgui.setContext(_li0); 
        address = _l0.element(_li0);
        // An entry (b, 3, 16) yields the display name at index b followed by " 3:16". Each row
        // gets id 8, the id click treats as a jump.
        View _f0 = new MessageField(new StringBuilder(String.valueOf(_g.displayName.element(address.element(0).asInt()))).append(" ").append(address.element(1).asString()).append(":").append(address.element(2).asString()).toString(), 2, this, 65552, 0, 0);
        _m2.add(this,_f0,0x10070,8);
      } 
    if (loaded) 
      { 
        newContent(_m2);
      } 
  }
  
  @Override
  public  void trace(String _n) {
    // Rebuilds only once the page is loaded and only for the name "pagelist", compared with ==
    // against the literal.
    if (loaded && _n=="pagelist") 
      { 
        fillPageList((BaseManager) searchField(5), true);
      } 
  }
  
  /**
   * Maps the tapped field to its row index in the block with id 5, restores that context and loads
   * the matching pagelist entry into address.
   */
  private void selectAddress(View _f) {
    int _ci = findContextIndex(5, _f);
    XListListMixed _foreach = (pagelist);
    Xgui.setContext(_ci);
    address = _foreach.element(_ci);
  } 

  @Override
  public  void reload(View _f, int _id) {
    if (!loaded) 
      { 
        return; 
      } 
  }
  
  @Override
  protected boolean click(View _f, int _id, XContinuation _ct) throws XContinuation {
    XContinuation.Context _cctx = null; if (_ct == null) _cctx = null; else _cctx = _ct.popContext();
    int _st = 0;
    boolean _rs_0 = false;
    if (_cctx != null) 
      { 
        _st = _cctx.state; 
      } 
    switch (_id)
      { 
      case 1:
        doClear(_ct); 
        _rs_0 = true;
        break;
      case 7:
        doClear(_ct); 
        _rs_0 = true;
        break;
      case 8:
        selectAddress(_f); 
        gotoVerse(address); 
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
    // The "clr" check uses the value returned by remapKey, not the raw _v.
    _g.osSignalValue = (_g.remapKey(_g.osSignalValue).asString());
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
