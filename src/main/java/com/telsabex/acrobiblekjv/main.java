/*
 * The home page of the Bible app. load builds a page manager holding a toolbar, a title layer and
 * a menu layer, and that layer holds both a one-column portrait menu and a two-column landscape
 * menu. When withInit is set, load first opens the Bible database and picks an orientation. Each
 * field's id, the last argument of add, matches a case label in click, which navigates, opens
 * dialogs, or shows an overflow popup. The popup's item ids come back into click through
 * onMenuItemClick. xenter restores saved state, and xresize sends the app back to "main".
 */
package com.telsabex.acrobiblekjv;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

/**
 * Implements the popup listener so the overflow menu built for id 16 in click reports its choice
 * back to this page.
 */
public final class main extends XPage implements android.widget.PopupMenu.OnMenuItemClickListener {
public main() {
    xpagename = "main";
}

/**
 * Set only by load when withInit is true, and always the opposite of portrait; it is handed to
 * Xgui.show for the two-column menu container (id 56).
 */
int landscape;
int portrait;
/**
 * Orientation threshold: screen height plus four text-line heights, compared against screen width
 * in load.
 */
int vert;
acrobiblekjv app;
/**
 * Taken from the app in load; supplies the database initialisation and the Old Testament check.
 */
XExt extension;

  /**
   * Called from toolbar id 2. An empty history list shows a notice dialog instead of navigating,
   * so the history page is never opened with nothing to list.
   */
  void goHistory() throws XContinuation {
    if(app.history.size() <= 0) {
        Xdialog.std(app, "Notice", "There is no history at this time.", "o", "o");
    } else {
    app.page_navigate("history");
    }
  }

  void openSearch() {
    app.page_navigate("search");
  }

/**
 * Builds the whole page tree and returns its root. The database setup, orientation choice and menu
 * visibility calls run only when withInit is true, so a later load without it reuses the earlier
 * orientation flags and background.
 */
public BaseManager load(final XApp _app, boolean withInit)
  {
    app = (acrobiblekjv)_app;
    extension = app._ext;
    Vector parents;
    View _item;
    BaseManager page;
    BaseManager current;
    BaseManager row;
    // Used as a stack: insertElementAt(x, 0) pushes and removeElementAt(0) pops, and
    // firstElement() is always the container that new children are added to.
    parents = new Vector();

    _layers = new LayerManager(this, 0);
    page = new PageManager(this, 0);
    _layers.add(page);
    if(withInit) {
      // The database is initialised only while app.ok is false, so a successful open is not
      // repeated on later loads.
      if(!app.ok.asBool()) {
        app.ok = extension.init_bible_database(app.lastVer, XMixed.New(app.searchPath));
        if(app.ok.asBool()) {
          app.haveOT = extension.have_ot();
          // A successful open with no remembered version adopts the current bible_version and
          // persists it, so the next start passes a non-empty lastVer.
          if(Xstring.length(app.lastVer.asString()) == 0) {
            app.lastVer = XMixed.New(app.bible_version);
            app.saveConfig();
          }
        } else {
          // On failure this text replaces the version name, and it then appears in the title and
          // in both "Read" menu labels built below.
          app.bible_version = "No Bible";
        }
      }
      // Example: yres 800 and a text height of 20 give vert 880. An xres of 1280 exceeds that, so
      // landscape is chosen; an xres of 480 chooses portrait.
      vert = (int)(Xgui.yres(app) + (Xgui.get_textheight(app, "X") * 4));
      if(Xgui.xres(app) > vert) {
        portrait = 0;
        landscape = 1;
        app.backgroundImg = "JordanLS.jpg";
      } else {
        landscape = 0;
        portrait = 1;
        app.backgroundImg = "Jordan.jpg";
      }
      // Both values are set to "main" so that code elsewhere reading them treats this page as the
      // current one and as the return target from the Bible view.
      app.pagestate = "main";
      app.bibleReturn = "main";
    }
    // Uses the image picked above, or the one left by an earlier load when withInit is false.
    xBackground(app.bitmapResource(app.backgroundImg));
    parents.insertElementAt(page, 0);

    // toolbar
    row = new RowManager(this, 8, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 138, 1);
    row.add(this, new XSvgField(
      XSvgResources.getResource("recent"), this, 8, 6, 4), 48, 2);
    row.add(this, new SpaceField(this, 8, 4, 0), 48, 3);
    row.add(this, new XSvgField(
      XSvgResources.getResource("downloads_gray"), this, 8, 6, 4), 48, 4);
    row.add(this, new SpaceField(this, 8, 4, 0), 48, 5);
    row.add(this, new XSvgField(
      XSvgResources.getResource("sync_gray"), this, 8, 6, 4), 48, 6);
    row.add(this, new SpaceField(this, 8, 4, 0), 48, 7);
    row.add(this, new XSvgField(
      XSvgResources.getResource("gear"), this, 8, 6, 4), 48, 8);
    row.add(this, new SpaceField(this, 8, 4, 0), 48, 9);
    row.add(this, new XSvgField(
      XSvgResources.getResource("overflow_gray"), this, 8, 6, 4), 48, 16);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 17);
    ((BaseManager)parents.firstElement()).add(this,
      new SpaceField(this, 8, 0, 1), 48, 18);

    // title layer
    current = new XLayer((BaseManager)parents.firstElement(), 16777215, 0, 0, this,
      65544, 0, 0, 1065220);
    // The title layer is pushed while its row is built and popped at the end of the title block,
    // so later blocks attach to the page again.
    _layers.addLayer((XLayer)current, 65620, 19);
    parents.insertElementAt(current, 0);
    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65648, 20);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 21);
    _item = new MessageField("Study Bible", 2, this, 1, 0, 0);
    row.add(this, _item, 97, 22);
    ((MessageField)_item).xForeground(-1);
    // The version name (id 23) is itself clickable and opens the version-change page.
    _item = new MessageField(app.bible_version, 2, this, 1, 0, 0);
    row.add(this, _item, 48, 23);
    ((MessageField)_item).xForeground(-1);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 24);
    parents.removeElementAt(0);

    // menu layer
    current = new XLayer((BaseManager)parents.firstElement(), -1056964609, 0, 0, this,
      65544, 0, 0, 2663050);
    _layers.addLayer((XLayer)current, 65648, 25);
    parents.insertElementAt(current, 0);

    // portrait menu: a single column
    current = new ColumnManager(this, 8, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, current, 48, 26);
    parents.insertElementAt(current, 0);
    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 27);
    row.add(this, new XSvgField(
      XSvgResources.getResource("bible"), this, 8, 7, 5), 48, 28);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 29);
    row.add(this, new MessageField("Read " + app.bible_version, 2, this, 196625, 0, 0), 196820, 30);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 31);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 32);
    row.add(this, new XSvgField(
      XSvgResources.getResource("plan"), this, 8, 7, 5), 48, 33);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 34);
    row.add(this, new MessageField("Daily Reading", 2, this, 196625, 0, 0), 196820, 35);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 36);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 37);
    row.add(this, new XSvgField(
      XSvgResources.getResource("bookmarks"), this, 8, 7, 5), 48, 38);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 39);
    row.add(this, new MessageField("Tags, Lists & Notes", 2, this, 196625, 0, 0), 196820, 40);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 41);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 42);
    row.add(this, new XSvgField(
      XSvgResources.getResource("search"), this, 8, 7, 5), 48, 43);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 44);
    row.add(this, new MessageField("Search Verses", 2, this, 196625, 0, 0), 196820, 45);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 46);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 47);
    row.add(this, new XSvgField(
      XSvgResources.getResource("notebook"), this, 8, 7, 5), 48, 48);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 49);
    row.add(this, new MessageField("Notebook", 2, this, 196625, 0, 0), 196848, 50);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 51);
    row.add(this, new XSvgField(
      XSvgResources.getResource("library"), this, 8, 7, 5), 48, 52);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 53);
    row.add(this, new MessageField("Library", 2, this, 196625, 0, 0), 196820, 54);
    row.add(this, new SpaceField(this, 8, 1, 0), 48, 55);
    // Pops the portrait column; the stack is back to menu layer over page.
    parents.removeElementAt(0);

    if(withInit) {
      // The portrait column (id 26) becomes the caller, and the 0/1 portrait flag is passed to
      // Xgui.show for it.
      Xgui.setCaller(searchField(26));
      Xgui.show(app, XMixed.New(portrait));
    }

    // landscape menu: two columns side by side
    current = new RowManager(this, 8, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, current, 48, 56);
    parents.insertElementAt(current, 0);
    current = new ColumnManager(this, 8, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, current, 20, 57);
    parents.insertElementAt(current, 0);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 58);
    row.add(this, new XSvgField(
      XSvgResources.getResource("bible"), this, 8, 7, 5), 48, 59);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 60);
    row.add(this, new MessageField("Read " + app.bible_version, 2, this, 196625, 0, 0), 196820, 61);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 62);
    row.add(this, new XSvgField(
      XSvgResources.getResource("plan"), this, 8, 7, 5), 48, 63);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 64);
    row.add(this, new MessageField("Daily Reading", 2, this, 196625, 0, 0), 196820, 65);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 66);
    row.add(this, new XSvgField(
      XSvgResources.getResource("library"), this, 8, 7, 5), 48, 67);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 68);
    row.add(this, new MessageField("library", 2, this, 196625, 0, 0), 196820, 69);
    // Pops the first column so the spacer and second column are added to the landscape row.
    parents.removeElementAt(0);

    ((BaseManager)parents.firstElement()).add(this,
      new SpaceField(this, 8, 3, 0), 48, 70);
    current = new ColumnManager(this, 8, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, current, 20, 71);
    parents.insertElementAt(current, 0);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 72);
    row.add(this, new XSvgField(
      XSvgResources.getResource("bookmarks"), this, 8, 7, 5), 48, 73);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 74);
    row.add(this, new MessageField("Tags, Lists & Notes", 2, this, 196625, 0, 0), 196820, 75);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 76);
    row.add(this, new XSvgField(
      XSvgResources.getResource("search"), this, 8, 7, 5), 48, 77);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 78);
    row.add(this, new MessageField("Search Verses", 2, this, 196625, 0, 0), 196820, 79);

    row = new RowManager(this, 65544, 0, 0, 0);
    ((BaseManager)parents.firstElement()).add(this, row, 65633, 80);
    row.add(this, new XSvgField(
      XSvgResources.getResource("notebook"), this, 8, 7, 5), 48, 81);
    row.add(this, new SpaceField(this, 8, 2, 6), 48, 82);
    row.add(this, new MessageField("Notebook", 2, this, 196625, 0, 0), 196848, 83);
    // Two pops: the second column, then the landscape row, leaving the menu layer over the page.
    parents.removeElementAt(0);
    parents.removeElementAt(0);

    if(withInit) {
      Xgui.setCaller(searchField(56));
      Xgui.show(app, XMixed.New(landscape));
    }
    // Pops the menu layer. The page manager pushed first is now the only element, so it is read
    // back, popped to empty the stack, and returned.
    parents.removeElementAt(0);
    page = (BaseManager)parents.firstElement();
    parents.removeElementAt(0);
    return page;
  }
public void trace(final String _name)
  {
    if(!loaded)
      {}
  }
public void changed(final View f, final int fieldId)
  {
  }
public void reload(final View f, final int fieldId)
  {
    if(!loaded)
      {}
  }
/**
 * Maps a field or popup item id to its action and returns whether it was handled. Icon and label
 * pairs share actions, e.g. 28/30 and 59/61 both open app.navPage.
 */
protected boolean click(final View _f, final int _id, final XContinuation _ct) throws XContinuation
  {
    boolean _handled;
    XContinuation.Context _cctx;
    int state;

    _handled = false;
    // A resumed continuation carries a saved context, and a fresh call has none, giving state 0.
    _cctx = _ct == null ? null : _ct.popContext();
    state = _cctx != null ? _cctx.state : 0;
    switch(_id)
    {
    case 2:
      try {
        // goHistory may raise XContinuation from its dialog; it is caught here so the case still
        // reports handled.
        goHistory();
      } catch(XContinuation continuation) {
      }
      _handled = true;
      break;
    case 4:
      app.mainDispatch("downloads", _ct);
      _handled = true;
      break;
    case 6:
      app.syncPage();
      _handled = true;
      break;
    case 8:
      app.page_navigate("settings");
      _handled = true;
      break;
    case 10:
      app.openHelpPage();
      _handled = true;
      break;
    case 11:
      try {
        // The About dialog's continuation is absorbed the same way as the history notice.
        Xdialog.std(app, "About", "Study Bible v5.3 \nCopyright " 
          + "2002-2014" + "\nExample Software Ltd,\nAll rights reserved.", 
          "o", "o");
      } catch(XContinuation continuation) {
      }
      _handled = true;
      break;
    case 12:
      app.show_rights("main");
      _handled = true;
      break;
    case 13:
      app.page_navigate("preface");
      _handled = true;
      break;
    case 14:
      app.syncPage();
      _handled = true;
      break;
    case 15:
      X.exit();
      _handled = true;
      break;
    case 16:
      {
        final PopupMenu _popup;

        // Items 10 to 15 are ordered 0 to 5 in the menu. Their ids reach click again through
        // onMenuItemClick.
        _popup = new PopupMenu(xactivity, _f);
        Menu _menu = _popup.getMenu();
        _menu.add(0, 10, 0, "Help");
        _menu.add(0, 11, 1, "About");
        _menu.add(0, 12, 2, "Bible Rights");
        _menu.add(0, 13, 3, "Bible Preface");
        _menu.add(0, 14, 4, "Web Sync");
        _menu.add(0, 15, 5, "Exit");
        _popup.setOnMenuItemClickListener(this);
        _popup.show();
      }
      break;
    case 23:
      app.page_navigate("changeVersion");
      _handled = true;
      break;
    case 28:
      // Reading opens whatever page app.navPage names, not a fixed page.
      app.mainDispatch(app.navPage, _ct);
      _handled = true;
      break;
    case 30:
      app.mainDispatch(app.navPage, _ct);
      _handled = true;
      break;
    case 33:
      app.mainDispatch("plans", _ct);
      _handled = true;
      break;
    case 35:
      app.mainDispatch("plans", _ct);
      _handled = true;
      break;
    case 38:
      app.annotations.browse();
      _handled = true;
      break;
    case 40:
      app.annotations.browse();
      _handled = true;
      break;
    case 43:
      openSearch();
      _handled = true;
      break;
    case 45:
      openSearch();
      _handled = true;
      break;
    case 48:
      app.visitNotebook(1);
      _handled = true;
      break;
    case 50:
      app.visitNotebook(1);
      _handled = true;
      break;
    case 52:
      app.mainDispatch("library", _ct);
      _handled = true;
      break;
    case 54:
      app.mainDispatch("library", _ct);
      _handled = true;
      break;
    case 59:
      app.mainDispatch(app.navPage, _ct);
      _handled = true;
      break;
    case 61:
      app.mainDispatch(app.navPage, _ct);
      _handled = true;
      break;
    case 63:
      app.mainDispatch("plans", _ct);
      _handled = true;
      break;
    case 65:
      app.mainDispatch("plans", _ct);
      _handled = true;
      break;
    case 67:
      app.mainDispatch("library", _ct);
      _handled = true;
      break;
    case 69:
      app.mainDispatch("library", _ct);
      _handled = true;
      break;
    case 73:
      app.annotations.browse();
      _handled = true;
      break;
    case 75:
      app.annotations.browse();
      _handled = true;
      break;
    case 77:
      openSearch();
      _handled = true;
      break;
    case 79:
      openSearch();
      _handled = true;
      break;
    case 81:
      app.visitNotebook(1);
      _handled = true;
      break;
    case 83:
      app.visitNotebook(1);
      _handled = true;
      break;
    }
    return _handled;
  }
protected boolean doubleclick(final View _f, final int _id, final XContinuation _ct) throws XContinuation
  {
    return false;
  }
protected boolean longpress(final View _f, final int _id, final XContinuation _ct) throws XContinuation
  {
    return false;
  }
public void click()
  {
  }
public void leave()
  {
  }
public void leave(final View _f, final int _id)
  {
  }
/**
 * Stores the signal name and value on the app for other code to read; nothing else is done here.
 */
protected void xsignal(final String _n, final String _v, final XContinuation _ct) throws XContinuation
  {
    XContinuation.Context _cctx;
    int state;

    _cctx = _ct == null ? null : _ct.popContext();
    state = _cctx != null ? _cctx.state : 0;
    {
        app.osSignalName = _n;
        app.osSignalValue = _v;
    }
  }
protected void xidle(final XContinuation _ct) throws XContinuation
  {
    XContinuation.Context _cctx;
    int state;

    _cctx = _ct == null ? null : _ct.popContext();
    state = _cctx != null ? _cctx.state : 0;
  }
protected void xenter(final XContinuation _ct) throws XContinuation
  {
    XContinuation.Context _cctx;
    int state;

    _cctx = _ct == null ? null : _ct.popContext();
    state = _cctx != null ? _cctx.state : 0;
    {
        // Saved state is restored only when the rights check for "main" returns 0.
        if(app.check_show_rights("main") == 0) {
            app.restoreState();
        }
    }
  }
public void xresize()
  {
    {
        // Resizing returns the app to this page, so orientation-dependent layout is driven through
        // app.go_to.
        app.go_to("main");
    }
  }
public boolean onMenuItemClick(MenuItem item)
  {
    // Refreshes field data first, then dispatches the chosen item id through doXClick with no view
    // and no continuation.
    updateFieldData();
    return doXClick(null, item.getItemId(), null);
  }
}
