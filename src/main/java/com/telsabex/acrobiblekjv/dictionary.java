/*
 * Lets the user look up dictionary words through a search input with change events, a list of
 * nearby words below it, and a tap on a word that renders its definition and navigates to viewDef.
 * leave stores the input's text in prefix, and changed uses prefix to fetch a new wordlist and
 * rebuild the list through trace and foreach5. A row tap finds its row index through context5 and
 * hands the word to goto_def. The clr key cleans up the extension's dictionary state and returns
 * to the previous page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class dictionary extends XPage {
	/**
	 * Words shown in container 5; it starts empty on init and changed replaces it whole.
	 */
	XListString wordlist;
	String word;
	/**
	 * Search text saved from input field 4 by leave, used both as the field's starting text and as
	 * the query in changed.
	 */
	String prefix;


	public dictionary() {
		xpagename="dictionary";
	}
	acrobiblekjv _g;
	XExt extension;


	void goto_def ( String key ) {

		// Sets the title and renders the definition into theRtf before navigating, so viewDef
		// finds both ready; status is 1 only while rendering.
		Xgui.status       ( _g , 1 );
		_g.theTitle = key;

		_g.theRtf   = _g.wiki.rtf(extension.get_definition(XMixed.New(key),XMixed.New(1)),0,0,98);
		Xgui.status       ( _g , 0 );
		_g.page_navigate("viewDef");

	}
	void goback() {
		// The extension's dictionary cleanup runs before page_return, on the clr signal.
		extension.cleanup_dict();
		_g.page_return();
	}
	public BaseManager load(XApp g,boolean init) {
		_g=(acrobiblekjv)g;
		extension=_g._ext;
		BaseManager appLayout;
		View f;
		Vector appStack = new Vector();
		BaseManager appTmp;
		xBackground(0xff000000);

		appLayout = new PageManager(this,0);
		/* init page */
		if(init) {
			wordlist= new XListString(0);
			// trace returns at once while loaded is false, so on first load foreach5 below builds
			// the list instead.
			trace("wordlist");
			bindInput(X.chain("clr",new XListString(1)));
		}
		/* draw container */
		appStack.insertElementAt(appLayout, 0);
		appTmp  = new ColumnManager(this,196616,0,0,798915);
		appTmp.makeBackground(-1, 0, 0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,196848,1);
		appStack.insertElementAt(appTmp, 0);

		/* search row */
		appTmp  = new RowManager(this,65544,0,0,0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,65648,2);

		f = new XLabelField("Search: ",0,this,8);
		appTmp.add(this,  f,48,3);

		f = new InputField(prefix,this,65544,1,0,1);
		appTmp.add(this,f,65648,4);
		((InputField)f).enableChangeEvent();
		firstFocus=f;

		/* word list */
		appTmp  = new ColumnManager(this,458752,0,0,0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,458992,5);
		foreach5 ( appTmp, init );

		appStack.removeElementAt(0);
		appLayout = (BaseManager)appStack.firstElement();
		appStack.removeElementAt(0);

		return appLayout;
	 }
	/**
	 * Rebuilds container 5 with one MessageField of id 6 per word. When the page is already
	 * loaded, the old rows are removed first and newContent is called afterwards, so a refresh
	 * does not stack rows; with an empty list only setLoopSize(0) runs.
	 */
	private void foreach5(BaseManager prnt,boolean init) {
		Vector paramStack=new Vector();
		XListString l=wordlist;

		int count=l.size(),entry;
		if(loaded) prnt.deleteAll();
		prnt.setLoopSize ( count );
		for(entry=0;entry<count;entry++) {
			Xgui.setContext(entry);
			word=l.element(entry);
			View f = new MessageField(word,0,this,16,0,0);
			prnt.add(this,f,32|1,6);

		}
		if(loaded) newContent(prnt);

	}
	private void context5(View item) {
		int si;
		// Maps the tapped row back to its index in container 5 and loads that entry into word,
		// which click then passes to goto_def.
		si = findContextIndex( 5, item );
		XListString l=wordlist;
		Xgui.setContext(si);
		word=l.element(si);
	}
	public void trace(String param) {
		if (!loaded) return;
		// Each name refreshes one part of the page: prefix resets the input text and wordlist
		// rebuilds the rows.
		if(param == "prefix") { ((EditText)searchField(4)).setText(prefix); }
		if(param == "wordlist") { foreach5((BaseManager)searchField(5),true); }
	}


	public void reload(View item, int id) {
		if (!loaded) return;
	}

	protected boolean click(View item,int id,XContinuation c) throws XContinuation {
		boolean handled=false;
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
		switch(id) {

		 case 6:
			 context5(item);
			 goto_def(word);
			 handled=true;
			 break;
		}

		return handled;
	}
	protected boolean longpress(View item,int id,XContinuation c) throws XContinuation {
		return false;
	}
	protected boolean doubleclick(View item,int id,XContinuation c) throws XContinuation {
		return false;
	}

	public void changed(View item, int id) {

		switch( id ) {
		 case 4:
			 // Passes the stored prefix and 25 to the extension, replaces wordlist with the
			 // result, then rebuilds the rows.
			 wordlist = extension.dict_words_near(XMixed.New(prefix),XMixed.New(25)).asListString();
			 trace("wordlist");

			 break;
		}
	}

	public void leave (View item, int id) {

		switch( id ) {
		 case 4:
			 prefix = ((EditText)item).getText().toString();
			 break;
		}
	}


	protected void xsignal(String name,String value,XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
		_g.osSignalName=name;
		_g.osSignalValue=value;

		// Only the clr key is handled; it cleans up and leaves through goback.
		if(_g.osSignalValue.compareTo("clr") == 0) {

			goback();
		}

	}

	protected void xidle(XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;

	}
	public void leave() {
		// Releases the same chain that load bound on init.
		releaseInput(X.chain("clr",new XListString(1)));
	}
	protected void xenter(XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
	}

	public void click() {

	}
}
