/*
 * Shows an error page saying the Bible database is missing, with an OK button whose handler calls
 * X.exit(). The clr key is bound on first load, released in leave(), and handled in xsignal, where
 * it returns to the previous page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;

public final class noBible extends XPage {

    XExt extension;
    acrobiblekjv app;

// constructor

	public noBible() {
		xpagename="no-bible";
	}

//  loaders

    public BaseManager load(XApp a, boolean init){
		app = (acrobiblekjv) a;
		extension = app._ext;
		View f;
		BaseManager ma1;
		ma1 = new PageManager(this, 0); // page
		// The page holds only this message and the OK button, placed straight on the page manager
		// with no nested rows or columns.
		f = new MessageField("Error: Bible database missing!", 0, this, 1, 0, 0); // <message>
		ma1.add(this, f, 48, 1);
		f = new XButtonField("OK", this, 8); // <button>
		// Id 2 is the value click switches on for OK.
		ma1.add(this, f, 48, 2);
	//init
	if (init) {
		bindInput(X.chain("clr", new XListString(1)));
	}
		return ma1;

	}

    public void trace(String v){
    }

// utility 

    public void reload(View f, int v){
    }

// extension

	protected boolean click(View v, int p1, XContinuation cont) throws XContinuation {
		boolean result;
	XContinuation.Context context;
	if (cont == null){context = null;} else {context = cont.popContext();}
		int _state = (context == null) ? 0:context.state;
		switch (p1) {
		// Only OK is handled; every other id yields false.
		case 2: // select
			X.exit();
			result = true;
			return result;
		default:
			break;
		}
		result = false;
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
		// Unlike the other pages, the raw signal value is compared without remapKey, so only a
		// literal clr returns.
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

    /**
     * Releases the clr binding made on first load, so the key stops reaching this page.
     */
    public void leave(){
		releaseInput(X.chain("clr",new XListString(1)));
    }

    public void click(){
    }
}
