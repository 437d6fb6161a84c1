/*
 * Lists the entries of _g.commentaryNotes under the _g.commentaryTitle heading, one row per entry,
 * showing element 0 of each entry. load builds a title row and a column whose inner column is
 * filled by foreach4; trace refills it when "::commentaryNotes" is traced on a loaded page.
 * Tapping a row runs context4 to restore that row's loop context, then openNote stores the index
 * in _g.commentaryNoteNo and navigates to "commentaryView". The "clr" input is bound in load,
 * released in leave, and returns to the previous page.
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
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

//Page:commentary-notes

final public class commentaryNotes extends XPage {
	acrobiblekjv _g;
	XExt _ext;
	/**
	 * Entry of _g.commentaryNotes for the row being built or tapped; element 0 is its display
	 * text.
	 */
	XListMixed pair;

	public commentaryNotes ( ) {
		xpagename = "commentary-notes";
	}

	/**
	 * Index into _g.commentaryNotes, read by the view page to choose and format the note and to
	 * decide whether another note follows.
	 */
	void openNote ( int no ) {
		_g.commentaryNoteNo = no;
		_g.page_navigate("commentaryView");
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
		// "clr" is bound only on initialisation, matching the single release in leave.
		bindInput(X.chain("clr", new XListString(1)));
	}
	// The stack's first element is the current parent; each child is added to it, and then the
	// stack is pushed or popped.
	stack.insertElementAt(base_mgr_, 0);
		bm_ = new RowManager(this, 65544, 0, 0, 798915);
		base_mgr_ = bm_;
		base_mgr_.makeBackground(-1, 0, 0);
		((BaseManager)stack.firstElement()).add(this, base_mgr_, 65648, 1);
		f_ = new MessageField(_g.commentaryTitle.asString(), 1, this, 1, 0, 0);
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
		// Fills the innermost column, field id 4, which trace and context4 find by id.
		foreach4(base_mgr_, withInit);
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		// After the outer column is popped, the PageManager created first is the root and is
		// returned.
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		return base_mgr_;
	}

	private void foreach4(BaseManager p_, boolean n_) {
		int elemdex;
		int elemisze;
		View f_;
		XListListMixed loop_alias_;

		new Vector();

		// Reads the app's list directly, so row positions equal indexes into _g.commentaryNotes.
		loop_alias_ = _g.commentaryNotes;
		elemisze = loop_alias_.size();
		// On a refresh of a loaded page, old rows are cleared first, and newContent is called
		// after the new rows are added.
		if ( loaded ) {
			p_.deleteAll();
		}
		p_.setLoopSize(elemisze);
		for ( elemdex = 0; elemdex < elemisze; elemdex++  ) {
			// Each field is created under its loop index so context4 can recover it later.
			Xgui.setContext(elemdex);
			pair = loop_alias_.element(elemdex);
			f_ = new MessageField(pair.element(0).asString(), 2, this, 24, 0, 0);
			// Every row uses click id 5, the only case click handles.
			p_.add(this, f_, 33, 5);
		}
		if ( loaded ) {
			newContent(p_);
		}
	}

	private void context4(View f_) {
		int elemdex;
		XListListMixed loop_alias_;

		// Maps the tapped field back to its row and resets the loop context and pair to that
		// entry.
		elemdex = findContextIndex(4, f_);
		loop_alias_ = _g.commentaryNotes;
		Xgui.setContext(elemdex);
		pair = loop_alias_.element(elemdex);
	}

	@Override
	public void trace ( String _name ) {
	if ( loaded ) {
		// == compares references, so this matches only when the same interned string object is
		// passed in.
		if ( _name == "::commentaryNotes" ) {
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
		// Only id 5 is handled; any other id returns false.
		switch ( _id  ) {
			case 5:
				context4(_f);
				openNote(Xgui.index(_g));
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
		// A "clr" value leaves the page through page_return.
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
		// Releases the same "clr" input bound in load.
		releaseInput(X.chain("clr", new XListString(1)));
	}

	@Override
	public void click ( ) {
	}

}
