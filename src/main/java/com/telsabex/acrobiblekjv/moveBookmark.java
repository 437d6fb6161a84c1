/*
 * Lists every entry of app.bookmarks as a tappable title and, when one is tapped, rewrites that
 * bookmark so its reference holds app.bookref, saves the bookmarks and returns to the previous
 * page. load builds a page with a header row and a column whose rows come from foreach4, one per
 * bookmark, each added with id 5. A tap reaches click, where context4 first puts the tapped row's
 * entry into the bookmark field, and only then does moveBookmark use it. The clr key is bound on
 * first load, released in leave(), and returns from the page through xsignal.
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
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class moveBookmark extends XPage {

    XExt extension;
    acrobiblekjv app;

    /**
     * Current list entry: set row by row while foreach4 builds the list, then set again by
     * context4 to the tapped row.
     */
    XMixed bookmark;
    XListMixed pagelist;

// constructor

	public moveBookmark() {
		xpagename="move-bookmark";
	}

// utility

    String maketitle(XMixed bookmark){
		// A bookmark is a list whose element 0 is a note and whose element 1 is a list of an index
		// into app.displayName plus a reference string. With note "Faith", name "Hebrews" and
		// reference "11:1" the title is "Faith, Hebrews 11:1". With an empty note the prefix and
		// comma are dropped, giving "Hebrews 11:1".
		String bookname,note,title;
		int bookref;
		note = bookmark.asListMixed().element(0).asString();
		bookref = bookmark.asListMixed().element(1).asListMixed().element(0).asInt();
		bookname = app.displayName.element(bookref);
		if (Xstring.length(note) != 0){
			title = note+", "+bookname+" "+bookmark.asListMixed().element(1).asListMixed().element(1).asString();
		}
		else{
			title = bookname+" "+bookmark.asListMixed().element(1).asListMixed().element(1).asString();
		}
		return title;
    };

	void moveBookmark(XMixed bookmark){
		int i;
		XListMixed nbm;
		nbm = new XListMixed();
		// The bookmark is found by its string form, so the edit goes to the list entry that
		// matches the tapped one.
		i = app.bookmarks.search(bookmark.asString());
		nbm = bookmark.asListMixed().replace(1, XMixed.New(1), X.chain(XMixed.New(app.bookref),new XListMixed(1)));
		// Position i is overwritten in place with the rebuilt entry. Saving before page_return
		// keeps the change after the page is left.
		app.bookmarks.modify(i, i, X.chain(XMixed.New(nbm),new XListMixed(1)));
		app.saveBookmarks();
		app.page_return();
    };

//  loaders

    public BaseManager load(XApp a, boolean init){
		app = (acrobiblekjv) a;
		extension = app._ext;
		Vector v = new Vector();
		xBackground(0xff000000);
		BaseManager ma1 = new PageManager(this, 0); // page
	//init
	if (init) {
        // Rows are built from this list. trace rebuilds them only once the page is loaded;
        // otherwise foreach4 below does the first build.
        pagelist = app.bookmarks;
		trace("pagelist");
		bindInput(X.chain("clr", new XListString(1)));
	}
		v.insertElementAt(ma1, 0);
		BaseManager ma2 = new RowManager(this, 65544, 0, 0, 798915); // row
		ma2.makeBackground(0xffffffff, 0, 0);
		((BaseManager)v.firstElement()).add(this, ma2, 65648, 1);
		View mf1 = new MessageField("Move Bookmark", 2, this, 1, 0, 0); // <message>
		ma2.add(this, mf1, 33, 2);
		((MessageField)mf1).xForeground(0xff000000);
	ma1 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
	v.insertElementAt(ma1, 0);
		BaseManager ma3 = new ColumnManager(this, 196616, 0, 0, 798915); // column
		ma3.makeBackground(0xffffffff, 0, 0);
		((BaseManager)v.firstElement()).add(this, ma3, 196848, 3);
		v.insertElementAt(ma3, 0);
		BaseManager ma4 = new ColumnManager(this, 458752, 0, 0, 0); // column
		((BaseManager)v.firstElement()).add(this, ma4, 458992, 4);
		foreach4(ma4, init);
	// Unwinds the parent stack: the first pop takes the outer column and the second takes the page
	// manager, which is what load returns.
	ma1 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
	ma2 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
		return ma2;

	}

    private void foreach4(BaseManager parent, boolean init){
		int i,count;
		View f;
		Vector v = new Vector();
		moveBookmark mb = this;
	XListMixed lm1 = pagelist;
	count = lm1.size();
		// On a rebuild the old rows are removed first and newContent then refreshes the column, so
		// rows are not duplicated.
		if (loaded){parent.deleteAll();}
		parent.setLoopSize(count);
	for (i = 0; i < count; i++){
		Xgui.setContext(i);
		mb.bookmark = lm1.element(i);
			f = new MessageField(maketitle(mb.bookmark), 2, mb, 65560, 0, 0); // <message>
			parent.add(this, f, 65648, 5);
	}
		if (loaded){newContent(parent);}
    }
    private void context4(View f){
		moveBookmark mb = this;
		int i;
	XListMixed lm1 = pagelist;
		i = findContextIndex(4,f);
		Xgui.setContext(i);
	mb.bookmark = lm1.element(i);
    }

// traces

    public void trace(String v){
		if (loaded && v == "pagelist") {
			foreach4((BaseManager)searchField(4), true);
		}
    }

// utility 

    public void reload(View f, int v){
    }

// extension

	protected boolean click(View v, int p1, XContinuation cont) throws XContinuation {
		boolean result = true;
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
		switch (p1) {
		case 5: // select
			// context4 must run first, because after foreach4 the bookmark field still holds the
			// last row, not the tapped one.
			context4(v);
			moveBookmark(bookmark);
			result = true;
			return result;
		default:
			result = false;
			break;
		}
		return result;
	}

	protected boolean doubleclick(View v, int p1, XContinuation cont) throws XContinuation {
		boolean result = false;
		return result;
	}

	protected boolean longpress(View v, int p1, XContinuation cont) throws XContinuation {
		boolean result = false;
		return result;
	}
 
    public void leave(View v, int p1){
    }

	protected void xsignal(java.lang.String p1, java.lang.String p2, XContinuation cont) throws XContinuation {
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
		app.osSignalName = p1;	
		app.osSignalValue = p2;
		// Keys are remapped before the comparison, so any key mapped to clr also leaves the page.
		app.osSignalValue = app.remapKey(app.osSignalValue).asString();
		if (app.osSignalValue.compareTo("clr") == 0) {
			app.page_return();
		}
	}

	protected void xidle(XContinuation cont) throws XContinuation {
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
	}

	protected void xenter(XContinuation cont) throws XContinuation {
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
	}

    public void leave(){
		releaseInput(X.chain("clr",new XListString(1)));
    }

    public void click(){
    }
}
