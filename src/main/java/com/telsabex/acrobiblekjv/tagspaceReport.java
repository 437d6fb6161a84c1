/*
 * Shows one page of the current share group's tagged verses as one formatted text block, with top,
 * back and forward buttons. On first load, load requests page 0 with app.tagsPerPage as the page
 * size; getPage requests other pages, and active blocks a second request until xsignal handles the
 * pending one. On success xsignal rebuilds pageText from app.share.tagVerses through formatText
 * and reloads the field tagged "text", whose reload case copies pageText into it.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class tagspaceReport extends XPage {
	XExt extension;
	acrobiblekjv app;
	int active;
	XMixed title;
	XListString verseList;
	String previewRef;
	String previewText;
	/**
	 * Set from app.tagsPerPage on first load; a result of exactly this many entries shows the
	 * forward button.
	 */
	int pageSize;
	/**
	 * Formatted verses joined with "\n—\n", so entries A and B give "A\n—\nB"; empty while the
	 * first download is pending.
	 */
	String pageText;

	public tagspaceReport() {
		xpagename = "tagspace-report";
	}
	/**
	 * Starts a download only when none is pending, then sets the status to 3 and sets active until
	 * xsignal clears it.
	 */
	void getPage(int pageno) {
		if (active == 0) {
			app.share.downloadVerses(app.share.group, pageno, pageSize);
			Xgui.status(app, 3);
			active = 1;
		}
	}
	/**
	 * Cracks each reference string with app.share.crackRef and appends app.share.formatTag's text
	 * for it, keeping list order.
	 */
	XListString formatText(XListString l) {
		String sref = "";
		XListInt ref;
		XListString reslist = XListString.New("");
		int count = l.size();
		for (int i = 0; i < count; i++) {
			sref = l.element(i);
			ref = app.share.crackRef(sref);
			reslist.addElement(app.share.formatTag(ref));
		}
		return reslist;
	}

	@Override
	public BaseManager load(XApp _app, boolean firstload) {
		app = (acrobiblekjv)_app;
		extension = app._ext;
		Vector stack = new Vector();
		xBackground(0xFF000000);
		BaseManager prnt = new PageManager(this, 0);
		if (firstload) {
		  if (!app.share.style.equals("tags")) {
		    title = app.share.group;
		  } else {
		    title = XMixed.New("Tagged " + app.share.group.asString());
		  }
			previewText = "";
			previewRef = "";
			pageSize = app.tagsPerPage;
			// Always page 0 here, while the button conditions below read app.share.tagVersesPg. A
			// zero result leaves the text empty and active set until xsignal brings the verses.
			int ret = app.share.downloadVerses(app.share.group, 0, pageSize);
			if (ret != 0) {
				verseList = app.share.tagVerses;
				pageText = X.join(formatText(verseList), "\n—\n");
				active = 0;
			}
			else {
				verseList = new XListString(0);
				pageText = "";
				Xgui.status(app, 3);
				active = 1;
			}
			bindInput(X.chain("clr", new XListString(1)));
		} //firstload
		// Parents are pushed onto the front of the Vector and popped from it, so each add goes to
		// the container on top.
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
			// content column with the verse text and the navigation row
			BaseManager prnt1 = new ColumnManager(this, 196616, 0, 0, 0x000C30C3);
			prnt1.makeBackground(0xFFFFFFFF, 0, 0);
			((BaseManager)stack.firstElement()).add(this, prnt1, 196848, 3 );
					View _item4 = new RtfField( pageText, 0, this, 458752, 0, 0, 0 );
					prnt1.add(this, _item4, 458977, 4 );
				tag(4, "text");
				prnt1.add( this, new SpaceField( this, 8, 0, 1 ) , 48, 5 );
			stack.insertElementAt(prnt1, 0);
				BaseManager prnt11 = new RowManager(this, 8, 0, 0, 0);
				((BaseManager)stack.firstElement()).add(this, prnt11, 98, 6 );
					View _item11 = new XSvgField(XSvgResources.getResource("upward"), this, 8, 6, 4 );
					prnt11.add(this, _item11, 48, 7 );
					// Top shows for a page index above 1, back above 0, and forward only for a
					// full page.
					if (firstload) {
      				  Xgui.setCaller(this.searchField(7));
      				  Xgui.show(app, XMixed.New(app.share.tagVersesPg > 1));
					}
				tag(7, "topBtn");
					prnt11.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 8 );
					View _item14 = new XSvgField(XSvgResources.getResource("backward"), this, 8, 6, 4 );
					prnt11.add(this, _item14, 48, 9 );
					if (firstload) {
      				  Xgui.setCaller(this.searchField(9));
      				  Xgui.show(app, XMixed.New(app.share.tagVersesPg > 0));
					}
				tag(9, "backBtn");
					prnt11.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 10 );
					View _item15 = new XSvgField(XSvgResources.getResource("forward"), this, 8, 6, 4 );
					prnt11.add(this, _item15, 48, 11 );
					if (firstload) {
				          Xgui.setCaller(this.searchField(11));
				          Xgui.show(app, XMixed.New(verseList.size() == pageSize));
					}
				tag(11, "moreBtn");
					prnt11.add( this, new SpaceField( this, 8, 2, 0 ) , 48, 12 );
			prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		prnt = (BaseManager)stack.firstElement(); stack.removeElementAt(0);
		return prnt;
	}
	@Override
	public void trace(String _name) {
		if (!loaded ) {
		if ( _name == "verseList" ) {
		}
		}
	}
	/**
	 * Field 4 is refreshed from pageText; the Xgui.reload(app, "text") call in xsignal triggers
	 * this.
	 */
	@Override
	public void reload (View _f, int _n) {
		if ( loaded )
		switch ( _n ) {
		case 4:
			((RtfField)_f).setText(pageText);
		break;
		}
	}
	/**
	 * 7, 9 and 11 request page 0, the previous or the next page through getPage, and do nothing
	 * while a download is pending.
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
    	        getPage(0);
    	        _handled = true;
    	        break;
    	    case 9: 
    	    	getPage(app.share.tagVersesPg - 1);
    	        _handled = true;
    	        break;
    	    case 11: 
        		getPage(app.share.tagVersesPg + 1);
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
	 * A signal not named "tagspace-list" is input, and "clr" returns from the page. That name, or
	 * any resumed state, ends a download: active and the status are cleared. An empty value
	 * rebuilds the text and buttons; any other value goes to app.processHttpError.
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
		  	app.page_return();
			}
		} else {
			if (_st <= 0) {
				active = 0;
				Xgui.status(app, 0);
			}
			if (_st <= 0 && Xstring.length(app.osSignalValue) == 0) {
				verseList = app.share.tagVerses;
				pageText = X.join(formatText(verseList), "\n—\n");
				Xgui.reload(app, "text");
				Xgui.show(app, XMixed.New("topBtn"), X.isTrue(app.share.tagVersesPg > 1));
				Xgui.show(app, XMixed.New("backBtn"), X.isTrue(app.share.tagVersesPg > 0));
				Xgui.show(app, XMixed.New("moreBtn"), X.isTrue(verseList.size() == pageSize));
			}
			else {
				app.processHttpError(app.osSignalValue, "", _ct);
			}
		}
	}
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
