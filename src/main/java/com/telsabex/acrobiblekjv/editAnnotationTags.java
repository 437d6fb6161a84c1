/*
 * Chooses a highlight color and a set of tags for the annotation at app.annotationRecNo. On first
 * load, choices is built from "[Clear]", "[New Tag]" and the result of
 * app.annotations.getTags(50), with any "none" entry removed. The working list selected starts
 * from app.tagsForRange, and colorName starts from app.colorForRange. foreach10 draws one
 * clickable row per choice into column 10, and context10 maps a clicked row back to its choice.
 * Taps update selected and tagDisplay, and leave reads the dropdown into colorName. Save merges
 * both into element 4 of the edit record and writes it back.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.MessageField;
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
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;

import java.util.Vector;

final public class editAnnotationTags extends XPage {
  acrobiblekjv app;
  XExt extension;

  public editAnnotationTags() {
    xpagename = "edit-annotation-tags";
  }

  /**
   * Entries shown as tappable rows; index 0 is "[Clear]" and index 1 is "[New Tag]".
   */
  XListMixed choices;
  /**
   * Index of "none" in choices, or negative when absent.
   */
  int none;
  XListString colorChoices;
  XListMixed selected;
  String tagDisplay;
  XMixed colorName;
  /**
   * Choice of the row last built by foreach10 or last resolved by context10.
   */
  XMixed tagName;

  void submit() {
    XListMixed rec = new XListMixed();
    XListMixed oldTagList = new XListMixed();
    // newTagList is the same list object as selected, so the color appended below also ends up in
    // selected.
    XListMixed newTagList = selected;
    // "none" means no highlight. With selected [faith, grace] and color blue, element 4 becomes
    // [faith, grace, blue]; with "none" it stays [faith, grace].
    if (!(colorName.equals("none")))
      newTagList.addElement(colorName);
    XMixed selectedForRange = XMixed.New(newTagList);
    app.annotationEditRec.modify(4, 4, X.chain(selectedForRange, new XListMixed(1)));
    rec = app.annotations.get(app.annotationRecNo);
    selectedForRange = rec.element(4);
    app.annotations.beginEdit();
    // Only the tags changed, so the record is written at its current position rather than
    // reinserted.
    app.annotations.write(app.annotationRecNo, app.annotationEditRec);
    app.annotations.endEdit();
    newTagList = app.annotationEditRec.element(4).asListMixed();
    // The handoff list is reset so a later visit does not start from these tags.
    app.tagsForRange = new XListMixed(0);
    app.page_return();
  }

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
      choices = X.chain(XMixed.New("[Clear]"), X.chain(XMixed.New("[New Tag]"), new XListMixed(2))).concat(app.annotations.getTags(50));
      trace("choices");
      none = choices.search("none");
      // "none" is a color value, so it is removed from the tag choices. For example, if it sits at
      // index 2, modify(2, 2, empty list) drops it.
      if (none >= 0) {
        choices.modify(none, none, new XListMixed(0));
        trace("choices");
      }
      colorChoices = X.chain("yellow",
        X.chain("gray",
          X.chain("pink",
            X.chain("blue",
              X.chain("green",
                X.chain("gold",
                  X.chain("none", new XListString(7))))))));
      // The tags already on the range.
      selected = app.copy_list(app.tagsForRange);
      tagDisplay  = X.join(new XListString(selected),", ");
      trace("tagDisplay");
      colorName = app.colorForRange;
      trace("colorName");
      bindInput(X.chain("clr", new XListString(1)));
    }
    // m works as a stack of layout managers: insertElementAt(x, 0) pushes x, and firstElement is
    // the current parent. The remove-then-insert triples leave the stack unchanged. The final two
    // pops return the PageManager pushed here.
    m.insertElementAt(m1,0);
    m1 = new RowManager(this,65544,0,0,798915);
    m1.makeBackground(-1,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,65648,1);
    item = new MessageField("Highlight/Tag",2,
        this,1,0,0);
    m1.add(this,item,33,2);
    ((MessageField) item).xForeground(-16777216);
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m.insertElementAt(m2,0);
    m1 = new ColumnManager(this,196616,0,0,798915);
    m1.makeBackground(-1,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,196848,3);
    m.insertElementAt(m1,0);
    m1 = new RowManager(this,65544,0,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,65648,4);
    item = new XLabelField("Highlight:",2,
        this,9);
    m1.add(this,item,33,5);
    item = new DropboxField(XListString.makeArray(colorChoices),this,
        colorName.asString());
    m1.add(this,item,48,6);
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m.insertElementAt(m2,0);
    m1 = new RowManager(this,65544,0,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,65648,7);
    item = new XLabelField("Tags: "
        ,2,this,9);
    m1.add(this,item,48,8);
    item = new MessageField(tagDisplay,2,
        this,65536,0,0);
    m1.add(this,item,65648,9);
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m.insertElementAt(m2,0);
    // Holds the per-choice rows; trace("choices") rebuilds it through searchField(10).
    m1 = new ColumnManager(this,458752,0,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,458992,10);
    this.foreach10(m1,init);
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m.insertElementAt(m2,0);
    m1 = new RowManager(this,8,0,0,0);
    ((BaseManager) m.firstElement()).add(this,m1,33,11);
    item = new XButtonField("Save",this,8);
    m1.add(this,item,33,12);
    item = new SpaceField(this,8,1,0);
    m1.add(this,item,48,13);
    item = new XButtonField("Cancel",this,8);
    m1.add(this,item,33,14);
    m2 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    m1 = ((BaseManager) m.firstElement());
    m.removeElementAt(0);
    return m1;
  }

  /**
   * On an already-shown page, the rows are cleared before rebuilding and newContent is signalled
   * afterwards. Xgui.setContext(i) tags each row with its index so context10 can find it. Every
   * row uses control number 15.
   */
  private void foreach10(BaseManager cbm, boolean init) {
    Vector m = new Vector();
    View item;
    XListMixed seq = choices;
    int count = seq.size();
    if (this.loaded)
      cbm.deleteAll();
    cbm.setLoopSize(count);
    for (int i = 0; i < count; i++) {
      Xgui.setContext(i);
      tagName = seq.element(i);
      item = new MessageField(tagName.asString(),2,this,16,0,0);
      cbm.add(this,item,33,15);
    }
    if (this.loaded)
      newContent(cbm);
  }

  private void context10(View pin) {
    // Turns the clicked view back into its loop index n, then sets tagName to choices[n].
    int n = this.findContextIndex(10, pin);
    XListMixed seq = choices;
    Xgui.setContext(n);
    tagName = seq.element(n);
  }

  @Override
  public void trace(String field) {
    if (this.loaded) {
      if (field == "colorName")
        ((DropboxField) searchField(6)).setSelectedIndex(colorName.asString());
      if (field == "tagDisplay")
        ((MessageField) searchField(9)).setText(tagDisplay);
      if (field == "choices")
        this.foreach10((BaseManager) searchField(10),true);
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
      case 12:
        /* Save */
        submit();
        return true;
      case 14:
        /* Cancel */
        app.page_return();
        return true;
      case 15:
        context10(f);
        if (tagName.equals("[New Tag]")) {
          // The current selection is handed to the newTag page through app.tagsForRange.
          app.tagsForRange = selected;
          app.page_navigate("newTag");
        }
        else if (tagName.equals("[Clear]")) {
          selected = new XListMixed(0);
          tagDisplay  = "";
          trace("tagDisplay");
        }
        else if (selected.search(tagName.asString()) < 0) {
          selected.addElement(tagName);
          tagDisplay  = X.join(new XListString(selected),", ");
          trace("tagDisplay");
          if ((Xos.name().compareTo("kindle") == 0))
            Xgui.set_focus(app,"save");
        }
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
        // Copies the dropdown choice into colorName, which submit reads.
        colorName = XMixed.New(((DropboxField) f).getChoice(((DropboxField) f).getSelectedIndex()));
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
    // Unlike the other edit pages, the raw value is compared without remapKey.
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
    releaseInput(X.chain("clr", new XListString(1)));
  }
}
