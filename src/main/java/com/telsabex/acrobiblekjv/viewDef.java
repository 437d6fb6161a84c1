/*
 * Shows the text in bible.theRtf under the title bible.theTitle, with the same preview layer and
 * Hide, Copy and Bible buttons as the other viewer pages. load uses a Vector as a stack of
 * containers and adds each view under a numeric id; click and reload switch on these ids. Signals
 * drive the page. A "clr" value closes the preview or leaves the page. A rich-text link starting
 * with "d?" looks up a word and opens this page again with the result, while other links open the
 * preview. "text-option" reads the current font, reloads the text, and marks the config to be
 * saved on leave.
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
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class viewDef extends XPage {
	public viewDef() {this.xpagename = "view-def";}
	XExt extension;
	acrobiblekjv bible;
	/**
	 * Non-zero once a font change has been applied; leave then saves the config.
	 */
	int fontChange;
	/**
	 * The word taken from the last "d?" link.
	 */
	String word;

	@Override
	public BaseManager load(final XApp ax, boolean first) {
		bible = (acrobiblekjv) ax;
		extension = bible._ext;

		Vector stack = new Vector();

		// background
		this.xBackground(0xff000000);

		// layers setup
		this._layers = new LayerManager(this, 0);
		BaseManager bm = new PageManager(this, 0);
		this._layers.add(bm);

		// The font flag, preview reset and input binding happen only on the first load.
		if (first) {
			this.fontChange = 0;
			bible.preview.init();

			// input setup
			this.bindInput(X.chain("aa", X.chain("clr", new XListString(2))));
		}
		stack.insertElementAt(bm, 0);

		// row on the container
		BaseManager m0 = new RowManager(this, 65544, 0, 0, 798915);
		m0.makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m0, 65648, 1);

		// text title
		View v2 = new MessageField(bible.theTitle, 2, this, 1, 0, 0);
		m0.add(this, v2, 33, 2);
		((MessageField) v2).xForeground(0xff000000);

		// Pops and pushes back the same page manager, so the column is added to it as well.
		BaseManager parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		stack.insertElementAt(parent, 0);

		// column
		BaseManager m1 = new ColumnManager(this, 196616, 0, 0, 798915);
		m1.makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m1, 196848, 3);

		// richtext result
		View v4 = new RtfField(bible.theRtf, 0, this, 458752, 0, 0, 0);
		m1.add(this, v4, 458977, 4);
		// Names id 4 "richctl"; the "text-option" signal reloads it by that name.
		tag(4, "richctl");

		// The stack holds only the page manager here, so parent is the page manager, and the
		// preview layer is built over it.
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		stack.insertElementAt(parent, 0);

		// preview layer
		XLayer m5 = new XLayer(parent, 0xfffff4d9, 10, 12, this, 65544, 0, 0, 0);
		this._layers.addLayer(m5, 65880, 5);

		// text title
		View v6 = new MessageField(bible.preview.lbl, 0, this, 1, 0, 0);
		m5.add(this, v6, 33, 6);
		tag(6, "prelbl");

		// richtext preview
		View v7 = new RtfField(bible.preview.text.asString(), 0, this, 458752, 0, 0, 0);
		m5.add(this, v7, 458992, 7);
		((RtfField) v7).xBackground(0xfffff4d9);
		tag(7, "pretext");

		stack.insertElementAt(m5, 0);

		// row
		BaseManager m8 = new RowManager(this, 8, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m8, 34, 8);

		// button
		View v9 = new XButtonField("Hide", this, 8);
		m8.add(this, v9, 48, 9);

		// spacer
		SpaceField s10 = new SpaceField(this, 8, 1, 0);
		m8.add(this, s10, 48, 10);

		// button
		View v11 = new XButtonField("Copy", this, 8);
		m8.add(this, v11, 48, 11);

		// spacer
		SpaceField s12 = new SpaceField(this, 8, 1, 0);
		m8.add(this, s12, 48, 12);

		// button
		View v13 = new XButtonField("Bible", this, 8);
		m8.add(this, v13, 48, 13);

		// Pops the button row's layer and then the page manager, leaving parent as the page
		// manager that load returns.
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		tag(5, "preview");

		// pop stack
		return parent;
	}

	@Override
	public void click() {
	}

	@Override
	protected boolean click(View v, final int target, XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int sub = ctx != null ? ctx.state : 0;
		int tag = 0;
		// The ids are those given in load: 9 Hide, 11 Copy and 13 Bible. Any other id returns
		// false.
		switch (target) {
		case 9: {
			//hide
			tag = 1;
			this.bible.preview.close();
			Xgui.show(bible, XMixed.New("preview"), 0);
		} break;
		case 11: {
			//copy
			tag = 1;
			this.bible.preview.copy();
		} break;
		case 13: {
			//jump
			tag = 1;
			this.bible.preview.jump();
		} break;
		}
		return tag != 0;
	}

	@Override
	protected boolean longpress(View v, final int target, XContinuation ctn) throws XContinuation {
		return false;
	}

	@Override
	protected boolean doubleclick(View v, final int target, XContinuation ctn) throws XContinuation {
		return false;
	}

	@Override
	protected void xsignal(final String name, final String body, XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int sub = ctx != null ? ctx.state : 0;

		bible.osSignalName = name;
		bible.osSignalValue = body;
		// The signal value is tested for "clr" before the signal name is checked, so this branch
		// is taken whatever the signal's name is.
		if (bible.osSignalValue.compareTo("clr") == 0) {
			if ((bible.preview.close()) != 0) {
				//back to content
				Xgui.show(bible, XMixed.New("preview"), 0);
			} else {
				bible.page_return();
			}
		} else if (bible.osSignalName.compareTo("rtfurl") == 0) {
			// A link such as "d?grace" is split on "?", and element 1 ("grace") becomes the word.
			// Its definition is formatted into theRtf, and the page opens again with it.
			if (bible.osSignalValue.indexOf("d?") == 0) {
				// The status is turned on before the lookup and off after it.
				Xgui.status(bible, 1);
				word = X.split(bible.osSignalValue, "?").element(1);
				bible.theTitle = word;
				bible.theRtf = bible.wiki.rtf(extension.get_definition(XMixed.New(word), XMixed.New(1)), 0, 0, 98);
				Xgui.status(bible, 0);
				bible.go_to("viewDef");
			} else {
				if ((bible.preview.open(bible.osSignalValue)) != 0) {
					//switch to the preview layer
					Xgui.show(bible, XMixed.New("preview"), 1);
				}
			}
		} else if (bible.osSignalName.compareTo("text-option") == 0) {
			// The font number and leading are stored on the app, and the text field is reloaded so
			// that it picks them up.
			this.bible.fontNo = XMixed.New(Xgui.font_get(bible));
			this.bible.fontLeading = Xgui.font_leading(bible);
			fontChange = 1;
			Xgui.reload(bible, "richctl");
		}
	}

	@Override
	protected void xidle(XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int sub = ctx != null ? ctx.state : 0;
	}

	@Override
	protected void xenter(XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int sub = ctx != null ? ctx.state : 0;
	}

	@Override
	public void leave() {
		// The config is saved only if a font change happened while this page was shown.
		if (fontChange != 0)
			bible.saveConfig();

		bible.preview.cleanup();
		this.releaseInput(X.chain("aa", X.chain("clr", new XListString(2))));
	}

	@Override
	public void leave(final View v, final int target) {
	}

	@Override
	public void reload(final View v, final int target) {
		// Does nothing until the page has loaded. Case 4 reads bible.theRtf, so it shows any new
		// definition or font.
		if (this.loaded) switch (target) {
		case 4: {
			//richctl
			((RtfField) v).setText(bible.theRtf);
		} break;
		case 6: {
			//prelbl
			((MessageField) v).setText(bible.preview.lbl);
		} break;
		case 7: {
			//pretext
			((RtfField) v).setText(bible.preview.text.asString());
		} break;
		}
	}

	@Override
	public void trace(final String s) {
		if (!this.loaded) {
		}
	}
}
