/*
 * Shows the notes of the open notebook (app.nbFile) either as a title list or as a list of tags
 * with note counts, and offers New, Edit, Rename and Delete. When the page is first built, load
 * picks the mode from app.notebookView and app.notebookFilter and fills titleList through
 * loadList, loadTags or notesByTag. fillNoteList and fillTagList then render that same titleList
 * into containers 12 and 13, and only one of the two is made visible. The click handler maps field
 * ids to actions. Actions that may open a blocking dialog follow a continuation pattern: on
 * XContinuation they push their locals with state ran + 1, and on resume they pop them and skip
 * the steps already done. The title popup (layer 19) serves both New and Rename, and at OK
 * app.currentNote tells the two apart: -1 means a new note.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XArrayInt;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class browseNotebook extends XPage {
	public browseNotebook() {
		xpagename="browse-notebook";
	}

	/* app-level variables */
	acrobiblekjv app;
	XExt extension;

	/**
	 * Flags set to 1 while the title popup is open for New or for Rename. closePopups hides the
	 * popup and clears both flags.
	 */
	int visible_title, visible_rename;

	/* page-level variables */
	XListString fileList;
  // File list.

	XListInt noteIndex;
  // Note's index.

	String pageTitle;
  // Page title.

	int listMode;
  // List or tag mode.

	XListString titleList;
  // Titles list.

	String title;

	/**
	 * Trimmed popup text, used by the OK handler.
	 */
	String trimmed;

	String note;
  // Note and tag used in the fill and context methods.

	String tag;
	/**
	 * Position of the last space in a tapped tag row, used to cut the " (count)" suffix off the
	 * tag name.
	 */
	int spaceIndex;

	/**
	 * 0/1 visibility flags passed to Xgui.show. load sets exactly one of noteView and tagMode to
	 * 1, so either the note list with its buttons is visible or the tag list is.
	 */
	int tagMode, noteView;
  // Tag mode and note view.

	void donew(XContinuation ct) throws XContinuation {
		// Holds the locals that must survive a suspension inside the input dialog.
		class DonewContext extends XContinuation.Context {
			XMixed title;
			String trimmed;
		}

		DonewContext cctx;
		if (ct == null) {
			cctx = null;
		} else {
			// On resume, popContext returns the frame that the catch block below pushed.
			cctx = (DonewContext) ct.popContext();
		}
		// ran counts the completed steps, and the catch block saves ran + 1 as the state. If
		// Xdialog.sys suspends with ran 0, the state is 1, so the resumed call takes ct.retobj
		// instead of opening the dialog again.
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}
		XMixed title = null;
		String trimmed = null;
		if (cctx != null) {
			title = cctx.title;
			trimmed = cctx.trimmed;
		}

		try {
			// Only the Kindle branch can suspend, so any resumed state (st > 0) must go straight
			// back into it. Other systems use the in-page popup instead.
			if (st > 0 || Xos.name().compareTo("kindle") == 0) {
				if (st < 1) {
					title = Xdialog.sys(app, "input", "Title");
				} else {
					title = ct.retobj;
				}

				trimmed = title.asString().trim();
				ran = 1;

				// A blank title does nothing and does not navigate.
				if (Xstring.length(trimmed) == 0) {
				} else {

					app.newTitle = trimmed;
					app.trace("::newTitle");

					// -1 marks a note that is not yet stored; the OK handler relies on currentNote
					// < 0 to choose creation over rename.
					app.currentNote = -1;

					app.closeNb = 0;
					app.page_navigate("editNote");
				}
			} else {
				// The popup path finishes in the OK button handler (case 24), which reads the
				// typed title.
				ran = 1;

				app.currentNote = -1;

				Xgui.show(app, XMixed.New("titlebox"), 1);
				Xgui.show(app, XMixed.New("title"), 1);

				visible_title = 1;
			}
		} catch (XContinuation xc) { /* continuation */
			cctx = new DonewContext();
			cctx.title = title;
			cctx.trimmed = trimmed;
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Returns 1 if a popup was open and has now been hidden, otherwise 0. xsignal uses the result
	 * so that the back key first closes the popup and only otherwise leaves the page.
	 */
	int closePopups() {

		if (visible_title != 0 || visible_rename != 0) {

			Xgui.show(app, XMixed.New("title"), 0);
			Xgui.show(app, XMixed.New("titlebox"), 0);
			visible_title = 0;
			visible_rename = 0;
			return 1;
		}

		return 0;
	}

	/**
	 * Turns the selected row into a record number in app.currentNote. Returns 1 on success, or 0
	 * after reporting that nothing is selected. In the filtered tag view, noteIndex maps rows to
	 * records; otherwise the row is offset by 5. For example, row 2 in list mode gives record 7.
	 */
	int setupNote(XContinuation ct) throws XContinuation {
		class SetupNoteContext extends XContinuation.Context {
			int sel;
		}

		SetupNoteContext cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = (SetupNoteContext) ct.popContext();
		}
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}
		int sel = 0;
		if (cctx != null) {
			sel = cctx.sel;
		}

		try {
			// On resume the saved selection is reused instead of being read again.
			if (st > 0) {
			} else {
				sel = Xgui.selected_index(app);
			}

			if (st <= 1) {
				if (st > 0 || X.rep(sel).compareTo("") == 0)
				{
					// When resumed at state 1, the error dialog has already been shown, so this
					// returns 0 without showing it again.
					if (st < 1) {
						Xdialog.std(app, "Error", "Please select an item.", "o", "o");
					}
					return 0;
				}
			}
			ran = 1;

			if (st <= 1) {
				// A negative selection falls through to the error below.
				if (sel >= 0) {
					ran = 2;

					if (noteIndex.size() > 0) {
						app.currentNote = (int) noteIndex.element(sel);
					} else {

					app.currentNote = sel  + 5; // Notes start at record 5.
					}

					return 1;
				}
			}

				// Guards against showing the error a second time after resuming at state 2.
				if (st < 2) {
					Xdialog.std(app, "Error", "Please select an item.", "o", "o");
				}
				return 0;
		} catch (XContinuation xc) { /* continuation */
			cctx = new SetupNoteContext();
			cctx.sel = sel;
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Passes its own ct to setupNote. This method pops its context before setupNote pops its own,
	 * which mirrors the catch blocks: setupNote pushes first and this method pushes last.
	 */
	void doopen(XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}

		try {
			if (setupNote(ct) != 0) {
				ran = 1;

				app.notebookBack = "browse-notebook";
				app.go_to("viewNote");
			}
		} catch (XContinuation xc) { /* continuation */
			cctx = new XContinuation.Context();
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Same flow as doopen, but moves to the editNote page once a note is selected.
	 */
	void doedit(XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}

		try {
			if (setupNote(ct) != 0) {
				ran = 1;

				app.closeNb = 0;
				app.page_navigate("editNote");
			}
		} catch (XContinuation xc) { /* continuation */
			cctx = new XContinuation.Context();
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Reads the record at app.currentNote as three "vvv" fields and changes element 0 (the field
	 * that loadList shows as the title) through modify. It then packs the record again and writes
	 * it back in place.
	 */
	void renameCurrent(String title) {

		XListMixed note = new XListMixed();

		note = Xpdb.unpack(app.nbFile, app.currentNote, "vvv");

		note.modify(0, 0, (X.chain(XMixed.New(title), new XListMixed(1))));

		Xpdb.write(app.nbFile, app.currentNote, Xpdb.pack(note, "vvv"));
	}

	/**
	 * States: 0 starts fresh. If setupNote suspends, the state is 1 and setupNote runs again to
	 * finish. If the input dialog suspends (ran 1), the state is 2; the selection is then already
	 * resolved, so setupNote is skipped and ct.retobj supplies the title.
	 */
	void dorename(XContinuation ct) throws XContinuation {
		class DorenameContext extends XContinuation.Context {
			XMixed title;
			String trimmed;
		}

		DorenameContext cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = (DorenameContext) ct.popContext();
		}
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}
		XMixed title = null;
		String trimmed = null;
		if (cctx != null) {
			title = cctx.title;
			trimmed = cctx.trimmed;
		}

		try {
			if (st > 1 || setupNote(ct) != 0) {
				ran = 1;

				// The Kindle path uses the system input dialog; other systems open the shared
				// popup with visible_rename set.
				if (st > 1 || Xos.name().compareTo("kindle") == 0) {
					if (st < 2) {
						title = Xdialog.sys(app, "input", "Title");
					} else {
						title = ct.retobj;
					}

					trimmed = title.asString().trim();
					ran = 2;

					if (Xstring.length(trimmed) == 0) {
					} else {

					// Only a non-blank title is written, and the page is then reopened so the list
					// shows the new name.
					renameCurrent(trimmed);
						app.go_to("browseNotebook");
					}
				} else {
					ran = 2;

					Xgui.show(app, XMixed.New("titlebox"), 1);
					Xgui.show(app, XMixed.New("title"), 1);

					visible_rename = 1;
				}
			}
		} catch (XContinuation xc) { /* continuation */
			cctx = new DorenameContext();
			cctx.title = title;
			cctx.trimmed = trimmed;
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Deletes the selected note after confirmation. It also removes the record with the same index
	 * from the companion ".syd" database, so both files lose the same record number.
	 */
	void dodel(XContinuation ct) throws XContinuation {
		class DodelContext extends XContinuation.Context {
			XMixed db;
			XMixed syncrec;
		}

		DodelContext cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = (DodelContext) ct.popContext();
		}
		int ran = 0;
		int st = 0;
		if (cctx != null) {
			st = cctx.state;
		}
		XMixed db = null;
		XMixed syncrec = null;
		if (cctx != null) {
			db = cctx.db;
			syncrec = cctx.syncrec;
		}

		try {
			if (st > 1 || setupNote(ct) != 0) {
				ran = 1;

				// A fresh call opens the yes/no dialog; a resumed call (st >= 2) reads the answer
				// from ct.retcode. Only a result of 0 continues to the delete.
				if ((st < 2 ? Xdialog.std(app, "Warning", "Do you really want to delete this note?", "yn", "n")
						: ct.retcode) == 0) {
					ran = 2;

					Xpdb.delete(app.nbFile, app.currentNote);

					db = Xpdb.open(X.file_rootname(app.currentNotebook) + ".syd", "rw");
					// The sync value is read before its record is deleted, because it is needed
					// afterwards.
					syncrec = Xpdb.unpack(db, app.currentNote, "i").element(0);

					Xpdb.delete(db, app.currentNote);

					// A non-negative sync value is inserted again at position Integer.MAX_VALUE,
					// so it is kept even though its original record has been removed.
					if (syncrec.asInt() >= 0) {
						Xpdb.insert(db, Integer.MAX_VALUE, Xpdb.pack(X.chain(syncrec, new XListMixed(1)), "i"));
					}

					Xpdb.close(db);
					app.go_to("browseNotebook");
				}
			}
		} catch (XContinuation xc) { /* continuation */
			cctx = new DodelContext();
			cctx.db = db;
			cctx.syncrec = syncrec;
			xc.pushContext(cctx, ran + 1);
			throw xc;
		}
	}

	/**
	 * Closes the notebook and replaces the handle with 0 before leaving the page.
	 */
	void goback() {
		Xpdb.close(app.nbFile);
		app.nbFile = XMixed.New(0);
		app.page_return();
	}

	/**
	 * Switching to tags clears the filter so that the full tag-count list appears. go_to then
	 * rebuilds the page from the new app.notebookView.
	 */
	void setMode(String mode) {
		if (mode.compareTo("list") == 0) {
			app.notebookView  = "list";
		} else {
			app.notebookFilter  = "";
			app.notebookView  = "tags";
		}
		app.go_to("browseNotebook");
	}

	/**
	 * Same as setMode, but flips between the two views; it is used by both header icons.
	 */
	void toggleMode() {
		if (app.notebookView.compareTo("tags") == 0) {
			app.notebookView  = "list";
		} else {
			app.notebookFilter  = "";
			app.notebookView  = "tags";
		}
		app.go_to("browseNotebook");
	}

	/**
	 * Records 0 to 4 are skipped, so row k holds record k + 5, which matches the offset in
	 * setupNote. If the notebook has 5 records or fewer, the list is empty.
	 */
	XListString loadList() {
		new XListString();
		XListString titles = new XListString(0);

		int n = Xpdb.count(app.nbFile);

		for (int i = 5; i < n; i += 1) {

			XListMixed row = Xpdb.unpack(app.nbFile, i, "v");

			String title = row.element(0).asString();

			titles.addElement(title);
		}

		return titles;
	}

	/**
	 * Keeps the notes whose tag field (element 1) contains searchTag. As a side effect it sets the
	 * noteIndex field to the matching record numbers. For example, if records 6 and 9 match,
	 * noteIndex is [6, 9] and tapping row 1 opens record 9.
	 */
	XListString notesByTag(String searchTag) {
		new XListInt();
		new XListString();
		new XListMixed();
		new XListString();

			XListInt index = new XListInt(0);

			XListString titles = new XListString(0);

			int n = Xpdb.count(app.nbFile);

		for (int i = 5; i < n; i += 1) {

			XListMixed rec = Xpdb.unpack(app.nbFile, i, "vv");

			String tag = rec.element(1).asString();

			// Notes with an empty tag field are skipped.
			if (Xstring.length(tag) == 0) {
			} else {

				XListString tags = XListString.New(tag);

				if (tags.search(searchTag) >= 0) {

					String title = rec.element(0).asString();
					index.addElement(i);
					titles.addElement(title);
				}
			}
		}

			noteIndex = index;

			return titles;
	}

	/**
	 * Counts how many notes carry each tag, keeping tags in the order they are first seen. For
	 * example, tag lists ["a","b"] and ["a"] give the rows "a (2)" and "b (1)".
	 */
	XListString loadTags() {
		new XListString();
		new XListString();
		String tag1;

		XArrayInt count = new XArrayInt();

		new XListString();
		XListString rawTags = new XListString(0);

		int n = Xpdb.count(app.nbFile);

		for (int i = 5; i < n; i += 1) {

			tag1 = Xpdb.unpack(app.nbFile, i, "vv").element(1).asString();

			if (Xstring.length(tag1) == 0) {
			} else {

				XListString tag = XListString.New(tag1);

				for (int j = 0; j < tag.size(); j += 1) {

					tag1 = tag.element(j);

					// The first time a tag is seen, it gets a count of 1 and is added to rawTags.
					// Later hits only raise its count, so each tag appears once.
					if (count.exists(tag1) != 0) {

						count.set(tag1, count.get(tag1) + 1);
					} else {

						count.set(tag1, 1);
						rawTags.addElement(tag1);
					}
				}
			}
		}

		XListString titles = new XListString(0);

		for (int i = 0; i < rawTags.size(); i += 1) {

			tag1 = rawTags.element(i);

			int no = count.get(tag1);
			titles.addElement(tag1 + " (" + X.rep(no) + ")");
		}

		return titles;
	}

	/**
	 * Builds the widget tree with a stack of managers: a container is pushed, its children are
	 * added, and the parent is popped back. The numeric ids passed to add are the _fid values
	 * handled in click. Data is loaded only when withInit is true.
	 */
	@Override
	public BaseManager load(XApp appBase, boolean withInit)
	{ /* page-load */
		app = (acrobiblekjv) appBase;
		extension = app._ext;

		/* stack */
		Vector<BaseManager> stack = new Vector<BaseManager>();

		/* main background */
		xBackground(0xff000000);

		/* layer-manager */
		_layers = new LayerManager(this, 0);

		/* page-manager */
		BaseManager pagemanager = new PageManager(this, 0);
		_layers.add(pagemanager);

		/* menu items */
		menu1 = new Vector<>();
		menu1.addElement(new XMenu(this, "Show Tags", 1));
		menu1.addElement(new XMenu(this, "Show List", 2));
		if (withInit) {

			// tags mode with no filter shows the tag counts. tags mode with a filter shows the
			// matching notes. Any other view shows the full title list.
			if (app.notebookView .compareTo("tags") == 0) {

				listMode = 0;

				if (Xstring.length(app.notebookFilter) == 0) {

					tagMode = 1;

					noteView = 0;
				} else {

					tagMode = 0;

					noteView = 1;
				}
			} else {

				tagMode = 0;

				listMode = 1;

				noteView = 1;
			}

			// Status indicator on while the records are scanned, off afterwards.
			Xgui.status(app, 1);

			fileList = app.getNotebookFileList();

			noteIndex = new XListInt(0);

			if (listMode != 0) {

				pageTitle = "Notebook";

				titleList = loadList();
	// The "titleList" trace calls made during load return at once while the page is not loaded;
	// the fills below build the lists instead.
	trace("titleList");
			} else if (tagMode != 0) {

				pageTitle = "Notebook";

				titleList = loadTags();
	trace("titleList");
			} else {

				pageTitle = "Tagged " + app.notebookFilter;

				titleList = notesByTag(app.notebookFilter);
	trace("titleList");
			}

			Xgui.status(app, 0);

			visible_title = 0;
			visible_rename = 0;

			title = "";
	trace("title");

		// Registers the "clr" input so that xsignal receives it; leave() releases it.
		bindInput(X.chain("clr", new XListString(1)));
	}

		/* row-manager  browseNotebook */
		stack.insertElementAt(pagemanager, 0);
		pagemanager = new RowManager(this, 0x00010008, 0, 4, 0xc30c3);
		((RowManager) pagemanager).makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, pagemanager, 0x00010070, 3);

		/* message browseNotebook */
		View view = new MessageField(pageTitle, 2, this, 1, 0, 0);
		pagemanager.add(this, view, 0x00000045, 4);
		((MessageField) view).xForeground(0xff000000);

		/* column-manager  browseNotebook */
		stack.insertElementAt(pagemanager, 0);
		pagemanager = new ColumnManager(this, 0x00000008, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, pagemanager, 0x00000030, 5);

		/* space browseNotebook */
		view = new SpaceField(this, 8, 0, 1);
		pagemanager.add(this, view, 0x00000030, 6);

		/* svg-field tag */
		view = new XSvgField(XSvgResources.getResource("tag"), this, 8, 4, 3);

		pagemanager.add(this, view, 0x00000030, 7);

		if (withInit) {

			// The tag icon is shown in list mode and the list icon in tag mode, so each icon
			// switches to the other view.
			Xgui.setCaller(searchField(7));

			Xgui.show(app, XMixed.New(listMode));
		}

		/* svg-field list */
		view = new XSvgField(XSvgResources.getResource("list"), this, 8, 4, 3);

		pagemanager.add(this, view, 0x00000030, 8);

		if (withInit) {

			Xgui.setCaller(searchField(8));

			Xgui.show(app, XMixed.New(tagMode));
		}

		/* space browseNotebook */
		view = new SpaceField(this, 8, 0, 1);
		pagemanager.add(this, view, 0x00000030, 9);
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);

		/* space browseNotebook */
		view = new SpaceField(this, 8, 2, 0);
		pagemanager.add(this, view, 0x00000030, 10);
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(pagemanager, 0);

		/* column-manager  browseNotebook */
		pagemanager = new ColumnManager(this, 0x00030008, 0, 0, 0xc30c3);
		((ColumnManager) pagemanager).makeBackground(0xffffffff, 0, 0);
		((BaseManager) stack.firstElement()).add(this, pagemanager, 0x000300f0, 11);
		stack.insertElementAt(pagemanager, 0);

		/* column-manager */
		BaseManager listManager = new ColumnManager(this, 0x00070000, 0, 1, 0);
		((BaseManager) stack.firstElement()).add(this, listManager, 0x000700f0, 12);

		// Container 12 holds the note rows and shows only when noteView is 1.
		fillNoteList((BaseManager) listManager, withInit);

		if (withInit) {

			Xgui.setCaller(listManager);

			Xgui.show(app, XMixed.New(noteView));
		}
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(pagemanager, 0);

		/* column-manager */
		listManager = new ColumnManager(this, 0x00070000, 0, 1, 0);
		((BaseManager) stack.firstElement()).add(this, listManager, 0x000700f0, 13);

		// Container 13 holds the tag rows from the same titleList and shows only when tagMode is
		// 1.
		fillTagList((BaseManager) listManager, withInit);

		if (withInit) {

			Xgui.setCaller(listManager);

			Xgui.show(app, XMixed.New(tagMode));
		}
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(pagemanager, 0);

		/* row-manager  browseNotebook */
		pagemanager = new RowManager(this, 0x00000008, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, pagemanager, 0x00000021, 14);

		/* button New */
		view = new XButtonField("New", this, 8);
		pagemanager.add(this, view, 0x00000030, 15);

		/* button Edit */
		view = new XButtonField("Edit", this, 8);
		pagemanager.add(this, view, 0x00000030, 16);

		/* button Rename */
		view = new XButtonField("Rename", this, 8);
		pagemanager.add(this, view, 0x00000030, 17);

		/* button Delete */
		view = new XButtonField("Delete", this, 8);
		pagemanager.add(this, view, 0x00000030, 18);

		if (withInit) {

			// The New/Edit/Rename/Delete row is hidden in tag-count mode.
			Xgui.setCaller(searchField(14));

			Xgui.show(app, XMixed.New(noteView));
		}
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(pagemanager, 0);

		/* layer titlebox */
		pagemanager = new XLayer(pagemanager, -1, 10, 12, this, 0x00010008, 0, 0, 0);
		// Popup layer shared by New and Rename. It is tagged "titlebox" below, which lets
		// Xgui.show toggle it by name.
		_layers.addLayer((XLayer) pagemanager, 0x00010158, 19);

		/* label browseNotebook */
		view = new XLabelField("Note title:", 2, this, 9);
		pagemanager.add(this, view, 0x00000021, 20);

		/* input browseNotebook */
		View _inputField = new InputField(title, this, 0x00010008, 0x4001, 0, 1);
		pagemanager.add(this, _inputField, 0x00010170, 21);
		// Tagged "title" so that donew, dorename and closePopups can show or hide the input by
		// name.
		tag(21, (String) "title");

		/* space browseNotebook */
		view = new SpaceField(this, 8, 0, 1);
		pagemanager.add(this, view, 0x00000030, 22);
		stack.insertElementAt(pagemanager, 0);

		/* row-manager  browseNotebook */
		pagemanager = new RowManager(this, 0x00000008, 0, 0, 0);
		((BaseManager) stack.firstElement()).add(this, pagemanager, 0x00000022, 23);

		/* button OK */
		view = new XButtonField("OK", this, 8);
		pagemanager.add(this, view, 0x00000030, 24);

		/* space browseNotebook */
		view = new SpaceField(this, 8, 1, 0);
		pagemanager.add(this, view, 0x00000030, 25);

		/* button Cancel */
		view = new XButtonField("Cancel", this, 8);
		pagemanager.add(this, view, 0x00000030, 26);
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		pagemanager = (BaseManager) stack.firstElement();
		stack.removeElementAt(0);
		tag(19, (String) "titlebox");

		return pagemanager;
	}

	/* private methods */
	private void fillNoteList(BaseManager pagemanager, boolean withInit)
	{ /* empty */

		/* current context */
		int _c = 0;

		/* local */
		Vector<Integer> _stack = new Vector<Integer>();

		/* loop binding */
		XListString list = titleList;
		// Once the page is loaded, the old rows are removed first and newContent redraws the
		// container. Before that, the rows are added during the initial build.
		int c = list.size();

		if (loaded) {
			pagemanager.deleteAll();
		}
		pagemanager.setLoopSize(c);
		for (_c = 0; _c < c; _c += 1) {
			// Each row is created with its loop index set as the context, which later lets
			// findContextIndex recover which row was tapped.
			Xgui.setContext(_c);

			/* message browseNotebook */
			note = list.element(_c);
			View noteField = new MessageField(note, 2, this, 48, 0, 0);
			pagemanager.add(this, noteField, 0x00000021, 27);
		}
		if (loaded) {
			newContent((BaseManager) pagemanager);
		}
	}

	/**
	 * Finds the row index of the tapped field in container 12 and loads that title into note.
	 */
	private void noteContext(View pagemanager)
	{ /* context */
			int c = findContextIndex(12, pagemanager);

			XListString list = titleList;

			/* bind context data */
			Xgui.setContext(c);

			note = list.element(c);
	}

	/**
	 * Same as fillNoteList, but the rows go into container 13, are tagged with field id 28, and
	 * use a different width argument.
	 */
	private void fillTagList(BaseManager pagemanager, boolean withInit)
	{ /* empty */

		/* current context */
		int _c = 0;

		/* local */
		Vector<Integer> _stack = new Vector<Integer>();

		/* loop binding */
		XListString list = titleList;
		int c = list.size();

		if (loaded) {
			pagemanager.deleteAll();
		}
		pagemanager.setLoopSize(c);
		for (_c = 0; _c < c; _c += 1) {
			Xgui.setContext(_c);

			/* message browseNotebook */
			tag = list.element(_c);
			View tagField = new MessageField(tag, 2, this, 16, 0, 0);
			pagemanager.add(this, tagField, 0x00000021, 28);
		}
		if (loaded) {
			newContent((BaseManager) pagemanager);
		}
	}

	/**
	 * Finds the tapped row in container 13 and loads its "tag (count)" text into tag.
	 */
	private void tagContext(View pagemanager)
	{ /* context */
			int c = findContextIndex(13, pagemanager);

			XListString list = titleList;

			/* bind context data */
			Xgui.setContext(c);

			tag = list.element(c);
	}

	@Override
	public void reload(View _field, int _fid) {
		if (!loaded) { return; }
	}

	@Override
	public void trace(String name) {
		// Before load finishes, the containers are not yet in place, so refreshes are ignored.
		if (!loaded) { return; }
		if ((name == "titleList")) {
			View _field = searchField(12);
			fillNoteList((BaseManager) _field, loaded);
		}
		if ((name == "titleList")) {
			View _field = searchField(13);
			fillTagList((BaseManager) _field, loaded);
		}
		// Copies the title field back into the popup input; load uses this to clear the input.
		if ((name == "title")) {

			/* input browseNotebook */
			View _field = searchField(21);
			((EditText) _field).setText(title);
		}
	}

	/* page actions */
	@Override
	public void leave() {
		releaseInput(X.chain("clr", new XListString(1)));
	}

	@Override
	public void click() {
	}

	/* event handlers */
	@Override
	protected void xsignal(String s, String attr, XContinuation ct) throws XContinuation {
 		XContinuation.Context cctx;
 		if (ct == null) {
 			cctx = null;
 		} else {
 			cctx = ct.popContext();
 		}
 		int _p = 0;
 		if (cctx != null) {
 			_p = cctx.state;
 		}

			// The back key first closes an open popup. Otherwise it clears an active tag filter
			// and returns to the tag list, and with no filter it closes the notebook and leaves
			// the page.
			app.osSignalName = s;
			app.osSignalValue = attr;
			if (app.osSignalValue.compareTo("clr") == 0) {
				if (closePopups() == 0) {
					if (Xstring.length(app.notebookFilter) == 0) {
						goback();
					} else {
						app.notebookFilter = "";
						app.go_to("browseNotebook");
					}
				}
			}
	}

	@Override
	protected void xidle(XContinuation ct) throws XContinuation {
		// No idle work; the context is popped only to keep the continuation stack in order.
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
		int _p = 0;
		if (cctx != null) {
			_p = cctx.state;
		}
	}

	@Override
	protected void xenter(XContinuation ct) throws XContinuation {
		// No enter-key work; the context is popped only to keep the continuation stack in order.
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
		int _p = 0;
		if (cctx != null) {
			_p = cctx.state;
		}
	}

	@Override
	protected boolean click(View _source, int _fid, XContinuation ct) throws XContinuation {
		XContinuation.Context cctx;
		if (ct == null) {
			cctx = null;
		} else {
			cctx = ct.popContext();
		}
		int _p = 0;
		if (cctx != null) {
			_p = cctx.state;
		}

		switch(_fid) {
		case 7: { /* svg-field tag tapped */

			toggleMode();
			return true;
		}
		case 8: { /* svg-field list tapped */

			toggleMode();
			return true;
		}
		case 1: { /* mnu-item ShowTags */

			setMode("tags");
			return true;
		}
		case 2: { /* mnu-item ShowList */

			setMode("list");
			return true;
		}
		case 15: { /* button New */

			donew(ct);
			return true;
		}
		case 16: { /* button Edit */

			doedit(ct);
			return true;
		}
		case 17: { /* button Rename */

			dorename(ct);
			return true;
		}
		case 18: { /* button Delete */

			dodel(ct);
			return true;
		}
		case 27: { /* message browseNotebook */

			noteContext(_source);
			doopen(ct);
			return true;
		}
		case 28: { /* message browseNotebook */

			tagContext(_source);

			// Example: for "a (2)", the last space is at index 1, so the end passed to range is 0.
			// Text without a space gives -1, which makes the end -2.
			spaceIndex = tag.lastIndexOf(" ");

			app.notebookFilter = Xstring.range(tag, 0, XMixed.New(spaceIndex - 1));
			app.go_to("browseNotebook");
			return true;
		}
		case 24: { /* button OK */

			// title holds the text copied from the input by leave(View, int). A blank title keeps
			// the popup open and does nothing.
			trimmed = title.trim();
			if (Xstring.length(trimmed) > 0) {
				// -1 is set by donew. A valid record number means the popup was opened by
				// dorename.
				if (app.currentNote < 0) {
					app.newTitle = trimmed;
					app.trace("::newTitle");
					app.closeNb = 0;
					app.page_navigate("editNote");
				} else {
					renameCurrent(trimmed);
					app.go_to("browseNotebook");
				}
			}
			return true;
		}
		case 26: { /* button Cancel */

			closePopups();
			return true;
		}
		// Layout and non-interactive fields report the tap as not handled.
		case 22: { /* space browseNotebook */
			return false;
		}
		case 14: { /* row-manager  browseNotebook */
			return false;
		}
		case 11: { /* column-manager  browseNotebook */
			return false;
		}
		case 20: { /* label browseNotebook */
			return false;
		}
		case 10: { /* space browseNotebook */
			return false;
		}
		case 9: { /* space browseNotebook */
			return false;
		}
		case 6: { /* space browseNotebook */
			return false;
		}
		case 4: { /* message browseNotebook */
			return false;
		}
		case 3: { /* row-manager  browseNotebook */
			return false;
		}
		case 23: { /* row-manager  browseNotebook */
			return false;
		}
		case 25: { /* space browseNotebook */
			return false;
		}
		case 21: { /* input browseNotebook */
			return false;
		}
		case 12: { /* column-manager */
			return false;
		}
		case 5: { /* column-manager  browseNotebook */
			return false;
		}
		case 13: { /* column-manager */
			return false;
		}
		case 19: { /* layer titlebox */
			return false;
		}}
		/* invalid field id */
		return false;
	}

	@Override
	protected boolean doubleclick(View _source, int _fid, XContinuation ct) throws XContinuation {
		return false;
	}

	@Override
	protected boolean longpress(View _source, int _fid, XContinuation ct) throws XContinuation {
		return false;
	}

	/**
	 * When the title input (21) loses focus, its text is stored in title, which the OK handler
	 * then reads.
	 */
	@Override
	public void leave(View _source, int _fid) {
		switch(_fid) {
		case 21: { /* input browseNotebook */

			/* assign */
			title = ((EditText) _source).getText().toString();
			return;
		}
		}
		/* invalid field id */
		return;
	}

}
