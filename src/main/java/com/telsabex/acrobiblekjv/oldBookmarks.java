/*
 * Lists the old-style bookmarks as tappable rows and lets the user open one, rename or delete the
 * selected one, or delete all of them. load builds a header, a loop column that foreach4 fills
 * from pagelist, a notice and a button row, and click routes each field id to its handler. Each
 * bookmark is a list of a title string and an address list of book index, chapter and scroll,
 * which maketitle, openItem and dodel read. dodel and dodelall can be suspended by a dialog's
 * XContinuation and resumed later with their saved state.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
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
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class oldBookmarks extends XPage {

  XExt extension;
  acrobiblekjv bible;

  /*   <oldBookmarks> old-style bookmarks.
   */

  XMixed bookmark;
  String title;
  /**
   * Set to bible.bookmarks on first load; rows, maketitle and openItem all index into it by row.
   */
  XListMixed pagelist;

  public oldBookmarks () {
    xpagename="old-bookmarks";
  }

  /**
   * Builds a row label from the entry's title, the display name of its book index and its chapter
   * text. For example, title "Hope", display name Genesis and chapter "3" give "Hope: Genesis 3",
   * and an empty title gives "Genesis 3".
   */
  String maketitle (int row) {
    XMixed item;
    String title;
    String bookname;

    item = pagelist.element(row);
    title = item.asListMixed().element(0).asString();
    bookname = bible.displayName.element(item.asListMixed().element(1).asListMixed().element(0).asInt());
    if (Xstring.length(title)!=0) {
      return title+": "+bookname+" "+item.asListMixed().element(1).asListMixed().element(1).asString();
    } else {
      return bookname+" "+item.asListMixed().element(1).asListMixed().element(1).asString();
    }

  }

  /**
   * Moves the reader to the bookmarked book and chapter, records the visit in history at verse 1,
   * restores the saved scroll and sets bibleReturn to this page's name before opening the view
   * page.
   */
  void openItem (int row) {
    XMixed item;
    XMixed address;

    item = pagelist.element(row);
    address = item.asListMixed().element(1);
    bible.theBook = address.asListMixed().element(0);
    bible.theChapter = address.asListMixed().element(1);
    bible.addHistory(bible.theBook,bible.theChapter,XMixed.New(1));
    bible.theVerse = XMixed.New(1);
    bible.theScroll = address.asListMixed().element(2);
    bible.bibleReturn = "old-bookmarks";
    bible.page_navigate("view");

  }

  /**
   * The selected index is checked in its X.rep text form and then for a negative value; either
   * failure shows a notice instead of storing it in currentBookmark and opening editBookmarkName.
   */
  void dorename () throws XContinuation {
    int sel;

    sel = Xgui.selected_index(bible);
    if (X.rep(sel).compareTo("")==0 || Xstring.is_integer(X.rep(sel))==0) {
      Xdialog.std(bible,"Notice","Please select a bookmark to edit.","o","o");
      return;
    }
    bible.currentBookmark = XMixed.New(sel);
    if (bible.currentBookmark.asInt()<0) {
      Xdialog.std(bible,"Notice","Please select a bookmark to edit.","o","o");
      return;
    }
    bible.page_navigate("editBookmarkName");

  }

  /**
   * Deletes the selected bookmark after a yes/no warning, written as a resumable state machine:
   * when a dialog suspends the method, the catch saves the locals and stores ran+1 as the state,
   * and a later call with that continuation skips the steps already done.
   */
  void dodel (XContinuation f) throws XContinuation {
    DodelContext cctx0;
    DodelContext cctx;
    int state;
    int ran = 0;
    int sel;
    XMixed thisBookmark;
    String deleteThis;

    // restore the saved locals when resuming after a dialog
    cctx0 = (f==null)?(null):((DodelContext)f.popContext());
    // State 0 is a fresh call, 1 resumes after the warning, 2 after the notice for a negative
    // index, and 3 after the notice for a bad selection. For example, the warning throws while ran
    // is still 0, so 1 is saved, and on resume f.retcode replaces the dialog call.
    state = (cctx0==null)?(0):(cctx0.state);
    sel=(cctx0==null)?(0):(cctx0.sel);
    thisBookmark=(cctx0==null)?(null):(cctx0.thisBookmark);
    deleteThis=(cctx0==null)?(null):(cctx0.deleteThis);
    try {
      if (state<=0) {
        sel = Xgui.selected_index(bible);
      }
      // On resume the selection tests are skipped because sel was restored from the context; state
      // 3 takes the else branch without showing its notice again.
      if (state<=2 && (state>0 || X.rep(sel).compareTo("")!=0 && Xstring.is_integer(X.rep(sel))!=0)) {
        if (state<=0) {
          bible.currentBookmark = XMixed.New(sel);
        }
        if (state<=1 && (state>0 || bible.currentBookmark.asInt()>=0)) {
          if (state<=0) {
            thisBookmark = bible.bookmarks.element(bible.currentBookmark.asInt());
            deleteThis = thisBookmark.asListMixed().element(0).asString()+", "+bible.displayName.element(thisBookmark.asListMixed().element(1).asListMixed().element(0).asInt())+" "+thisBookmark.asListMixed().element(1).asListMixed().element(1).asString();
          }
          // on resume the dialog's answer comes from the continuation
          if (((state<1)?(Xdialog.std(bible,"Warning","Do you really want to delete this bookmark: "+deleteThis,"yn","n")):(f.retcode))==0) {
            // ran is set before the steps that follow, so a continuation thrown from them saves
            // state 2, and a resume then skips both the warning and the notice.
            ran = 1;
            // modify receives the index, the index as text and an empty list; the list is then
            // saved and the page is reloaded through go_to.
            bible.bookmarks.modify(bible.currentBookmark.asInt(),bible.currentBookmark.asString(),new XListMixed(0));
            bible.saveBookmarks();
            bible.go_to("oldBookmarks");
          }
        } else {
          ran = 1;
          if (state<2) {
            Xdialog.std(bible,"Notice","Please select a bookmark to delete.","o","o");
          }
        }
      } else {
        ran = 2;
        if (state<3) {
          Xdialog.std(bible,"Notice","Please select a bookmark to delete.","o","o");
        }
      }
      return;
    } catch (XContinuation xc) {
      // save the locals so the method can resume where the dialog suspended it
      cctx = new DodelContext();
      cctx.sel = sel;
      cctx.thisBookmark = thisBookmark;
      cctx.deleteThis = deleteThis;
      xc.pushContext(cctx, ran+1);
      throw xc;
    }

  }

  /**
   * Asks before deleting every bookmark and then leaves the page. A return code of 0 is the answer
   * that proceeds, and in state 1 that code comes from f.retcode instead of a second dialog.
   */
  void dodelall (XContinuation f) throws XContinuation {
    XContinuation.Context cctx0;
    XContinuation.Context cctx;
    int state;
    int ran = 0;

    cctx0 = (f==null)?(null):(f.popContext());
    state = (cctx0==null)?(0):(cctx0.state);
    try {
      // on resume the dialog's answer comes from the continuation
      if (((state<1)?(Xdialog.std(bible,"Confirm","Are you sure you want to delete ALL these bookmarks?","yn","y")):(f.retcode))==0) {
        ran = 1;
        bible.deleteAllBookmarks();
        bible.page_return();
      }
      return;
    } catch (XContinuation xc) {
      cctx = new XContinuation.Context();
      xc.pushContext(cctx, ran+1);
      throw xc;
    }

  }

  /**
   * Builds the page top-down, with myStack as a stack of containers: inserting at 0 pushes,
   * firstElement peeks and removing at 0 pops. The last argument of each add is the field id that
   * click and searchField use: 4 for the loop column, 7 Rename, 9 Delete, 11 Delete All and 12 for
   * every bookmark row.
   */
  @Override
  public BaseManager load (XApp app, boolean init) {
    BaseManager parent;      //temporary variables used in construction
    View fld;
    Vector myStack;

    bible = (acrobiblekjv)app;
    extension = bible._ext;
    myStack = new Vector();

    //background
    xBackground (0xff000000);
    //stack of containers
    parent = new PageManager(this, 0);
    // Page defaults
    if (init) {
      // On first load currentBookmark is cleared to an empty string, and the clr key is bound
      // until leave() releases it.
      title = "Bookmarks";
      pagelist = bible.bookmarks;
    trace("pagelist");
      bible.currentBookmark = XMixed.New("");
      bindInput(X.chain("clr", new XListString(1)));
    }
    myStack.insertElementAt(parent, 0);
    //Container area "header"
    parent = new RowManager(this, 0x10008, 0, 0, 0xC30C3);
    parent.makeBackground(0xffffffff, 0, 0);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x10070, 1);
    //Field ""
    fld = new MessageField(title, 2, this, 1, 0, 0);
    parent.add(this, fld, 0x21, 2);
    ((MessageField)fld).xForeground(0xff000000);
    // Popping and pushing back the root leaves it both in parent and on top of the stack for the
    // next area.
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);
    myStack.insertElementAt(parent,0);
    //Container area "list"
    parent = new ColumnManager(this, 0x30008, 0, 0, 0xC30C3);
    parent.makeBackground(0xffffffff, 0, 0);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x300f0, 3);
    myStack.insertElementAt(parent,0);
    //list
    parent = new ColumnManager(this, 0x70000, 0, 0, 0);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x700f0, 4);
    foreach4(parent, init);
    // The list area becomes parent again, so the notice and the button row are added inside it,
    // below the bookmark rows.
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);
    //Field ""
    fld = new MessageField("These old-style bookmarks are being replaced with new functionality that enables backup and syncrhonization across devices.  Delete these bookmarks to remove the Old Bookmarks link.", 0, this, 0, 0, 0);
    parent.add(this, fld, 0x30, 5);
    myStack.insertElementAt(parent,0);
    //Container area "button row"
    parent = new RowManager(this, 0x8, 0, 0, 0);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x21, 6);
    //Button "Rename"
    fld = new XButtonField("Rename", this, 8);
    parent.add(this, fld, 0x21, 7);
    //Field ""
    fld = new SpaceField(this, 8, 1, 0);
    parent.add(this, fld, 0x30, 8);
    //Button "Delete"
    fld = new XButtonField("Delete", this, 8);
    parent.add(this, fld, 0x21, 9);
    //Field ""
    fld = new SpaceField(this, 8, 1, 0);
    parent.add(this, fld, 0x30, 10);
    //Button "Delete All"
    fld = new XButtonField("Delete All", this, 8);
    parent.add(this, fld, 0x21, 11);
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);

    return parent;

  }

  /**
   * Adds one message row per pagelist entry, each with field id 12 and labelled by maketitle;
   * Xgui.setContext(index) is what makes Xgui.index(bible) return the current index. On an already
   * loaded page the old rows are deleted first and newContent is called afterwards, so this method
   * serves both the first build and a rebuild.
   */
  private void foreach4 (BaseManager prnt, boolean init) {
    Vector ctxStack;
    XListMixed l;
    int count;
    int index;
    View fld;

    //build a new loop element
    ctxStack=new Vector();
    l = pagelist;
    //create elements in current parent
    count = l.size ();
    if(loaded)
      prnt.deleteAll();
    prnt.setLoopSize(count);
    for (index=0; index<count; index++) {
      Xgui.setContext(index);
       bookmark = (XMixed)(l.element(index));
      //create element
      //Field ""
      fld = new MessageField(maketitle(Xgui.index(bible)), 2, this, 0x10038, 0, 0);
      prnt.add(this, fld, 0x10070, 12);
    }
    if(loaded)
      newContent(prnt);

  }

  /**
   * Finds which row of loop 4 the tapped view belongs to and sets that index as the Xgui context,
   * so openItem can read it back through Xgui.index.
   */
  private void context4 (View fld) {
    int index;
    XListMixed l;

    index = findContextIndex(4, fld);
    l = pagelist;
    Xgui.setContext(index);
     bookmark = (XMixed)(l.element(index));

  }

  /**
   * Rebuilds the rows when pagelist is traced on a loaded page, finding the loop column by field
   * id 4.
   */
  @Override
  public void trace (String v) {
    if (loaded && v == "pagelist") {
      foreach4((BaseManager)searchField(4), true);
    }

  }

  @Override
  public void reload (View fld, int field) {

    if (loaded) {
      switch (field) {
      }
    }

  }

  /**
   * f is passed on to dodel and dodelall, which pop their own saved frames from it when they
   * resume.
   */
  @Override
  protected boolean click (View fld, int field, XContinuation f) throws XContinuation {
    boolean fldProcessed = false;

    // discard this handler's continuation frame
    if (f!=null) f.popContext();
    switch (field) {
    case 7:
      // A continuation thrown by dorename's notice dialogs is caught and dropped here, so dorename
      // is never resumed.
      try { dorename(); }
      catch (XContinuation swl) { }
      fldProcessed = true;
      break;
    case 9:
      dodel(f);
      fldProcessed = true;
      break;
    case 11:
      dodelall(f);
      fldProcessed = true;
      break;
    case 12:
      context4(fld);
      openItem(Xgui.index(bible));
      fldProcessed = true;
      break;
    }
    return fldProcessed;

  }

  @Override
  protected boolean doubleclick (View fld, int field, XContinuation f) throws XContinuation {

    return false;

  }

  @Override
  protected boolean longpress (View fld, int field, XContinuation f) throws XContinuation {

    return false;

  }

  @Override
  public void leave (View fld, int field) {

  }

  /**
   * The key goes through remapKey before it is compared, so any key that maps to clr leaves the
   * page.
   */
  @Override
  protected void xsignal (String xsignalName, String xsignalValue, XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();
    bible.osSignalName = xsignalName;
    bible.osSignalValue = xsignalValue;
    bible.osSignalValue = bible.remapKey(bible.osSignalValue).asString();
    if (bible.osSignalValue.compareTo("clr")==0) {
      bible.page_return();
    }

  }

  @Override
  protected void xidle (XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();

  }

  @Override
  protected void xenter (XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();

  }

  @Override
  public void leave () {
    releaseInput(X.chain("clr", new XListString(1)));
  }

  @Override
  public void click () {

  }
  /**
   * Holds dodel's locals across a dialog suspension; the resume state is read from the inherited
   * state field.
   */
  private final static class DodelContext extends XContinuation.Context {
    int sel;
    XMixed thisBookmark;
    String deleteThis;
  }
}
