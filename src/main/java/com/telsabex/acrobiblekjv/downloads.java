/*
 * Lists the downloads already installed and handles getting new ones and deleting old ones. load
 * builds a header with a plus icon, a list of installed items and a Delete button, plus a menu
 * whose two entries match the icon and the button. getDownloads starts either a store preparation
 * or a catalog fetch, and xsignal handles the results: it retries or reports HTTP errors, or reads
 * the fetched available.txt into the catalog and opens downloadCategories. remove and xenter are
 * resumable across dialogs, with remove saving its locals in a RemoveContext and xsignal and
 * xenter guarding each step on the resumed state.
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
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstore;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

import java.util.Vector;

public final class downloads extends XPage
{
  XExt extension;
  acrobiblekjv app;
  /**
   * Each entry is a list read by position: element 0 is the version, element 1 the name shown and
   * deleted, and element 3 the size in KB.
   */
  XListListMixed downloaded;
  XListMixed rec;
  XMixed fd;
  /**
   * Holds the value returned by app.xcatalog.fetch, which xsignal passes to Xurl.close when the
   * transfer ends or fails.
   */
  XMixed hd;
  String header;

  public downloads()
  {
    xpagename = "downloads";
  }

  /**
   * With a store present, only the store is prepared, and its store-ok or store-err signal later
   * triggers the catalog fetch in xsignal; without a store, the fetch starts at once.
   */
  void getDownloads()
  {
    if (app.haveStore != 0) {
      Xstore.prepare(app);

    } else {
      hd = app.xcatalog.fetch();
    }
  }


  /**
   * For example, a record with version 2, name Psalms and size 300 gives "Psalms, Version 2 (300
   * KB)", with any usage text from the catalog added on a second line.
   */
  void showInfo(XListMixed rec) throws XContinuation
  {
    XMixed title = rec.element(1);
    XMixed ver = rec.element(0);
    XMixed kb = rec.element(3);

    String msg = title.asString()
      + ", Version " + ver.asString()
      + " (" + kb.asString() + " KB)";

    String usage = app.xcatalog.downloadUsage(rec);
    if (Xstring.length(usage) > 0) {
      msg += "\n" + usage;
    }

    Xdialog.std(app, "Information", msg, "o", "o");
  }

  /**
   * Deletes the selected download after confirmation. When a dialog suspends, the selection and
   * record are saved, and a resumed call continues from the state pushed in the catch.
   */
  String remove(XContinuation ct) throws XContinuation
  {
    RemoveContext cctx = (ct == null) ? null : (RemoveContext) ct.popContext();
    int ran = 0;
    int st = (cctx == null) ? 0 : cctx.state;
    int sel = (cctx == null) ? 0 : cctx.sel;
    XListMixed rec = (cctx == null) ? new XListMixed() : cctx.rec;

    try {

      // The selection is read once; the guard below only continues when its text is nonempty and
      // passes Xstring.is_digit.
      if (st <= 0) sel = Xgui.selected_index(app);
      if ((st > 0 || X.rep(sel).compareTo("") != 0) && (st > 0 || Xstring.is_digit(X.rep(sel)) != 0)) {
        if (st <= 0) rec = downloaded.element(sel);
        // State 1 takes the answer to the remove prompt from ct.retcode, and states above 1 bypass
        // the prompt; 0 means Yes.
        if (st > 1 || (st < 1
            ? Xdialog.std(app, "Confirm", "Remove " + rec.element(1).asString() + " from your device?", "yn", "y")
            : ct.retcode) == 0) {
          ran = 1;
          // From state 2 on, the file has already been deleted, so only the refresh of the version
          // list is repeated.
          if (st < 2) app.userDeleteDownload(rec.element(1));
          app.version_list = extension.bible_list(XMixed.New(app.searchPath)).asListMixed();
          ran = 2;
          // If the last used version is no longer installed, it is cleared and the config is
          // saved, so later code does not try to open a missing version.
          if (app.version_list.search(app.lastVer.asString()) < 0) {
            app.lastVer = XMixed.New("");
            app.saveConfig();
            app.ok = XMixed.New(0);
          }
          // Reopens this page so the list is rebuilt from app.getDownloadList.
          app.go_to("downloads");
        }
      }
      return "";

    } catch (XContinuation xc) {
      cctx = new RemoveContext();
      cctx.sel = sel;
      cctx.rec = rec;
      xc.pushContext(cctx, ran + 1);
      throw xc;
    }
  }


  @Override
  public BaseManager
 load(XApp xapp, boolean withInit)
  {
    this.app = (acrobiblekjv) xapp;
    this.extension = app._ext;

    Vector stack = new Vector();
    xBackground(-16777216);
    BaseManager prnt = new PageManager(this, 0);
    {
      // Menu entries 1 and 2 reach the same click cases as the plus icon (8) and the Delete button
      // (13).
      menu1 = new Vector();
      menu1.addElement(new XMenu(this, "Get Downloads", 1));
      menu1.addElement(new XMenu(this, "Delete Download", 2));
    }
    if (withInit) {
      this.downloaded = app.getDownloadList();
      // Does nothing on the first load, because loaded is still false; the rows are built below by
      // foreach12.
      trace("downloaded");
      bindInput(X.chain("clr",new XListString(1)));
    }
    stack.insertElementAt(prnt, 0);
    {
      BaseManager prnt1 = new RowManager(this, 65544, 0, 0, 798915);
      prnt1.makeBackground(-1, 0, 0);
      ((BaseManager) stack.firstElement()).add(this, prnt1, 65648, 3);
      {
        View item = new XLabelField("Downloaded Files", 2, this, 9);
        prnt1.add(this, item, 5, 4);
        ((XLabelField) item).xForeground(-16777216);
        prnt1.add(this, new SpaceField(this, 8, 1, 0), 112, 5);
      }
      stack.insertElementAt(prnt1, 0);
      {
        // A small column holding the plus icon between two spacers; the icon's id 8 starts
        // getDownloads.
        BaseManager prnt2 = new ColumnManager(this, 8, 0, 0, 0);
        ((BaseManager) stack.firstElement()).add(this, prnt2, 48, 6);
        prnt2.add(this, new SpaceField(this, 8, 0, 1), 48, 7);
        prnt2.add(this, new XSvgField(XSvgResources.getResource("plus"), this, 8, 4, 3), 48, 8);
        prnt2.add(this, new SpaceField(this, 8, 0, 1), 48, 9);
      }
    }
    {
      // Pops the header row to add its trailing spacer, leaving the page manager on top.
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      prnt1.add(this, new SpaceField(this, 8, 1, 0), 48, 10);
    }
    {
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      stack.insertElementAt(prnt1, 0);
    }
    {
      BaseManager prnt1 = new ColumnManager(this, 196616, 0, 0, 798915);
      prnt1.makeBackground(-1, 0, 0);
      ((BaseManager) stack.firstElement()).add(this, prnt1, 196848, 11);
      stack.insertElementAt(prnt1, 0);
      {
        // Column 12 is the loop container filled by foreach12 and found again by trace through id
        // 12.
        BaseManager prnt2 = new ColumnManager(this, 458752, 0, 0, 0);
        ((BaseManager) stack.firstElement()).add(this, prnt2, 458992, 12);
        this.foreach12(prnt2, withInit);
      }
    }
    {
      // Column 11 is still on top of the stack, so the Delete button is added below the list
      // inside column 11.
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      {
        View item = new XButtonField("Delete", this, 8);
        prnt1.add(this, item, 33, 13);
      }
    }
    {
      BaseManager prnt1 = (BaseManager) stack.firstElement();
      stack.removeElementAt(0);
      prnt = prnt1;
    }
    return prnt;
  }

  /**
   * Adds one message field with id 14 per installed download, showing element 1; a rebuild after
   * loading clears the old rows first and calls newContent afterwards.
   */
  private void foreach12(BaseManager prnt, boolean withInit)
  {
    Vector stack = new Vector();
    XListListMixed l = downloaded;
    {
      int count = l.size();
      if (loaded) prnt.deleteAll();
      prnt.setLoopSize(count);
      for (int index = 0; index < count; index++) {
        // The per-row context lets context12 map a tapped field back to its index.
        Xgui.setContext(index);
        rec = l.element(index);
        {
          View item = new MessageField(rec.element(1).asString(), 2, this, 56, 0, 0);
          prnt.add(this, item, 33, 14);
        }
      }
      if (loaded) newContent(prnt);
    }
  }

  /**
   * Makes the tapped row current in rec, so showInfo reads the record that matches it.
   */
  private void context12(View f)
  {
      int index = findContextIndex(12, f);
      XListListMixed l = downloaded;
      Xgui.setContext(index);
      rec = l.element(index);
  }

  @Override
  public void trace(String name)
  {
    if (loaded && name == "downloaded")
       foreach12((BaseManager) searchField(12), true);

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
      case 8:
        getDownloads();
        break;
      case 1:
        getDownloads();
        break;
      case 13:
        remove(ct);
        break;
      case 14:
        context12(f);
        // The information dialog has only an OK button and nothing follows it, so its suspension
        // is caught here.
        try { showInfo(rec); } catch(XContinuation xc) { }
        break;
      case 2:
        remove(ct);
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

  @Override
  protected void xsignal(String name, String value, XContinuation ct) throws XContinuation
  {
    XContinuation.Context cctx = (ct == null) ? null : ct.popContext();
    int st = (cctx == null) ? 0 : cctx.state;
    app.osSignalName = name;
    app.osSignalValue = value;

    // This branch is entered on an http-err signal, or on a resume in state 1 or 2 whatever the
    // signal name.
    if (st <= 2 && (st > 0 || app.osSignalName.compareTo("http-err") == 0)) {
      if (st <= 0) Xurl.close(hd);
      // When httpRetry returns nonzero, the fetch is started again; otherwise processHttpError
      // reports the failure.
      if (st <= 1 && app.httpRetry(XMixed.New(app.osSignalValue), ct) != 0) {
        _ran = 1;
        hd = app.xcatalog.fetch();

      } else {
        _ran = 1;
        app.processHttpError(app.osSignalValue, "", ct);
      }

    } else {
      _ran = 2;
      // Any signal other than http-end is handled here: both store results start the catalog
      // fetch, and a "clr" value returns to the previous page.
      if (st <= 2 && app.osSignalName.compareTo("http-end") != 0) {
        _ran = 5;
        if (app.osSignalName.compareTo("store-ok") == 0) {
          hd = app.xcatalog.fetch();

        } else if (app.osSignalName.compareTo("store-err") == 0) {
          hd = app.xcatalog.fetch();

        } else if (app.osSignalValue.compareTo("clr") == 0) {
          app.page_return();
        }

      } else {
        if (st <= 2) Xurl.close(hd);
        if (st <= 2) try {
          // The finished transfer is read from available.txt in the temp path, and any open
          // failure is recorded with app.setError for the check below.
          fd = X.open(app.temppath + "available.txt", "r");
          app.setError(null);
        } catch (XTclException e) {
          app.setError(e.getMessage());
        }

        if (st <= 3 && (st > 2 || app.getError() != null)) {
          if (st < 3) Xdialog.std(app, "Error", "Unknown error downloading file.", "o", "o");

        } else {
          _ran = 3;
          if (st <= 3) header = X.gets(fd);
          // A header line starting with "E" is shown as a server error, and the catalog is not
          // parsed.
          if (st <= 4 && (st > 3 || Xstring.index(header, XMixed.New(0)).compareTo("E") == 0)) {
            if (st < 4) X.close(fd);
            if (st < 4) Xdialog.std(app, "Error", "Server error: " + header, "o", "o");

          } else {
            _ran = 4;
            if (st <= 4) {
              // The catalog is parsed from the rest of the file together with the downloaded list
              // before the file is closed.
              app.xcatalog.parse(fd, downloaded);
              X.close(fd);
            }
            // Only a catalog with at least one category leads to downloadCategories; otherwise the
            // user sees that nothing more is available.
            if (st <= 4 && app.xcatalog.categories.size() > 0) {
              app.page_navigate("downloadCategories");

            } else if (st < 5) {
              Xdialog.std(app, "Notice", "There are no additional downloads available.", "o", "o");
            }
          }
        }
      }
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

    if (st <= 1) app.httpPrepareConn(ct);
    _ran = 1;

    if ((st > 1 || downloaded.size() == 0) && (st < 2
        ? Xdialog.std(app, "Notice", "You have no downloaded files.  Would you like to check for available downloads?", "yn", "y")
        : ct.retcode) == 0) {
      _ran = 2;
      getDownloads();
    }
  }

  @Override
  public void leave()
  {
    // Releases the "clr" binding made in load.
    releaseInput(X.chain("clr",new XListString(1)));

  }

  @Override
  public void click()
  {
  }

  /**
   * Holds remove's selected index and record across a dialog suspension.
   */
  private static final class RemoveContext extends XContinuation.Context
  {
    int sel;
    XListMixed rec;
  }

}
