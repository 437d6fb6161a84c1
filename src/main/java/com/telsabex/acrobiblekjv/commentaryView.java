/*
 * Shows one commentary note, the entry of _g.commentaryNotes at _g.commentaryNoteNo, as formatted
 * rich text with a Next button, plus a preview layer for links tapped in the text. On
 * initialisation, load formats the note, sets isMore when another note follows, resets _g.preview
 * and applies isMore to the Next button. getnext advances the index and reopens this page through
 * go_to. xsignal opens the preview on an "rtfurl" signal, closes the preview or leaves the page on
 * "clr", and stores new font settings on "text-option". leave saves the configuration if the font
 * changed, cleans up the preview and releases the bound inputs.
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

//Page:commentary-view

final public class commentaryView extends XPage {
	acrobiblekjv _g;
	XExt _ext;
	 /**
	  * Rich text for the current note, built once on initialisation and reapplied to field 4 by
	  * reload.
	  */
	 String formated;
	 /**
	  * 1 when a note follows the current one, otherwise 0.
	  */
	 int isMore;
	 /**
	  * Set by a "text-option" signal so that leave saves the configuration only when the font
	  * changed.
	  */
	 int fontChange;

	 public commentaryView ( ) {
		xpagename = "commentary-view";
	}

	/**
	 * With 5 notes and commentaryNoteNo 3, next is 4 < 5, so the index becomes 4 and the page
	 * reopens. At index 4, next is 5, which is not < 5, so a notice is shown instead.
	 */
	void getnext ( ) throws XContinuation{
		int next;
		next = _g.commentaryNoteNo+ 1;
		if ( next < _g.commentaryNotes.size() ) {
			_g.commentaryNoteNo = _g.commentaryNoteNo+ 1;
			_g.go_to("commentaryView");
		} else {
			Xdialog.std(_g, "Notice", "End of notes.", "o", "o");
		}
	}

	@Override
	public BaseManager load(XApp _app, boolean withInit) {
		_g = (acrobiblekjv) _app;
		_ext = _g._ext;
		XLayer ly_;

		// manager stack: the first element is the current parent
		Vector stack = new Vector();
		BaseManager bm_ = null;
		BaseManager base_mgr_ = null;
		View f_;
		xBackground(-16777216);

		// The layer manager holds the page root as its base; the preview layer is added on top of
		// it further down.
		_layers = new LayerManager(this, 0);
		bm_ = new PageManager(this, 0);
		base_mgr_ = bm_;
		_layers.add(base_mgr_);

	if (withInit) {
		// Status is set to 1 while initialising and set back to 0 in xenter.
		Xgui.status(_g, 1);
		formated = _g.formatCommentary(_g.commentaryNotes.element(_g.commentaryNoteNo));
		// With 5 notes, index 3 gives 5 > 4, so isMore is 1; index 4 gives 5 > 5, which is false,
		// so isMore is 0.
		if ( _g.commentaryNotes.size() > _g.commentaryNoteNo+ 1 ) {
			isMore = 1;
		} else {
			isMore = 0;
		}
		fontChange = 0;
		_g.preview.init();
		// Both "aa" and "clr" are bound here; leave releases the same chain.
		bindInput(X.chain("aa", X.chain("clr", new XListString(2))));
	}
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
		f_ = new RtfField(formated, 0, this, 458752, 0, 0, 0);
		bm_.add(this, f_, 458977, 4);
		// The "richctl" tag lets the reload call in xsignal reach field 4, whose reload case
		// resets the text.
		tag(4, "richctl");
		f_ = new XButtonField("Next", this, 8);
		bm_.add(this, f_, 34, 5);
		if (withInit) {
			// Only on initialisation, the Next button (field 5) becomes the caller, and isMore is
			// passed to Xgui.show for it.
			Xgui.setCaller(searchField(5));
			Xgui.show(_g, XMixed.New(isMore));
		}
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
	stack.insertElementAt(base_mgr_, 0);
		// The preview layer is attached to the page root, which the stack pop has just restored to
		// base_mgr_.
		ly_ = new XLayer(base_mgr_, -2855, 10, 12, this, 65544, 0, 0, 0);
		_layers.addLayer(ly_, 65880, 6);
		// Fields 7 and 8 show the preview label and text; reload cases 7 and 8 refresh them from
		// _g.preview.
		f_ = new MessageField(_g.preview.lbl, 0, this, 1, 0, 0);
		ly_.add(this, f_, 33, 7);
		tag(7, "prelbl");
		f_ = new RtfField(_g.preview.text.asString(), 0, this, 458752, 0, 0, 0);
		ly_.add(this, f_, 458992, 8);
		((RtfField)f_).xBackground(-2855);
		tag(8, "pretext");
	// The layer becomes the parent, so the button row below is added inside it.
	stack.insertElementAt(ly_, 0);
		bm_ = new RowManager(this, 8, 0, 0, 0);
		base_mgr_ = bm_;
		((BaseManager)stack.firstElement()).add(this, base_mgr_, 34, 9);
		f_ = new XButtonField("Hide", this, 8);
		bm_.add(this, f_, 48, 10);
		f_ = new SpaceField(this, 8, 1, 0);
		bm_.add(this, f_, 48, 11);
		f_ = new XButtonField("Copy", this, 8);
		bm_.add(this, f_, 48, 12);
		f_ = new SpaceField(this, 8, 1, 0);
		bm_.add(this, f_, 48, 13);
		f_ = new XButtonField("Bible", this, 8);
		bm_.add(this, f_, 48, 14);
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		// The last pop leaves the PageManager, which is returned as the root.
		base_mgr_ = (BaseManager)stack.firstElement();
		stack.removeElementAt(0);
		// Tagging layer id 6 "preview" is what the Xgui.show calls with "preview" use to show or
		// hide it.
		tag(6, "preview");
		return base_mgr_;
	}

	@Override
	public void trace ( String _name ) {
	}

	@Override
	public void reload ( View _f, int _id ) {
	// Refreshes fields only on a loaded page, each from the current value: formated, or the
	// preview label or text.
	if ( loaded ) {
		switch ( _id  ) {
			case 4:
				((RtfField)_f).setText(formated);
				break;
			case 7:
				((MessageField)_f).setText(_g.preview.lbl);
				break;
			case 8:
				((RtfField)_f).setText(_g.preview.text.asString());
				break;
		}
	}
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
		switch ( _id  ) {
			case 5:
				// Any XContinuation thrown by getnext is caught and dropped, and the click still
				// counts as handled.
				try {
					getnext();
				} catch ( XContinuation continuation ) {
				}
				_handled = true;
				break;
			// Hide closes the preview and then hides its layer.
			case 10:
				_g.preview.close();
				Xgui.show(_g, XMixed.New("preview"), 0);
				_handled = true;
				break;
			case 12:
				_g.preview.copy();
				_handled = true;
				break;
			case 14:
				_g.preview.jump();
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
		// A tapped link sets the Bible return page to the home page and turns the reading-plan
		// mode off; the layer is shown only when preview.open returns non-zero.
		if ( _g.osSignalName.compareTo("rtfurl") == 0 ) {
			_g.bibleReturn = _g.homePage;
			_g.readingPlanMode = XMixed.New(0);
		if ( _g.preview.open(_g.osSignalValue) != 0 ) {
				Xgui.show(_g, XMixed.New("preview"), 1);
			}
		} else if ( _g.osSignalValue.compareTo("clr") == 0 ) {
		if ( _g.preview.close() != 0 ) {
				Xgui.show(_g, XMixed.New("preview"), 0);
			} else {
				_g.page_return();
			}
		} else if ( _g.osSignalName.compareTo("text-option") == 0 ) {
			_g.fontNo = XMixed.New(Xgui.font_get(_g));
			_g.fontLeading = Xgui.font_leading(_g);
			fontChange = 1;
			Xgui.reload(_g, "richctl");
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
		// Clears the status set to 1 during initialisation.
		Xgui.status(_g, 0);
	}

	@Override
	public void leave ( ) {
	// Saves the configuration only when the font was changed during this visit.
	if ( fontChange != 0 ) {
			_g.saveConfig();
		}
		// The preview is cleaned up before the inputs bound in load are released.
		_g.preview.cleanup();
		releaseInput(X.chain("aa", X.chain("clr", new XListString(2))));
	}

	@Override
	public void click ( ) {
	}

}
