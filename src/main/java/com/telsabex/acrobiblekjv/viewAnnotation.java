/*
 * Shows one saved annotation, chosen by bible.annotationRecNo, as a page with a title, the
 * annotation's rich text, Edit and Delete buttons and an "Open book chapter:verse" link, plus a
 * preview layer with Hide, Copy and Bible buttons. load builds the view tree using a Vector as a
 * stack of containers. On the first load only, it reads the record and fills the fields that later
 * loads and reload reuse. Each view is added under a numeric id; click and reload switch on these
 * ids, and tag names some of them. A rich-text link signal opens the preview layer, and a "clr"
 * signal closes it or leaves the page.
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
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class viewAnnotation extends XPage {
	public viewAnnotation() {this.xpagename = "view-annotation";}
	XExt extension;
	acrobiblekjv bible;
	String link;
	XListString colors;
	/**
	 * After the first load, this is the index of the first color name found in the tags, or
	 * colors.size() if none is found.
	 */
	int colorIndex;
	/**
	 * Book, chapter and verse numbers, in that order, taken from the record's reference;
	 * gotoAnnotation reuses them.
	 */
	XListInt loc;
	String title;
	String rich;
	XMixed tags;
	XMixed body;
	XListMixed rec;

	@Override
	public BaseManager load(final XApp ax, boolean first) {
		bible = (acrobiblekjv) ax;
		extension = bible._ext;

		// The top of the stack is element 0: insertElementAt(x, 0) pushes, firstElement reads the
		// top and removeElementAt(0) pops.
		Vector stack = new Vector();

		// background
		this.xBackground(0xff000000);

		// layers setup
		this._layers = new LayerManager(this, 0);
		BaseManager bm = new PageManager(this, 0);
		this._layers.add(bm);

		// The record is read only on the first load; later loads rebuild the views from the title,
		// rich and link already stored.
		if (first) {
			rec = bible.annotations.get(bible.annotationRecNo);
			tags = rec.element(4);
			body = rec.element(5);
			// A non-empty body takes precedence: the note is titled "Margin Note" whatever its
			// tags contain.
			if (Xstring.length(body.asString()) != 0) {
				this.title = "Margin Note";
			} else {
				this.colors = X.chain("yellow", X.chain("gray", X.chain("pink", X.chain("blue", X.chain("green", X.chain("gold", new XListString(6)))))));
				// The check is a substring test on the whole tags string, so the tags "mygoldfish"
				// match "gold" and the loop stops early.
				for (this.colorIndex = 0; this.colorIndex < this.colors.size(); this.colorIndex++) {
					if (tags.asString().indexOf(this.colors.element(this.colorIndex)) >= 0) break;
				}
				// If no color matched, the loop ran to the end and left colorIndex equal to the
				// list size.
				if (this.colorIndex < this.colors.size()) {
					this.title = "Highlight";
				} else {
					this.title = "Tag";
				}
			}
			// annotation-location
			this.loc = bible.extractRef(rec.element(2).asInt());
			// Built up step by step as "Open " + book name + " " + chapter + ":" + verse. For
			// example, loc {0, 3, 16} gives "Open " + booklist element 0 + " 3:16".
			this.link = "Open " + bible.booklist.element(loc.element(0));
			this.link = this.link + " " + X.rep(loc.element(1));
			this.link = this.link + ":";
			this.link = this.link + X.rep(loc.element(2));
			// annotation-text.detailed.rtf
			this.rich = bible.annotations.formatDetailed(rec);
			// The preview is reset before the preview layer below reads its lbl and text.
			bible.preview.init();

			// input setup
			this.bindInput(X.chain("clr", new XListString(1)));
		}
		// The page manager becomes the stack's base, so the title row and the content column are
		// both added to it.
		stack.insertElementAt(bm, 0);

		// row on the container
		BaseManager m0 = new RowManager(this, 65544, 0, 0, 798915);
		m0.makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m0, 65648, 1);

		// text title
		View v2 = new MessageField(title, 2, this, 1, 0, 0);
		m0.add(this, v2, 33, 2);
		((MessageField) v2).xForeground(0xff000000);

		// Pops the page manager and pushes it straight back, so the stack is unchanged and the
		// column also goes into the page manager.
		BaseManager parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		stack.insertElementAt(parent, 0);

		// column, line feed
		BaseManager m1 = new ColumnManager(this, 196616, 0, 0, 798915);
		m1.makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m1, 196848, 3);

		// richtext preview
		View v4 = new RtfField(rich, 0, this, 458752, 0, 0, 0);
		m1.add(this, v4, 458977, 4);
		// Names id 4 "richctl"; reload's case 4 refreshes this field from rich.
		tag(4, "richctl");

		stack.insertElementAt(m1, 0);

		// row
		BaseManager m2 = new RowManager(this, 65544, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m2, 65648, 5);

		// button
		View v6 = new XButtonField("Edit", this, 8);
		m2.add(this, v6, 33, 6);

		// spacer
		SpaceField s8 = new SpaceField(this, 8, 1, 0);
		m2.add(this, s8, 48, 7);

		// button
		View v8 = new XButtonField("Delete", this, 8);
		m2.add(this, v8, 33, 8);

		// link text
		View v9 = new MessageField(link, 1, this, 17, 0, 0);
		m2.add(this, v9, 112, 9);

		// Pops the column and then the page manager, and pushes the page manager back, so parent
		// is the page manager that the preview layer is built over.
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		stack.insertElementAt(parent, 0);

		// preview layer
		XLayer m10 = new XLayer(parent, 0xfffff4d9, 10, 12, this, 65544, 0, 0, 0);
		// The layer goes on the layer manager rather than into the page, so Xgui.show with
		// "preview" can show or hide it as a whole.
		this._layers.addLayer(m10, 65880, 10);

		// text title
		View v11 = new MessageField(bible.preview.lbl, 0, this, 1, 0, 0);
		m10.add(this, v11, 33, 11);
		tag(11, "prelbl");

		// richtext preview
		View v12 = new RtfField(bible.preview.text.asString(), 0, this, 458752, 0, 0, 0);
		m10.add(this, v12, 458992, 12);
		((RtfField) v12).xBackground(0xfffff4d9);
		tag(12, "pretext");

		stack.insertElementAt(m10, 0);

		// row
		BaseManager m13 = new RowManager(this, 8, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, m13, 34, 13);

		// button
		View v15 = new XButtonField("Hide", this, 8);
		m13.add(this, v15, 48, 14);

		// spacer
		SpaceField s16 = new SpaceField(this, 8, 1, 0);
		m13.add(this, s16, 48, 15);

		// button
		View v17 = new XButtonField("Copy", this, 8);
		m13.add(this, v17, 48, 16);

		// spacer
		SpaceField s18 = new SpaceField(this, 8, 1, 0);
		m13.add(this, s18, 48, 17);

		// button
		View v19 = new XButtonField("Bible", this, 8);
		m13.add(this, v19, 48, 18);

		// Empties the stack, leaving parent as the page manager, which load returns as the page's
		// root.
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		parent = ((BaseManager) stack.firstElement());
		stack.removeElementAt(0);
		tag(10, "preview");

		// pop stack
		return parent;
	}

	@Override
	public void click() {
	}

	void editAn() {
		// Makes the edit page come back to this page when it finishes.
		this.bible.editReturnPage = "view-annotation";
		this.bible.annotationEditRec = XListMixed.New("");
		this.bible.page_navigate("editAnnotation");
	}

	/**
	 * This method can be suspended: if userDelete throws an XContinuation, its context is saved
	 * and the exception is thrown on.
	 */
	void delAn(XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int ran = 0;
		int sub = ctx != null ? ctx.state : 0;
		try {
			// A non-zero result means the record was deleted; zero leaves the page as it is.
			if (this.bible.annotations.userDelete(this.bible.annotationRecNo, ctn) != 0) {
				ran = 1;
				// On "wp7" the page returns to "myData". On other systems it first clears the
				// aggregate and group data, then returns to the term browser.
				if (Xos.name().compareTo("wp7") == 0) {
					this.bible.page_return("myData");
				} else {
					this.bible.annotations.clearAggregate();
					this.bible.annotations.clearGroup();
					this.bible.page_return("browseAnnotationsTerm");
				}
			}
			return;
		} catch (XContinuation cc) {
			// record how far the method got so it can be resumed
			cc.pushContext(new XContinuation.Context(), ran + 1);
			// The saved state is ran + 1: it is 1 if the throw came from userDelete, and 2 if it
			// came after the delete succeeded.
			throw cc;
		}
	}

	void gotoAnnotation() {
		XListInt loc = new XListInt();
		loc = this.loc;
		int b = loc.element(0);
		int c = loc.element(1);
		int v = loc.element(2);
		// The verse goes into history before the jump, so that it is recorded.
		this.bible.addHistory(XMixed.New(b), XMixed.New(c), XMixed.New(v));
		this.bible.jumpToVerse(XMixed.New(b), XMixed.New(c), XMixed.New(v));
	}

	@Override
	protected boolean click(View v, final int target, XContinuation ctn) throws XContinuation {
		XContinuation.Context ctx = ctn == null ? null : ctn.popContext();
		int sub = ctx != null ? ctx.state : 0;
		int tag = 0;
		// The cases match the ids given to the views in load: 6 Edit, 8 Delete, 9 the link, 14
		// Hide, 16 Copy and 18 Bible.
		switch (target) {
		case 6: {
			//editAn
			tag = 1;
			this.editAn();
		} break;
		case 8: {
			//delAn
			tag = 1;
			this.delAn(ctn);
		} break;
		case 9: {
			//gotoAnnotation
			tag = 1;
			this.gotoAnnotation();
		} break;
		case 14: {
			//hide
			tag = 1;
			this.bible.preview.close();
			Xgui.show(bible, XMixed.New("preview"), 0);
		} break;
		case 16: {
			//copy
			tag = 1;
			this.bible.preview.copy();
		} break;
		case 18: {
			//jump
			tag = 1;
			this.bible.preview.jump();
		} break;
		}
		// Returns true only when a known id was handled; any other id returns false.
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
		// A rich-text link opens the preview, and the layer is shown only if open reports success.
		if (bible.osSignalName.compareTo("rtfurl") == 0) {
			if ((bible.preview.open(bible.osSignalValue)) != 0) {
				//switch to the preview layer
				Xgui.show(bible, XMixed.New("preview"), 1);
			}
		} else if (bible.osSignalValue.compareTo("clr") == 0) {
			// If the preview was open, "clr" just hides it; otherwise it leaves the page.
			if ((bible.preview.close()) != 0) {
				//back to content
				Xgui.show(bible, XMixed.New("preview"), 0);
			} else {
				bible.page_return();
			}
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
		// The input released here is the same "clr" list that was bound on the first load.
		bible.preview.cleanup();
		this.releaseInput(X.chain("clr", new XListString(1)));
	}

	@Override
	public void leave(final View v, final int target) {
	}

	@Override
	public void reload(final View v, final int target) {
		// Does nothing until the page has loaded; each case sets its field again from the current
		// state.
		if (this.loaded) switch (target) {
		case 4: {
			//richctl
			((RtfField) v).setText(rich);
		} break;
		case 11: {
			//prelbl
			((MessageField) v).setText(bible.preview.lbl);
		} break;
		case 12: {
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
