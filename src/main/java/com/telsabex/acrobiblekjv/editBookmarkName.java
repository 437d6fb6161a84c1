/*
 * Renames one bookmark. On first load, load reads the bookmark list at index app.currentBookmark
 * from app.bookmarks and shows its element 0 (name) in an input field. When the field loses focus,
 * leave copies its text into name. Done stores name in the bookmark, puts the bookmark back into
 * app.bookmarks, calls saveBookmarks and returns. Cancel or the "clr" key returns without saving.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;

import java.util.Vector;

final public class editBookmarkName extends XPage {
  acrobiblekjv app;
  XExt extension;

  public editBookmarkName() {
    xpagename = "edit-bookmark-name";
  }

  XListMixed bookmark;
  XMixed name;

  @Override
  public BaseManager load(XApp xApp, boolean init) {
    this.app = (acrobiblekjv) xApp;
    this.extension = this.app._ext;
    Vector m = new Vector();
    BaseManager m1,m2 = null;
    View item;
    xBackground(-16777216);
    m1 = new PageManager(this,0);
    if (init) {
      // The bookmark list is copied from app.bookmarks only on init, so a reload keeps the edits
      // in progress.
      bookmark = app.bookmarks.element(app.currentBookmark.asInt()).asListMixed();
      name = bookmark.element(0);
      trace("name");
      bindInput(X.chain("clr", new XListString(1)));
    }
    m.insertElementAt(m1,0);
    m1 = new ColumnManager(this,65544,0,0,0);
    m1.makeBackground(-1,10,15);
    ((BaseManager) m.firstElement()).add(this,m1,65776,1);
    item = new XLabelField("Bookmark name:",0,
        this,9);
    m1.add(this,item,33,2);
    // Starts with the current name and receives first focus.
    item = new InputField(name.asString(),this,65544,16385,0,1);
    m1.add(this,item,65648,3);
    this.firstFocus = item;
    // Tagged "words" so it can be addressed by name.
    this.tag(3,"words");
    m.insertElementAt(m1,0);
    m1 = new RowManager(this,8,0,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,33,4);
    item = new XButtonField("Done",this,8);
    m1.add(this,item,48,5);
    item = new SpaceField(this,8,1,0);
    m1.add(this,item,48,6);
    item = new XButtonField("Cancel",this,8);
    m1.add(this,item,48,7);
    // Pops the button row's parent column; the second pop leaves the PageManager, which is
    // returned.
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m1 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    return m1;
  }

  @Override
  public void trace(String field) {
    if (this.loaded) {
      if (field == "name")
        ((EditText) searchField(3)).setText(name.asString());
    }
  }

  @Override
  public void reload(View f, int no) {
    if (!this.loaded) {
    }
  }

  @Override
  public void click() {
  }

  @Override
  protected boolean click(View f, int no, XContinuation ps)
    throws XContinuation {
    // Consume the pending continuation context, if any
    if (ps != null)
      ps.popContext();
    switch(no) {
      // Done runs three steps in order: write name into slot 0, replace the bookmark entry in
      // app.bookmarks, then persist with saveBookmarks. Returning before saving would lose the
      // change.
      case 5:
        /* Done */
        bookmark.modify(0,0,X.chain(name,new XListMixed(1)));
        app.bookmarks.modify(app.currentBookmark.asInt(),app.currentBookmark.asString(),
        X.chain(XMixed.New(bookmark),new XListMixed(1)));
        app.saveBookmarks();
        app.page_return();
        return true;
      // Cancel discards name; app.bookmarks is left unchanged.
      case 7:
        app.page_return();
        return true;
    }
    return false;
  }

  @Override
  protected boolean doubleclick(View f, int no, XContinuation ps)
     throws XContinuation {
    return false;
  }

  @Override
  protected boolean longpress(View f, int no, XContinuation ps)
     throws XContinuation {
    return false;
  }

  @Override
  public void leave(View f, int no) {
    switch(no) {
      case 3:
        // Updates name from the field text; Done saves this value.
        name = XMixed.New(((EditText) f).getText().toString());
        break;
    }
  }

  @Override
  protected void xsignal(String signal, String signalValue, XContinuation ps)
     throws XContinuation {
    if (ps != null)
      ps.popContext();
    app.osSignalName = signal;
    app.osSignalValue = signalValue;
    // The key is remapped before comparing, so any key that remapKey maps to "clr" also cancels.
    app.osSignalValue = app.remapKey(app.osSignalValue).asString();
    if ((app.osSignalValue.compareTo("clr") == 0))
      app.page_return();
  }

  @Override
  protected void xidle(XContinuation ps)
     throws XContinuation {
    if (ps != null)
      ps.popContext();
  }

  @Override
  protected void xenter(XContinuation ps)
     throws XContinuation {
    if (ps != null)
      ps.popContext();
  }

  @Override
  public void leave() {
    // Releases the "clr" binding made in load.
    releaseInput(X.chain("clr", new XListString(1)));
  }
}
