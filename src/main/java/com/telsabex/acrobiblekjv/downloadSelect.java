/*
 * Shows the downloads listed in the catalog's current category and starts the purchase or download
 * of the row the user taps. load builds a title row and a scrolling column whose rows foreach4
 * creates, one per download, with text from desc. A tap runs context4 to make that row current and
 * then download, which either opens the store lookup for paid items or confirms size and storage
 * location and hands off to the batchDownload page. download survives dialog suspensions by saving
 * its locals in a DownloadContext and skipping finished steps when it is resumed.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstore;

import java.util.Vector;

public final class downloadSelect extends XPage
{
  XExt extension;
  acrobiblekjv app;
  XMixed title;
  /**
   * Holds the same list as app.xcatalog.currentDownloads, so each entry is a list whose element 1
   * is a status string and element 2 the download record.
   */
  XListMixed downloadList;
  /**
   * Set to the row being built in foreach4, and to the tapped row by context4 before a click is
   * handled.
   */
  XMixed rec;

  public downloadSelect()
  {
    xpagename = "download-select";
  }


/**
 * Resumable handler for tapping row recno: st is 0 on a fresh call; otherwise it is the state
 * pushed when a dialog suspended an earlier pass, and steps already done are skipped by the st
 * guards.
 */
String download(int recno, XContinuation ct) throws XContinuation
{
  // On resume, the locals come back from the context so the record, status, size and chosen path
  // match the first pass.
  DownloadContext cctx = (ct == null) ? null : (DownloadContext) ct.popContext();
  int ran = 0;
  int st = (cctx == null) ? 0 : cctx.state;
  XMixed info = (cctx == null) ? null : cctx.info;
  XMixed rec = (cctx == null) ? null : cctx.rec;
  String status = (cctx == null) ? null : cctx.status;
  int kb = (cctx == null) ? 0 : cctx.kb;
  String path = (cctx == null) ? null : cctx.path;

  try {
    // Only a fresh call reads the catalog entry; resumed passes reuse the saved info, rec and
    // status.
    if (st <= 0) info = app.xcatalog.currentDownloads.element(recno);
    if (st <= 0) rec = info.asListMixed().element(2);
    if (st <= 0) status = info.asListMixed().element(1).asString();

    // Items with status "paid" or "receipt" skip the download prompts and go to a store lookup
    // keyed by element 2 of the record.
    if (st <= 0 && (status.compareTo("paid") == 0 || status.compareTo("receipt") == 0)) {
      app.xcatalog.select(recno);
      Xstore.lookup(app, rec.asListMixed().element(2).asString());
    } else {
      // The size is computed once and saved, so the prompt and any resumed pass use the same
      // number.
      if (st <= 0) kb = app.calcDownloadKb(rec);

      // On a fresh call this shows the size prompt; after that prompt suspended (state 1) its
      // answer is read from ct.retcode, and from state 2 on the prompt is passed because Yes was
      // already given; only 0 (Yes) continues.
      if (st > 1 || (st < 1
          ? Xdialog.std(app, "Confirm", "Download " + rec.asListMixed().element(0).asString() + " (" + X.rep(kb) + "KB)?", "yn", "y")
          : ct.retcode) == 0) {
        ran = 1;

        // With no card path, the internal path is used without asking. Yes (0) to the card
        // prompt selects cardacropath, and No selects acropath.
        if (st <= 1 && app.cardacropath.compareTo("") == 0) {
          ran = 2;
          path = app.acropath;
        } else if ((st < 2
            ? Xdialog.std(app, "Confirm", "Download file to storage card?", "yn", "y")
            : ct.retcode) == 0) {
          ran = 2;
          path = app.cardacropath;
        } else {
          ran = 2;
          path = app.acropath;
        }

        // When isUpdate reports a nonzero value, the installed copy named by element 0 of the
        // record is deleted before the new download starts.
        if (app.xcatalog.isUpdate(recno) != 0) {
          app.deleteDownload(rec.asListMixed().element(0));
        }

        app.xcatalog.select(recno);

        // The batch path, progress counter and an empty downloaded list are set before navigating,
        // so the batchDownload page starts from a fresh state.
        app.batchPath = path;
        app.batchProgress = 0;
        app.batchDownloaded = new XListString(0);

        app.page_navigate("batchDownload");
      }
    }

    return "";

  } catch (XContinuation xc) {
    // A dialog suspended this pass: the locals are saved and pushed with state ran + 1, so the
    // resumed call knows whether the size prompt (1) or the card prompt (2) was answered.
    cctx = new DownloadContext();
    cctx.info = info;
    cctx.rec = rec;
    cctx.status = status;
    cctx.kb = kb;
    cctx.path = path;
    xc.pushContext(cctx, ran + 1);
    throw xc;
  }
}

  /**
   * Builds the rich-text label for a list row: the title from element 0 of the record is put in a
   * bold group, followed on the next line by the status, or by "previous purchase" in place of the
   * status; for example, a title Genesis with status paid gives "{\b Genesis}\npaid".
   */
  String desc(XMixed item)
  {
    XMixed rec = item.asListMixed().element(2);
    String title = rec.asListMixed().element(0).asString();
    return !item.asListMixed().element(1).equals("receipt") ? (
      "{\\b " + title + "}\n" + item.asListMixed().element(1).asString()
     ) : (
      "{\\b " + title + "}\nprevious purchase"
     );
  }


  @Override
  public BaseManager
 load(XApp xapp, boolean withInit)
  {
    // load keeps the app and its extension, because download, desc and the signal handlers read
    // both.
    this.app = (acrobiblekjv) xapp;
    this.extension = app._ext;

    Vector stack = new Vector();
    xBackground(-16777216);
    BaseManager prnt = new PageManager(this, 0);
    // withInit takes the title and download list from the catalog and sets font 0 with leading 0;
    // leave later calls app.applyFontSettings.
    if (withInit) {
      this.title = app.xcatalog.currentCategory.element(1);
      this.downloadList = app.xcatalog.currentDownloads;
      // On the first load, loaded is still false, so trace does nothing here and the rows are
      // built further down by foreach4.
      trace("downloadList");
      Xgui.font_set(app, 0);
      Xgui.font_leading(app, 0);
      // The "clr" input bound here reaches xsignal as a signal value, and leave releases the same
      // binding.
      bindInput(X.chain("clr",new XListString(1)));
    }
    stack.insertElementAt(prnt, 0);
    {
      // The header row holds the category title as message field 2.
      BaseManager prnt1 = new RowManager(this, 65544, 0, 0, 798915);
      prnt1.makeBackground(-1, 0, 0);
      ((BaseManager) stack.firstElement()).add(this, prnt1, 65648, 1);
      {
        View item = new MessageField(title.asString(), 2, this, 1, 0, 0);
        prnt1.add(this, item, 33, 2);
        ((MessageField) item).xForeground(-16777216);
      }
    }
    {
      // Pops the page manager and pushes it back, leaving the stack unchanged with the page
      // manager on top.
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      stack.insertElementAt(prnt1, 0);
    }
    {
      // Column 3 is the scrolling area; column 4 inside it is the loop container that foreach4
      // fills and that trace finds again by id 4.
      BaseManager prnt1 = new ColumnManager(this, 196616, 0, 0, 798915);
      prnt1.makeBackground(-1, 0, 0);
      ((BaseManager) stack.firstElement()).add(this, prnt1, 196848, 3);
      stack.insertElementAt(prnt1, 0);
      {
        BaseManager prnt2 = new ColumnManager(this, 458752, 0, 0, 0);
        ((BaseManager) stack.firstElement()).add(this, prnt2, 458992, 4);
        this.foreach4(prnt2, withInit);
      }
    }
    // Pops column 3 so the page manager is on top again and can be returned as the page root.
    stack.removeElementAt(0);
    {
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      prnt = prnt1;
    }
    return prnt;
  }

  /**
   * Adds one rich-text view with id 5 per download to prnt; on a rebuild after loading, the old
   * rows are deleted first and newContent is called afterwards.
   */
  private void foreach4(BaseManager prnt, boolean withInit)
  {
    Vector stack = new Vector();
    XListMixed l = downloadList;
    {
      int count = l.size();
      if (loaded) prnt.deleteAll();
      prnt.setLoopSize(count);
      for (int index = 0; index < count; index++) {
        // Setting the loop context for each row is what lets findContextIndex map a tapped view
        // back to its index in context4.
        Xgui.setContext(index);
        rec = l.element(index);
        {
          View item = new RtfView(desc(rec), 1, this, 65552, 0, 0);
          prnt.add(this, item, 65648, 5);
        }
      }
      if (loaded) newContent(prnt);
    }
  }

  /**
   * Turns a tapped row view into its list index and makes that row current, so download acts on
   * the matching entry.
   */
  private void context4(View f)
  {
      int index = findContextIndex(4, f);
      XListMixed l = downloadList;
      Xgui.setContext(index);
      rec = l.element(index);
  }

  @Override
  public void trace(String name)
  {
    // Rebuilds the rows in field 4 after the list changes, but only once the page has loaded.
    if (loaded && name == "downloadList")
       foreach4((BaseManager) searchField(4), true);

  }

  @Override
  public void reload(View f, int fieldId)
  {
    if (!loaded) return;

  }

  @Override
  protected boolean click(View f, int id, XContinuation ct) throws XContinuation
  {
    XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
    int st = (cctx == null) ? 0 : cctx.state;
    switch (id) {
      // Id 5 is a list row: the row context is set first, and download then takes its record
      // number from Xgui.index.
      case 5:
        context4(f);
        download(Xgui.index(app), ct);
        break;
      default:
        return false;
    }
    return true;
  }

  @Override
  protected boolean doubleclick(View f, int id, XContinuation ct) throws XContinuation
  {
    return false;
  }

  @Override
  protected boolean longpress(View f, int id, XContinuation ct) throws XContinuation
  {
    return false;
  }

  @Override
  public void leave(View view, int id)
  {
  }

  /**
   * Handles store results and the bound "clr" input: store-ok turns the value into app.inappItem
   * and opens the inapp page, store-err shows the error text, and a "clr" value returns to the
   * previous page.
   */
  @Override
  protected void xsignal(String name, String value, XContinuation ct) throws XContinuation
  {
    XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
    int st = (cctx == null) ? 0 : cctx.state;
    app.osSignalName = name;
    app.osSignalValue = value;

    // Nothing runs after the error dialog, so a suspension it raises is caught here and not passed
    // to the caller.
    try {
      if (app.osSignalName.compareTo("store-ok") == 0) {
        app.inappItem = XMixed.New(app.osSignalValue);
        app.page_navigate("inapp");
      } else if (app.osSignalName.compareTo("store-err") == 0) {
        Xdialog.std(app, "In-app Error", "Error: " + app.osSignalValue, "o", "o");
      } else if (app.osSignalValue.compareTo("clr") == 0) {
        app.page_return();
      }
    } catch (XContinuation xc) {
    }
  }


  @Override
  protected void xidle(XContinuation ct) throws XContinuation
  {
    XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
    int st = (cctx == null) ? 0 : cctx.state;
  }

  @Override
  protected void xenter(XContinuation ct) throws XContinuation
  {
    XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
    int st = (cctx == null) ? 0 : cctx.state;
  }

  @Override
  public void leave()
  {
    // Restores the app's font settings changed in load, and releases the "clr" binding made there.
    app.applyFontSettings();
    releaseInput(X.chain("clr",new XListString(1)));

  }

  @Override
  public void click()
  {
  }

  /**
   * Holds download's locals across a suspension; the inherited state tells the resumed pass which
   * steps are done.
   */
  private static final class DownloadContext extends XContinuation.Context
  {
    XMixed info;
    XMixed rec;
    String status;
    int kb;
    String path;
  }

}
