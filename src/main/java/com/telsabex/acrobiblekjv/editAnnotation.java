/*
 * Lets the user edit the notes text of one annotation and save it back into app.annotations at
 * position app.annotationRecNo. The record being edited is kept in app.annotationEditRec, and its
 * element 5 holds the notes. On first entry, load fills notes from that record and merges any
 * reference chosen on the wikiRef page through XAcuteRegExp.sub3. When the editor loses focus,
 * leave copies its text into notes. Save (control 7) or a "stop" signal then calls submit, which
 * stores notes in the record. It rewrites the record in place, or deletes and reinserts it if its
 * start or end chapter changed.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

final public class editAnnotation extends XPage {
  acrobiblekjv app;
  XExt extension;

  public editAnnotation() {
    xpagename = "edit-annotation";
  }

  XMixed notes;

  /**
   * Pastes a "[[~~]]" marker into the editor and hands notes to the wikiRef page through
   * app.currentBody. On return, load passes app.currentBody to XAcuteRegExp.sub3 with either "[["
   * + reference + "]]" or an empty string when the pick was cancelled.
   */
  void gotoWikiRef() {
    Xgui.set_focus(app,"editor");
    X.clipboard_paste("[[~~]]");
    app.currentBody = notes;
    app.page_navigate("wikiRef");
  }

  /**
   * Replaces slot 5 of the edit record with notes only when they differ, so an unchanged note
   * leaves the record untouched.
   */
  void updateAnnotations(XMixed notes) {
    if (!(app.annotationEditRec.element(5).equals(notes)))
      app.annotationEditRec.modify(5, 5, X.chain(notes, new XListMixed(1)));
  }

  void submit() {
    XListMixed rec = new XListMixed();
    // Must run before the record is written, so the saved record carries the latest notes.
    updateAnnotations(notes);
    rec = app.annotations.get(app.annotationRecNo);
    XMixed oldStartChap = rec.element(0);
    XMixed oldEndChap = rec.element(1);
    rec.element(4);
    XMixed newStartChap = app.annotationEditRec.element(0);
    XMixed newEndChap = app.annotationEditRec.element(1);
    boolean rangeChanged = false;
    // Elements 0 and 1 are the start and end chapters. For example, a stored range 3..3 edited to
    // 3..4 fails the second test, so rangeChanged becomes true.
    if (!(oldStartChap.equals(newStartChap)))
      rangeChanged = true;
    else if (!(oldEndChap.equals(newEndChap)))
      rangeChanged = true;
    if (rangeChanged)
      {
      // The record is keyed by its range, so it is re-inserted
      app.annotations.beginEdit();
      app.annotations.delete(app.annotationRecNo);
      app.annotations.insert(app.annotationEditRec);
      app.annotations.endEdit();
      }
    else {
      // Same range, so the record can be overwritten at its current position.
      app.annotations.beginEdit();
      app.annotations.write(app.annotationRecNo, app.annotationEditRec);
      app.annotations.endEdit();
      app.annotationEditRec.element(4);
      }
    // Search results are rebuilt so the returned list shows the edited record.
    if ((app.editReturnPage.compareTo("annotation-search-results") == 0))
      app.annotations.initSearch();
    app.page_return(X.makeJavaId(app.editReturnPage));
  }

  @Override
  public BaseManager load(XApp xApp, boolean init) {
    this.app = (acrobiblekjv) xApp;
    this.extension = this.app._ext;
    xBackground(-1);
    BaseManager m1;
    View item;
    m1 = new PageManager(this,0);
    menu1 = new Vector();
    menu1.addElement(new XMenu(this,"Copy",1));
    menu1.addElement(new XMenu(this,"Cut",2));
    menu1.addElement(new XMenu(this,"Paste",3));
    menu1.addElement(new XMenu(this,"Insert Reference",4));
    menu1.addElement(new XMenu(this,"Cancel",5));
    if (init) {
      // An empty edit record means no edit is in progress, so the stored record is loaded.
      // Otherwise the pending edit is kept, for example when coming back from wikiRef.
      if ((app.annotationEditRec.asString().compareTo("") == 0))
        app.annotationEditRec = app.annotations.get(app.annotationRecNo);
      notes = app.annotationEditRec.element(5);
      trace("notes");
      // There are three cases: a cancelled pick strips the marker, a chosen reference replaces it,
      // and neither leaves notes as they are.
      if ((app.wikiRefReturn.compareTo("") == 0)) {
        if (app.wikiRefCancel != 0) {
          XAcuteRegExp.sub3(app.currentBody.asString(), "", notes);
          app.wikiRefCancel = 0;
        }
      }
      else {
        XAcuteRegExp.sub3(app.currentBody.asString(),
                 "[[" + app.wikiRefReturn + "]]", notes);
        app.wikiRefReturn = "";
      }
      // Routes the "clr" key to xsignal while this page is open; leave() releases it.
      bindInput(X.chain("clr", new XListString(1)));
    }
    // Rebuilt from notes on every load, so a reload without init still shows the current text.
    item = new InputField(notes.asString(),this,458752,147457,0,4);
    m1.add(this,item,458992,6);
    this.firstFocus = item;
    // The "editor" tag is the name gotoWikiRef focuses.
    this.tag(6,"editor");
    item = new XButtonField("Save",this,8);
    m1.add(this,item,34,7);
    return m1;
  }

  @Override
  public void trace(String field) {
    if (this.loaded) {
      if (field == "notes")
        ((EditText) searchField(6)).setText(notes.asString());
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
      // Cases 1 to 5 are the menu items built in load; case 7 is the Save button.
      case 1:
        /* Copy */
        X.clipboard_copy();
        return true;
      case 2:
        /* Cut */
        X.clipboard_cut();
        return true;
      case 3:
        /* Paste */
        X.clipboard_paste();
        return true;
      case 4:
        /* Insert Reference */
        gotoWikiRef();
        return true;
      case 5:
        /* Cancel */
        app.page_return();
        return true;
      case 7:
        submit();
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
      case 6:
        // notes follows the editor when the field loses focus.
        notes = XMixed.New(((EditText) f).getText().toString());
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
    app.osSignalValue = app.remapKey(app.osSignalValue).asString();
    if ((app.osSignalValue.compareTo("clr") == 0))
      app.page_return();
    else if ((app.osSignalName.compareTo("stop") == 0)) {
      // Reads the editor directly, because leave may not have run before the signal arrives.
      notes = XMixed.New(((EditText) searchField(6)).getText().toString());
      submit();
    }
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
    releaseInput(X.chain("clr", new XListString(1)));
  }
}
