/*
 * Shows the Bible version's preface as rich text under a header, with an OK button that returns to
 * the previous page. On first load the text comes from the extension's get_info with argument 1,
 * trimmed, and a fixed message is used if that is empty. Xgui status is set to 1 during that load
 * and back to 0 in xenter. Both OK (field 5) and the clr key call page_return.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class preface extends XPage {

  XExt extension;
  acrobiblekjv bible;

  /**
   * Filled only when load runs with init, so a load without init reuses the text already fetched.
   */
  String preface;


  public preface () {
    xpagename="preface";
  }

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
      Xgui.status(bible,1);
      // Because of the trim, text made only of whitespace also counts as empty and gets the
      // fallback, for example "KJV preface unavailable." when bible_version is KJV.
      preface = extension.get_info(XMixed.New(1)).asString().trim();
      if (Xstring.length(preface)==0) {
        preface = bible.bible_version+" preface unavailable.";
      }
      bindInput(X.chain("clr", new XListString(1)));
    }
    myStack.insertElementAt(parent, 0);
    //Container area "header"
    parent = new RowManager(this, 0x10008, 0, 0, 0xC30C3);
    parent.makeBackground(0xffffffff, 0, 0);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x10070, 1);
    //Field ""
    fld = new MessageField(bible.bible_version+" Preface", 2, this, 1, 0, 0);
    parent.add(this, fld, 0x21, 2);
    ((MessageField)fld).xForeground(0xff000000);
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);
    myStack.insertElementAt(parent,0);
    //Container area "body"
    parent = new ColumnManager(this, 0x30008, 0, 0, 0xC30C3);
    parent.makeBackground(0xffffffff, 0, 0xf);
    ((BaseManager)myStack.firstElement()).add(this, parent, 0x300f0, 3);
    //Field ""
    fld = new RtfField(preface, 0, this, 0x70000, 0, 0, 0);
    parent.add(this, fld, 0x700e1, 4);
    //Button "OK"
    fld = new XButtonField("OK", this, 8);
    parent.add(this, fld, 0x30, 5);
    parent = ((BaseManager)myStack.firstElement());
    myStack.removeElementAt(0);

    return parent;

  }

  @Override
  public void trace (String v) {
    if (loaded) {
    }

  }

  @Override
  public void reload (View fld, int field) {

    if (loaded) {
      switch (field) {
      }
    }

  }

  @Override
  protected boolean click (View fld, int field, XContinuation f) throws XContinuation {
    boolean fldProcessed = false;

    // discard this handler's continuation frame
    if (f!=null) f.popContext();
    switch (field) {
    case 5:
      bible.page_return();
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
   * The signal value is compared with clr as received, without remapping.
   */
  @Override
  protected void xsignal (String xsignalName, String xsignalValue, XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();
    bible.osSignalName = xsignalName;
    bible.osSignalValue = xsignalValue;
    if (bible.osSignalValue.compareTo("clr")==0) {
      bible.page_return();
    }

  }

  @Override
  protected void xidle (XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();

  }

  /**
   * Sets back to 0 the status that load set to 1 on first initialisation.
   */
  @Override
  protected void xenter (XContinuation f) throws XContinuation {

    if (f!=null) f.popContext();
    Xgui.status(bible,0);

  }

  /**
   * Releases the clr binding made in load.
   */
  @Override
  public void leave () {
    releaseInput(X.chain("clr", new XListString(1)));
  }

  @Override
  public void click () {

  }
}
