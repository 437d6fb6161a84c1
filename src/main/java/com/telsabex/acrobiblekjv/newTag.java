/*
 * Asks for a tag name and, when Done is pressed with a non-empty name, appends it to
 * app.tagsForRange and returns to the previous page. The text in the box reaches the name field
 * only through leave(View, int) for field 3, and click then reads that field. trace pushes name
 * back into the box once the page is loaded. An empty name raises a notice and keeps the page
 * open, while Cancel or the clr key return without adding anything.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;

import java.util.Vector;

public final class newTag extends XPage {

    XExt extension;
    acrobiblekjv app;

    /**
     * Tag text. It is reset to empty on first load, so a new visit starts blank.
     */
    String name;

// constructor

	public newTag() {
		xpagename="new-tag";
	}

//  loaders

    public BaseManager load(XApp a, boolean init){
		app = (acrobiblekjv) a;
		extension = app._ext;
		Vector v = new Vector();
		xBackground(0xff000000);
		BaseManager ma1 = new PageManager(this, 0); // page
	//init
	if (init) {
        name = "";
		trace("name");
		bindInput(X.chain("clr", new XListString(1)));
	}
		v.insertElementAt(ma1, 0);
		BaseManager ma2 = new ColumnManager(this, 65544, 0, 0, 0); // column
		ma2.makeBackground(0xffffffff, 10, 15);
		((BaseManager)v.firstElement()).add(this, ma2, 65776, 1);
		View f1 = new XLabelField("Tag name:", 1, this, 9); // <display>
		ma2.add(this, f1, 33, 2);
		// Field id 3 links this box to both trace and leave(View, int).
		View f2 = new InputField(name, this, 65544, 1, 0, 1); // <input>
		ma2.add(this, f2, 65648, 3);
	firstFocus = f2;
	tag(3, "words");
	v.insertElementAt(ma2, 0);
		BaseManager ma3 = new RowManager(this, 8, 0, 0, 0); // row
		((BaseManager)v.firstElement()).add(this, ma3, 33, 4);
		f1 = new XButtonField("Done", this, 8); // <button>
		// The last argument to add is the id that click switches on: 5 for Done, 7 for Cancel.
		ma3.add(this, f1, 48, 5);
		f1 = new SpaceField(this, 8, 1, 0); // <space>
		ma3.add(this, f1, 48, 6);
		f1 = new XButtonField("Cancel", this, 8); // <button>
		ma3.add(this, f1, 48, 7);
	// Pops the column, then the page manager, which is returned as the page root.
	ma1 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
	ma2 = (BaseManager)v.firstElement();
	v.removeElementAt(0);
		return ma2;

	}

    public void trace(String v){
		if (loaded && v == "name") {
			((EditText)searchField(3)).setText(name);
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
			// Only on the first pass (_state 0): a name such as "Psalms" is stored and the page
			// returns, while an empty name falls through to the notice.
			if (_state <= 0 && name.compareTo("") != 0){
				_ran = 1;
			app.tagsForRange.addElement(XMixed.New(name));
			app.page_return();
				result = true;
				return result;
			}
			xif3: {
				// On resume after the notice is dismissed, _state is 1, so the dialog is skipped
				// and the click ends.
				if (_state < 1){
				Xdialog.std(app, "Notice", "Tag name is empty!", "o", "o");
				return result;
				}
			}
			result = true;
			return result;
		case 7: // select
			app.page_return();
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
		switch(p1) {
		case 3:
			// Copies the typed text into name when the box loses focus; Done reads name, not the
			// box.
			name = ((EditText)v).getText().toString();
			break;
		default:
		break;
		}
    }

	protected void xsignal(java.lang.String p1, java.lang.String p2, XContinuation cont) throws XContinuation {
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
		app.osSignalName = p1;	
		app.osSignalValue = p2;
		app.osSignalValue = app.remapKey(app.osSignalValue).asString();
		// Remapping lets any key mapped to clr act as cancel.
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
