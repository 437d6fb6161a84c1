/*
 * Shows one page of verse references for the current share group as a tappable list, with paging
 * buttons and a preview layer that shows a tapped verse's text. load builds the layout and, on
 * first load, requests the page at app.share.tagVersesPg, while getPage requests other pages. A
 * download either returns nonzero, and its verses are read from app.share.tagVerses at once, or it
 * finishes later through xsignal. xsignal then refills verseList, rebuilds the rows through trace
 * and foreach4, and re-evaluates which paging buttons show. The active flag, shared by getPage,
 * load and xsignal, keeps just one download pending at a time.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class tagspaceList extends XPage {
	XExt extension;
	acrobiblekjv app;
	/**
	 * Busy flag: 1 while a download is pending, when page requests are ignored, and 0 once xsignal
	 * has handled the result.
	 */
	int active;
	XMixed title;
	XListString verseList;
	/**
	 * Verses requested per page, fixed at 20 on first load; a page that comes back with exactly
	 * this many entries shows the forward button.
	 */
	int pageSize;
	/**
	 * Reference string of the row last put in context, set while rows are built and by context4
	 * before a tap is handled.
	 */
	String verse;

	public tagspaceList() {
		xpagename = "tagspace-list";
	}
	/**
	 * Builds a "Book chapter:verse" or "Book chapter:start-end" address from app.booklist names
	 * and hands it to the preview; the preview layer is shown only when open returns nonzero. For
	 * example chapter 3 with verses 16 to 18 gives "<book> 3:16-18", and 16 to 16 gives "<book>
	 * 3:16".
	 */
	void openVerse(String sref) {
		XListInt ref = new XListInt();
		ref = app.share.crackRef(sref);
		String refurl = app.booklist.element(ref.element(0)) + " " + X.rep(ref.element(1));
		if (ref.element(2) == ref.element(3)) {
			refurl = refurl + ":" + X.rep(ref.element(2));
		}
		else {
			refurl = refurl + ":" + X.rep(ref.element(2)) + "-" + X.rep(ref.element(3));
		}
		if (app.preview.open(refurl) != 0) {
			Xgui.show(app, XMixed.New("preview"), 1);
		}
	}
	/**
	 * Builds the row label the same way openVerse builds its address, but with app.displayName for
	 * the book and a trailing space.
	 */
	String formatVerse(String sref) {
		String line = "";
		XListInt ref = new XListInt();
		ref = app.share.crackRef(sref);
		int bookno = ref.element(0);
		int chapno = ref.element(1);
		int startverse = ref.element(2);
		int endverse = ref.element(3);
		String bookname = app.displayName.element(bookno);
		if (startverse != endverse) {
			line = bookname + " " + X.rep(chapno) + ":" + X.rep(startverse) + "-" + X.rep(endverse) + " ";
		}
		else {
			line = bookname + " " + X.rep(chapno) + ":" + X.rep(startverse) + " ";
		}
		return line;
	}
	/**
	 * Starts a download of page pageno only when none is pending, sets the app status to 3 and
	 * sets active, so repeated taps before xsignal arrives do nothing.
	 */
	void getPage(int pageno) {
		if (active == 0) {
			app.share.downloadVerses(app.share.group, pageno, pageSize);
			Xgui.status(app, 3);
			active = 1;
		}
	}

	@Override
	public BaseManager load(XApp _app, boolean firstload) {
		app = (acrobiblekjv)_app;
		extension = app._ext;
		Vector stack = new Vector();
		xBackground(0xFF000000);
		_layers = new LayerManager(this, 0);
		BaseManager prnt = new PageManager(this, 0);
			_layers.add( prnt );
		if (firstload) {
		  // Unless the share style is "tags", the group itself is the title; with "tags" it
		  // becomes "Tagged " plus the group text.
		  if (!app.share.style.equals("tags")) {
		    title = app.share.group;
		  } else {
		    title = XMixed.New("Tagged " + app.share.group.asString());
		  }
		  app.preview.init();
			pageSize = 20;
			// A nonzero result means the verses are already in app.share.tagVerses; zero leaves
			// the list empty and active set until xsignal supplies it.
			int ret = app.share.downloadVerses(app.share.group, app.share.tagVersesPg, pageSize);
			if (ret != 0) {
				verseList = app.share.tagVerses;
				trace("verseList");
				active = 0;
			}
			else {
				verseList = new XListString(0);
				trace("verseList");
				Xgui.status(app, 3);
				active = 1;
			}
			bindInput(X.chain("clr", new XListString(1)));
		} //firstload
		// The Vector is a stack of parent managers: insertElementAt(0) pushes, firstElement plus
		// removeElementAt(0) pops, so each add goes to the container on top.
		stack.insertElementAt(prnt, 0);
			// header row with the title
			BaseManager prnt0 = new RowManager(this, 65544, 0, 0, 0x000C30C3);
			prnt0.makeBackground(0xFFFFFFFF, 0, 0);
			((BaseManager)stack.firstElement()).add(this, prnt0, 65648, 1 );
			View _item0 = new MessageField( title.asString(), 2, this,  1, 0, 0 );
			prnt0.add(this, _item0, 33, 2 );
				((MessageField) _item0).xForeground(0xFF000000);
			prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		stack.insertElementAt(prnt, 0);
			// content column with the verse list and the navigation row
			BaseManager prnt1 = new ColumnManager(this, 196616, 0, 0, 0x000C30C3);
			prnt1.makeBackground(0xFFFFFFFF, 0, 0);
			((BaseManager)stack.firstElement()).add(this, prnt1, 196848, 3 );
				stack.insertElementAt(prnt1, 0);
					BaseManager prnt11 = new ColumnManager(this, 458752, 0, 0, 0x00000000);
					((BaseManager)stack.firstElement()).add(this, prnt11, 458992, 4 );
				foreach4(prnt11, firstload);
				prnt1 = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
					prnt1.add( this, new SpaceField( this, 8, 0, 1 ) , 48, 5 );
				stack.insertElementAt(prnt1, 0);
				BaseManager prnt12 = new RowManager(this, 65544, 0, 0, 0);
				((BaseManager)stack.firstElement()).add(this, prnt12, 65648, 6 );
				View _item10 = new XButtonField("Read All", this, 8 );
				prnt12.add(this, _item10, 48, 7 );
					prnt12.add( this, new SpaceField( this, 8, 1, 0 ) , 112, 8 );
					View _item12 = new XSvgField(XSvgResources.getResource("upward"), this, 8, 6, 4 );
					prnt12.add(this, _item12, 48, 9 );
					// On first load each paging button is set as caller and shown by a condition:
					// top needs a page index above 1, since back already reaches page 0 from page
					// 1, back needs above 0, and forward needs a full page. On page 0 with 20
					// verses only forward shows; on page 2 top and back show.
					if (firstload) {
					  Xgui.setCaller(this.searchField(9));
	    			  Xgui.show(app, XMixed.New(app.share.tagVersesPg > 1));
					}
				tag(9, "topBtn");
					prnt12.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 10 );
					View _item15 = new XSvgField(XSvgResources.getResource("backward"), this, 8, 6, 4 );
					prnt12.add(this, _item15, 48, 11 );
					if (firstload) {
    				Xgui.setCaller(this.searchField(11));
    				Xgui.show(app, XMixed.New(app.share.tagVersesPg > 0));
					}
				tag(11, "backBtn");
					prnt12.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 12 );
					View _item16 = new XSvgField(XSvgResources.getResource("forward"), this, 8, 6, 4 );
					prnt12.add(this, _item16, 48, 13 );
					if (firstload) {
	          Xgui.setCaller(this.searchField(13));
	          Xgui.show(app, XMixed.New(verseList.size() == pageSize));
					}
				tag(13, "moreBtn");
					prnt12.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 14 );
			prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
			prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		stack.insertElementAt(prnt, 0);
			// preview layer
			BaseManager prnt2 = new XLayer(prnt, 0xFFFFF4D9, 10, 12, this, 65544, 0, 0, 0x00000000);
			_layers.addLayer( (XLayer)prnt2, 65880, 15 );
			View _item20 = new MessageField( app.preview.lbl, 0, this,  1, 0, 0 );
			prnt2.add(this, _item20, 33, 16 );
			tag(16, "prelbl");
				View _item21 = new RtfField( app.preview.text.asString(), 0, this, 458752, 0, 0, 0 );
				prnt2.add(this, _item21, 458992, 17 );
					((RtfField) _item21).xBackground(0xFFFFF4D9);
				tag(17, "pretext");
			stack.insertElementAt(prnt2, 0);
				BaseManager prnt01 = new RowManager(this, 8, 0, 0, 0);
				((BaseManager)stack.firstElement()).add(this, prnt01, 34, 18 );
					View _item010 = new XButtonField("Hide", this, 8 );
					prnt01.add(this, _item010, 48, 19 );
						prnt01.add( this, new SpaceField( this, 8, 1, 0 ) , 48, 20 );
						View _item012 = new XButtonField("Copy", this, 8 );
						prnt01.add(this, _item012, 48, 21 );
						prnt01.add( this, new SpaceField( this, 8, 1, 0 ) , 48, 22 );
						View _item013 = new XButtonField("Bible", this, 8 );
						prnt01.add(this, _item013, 48, 23 );
		prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		tag(15, "preview");
		return prnt;
	}
	/**
	 * Rebuilds the verse rows from verseList; an empty list gives no rows. Once loaded, old rows
	 * are deleted first so a refill does not append to them, and newContent follows. Every row
	 * gets field number 24, with Xgui.setContext(i) recording its index, so context4 can map a tap
	 * back to its entry.
	 */
	private void foreach4(BaseManager prnt, boolean firstload) {
		Vector stack2 = new Vector();
		XListString l = verseList;
		int count = l.size();
		if ( loaded ) {
			prnt.deleteAll();
		}
		prnt.setLoopSize(count);
		for (int i = 0; i < count; i++) {
			Xgui.setContext(i);
			verse = l.element(i);
					View _item0 = new MessageField( formatVerse( verse ), 2, this, 24, 0, 0 );
					prnt.add(this, _item0, 33, 24 );
		}
		if ( loaded ) {
			newContent( prnt );
		}
	}
	/**
	 * Finds the tapped field's index within loop 4 and restores verse to that entry.
	 */
	private void context4(View _f) {
		int i = findContextIndex(4, _f);
		XListString l = verseList;
		Xgui.setContext(i);
		verse = l.element(i);
	}
	/**
	 * Only acts once the page is loaded; before that, load builds the rows itself through
	 * foreach4.
	 */
	@Override
	public void trace(String _name) {
		if ( loaded ) {
		if ( _name == "verseList" ) {
			foreach4((BaseManager) searchField(4), true);
		}
		}
	}
	@Override
	public void reload (View _f, int _n) {
		if ( loaded )
		switch ( _n ) {
		case 16:
			((MessageField)_f).setText(app.preview.lbl);
		break;
		case 17:
			((RtfField)_f).setText(app.preview.text.asString());
		break;
		}
	}
	/**
	 * 7 opens the report page; 9, 11 and 13 request page 0, the previous or the next page and are
	 * ignored while a download is pending; 19, 21 and 23 hide, copy or jump from the preview; 24
	 * is a verse row. Other numbers return false.
	 */
	@Override
	protected boolean click(View _f, int _n, XContinuation _ct) throws XContinuation {
		boolean _handled = false;
		int _st = 0;
		XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
		if (_cctx != null) {
			_st = _cctx.state;
		}
		switch (_n) {
		    case 7: 
		        app.page_navigate("tagspaceReport");
		        _handled = true;
		        break;
		    case 9: 
		        getPage(0);
		        _handled = true;
		        break;
		    case 11: 
		    	getPage(app.share.tagVersesPg - 1);
		        _handled = true;
		        break;
		    case 13: 
        		getPage(app.share.tagVersesPg + 1);
		        _handled = true;
		        break;
		    case 19: 
          		app.preview.close();
                Xgui.show(app, XMixed.New("preview"), 0);
		        _handled = true;
		        break;
		    case 21: 
          		app.preview.copy();
		        _handled = true;
		        break;
		    case 23: 
          		app.preview.jump();
		        _handled = true;
		        break;
		    // context4 must run first so verse holds the tapped row's reference, not the last one
		    // built.
		    case 24: 
		    	context4(_f);
				openVerse(verse);
		        _handled = true;
		        break;
		}
		return _handled;
	}
	@Override
	protected boolean doubleclick(View _f, int _n, XContinuation _ct) throws XContinuation {
		return false;
	}
	@Override
	protected boolean longpress(View _f, int _n, XContinuation _ct) throws XContinuation {
		return false;
	}
	@Override
	public void leave(View _f, int _n) {
	}
	/**
	 * A signal not named "tagspace-list" is input, where "clr" closes an open preview or else
	 * leaves the page. That name, or any resumed state, ends a download: active and the status are
	 * cleared, and an empty value means success.
	 */
	@Override
	protected void xsignal(String _osname, String _osvalue, XContinuation _ct) throws XContinuation {
		int _st = 0;
		XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
		if (_cctx != null) {
			_st = _cctx.state;
		}
		app.osSignalName = _osname;
		app.osSignalValue = _osvalue;
		if (_st <= 0 && app.osSignalName.compareTo("tagspace-list") != 0) {
			_ran = 1;
			if (app.osSignalValue.compareTo("clr") == 0) {
				// close the preview if it is open, otherwise leave the page
				if (app.preview.close() != 0) {
          			Xgui.show(app, XMixed.New("preview"), 0);
				} else {
					app.page_return();
				}
			}
		} else {
			if (_st <= 0) {
				active = 0;
				Xgui.status(app, 0);
			}
			if (_st <= 0 && Xstring.length(app.osSignalValue) == 0) {
				verseList = app.share.tagVerses;
				trace("verseList");
				// Same visibility rules as load, now applied by tag after the page index has
				// changed.
				Xgui.show(app, XMixed.New("topBtn"), X.isTrue(app.share.tagVersesPg > 1));
				Xgui.show(app, XMixed.New("backBtn"), X.isTrue(app.share.tagVersesPg > 0));
				Xgui.show(app, XMixed.New("moreBtn"), X.isTrue(verseList.size() == pageSize));
			}
			else {
				app.processHttpError(app.osSignalValue, "", _ct);
			}
		}
	}
	/**
	 * xidle and xenter only pop the continuation context and do nothing with its state.
	 */
	@Override
	protected void xidle(XContinuation _ct) throws XContinuation {
		int _st = 0;
		XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
		if (_cctx != null) {
			_st = _cctx.state;
		}
	}
	@Override
	protected void xenter(XContinuation _ct) throws XContinuation {
		int _st = 0;
		XContinuation.Context _cctx = (_ct == null) ? null : _ct.popContext();
		if (_cctx != null) {
			_st = _cctx.state;
		}
	}
	/**
	 * Releases the "clr" binding made on first load.
	 */
	@Override
	public void leave() {
    	releaseInput(X.chain("clr", new XListString(1)));
	}
	@Override
	public void click() {
	}
}
