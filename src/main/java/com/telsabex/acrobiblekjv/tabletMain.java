/*
 * Builds and drives the tablet home page, where the reader picks a book from a table-of-contents
 * canvas, a tabbed cloud canvas or a tappable book-grid image, beside a strip of navigation icons.
 * load assembles the widget tree once per build, using a Vector as a stack of layout managers.
 * When init is true it also opens the Bible database, detects orientation, chooses the navigation
 * style and sets the initial visibility of each section. click dispatches every tap by field id,
 * including popup menu items, which onMenuItemClick feeds back in. Book taps store _g.theBook and
 * hand off through mainDispatch("touch-chapter"); fields such as col, row, book and hit1 let a
 * resumed continuation skip the hit test.
 */
package com.telsabex.acrobiblekjv;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XBitmapField;
import com.telsabex.xacute.XCanvas;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class tabletMain extends XPage
 implements PopupMenu.OnMenuItemClickListener {

   /**
    * Application object cast from the XApp passed to load; every shared setting, the database
    * state and the toc and cloud renderers are reached through it.
    */
   acrobiblekjv _g;
   /* import external methods */
   XExt _ext;


   /* variables */
   int toggle;
   /**
    * Navigation-style flags; the init branch of load clears all three and then sets exactly one of
    * them to 1.
    */
   int tabletGrid;
   int tabletToc;
   int tabletTabs;
   int landscape;
   int portrait;
   int showNotebook;
   /**
    * Row list of the current map taken from mapping in click case 12; row is clamped against its
    * size.
    */
   XListMixed rows;
   /**
    * One entry per map, indexed by _g.theMap; case 12 reads element(row) and then element(col) to
    * find the book under the pen.
    */
   XListListMixed mapping;
   /**
    * Bitmap names indexed by _g.theMap, used for the book-grid image in load and reload.
    */
   XListString maps;
   /**
    * col, row, book and hit1 are fields rather than locals so that a resumed click (state > 0)
    * reuses the values found on the first pass.
    */
   int col;
   int row;
   /**
    * Client size saved by the canvas enter and resize handlers; click case 9 reuses it to redraw
    * the cloud grid.
    */
   int cw;
   int ch;
   int book;
   String hit1;
   /**
    * Orientation threshold: with yres 800 and a text height of 20, vert is 880, so an xres of 1280
    * counts as landscape.
    */
   int vert;

public
tabletMain () {
	xpagename = "tablet-main";
}

/**
 * Opens the history page only when _g.history holds entries; otherwise it shows a notice instead.
 */
void goHistory () throws XContinuation {
	if (_g.history.size() > 0)
		_g.page_navigate("history");
	else
		Xdialog.std(_g,"Notice","There is no history at this time.","o","o");
}

void openSearch () {
	_g.page_navigate("search");
}

/**
 * Switches between the two maps: reloads the grid image or the toc canvas to match the active
 * style, then swaps which of the rows tagged "OT" and "NT" is visible. goMap(0) hides "OT" and
 * shows "NT", which matches the visibility load sets for theMap 0.
 */
void goMap (int no) {
	_g.theMap = no;
	if (tabletGrid != 0)
		Xgui.reload(_g,"map");
	else
		Xgui.reload(_g,"toc");
	if (no == 0) {
		Xgui.show(_g,XMixed.New("OT"),0);
		Xgui.show(_g,XMixed.New("NT"),1);
	} else {
		Xgui.show(_g,XMixed.New("OT"),1);
		Xgui.show(_g,XMixed.New("NT"),0);
	}
}

/**
 * TOC canvas, field 8; its drawing comes wholly from the SVG set in enter, so xpaint does nothing.
 * There is no xresize, so the SVG is rebuilt only on enter or reload.
 */
private final class Canvas8 extends XCanvas {

	public Canvas8 (XPage p) {
		super(p,196616,0,0);
		clicky = true;
	}

	protected void enter () {
		Xgui.setCaller(this);
		_Canvas8_enter(this);
	}

	protected void xpaint () {
		Xgui.setCaller(this);
		_Canvas8_xpaint(this);
	}

	protected void click () {
		Xgui.setCaller(this);
		doXClick(this, 8, null);
	}
}

/**
 * Sizes the toc renderer to the current client area before building its SVG, so hit tests in click
 * case 8 use the same geometry.
 */
protected void _Canvas8_enter (View f) {
	cw = Xgui.get_clientwidth(_g);
	ch = Xgui.get_clientheight(_g);
	_g.toc.setup(cw,ch);
	Xgui.set_svg(_g,_g.toc.makeSvg(cw,ch,_g.theMap));
}

protected void _Canvas8_xpaint (View f) { }

private
XCanvas newCanvas8 (XPage p) {
	return new Canvas8(p);
}

/**
 * Cloud canvas, field 9; unlike Canvas8 it also rebuilds its SVG on resize.
 */
private final class Canvas9 extends XCanvas {

	public Canvas9 (XPage p) {
		super(p,196616,0,0);
		clicky = true;
	}

	protected void enter () {
		Xgui.setCaller(this);
		_Canvas9_enter(this);
	}

	protected void xresize () {
		Xgui.setCaller(this);
		_Canvas9_xresize(this);
	}

	protected void xpaint () {
		Xgui.setCaller(this);
		_Canvas9_xpaint(this);
	}

	protected void click () {
		Xgui.setCaller(this);
		doXClick(this, 9, null);
	}
}

/**
 * The third argument, 1, is passed to both setup and makeSvg and must stay the same in both calls.
 */
protected void _Canvas9_enter (View f) {
	cw = Xgui.get_clientwidth(_g);
	ch = Xgui.get_clientheight(_g);
	_g.cloud.setup(cw,ch,1);
	Xgui.set_svg(_g,_g.cloud.makeSvg(cw,ch,1));
}

/**
 * Same work as enter, so a size change redraws the cloud for the new client area.
 */
protected void _Canvas9_xresize (View f) {
	cw = Xgui.get_clientwidth(_g);
	ch = Xgui.get_clientheight(_g);
	_g.cloud.setup(cw,ch,1);
	Xgui.set_svg(_g,_g.cloud.makeSvg(cw,ch,1));
}

protected void _Canvas9_xpaint (View f) { }

private
XCanvas newCanvas9 (XPage p) {
	return new Canvas9(p);
}


public
void trace (String s) {
	if (loaded)
		return;
}

/**
 * Handles the ids tagged "toc" (8) and "map" (12); case 12 loads the bitmap for the current
 * _g.theMap, so it must run after theMap changes. Any call made before the page has loaded is
 * ignored.
 */
public
void reload (View f, int id) {
	if (loaded) {
		switch (id) {
		case 8:
			((XCanvas)f).reload();
			break;
		case 12:
			((XBitmapField)f).reload(_g.bitmapResource(maps.element(_g.theMap)));
			break;
		}
	}
}

/**
 * Builds the page. With init true it also runs the one-time setup and the show calls that set
 * initial visibility; with init false only the widgets are rebuilt.
 */
public
BaseManager load (XApp g, boolean init) {
	_g = (acrobiblekjv)g;
	/* load globals */
	_ext = _g._ext;

	// Stack of layout managers: insertElementAt(x,0) pushes, firstElement peeks and
	// removeElementAt(0) pops. Children are always added to whatever is on top.
	Vector p = new Vector();
	BaseManager root = new PageManager(this,0);
	if (init) {
		// The database opens only while _g.ok is false, so later builds skip it. On failure the
		// version label below reads "No Bible".
		if (!_g.ok.asBool()) {
			_g.ok = _ext.init_bible_database(_g.lastVer,XMixed.New(_g.searchPath));
			if (_g.ok.asBool()) {
				_g.haveOT = _ext.have_ot();
				// An empty saved version is replaced by the version the database reports, and it
				// is saved at once.
				if (Xstring.length(_g.lastVer.asString()) == 0) {
					_g.lastVer = XMixed.New(_g.bible_version);
					_g.saveConfig();
				}
			} else {
				_g.bible_version = "No Bible";
			}
		}
		// Initialize
		vert = Xgui.yres(_g) + ((Xgui.get_textheight(_g,"X"))*4);
		// Landscape only when the width exceeds the height plus four text lines.
		if (Xgui.xres(_g) > vert) {
			portrait = 0;
			landscape = 1;
			_g.backgroundImg = "tablet_bg_ls.jpg";
		} else {
			landscape = 0;
			portrait = 1;
			_g.backgroundImg = "tablet_bg.jpg";
		}
		// Book-number table for the grid image: the first entry added serves theMap 0 and the
		// second serves theMap 1. A cell value of -1 gives a book below zero, which case 12
		// ignores.
		mapping = new XListListMixed(0);
		mapping.addElement(
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(26),
		X.chain(X.rep(25),
		X.chain(X.rep(24),
		X.chain(X.rep(23),
		X.chain(X.rep(22),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(21),
		X.chain(X.rep(20),
		X.chain(X.rep(19),
		X.chain(X.rep(18),
		X.chain(X.rep(17),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(16),
		X.chain(X.rep(15),
		X.chain(X.rep(14),
		X.chain(X.rep(13),
		X.chain(X.rep(12),
		X.chain(X.rep(11),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(10),
		X.chain(X.rep(9),
		X.chain(X.rep(8),
		X.chain(X.rep(7),
		X.chain(X.rep(6),
		X.chain(X.rep(5),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(4),
		X.chain(X.rep(3),
		X.chain(X.rep(2),
		X.chain(X.rep(1),
		X.chain(X.rep(0),new XListString(6)))))))),
		new XListMixed(5)))))));
		mapping.addElement(
		X.chain(XMixed.New(
		X.chain(X.rep(65),
		X.chain(X.rep(64),
		X.chain(X.rep(63),
		X.chain(X.rep(62),
		X.chain(X.rep(61),
		X.chain(X.rep(60),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(59),
		X.chain(X.rep(58),
		X.chain(X.rep(57),
		X.chain(X.rep(56),
		X.chain(X.rep(55),
		X.chain(X.rep(54),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(53),
		X.chain(X.rep(52),
		X.chain(X.rep(51),
		X.chain(X.rep(50),
		X.chain(X.rep(49),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(48),
		X.chain(X.rep(47),
		X.chain(X.rep(46),
		X.chain(X.rep(45),
		X.chain(X.rep(44),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(43),
		X.chain(X.rep(42),
		X.chain(X.rep(41),
		X.chain(X.rep(40),
		X.chain(X.rep(39),
		X.chain(X.rep(38),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(37),
		X.chain(X.rep(36),
		X.chain(X.rep(35),
		X.chain(X.rep(34),
		X.chain(X.rep(33),
		X.chain(X.rep(32),new XListString(6)))))))),
		X.chain(XMixed.New(
		X.chain(X.rep(-1),
		X.chain(X.rep(31),
		X.chain(X.rep(30),
		X.chain(X.rep(29),
		X.chain(X.rep(28),
		X.chain(X.rep(27),new XListString(6)))))))),
		new XListMixed(7)))))))));
		// Index 0 is the OT image and index 1 the NT image, matching theMap.
		maps = X.chain("otbooks.png",X.chain("ntbooks.png",new XListString(2)));
		_g.pagestate = "tablet-main";
		_g.bibleReturn = "tablet-main";
		tabletGrid = 0;
		tabletTabs = 0;
		tabletToc = 0;
		// With coverart 0 the TOC style is forced; otherwise navStyle 0 picks tabs, 1 picks the
		// grid and any other value picks the TOC.
		if (_g.coverart == 0) {
			tabletToc = 1;
		} else if (_g.navStyle == 0) {
			tabletTabs = 1;
		} else if (_g.navStyle == 1) {
			tabletGrid = 1;
		} else {
			tabletToc = 1;
		}
		// toggle is 1 for the grid and TOC styles and 0 for tabs; it gates the OT/NT rows and the
		// bottom bar.
		toggle = tabletGrid | tabletToc;
		int noToggle = X.isTrue(toggle == 0);
		showNotebook = X.isTrue(Xgui.xres(_g) > 600) | noToggle;
	}
	// The background image was chosen by orientation during init and is kept in _g, so rebuilds
	// reuse it.
	xBackground(_g.bitmapResource(_g.backgroundImg));
	p.insertElementAt(root,0);
	// Start Row
	BaseManager r = new RowManager(this,65544,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,65648,1);
	// The final argument of each add is the field id that click, searchField and tag use.
	r.add(this,new SpaceField(this,8,2,0),48,2);
	// Title Label
	View f = new MessageField("Study Bible",2,this,1,0,0);
	r.add(this,f,97,3);
	((MessageField)f).xForeground(-1);
	// Version Label
	f = new MessageField(_g.bible_version,2,this,1,0,0);
	r.add(this,f,48,4);
	((MessageField)f).xForeground(-1);
	r.add(this,new SpaceField(this,8,2,0),48,5);
	// End Row
	root = (BaseManager)p.firstElement();
	// Popping and pushing the same manager leaves the page manager on top, so the next row joins
	// the page.
	p.removeElementAt(0);
	p.insertElementAt(root,0);
	// Begin Main Row
	r = new RowManager(this,196616,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,196848,6);
	// The main row is pushed, so the TOC column below becomes its child.
	p.insertElementAt(r,0);
	// TOC Column
	r = new ColumnManager(this,196616,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,196848,7);
	// TOC Field
	XCanvas can = newCanvas8(this);
	r.add(this,can,196848,8);
	// Each show in load runs just after setCaller on the field just added, and only on init, so
	// visibility is set once per build.
	if (init) {
		Xgui.setCaller(searchField(8));
		Xgui.show(_g,XMixed.New(tabletToc));
	}
	tag(8,"toc");
	// Cloud Field
	can = newCanvas9(this);
	r.add(this,can,196848,9);
	if (init) {
		Xgui.setCaller(searchField(9));
		Xgui.show(_g,XMixed.New(tabletTabs));
	}
	// End TOC Column
	p.insertElementAt(r,0);
	// Begin Map Row
	r = new RowManager(this,196616,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,196848,10);
	// Map Column
	r.add(this,new XSvgField(XSvgResources.getResource("empty"),this,8,2,1),48,11);
	// This empty SVG spacer is shown only on screens wider than 600.
	if (init) {
		Xgui.setCaller(searchField(11));
		Xgui.show(_g,XMixed.New(Xgui.xres(_g) > 600));
	}
	// The image for the current map, tagged "map" so that goMap can reload it.
	XBitmapField fb = new XBitmapField(_g.bitmapResource(maps.element(_g.theMap)),this,8);
	r.add(this,fb,161,12);
	tag(12,"map");
	if (init) {
		// Field 10 is the map row; it is shown only in grid style.
		Xgui.setCaller(searchField(10));
		Xgui.show(_g,XMixed.New(tabletGrid));
	}
	// End Map Row
	root = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	p.insertElementAt(root,0);
	// Start Row
	r = new RowManager(this,65544,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,65648,13);
	r.add(this,new SpaceField(this,8,4,0),48,14);
	// The bottom bar, field 13, is pushed so that the OT and NT rows nest inside it.
	p.insertElementAt(r,0);
	// Start OT Row
	r = new RowManager(this,8,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,48,15);
	// OT Label
	f = new MessageField("OT",2,this,1,0,0);
	r.add(this,f,48,16);
	((MessageField)f).xForeground(-1);
	r.add(this,new SpaceField(this,8,6,0),48,17);
	// NT Label
	f = new MessageField("NT",2,this,0,0,0);
	r.add(this,f,48,18);
	((MessageField)f).xForeground(-1);
	if (init) {
		Xgui.setCaller(searchField(15));
		// The "OT" row is visible only when theMap is nonzero and toggle is set.
		Xgui.show(_g,XMixed.New(_g.theMap & toggle));
	}
	// End OT Row
	r = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	tag(15,"OT");
	p.insertElementAt(r,0);
	// Start NT Row
	r = new RowManager(this,8,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,48,19);
	// OT Label
	f = new MessageField("OT",2,this,0,0,0);
	r.add(this,f,48,20);
	((MessageField)f).xForeground(-1);
	r.add(this,new SpaceField(this,8,6,0),48,21);
	// NT Label
	f = new MessageField("NT",2,this,1,0,0);
	r.add(this,f,48,22);
	((MessageField)f).xForeground(-1);
	if (init) {
		Xgui.setCaller(searchField(19));
		// The inverse of the "OT" row: visible when theMap is 0 and toggle is set.
		Xgui.show(_g,XMixed.New(X.isTrue(_g.theMap == 0) & toggle));
	}
	// End NT Row
	r = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	// The bottom bar has been popped but is still held in r, so the navigation icons below are
	// appended to it after the OT/NT rows.
	tag(19,"NT");
	// Nav Menu
	r.add(this,new SpaceField(this,8,0,6),112,23);
	r.add(this,new XSvgField(XSvgResources.getResource("daily"),this,8,6,4),48,24);
	r.add(this,new SpaceField(this,8,4,0),48,25);
	r.add(this,new XSvgField(XSvgResources.getResource("library_gray"),this,8,6,4),48,26);
	r.add(this,new SpaceField(this,8,4,0),48,27);
	r.add(this,new XSvgField(XSvgResources.getResource("recent"),this,8,6,4),48,28);
	r.add(this,new SpaceField(this,8,4,0),48,29);
	r.add(this,new XSvgField(XSvgResources.getResource("bookmarks_gray"),this,8,6,4),48,30);
	r.add(this,new SpaceField(this,8,4,0),48,31);
	r.add(this,new XSvgField(XSvgResources.getResource("search_gray"),this,8,6,4),48,32);
	r.add(this,new SpaceField(this,8,4,0),48,33);
	r.add(this,new XSvgField(XSvgResources.getResource("downloads_gray"),this,8,6,4),48,34);
	r.add(this,new SpaceField(this,8,4,0),48,35);
	r.add(this,new XSvgField(XSvgResources.getResource("notebook_gray"),this,8,6,4),48,36);
	if (init) {
		Xgui.setCaller(searchField(36));
		Xgui.show(_g,XMixed.New(showNotebook));
	}
	r.add(this,new XSvgField(XSvgResources.getResource("empty"),this,8,4,1),48,37);
	if (init) {
		Xgui.setCaller(searchField(37));
		Xgui.show(_g,XMixed.New(showNotebook));
	}
	r.add(this,new XSvgField(XSvgResources.getResource("gear"),this,8,6,4),48,38);
	r.add(this,new SpaceField(this,8,4,0),48,39);
	r.add(this,new XSvgField(XSvgResources.getResource("overflow_gray"),this,8,6,4),48,47);
	r.add(this,new SpaceField(this,8,1,0),48,48);
	// End Row
	if (init) {
		Xgui.setCaller(searchField(13));
		// The bottom bar shows in portrait, or in any orientation with the grid or TOC style.
		Xgui.show(_g,XMixed.New(portrait | toggle));
	}
	// Pops back to the TOC column; the id-49 spacer is appended beneath it and shown when yres
	// exceeds 600.
	r = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	r.add(this,new XSvgField(XSvgResources.getResource("empty"),this,8,1,2),48,49);
	if (init) {
		Xgui.setCaller(searchField(49));
		Xgui.show(_g,XMixed.New(Xgui.yres(_g) > 600));
	}
	// The main row is peeked and re-pushed, so the landscape tab column becomes its child.
	root = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	p.insertElementAt(root,0);
	// Landscape Tabs
	/* START COLUMN manager */
	r = new ColumnManager(this,8,0,0,0);
	((BaseManager)p.firstElement()).add(this,r,24,50);

	// Addin Nav Menu items to rightmost tab edge
	r.add(this,new XSvgField(XSvgResources.getResource("daily"),this,8,6,4),48,51);
	r.add(this,new SpaceField(this,8,0,3),48,52);
	// Library Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("library_gray"),this,8,6,4),48,53);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,54);
	
	// History Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("recent"),this,8,6,4),48,55);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,56);
	// Bookmarks Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("bookmarks_gray"),this,8,6,4),48,57);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,58);
	// Search Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("search_gray"),this,8,6,4),48,59);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,60);
	// Downloads Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("downloads_gray"),this,8,6,4),48,61);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,62);
	// Notebook Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("notebook_gray"),this,8,6,4),48,63);
	// Only shown on wide screens
    if (init) {
		Xgui.setCaller(searchField(63));
		Xgui.show(_g,XMixed.New(Xgui.xres(_g) > 600));
    }
	// Add spacer
	r.add(this,new SpaceField(this,8,0,3),48,64);
	// Settings Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("gear"),this,8,6,4),48,65);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,2),48,66);
	// overflow Nav Button
	r.add(this,new XSvgField(XSvgResources.getResource("overflow_gray"),this,8,6,4),48,74);
	// Add spacer
	r.add(this,new SpaceField(this,8,0,1),48,75);
	// Bind visibility to Show Tabs setting
    if (init) {
		Xgui.setCaller(searchField(50));
		Xgui.show(_g,XMixed.New(landscape & tabletTabs));
    }
	// End COLUMN
	root = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	root.add(this,new XSvgField(XSvgResources.getResource("empty"),this,8,4,1),48,76);
	if (init) {
		Xgui.setCaller(searchField(76));
		Xgui.show(_g,XMixed.New(landscape & tabletTabs));
	}
	/* END ROOT manager */
	root = (BaseManager)p.firstElement();
	p.removeElementAt(0);
	return root;
}

/***** XContinuation action *****/
protected
boolean click (View caller,int button,XContinuation _c) throws XContinuation {
	// On a fresh tap there is no context and state is 0; a resumed continuation supplies a
	// positive state, and the hit tests are then skipped.
	XContinuation.Context _cx;
	_cx = (_c == null) ? null : _c.popContext();
	int state = (_cx == null) ? 0 : _cx.state;
	boolean ok = false;
	switch (button) {
	// Overflow menu of the landscape column. Item ids 67 to 73 come back through onMenuItemClick
	// into this method.
	case 74: {  /*-----------PopupMenu-----------*/
		PopupMenu pop = new android.widget.PopupMenu(xactivity,caller);
		Menu m = pop.getMenu();
		m.add(0,67,0,"Help");
		m.add(0,68,1,"About");
		m.add(0,69,2,"Bible Rights");
		m.add(0,70,3,"Bible Preface");
		m.add(0,71,4,"Web Sync");
		m.add(0,72,5,"Notebook");
		m.add(0,73,6,"Exit");
		pop.setOnMenuItemClickListener(this);
		pop.show();
		}  /*-----------End PopupMenu-----------*/
		break;
	// Bottom-bar overflow menu, with item ids 40 to 46, mirroring 67 to 73.
	case 47: {  /*-----------PopupMenu-----------*/
		PopupMenu pop = new android.widget.PopupMenu(xactivity,caller);
		Menu m = pop.getMenu();
		m.add(0,40,0,"Help");
		m.add(0,41,1,"About");
		m.add(0,42,2,"Bible Rights");
		m.add(0,43,3,"Bible Preface");
		m.add(0,44,4,"Web Sync");
		m.add(0,45,5,"Notebook");
		m.add(0,46,6,"Exit");
		pop.setOnMenuItemClickListener(this);
		pop.show();
		}  /*-----------End PopupMenu-----------*/
		break;
	case 72: {  /*-----------action-----------*/
		/* external method (global) */
		_g.visitNotebook(1);
		ok = true; }
		break;
	case 71: {  /*-----------action-----------*/
		/* external method (global) */
		_g.syncPage();
		ok = true; }
		break;
	case 70: {  /*-----------action-----------*/
		_g.page_navigate("preface");
		ok = true; }
		break;
	case 69: {  /*-----------action-----------*/
		_g.show_rights("tablet-main");
		ok = true; }
		break;
	case 68: {  /*-----------alert-----------*/
		try {
		Xdialog.std(_g,"About","Study Bible v5.3 \nCopyright 2002-2014\nExample Labs,\nAll rights reserved.","o","o");
		} catch (XContinuation xc) { }
		ok = true;
		}  /*-----------End alert-----------*/
		break;
	case 67: {  /*-----------action-----------*/
		/* external method (global) */
		_g.openHelpPage();
		ok = true; }
		break;
	// Ids 51 to 65 (landscape column) and 24 to 38 (bottom bar) run the same actions in pairs.
	case 65: {  /*-----------page-----------*/
		_g.page_navigate("settings");
		ok = true;
		}  /*-----------End page-----------*/
		break;
	case 63: {  /*-----------action-----------*/
		/* external method (global) */
		_g.visitNotebook(1);
		ok = true; }
		break;
	case 61: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("downloads",_c);
		ok = true; }
		break;
	case 59: {  /*-----------action-----------*/
		openSearch();
		ok = true; }
		break;
	case 57: {  /*-----------action-----------*/
		/* external method (global) */
		_g.annotations.browse();
		ok = true; }
		break;
	case 55: {  /*-----------call-----------*/
		try {
		goHistory();
		} catch (XContinuation xc) { }
		ok = true;
		}  /*-----------End call-----------*/
		break;
	case 53: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("library",_c);
		ok = true; }
		break;
	case 51: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("plans",_c);
		ok = true; }
		break;
	case 46: {  /*-----------action-----------*/
		/* external method (global) */
		X.exit();
		ok = true; }
		break;
	case 45: {  /*-----------action-----------*/
		/* external method (global) */
		_g.visitNotebook(1);
		ok = true; }
		break;
	case 44: {  /*-----------action-----------*/
		/* external method (global) */
		_g.syncPage();
		ok = true; }
		break;
	case 43: {  /*-----------action-----------*/
		_g.page_navigate("preface");
		ok = true; }
		break;
	case 42: {  /*-----------action-----------*/
		_g.show_rights("tablet-main");
		ok = true; }
		break;
	case 41: {  /*-----------alert-----------*/
		try {
		Xdialog.std(_g,"About","Study Bible v5.3 \nCopyright 2002-2014\nExample Labs,\nAll rights reserved.","o","o");
		} catch (XContinuation xc) { }
		ok = true;
		}  /*-----------End alert-----------*/
		break;
	case 40: {  /*-----------action-----------*/
		/* external method (global) */
		_g.openHelpPage();
		ok = true; }
		break;
	case 38: {  /*-----------page-----------*/
		_g.page_navigate("settings");
		ok = true;
		}  /*-----------End page-----------*/
		break;
	case 36: {  /*-----------action-----------*/
		/* external method (global) */
		_g.visitNotebook(1);
		ok = true; }
		break;
	case 34: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("downloads",_c);
		ok = true; }
		break;
	case 32: {  /*-----------action-----------*/
		openSearch();
		ok = true; }
		break;
	case 30: {  /*-----------action-----------*/
		/* external method (global) */
		_g.annotations.browse();
		ok = true; }
		break;
	case 28: {  /*-----------call-----------*/
		try {
		goHistory();
		} catch (XContinuation xc) { }
		ok = true;
		}  /*-----------End call-----------*/
		break;
	case 26: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("library",_c);
		ok = true; }
		break;
	case 24: {  /*-----------action-----------*/
		/* external method (global) */
		_g.mainDispatch("plans",_c);
		ok = true; }
		break;
	// The OT label in the "NT" row switches to map 1; case 18, the NT label in the "OT" row,
	// switches to map 0.
	case 20: {  /*-----------call-----------*/
		goMap(1);
		ok = true;
		}  /*-----------End call-----------*/
		break;
	case 18: {  /*-----------call-----------*/
		goMap(0);
		ok = true;
		}  /*-----------End call-----------*/
		break;
	// Maps the pen position to a cell: with x 215 and y 140, col = (215-10)/100 = 2 and row =
	// (140-3)/68 = 2. An x of 700 gives 6, which is clamped to 5.
	case 12: { /*----------nav----------*/
		if ((state <= 0)) {
			col = Xgui.pen_x(_g) - 10;
			row = Xgui.pen_y(_g) - 3;
			col /= 100;
			row /= 68;
		}
		if ((state <= 0)) {
			if (col < 0) col = 0; else if (col > 5) col = 5;
		}
		if ((state <= 0)) {
			rows = mapping.element(_g.theMap);
		}
		if ((state <= 0)) {
			if (row < 0) row = 0; else if (row >= rows.size()) row = rows.size() - 1;
		}
		if ((state <= 0)) {
			_g.theBook = rows.element(row).asListMixed().element(col);
		}
		// Cells holding -1 do nothing; a resume dispatches without rereading theBook.
		if ((state>0) || _g.theBook.asInt() >= 0) {
		_g.mainDispatch("touch-chapter",_c);
		}
		}  /*-----navigate-----*/
		ok = true;
		break;
	case 8:  {  /*-----------call-----------*/
		// A negative book means the tap missed every book, so nothing is dispatched.
		if (state <= 0) book = _g.toc.hit(Xgui.pen_x(_g),Xgui.pen_y(_g),_g.theMap);
		if (state > 0 || book >= 0) {
		if (state < 1)
			_g.theBook = XMixed.New(book);
		_g.mainDispatch("touch-chapter",_c);
		}
		ok = true;
		}  /*-----------End call-----------*/
		break;
	case 9:  {  /*-----------If-----------*/
		// With no tab open, the tap is tested against the tabs. Otherwise it tests the grid first
		// and falls back to the tabs when no book is hit.
		if ((state <= 0 && Xstring.length(_g.cloud.currentTab) <= 0)) {
		_ran = 1;
			hit1 = _g.cloud.hitTab(Xgui.pen_x(_g),Xgui.pen_y(_g));
			}else{
		if (state <= 0) { book = _g.cloud.hitGrid(Xgui.pen_x(_g),Xgui.pen_y(_g)); }
					if (state <= 0 && book < 0) {
					_ran = 1;
					hit1 = _g.cloud.hitTab(Xgui.pen_x(_g),Xgui.pen_y(_g));
						} else {
					  if (state < 1)
					    _g.theBook = XMixed.New(book);
					  _g.mainDispatch("touch-chapter",_c);
					  // Clearing hit1 after a book dispatch stops the grid redraw below.
					  hit1 = "";
						}
			}
		// script for "touch"
		if (Xstring.length(hit1) > 0)
			Xgui.set_svg(_g,_g.cloud.makeGrid(hit1,cw,ch));
		}  /*-----------End If-----------*/
		ok = true;
		break;
	case 73: {  /*-----------action-----------*/
		/* external method (global) */
		X.exit();
		ok = true; }
		break;
	// Field 4 is the version label, so tapping it opens the version chooser.
	case 4: {  /*-----------page-----------*/
		_g.page_navigate("changeVersion");
		ok = true;
		}  /*-----------End page-----------*/
		break;
	}
	return ok;
}

protected
boolean doubleclick (View caller,int button,XContinuation _c) throws XContinuation {
	return false;
}
protected
boolean longpress (View caller,int button,XContinuation _c) throws XContinuation {
	return false;
}
public void changed (View caller,int button) { }
public void leave (View caller,int button) { }
protected void xsignal (String action,String value,XContinuation _c) throws XContinuation {
	XContinuation.Context _cx = (_c == null) ? null : _c.popContext();
	int state = (_cx == null) ? 0 : _cx.state;
	/* set signals */
	_g.osSignalName = action;
	// The signal is only recorded in _g for other code to read.
	_g.osSignalValue = value;
}

protected void xidle (XContinuation _c) throws XContinuation {
	XContinuation.Context _cx = (_c == null) ? null : _c.popContext();
	int state = (_cx == null) ? 0 : _cx.state;
}

protected void xenter (XContinuation _c) throws XContinuation {
	XContinuation.Context _cx = (_c == null) ? null : _c.popContext();
	int state = (_cx == null) ? 0 : _cx.state;
	// The saved state is restored only when the rights check returns 0.
	if (_g.check_show_rights("tablet-main") == 0) {
		_g.restoreState();
	}
}

public 
void xresize () {
	// A size change is passed to _g.go_to with this page's class name rather than being handled
	// here.
	_g.go_to("tabletMain");
}
public void leave () { }
public void click () { }
/**
 * Field data is updated first; the menu item id then goes through doXClick, so it reaches the
 * matching case in click with a null caller.
 */
public boolean onMenuItemClick (MenuItem item) {
	updateFieldData();
	return doXClick(null, item.getItemId(), null);
}
}
