/*
 * Runs a notebook search on first load and lists the matching notes, one message per match.
 * app.searchNotebook returns record numbers in recNumList, and loadList reads each record into
 * noteList. The two lists stay parallel, so a row or menu index maps back to a record number.
 * Opening a note, by row tap or by the Open menu item, sets app.currentNote and goes to viewNote.
 * Delete asks for confirmation, removes the note and its sync record, and comes back here. xenter
 * offers to edit the search or browse when nothing matched, and Done or clr go to searchNotebook.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xpdb;

import java.util.Vector;

public final class notebookSearchResults extends XPage {

    XExt extension;
    acrobiblekjv app;

    XMixed note;
    String msg;
    /**
     * Record numbers of the matches; entry i is the record shown in row i of noteList.
     */
    XListInt recNumList;
    XListMixed noteList;

    XMixed terms;
    XMixed db;
    XMixed syncrec;

// constructor

	public notebookSearchResults() {
		xpagename="notebook-search-results";
	}

// utility

    XListMixed loadList(){
        // Builds one entry per record number, in the same order, from element 0 of the record
        // unpacked with format "vvv". An empty recNumList gives an empty list, which xenter then
        // reports.
        XListMixed lm,nb;
        int i,n;
        lm = new XListMixed();
        nb = new XListMixed(0);
        n = recNumList.size();
        for (i = 0; i < n; i++){
			nb.addElement(Xpdb.unpack(app.nbFile, recNumList.element(i), "vvv").element(0));
        }
        return nb;
    };

//  loaders

    public BaseManager load(XApp a, boolean init){
		app = (acrobiblekjv) a;
		extension = app._ext;
		Vector v = new Vector();
		xBackground(0xff000000);
		BaseManager ma1 = new PageManager(this, 0); // page
		menu1 = new Vector();
		menu1.addElement(new XMenu(this, "Open", 1)); // <item>
		menu1.addElement(new XMenu(this, "Delete", 2)); // <item>
	//init
	if (init) {
		terms = app.nbSearchInfo.element(0);
		// For the terms grace the header reads: Search Results for "grace".
		msg = "Search Results for \""+terms.asString()+"\".";
		// Status is set to 1 for the duration of the search and back to 0 after it.
		Xgui.status(app,1);
		recNumList = app.searchNotebook(app.nbSearchInfo);
		Xgui.status(app,0);
        noteList = loadList();
		trace("noteList");
		bindInput(X.chain("clr", new XListString(1)));
	}
		View mf1 = new MessageField(msg, 0, this, 1, 0, 0); // <message>
		ma1.add(this, mf1, 33, 3);
		v.insertElementAt(ma1, 0);
		BaseManager ma2 = new ColumnManager(this, 458752, 0, 0, 0); // column
		((BaseManager)v.firstElement()).add(this, ma2, 458992, 4);
		foreach4(ma2, init);
	ma1 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
	View f2 = new XButtonField("Done", this, 8); // <button>
	ma1.add(this, f2, 33, 5);
		return ma1;

	}

    private void foreach4(BaseManager parent, boolean init){
		int i,count;
		View f;
		Vector v = new Vector();
		notebookSearchResults nsr = this;
	XListMixed lm1 = noteList;
	count = lm1.size();
		if (loaded){parent.deleteAll();}
		parent.setLoopSize(count);
	for (i = 0; i < count; i++){
		Xgui.setContext(i);
		nsr.note = lm1.element(i);
			f = new MessageField(nsr.note.asString(), 0, nsr, 48, 0, 0); // <message>
			parent.add(this, f, 33, 6);
	}
		if (loaded){newContent(parent);}
    }
    private void context4(View f){
		notebookSearchResults nsr = this;
		int i;
	XListMixed lm1 = noteList;
		i = findContextIndex(4,f);
		Xgui.setContext(i);
	nsr.note = lm1.element(i);
    }

// traces

    public void trace(String v){
		if (loaded && v == "noteList") {
			foreach4((BaseManager)searchField(4), true);
		}
    }

// utility 

    public void reload(View f, int v){
    }

// extension

	protected boolean click(View v, int p1, XContinuation cont) throws XContinuation {
		int _p1;
		boolean result = true;
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
		switch (p1) {
		case 1: // select
			// Menu Open uses the selected row's index, while a row tap (case 6) uses the index set
			// by context4.
			_p1 = Xgui.selected_index(app);
			app.currentNote = recNumList.element(_p1);
				app.notebookBack = "notebook-search-results";
			app.go_to("viewNote");
			result = true;
			return result;
		case 2: // select
			xif1: {
				// on resume after the dialog, its answer comes back in the continuation
				if ((_state < 1 ? Xdialog.std(app, "Warning", "Do you really want to delete this note?", "yn", "n") : cont.retcode) != 0) {return result;}
			}
				_ran = 1;
			_p1 = Xgui.selected_index(app);
			app.currentNote = recNumList.element(_p1);
				Xpdb.delete(app.nbFile, app.currentNote);
				// Sync data lives in a file beside the notebook with the .syd suffix, read at the
				// same record number as the note.
				db = Xpdb.open(X.file_rootname(app.currentNotebook)+".syd", "rw");
				syncrec = Xpdb.unpack(db, app.currentNote, "i").element(0);
				Xpdb.delete(db, app.currentNote);
				// After its record is deleted, a non-negative sync value is inserted again at
				// index Integer.MAX_VALUE. A negative value is dropped along with the record.
				if (syncrec.asInt() >= 0) {
					Xpdb.insert(db, 2147483647, Xpdb.pack(X.chain(syncrec,new XListMixed(1)), "i"));
				}
				Xpdb.close(db);
			app.go_to("notebookSearchResults");
			result = true;
			return result;
		case 5: // select
			app.go_to("searchNotebook");
			result = true;
			return result;
		case 6: // select
			context4(v);
			_p1 = Xgui.index(app);
			app.currentNote = recNumList.element(_p1);
				app.notebookBack = "notebook-search-results";
			app.go_to("viewNote");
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
		// Unlike the other pages here, clr goes to searchNotebook instead of page_return, and the
		// value is not remapped.
		if (app.osSignalValue.compareTo("clr") == 0) {
			app.go_to("searchNotebook");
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
		xif2: {
			// Only an empty result list shows the dialog; on resume, _state > 0 sends the answer
			// back into this branch.
			if (_state > 0 || noteList.size() == 0){
				// Return code 0 goes to searchNotebook to edit the terms; any other answer goes to
				// browseNotebook.
				if ((_state < 1 ? Xdialog.std(app, "None Found", "No notes match your search terms. Would you like to edit your search?", "yn", "y") : cont.retcode) == 0) {
					_ran = 1;
					app.go_to("searchNotebook");
				}
				else {
					_ran = 1;
					app.go_to("browseNotebook");
				}
				break xif2;
			}
		}
	}

    public void leave(){
		releaseInput(X.chain("clr",new XListString(1)));
    }

    public void click(){
    }
}
