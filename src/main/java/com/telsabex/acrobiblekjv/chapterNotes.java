/*
 * Shows the current chapter's margin notes as one-line summaries, and tapping a line opens that
 * note on the "chapterNote" page. On first initialisation, load builds the title, rebuilds
 * _g.chapterNotes when _g.haveViewData is 0, and turns each note record into a string via makeList
 * and summary. foreach4 fills the inner column with one field per string in pageList. On a tap,
 * context4 restores that row's loop context before Xgui.index is read and passed to view. The
 * "clr" input is bound in load and released in leave, and its signal returns to the previous page.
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
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

//Page:chapter-notes

final public class chapterNotes extends XPage {
	/**
	 * Application object cast in load; the notes list, note index, book list and navigation all go
	 * through it.
	 */
	acrobiblekjv _g;
	XExt _ext;
	/**
	 * One summary per entry of _g.chapterNotes in the same order, so a row's index is also the
	 * note's index handed to view.
	 */
	XListString pageList;
	 /**
	  * Text of the row currently being built or tapped; foreach4 and context4 set it.
	  */
	 String data;
	 String title;

	 public chapterNotes ( ) {
		xpagename = "chapter-notes";
	}

//
//	build a one-line summary of a single note: marker, verse range, then text
//
	String summary ( XListMixed tagRec ) {

		XListInt start;
		XListInt end;
		int sc;
		int sv;
		int ec;
		int ev;
		String bul;

		bul = "\u2021";
		start = new XListInt();
		end = new XListInt();
		// Elements 2 and 3 of the record hold the start and end references; elements 1 and 2 of
		// each extractRef result are used as the chapter and verse in the range below.
		start = _g.extractRef(tagRec.element(2).asInt());
		end = _g.extractRef(tagRec.element(3).asInt());
		sc = start.element(1);
		sv = start.element(2);
		ec = end.element(1);
		ev = end.element(2);
		if ( Xstring.length(tagRec.element(5).asString()) != 0 ) {
			bul = "\u2020";
		}
		// Three range forms, each followed by a space: across chapters (3,16 to 4,2) gives
		// "3:16-4:2", within a chapter (verses 16 to 18) gives "16-18", and a single verse gives
		// "16".
		if ( sc != ec ) {
			bul = bul + " ";
			bul = bul + X.rep(sc);
			bul = bul + ":";
			bul = bul + X.rep(sv);
			bul = bul + "-";
			bul = bul + X.rep(ec);
			bul = bul + ":";
			bul = bul + X.rep(ev);
			bul = bul + " ";
		} else if ( sv != ev ) {
			bul = bul + " ";
			bul = bul + X.rep(sv);
			bul = bul + "-";
			bul = bul + X.rep(ev);
			bul = bul + " ";
		} else {
			bul = bul + " ";
			bul = bul + X.rep(sv);
			bul = bul + " ";
		}
		// The note text is element 5 and element 4 joined by ", " when both are non-empty, element
		// 5 alone when element 4 is empty, and otherwise element 4, which may be empty.
		if ( Xstring.length(tagRec.element(5).asString()) != 0 ) {
			if ( Xstring.length(tagRec.element(4).asString()) != 0 ) {
				bul = bul + tagRec.element(5).asString() + ", " + tagRec.element(4).asString();
			} else {
				bul = bul + tagRec.element(5).asString();
			}
		} else {
			bul = bul + tagRec.element(4).asString();
		}
		return bul;
	}

//
//	return a list of chapter notes
//
	XListString makeList ( ) {
		XListString ret;
		XListString list;
		list = new XListString();
		list = new XListString(0);
		// ret and list are the same object; the first list created is discarded unused.
		ret = list;
		for ( int i = 0; i < _g.chapterNotes.size(); i++  ) {
			ret.addElement(summary(_g.chapterNotes.element(i)));
		}
		return ret;
	}

	/**
	 * Stores the zero-based note index in the app before navigating, so the "chapterNote" page can
	 * read which note to show.
	 */
	void view ( int no ) {
		_g.chapterNoteNo = no;
		_g.page_navigate("chapterNote");
	}

	@Override
	public BaseManager load(XApp _app, boolean withInit) {
		_g = (acrobiblekjv) _app;
		_ext = _g._ext;
		// manager stack: the first element is the current parent
		Vector stack = new Vector();
		BaseManager bm_ = null;
		BaseManager base_mgr_ = null;
		View f_;
		xBackground(-16777216);

		bm_ = new PageManager(this, 0);
		base_mgr_ = bm_;

	if (withInit) {
		// The title uses the book name at index theBook, the chapter number and a fixed suffix,
		// e.g. book name, then "3", then "Margin Notes".
		title = _g.booklist.element(_g.theBook.asInt()) + " " + _g.theChapter.asString() + " Margin Notes";
		// When haveViewData is non-zero, the existing _g.chapterNotes is reused as is.
		if ( _g.haveViewData == 0 ) {
			_g.chapterNotes = _g.rebuildChapterNotes();
		}
		pageList = makeList();
		// trace rebuilds the list column only when the page is already loaded; otherwise foreach4
		// below fills it.
		trace("pageList");
		bindInput(X.chain("clr", new XListString(1)));
	}
	// The first stack element is always the current parent. Each child manager is added to it,
	// then pushed or popped to move down or up a level.
	stack.insertElementAt(base_mgr_, 0);
		bm_ = new RowManager(this, 65544, 0, 0, 798915);
		base_mgr_ = bm_;
		base_mgr_.makeBackground(-1, 0, 0);
		((BaseManager)stack.firstElement()).add(this, base_mgr_, 65648, 1);
		f_ = new MessageField(title, 2, this, 1, 0, 0);
		bm_.add(this, f_, 33, 2);
		((MessageField)f_).xForeground(-16777216);
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(base_mgr_, 0);
		bm_ = new ColumnManager(this, 196616, 0, 0, 798915);
		base_mgr_ = bm_;
		base_mgr_.makeBackground(-1, 0, 0);
		((BaseManager)stack.firstElement()).add(this, base_mgr_, 196848, 3);
		stack.insertElementAt(base_mgr_, 0);
		bm_ = new ColumnManager(this, 458752, 0, 0, 0);
		base_mgr_ = bm_;
		((BaseManager)stack.firstElement()).add(this, base_mgr_, 458992, 4);
		// Fills the innermost column, field id 4, which trace and context4 look up by that id.
		foreach4(base_mgr_, withInit);
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		// Popping the outer column leaves the PageManager created first, which is the page's root
		// and is returned.
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		return base_mgr_;
	}

	private void foreach4(BaseManager p_, boolean n_) {
		int elemdex;
		int elemisze;
		View f_;
		XListString loop_alias_;

		new Vector();

		loop_alias_ = pageList;
		elemisze = loop_alias_.size();
		// On a rebuild of a loaded page, old rows are deleted first so none are duplicated, and
		// newContent is called after the new rows are added.
		if ( loaded ) {
			p_.deleteAll();
		}
		p_.setLoopSize(elemisze);
		for ( elemdex = 0; elemdex < elemisze; elemdex++  ) {
			// Each row field is created under its own loop index, which context4 later recovers
			// through findContextIndex.
			Xgui.setContext(elemdex);
			data = loop_alias_.element(elemdex);
			f_ = new MessageField(data, 2, this, 24, 0, 0);
			// Every row gets click id 5, the case handled in click.
			p_.add(this, f_, 33, 5);
		}
		if ( loaded ) {
			newContent(p_);
		}
	}

	private void context4(View f_) {
		int elemdex;
		XListString loop_alias_;

		// Finds the tapped field's index within loop 4, then resets the loop context and data to
		// that row.
		elemdex = findContextIndex(4, f_);
		loop_alias_ = pageList;
		Xgui.setContext(elemdex);
		data = loop_alias_.element(elemdex);
	}

	@Override
	public void trace ( String _name ) {
	if ( loaded ) {
		// == compares references; the call in load passes the same literal, and Java interns
		// literals, so the two match.
		if ( _name == "pageList" ) {
			foreach4((BaseManager)(searchField(4)), true);
		}
	}
	}

	@Override
	public void reload ( View _f, int _id ) {
	}

	@Override
	protected boolean click ( View _f, int _id, XContinuation _ct ) throws XContinuation {
		boolean _handled;
		XContinuation.Context _cctx;
		int _state;

		_handled = false;
		_cctx = (_ct == null)?null:_ct.popContext();
		if ( _cctx != null ) {
			_state = _cctx.state;
		}
		// Only row taps (id 5) are handled; any other id returns false.
		switch ( _id  ) {
			case 5:
				context4(_f);
				view(Xgui.index(_g));
				_handled = true;
				break;
		}
		return _handled;
	}

	@Override
	protected boolean doubleclick ( View _f, int _id, XContinuation _ct ) throws XContinuation {
		return false;
	}

	@Override
	protected boolean longpress ( View _f, int _id, XContinuation _ct ) throws XContinuation {
		return false;
	}

	@Override
	public void leave ( View _f, int _id ) {
	}

	@Override
	protected void xsignal ( String _n, String _v, XContinuation _ct ) throws XContinuation {
		XContinuation.Context _cctx;
		int _state;

		_cctx = (_ct == null)?null:_ct.popContext();
		if ( _cctx != null ) {
			_state = _cctx.state;
		}
		_g.osSignalName = _n;
		_g.osSignalValue = _v;
		// A "clr" value from the bound input leaves this page through page_return.
		if ( _g.osSignalValue.compareTo("clr") == 0 ) {
			_g.page_return();
		}
	}

	@Override
	protected void xidle ( XContinuation _ct ) throws XContinuation {
		XContinuation.Context _cctx;
		int _state;

		_cctx = (_ct == null)?null:_ct.popContext();
		if ( _cctx != null ) {
			_state = _cctx.state;
		}
	}

	@Override
	protected void xenter ( XContinuation _ct ) throws XContinuation {
		XContinuation.Context _cctx;
		int _state;

		_cctx = (_ct == null)?null:_ct.popContext();
		if ( _cctx != null ) {
			_state = _cctx.state;
		}
	}

	@Override
	public void leave ( ) {

		// Releases the same "clr" input that load bound on initialisation.
		releaseInput(X.chain("clr", new XListString(1)));
	}

	@Override
	public void click ( ) {
	}

}
