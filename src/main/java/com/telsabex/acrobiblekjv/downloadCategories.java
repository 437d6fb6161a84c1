/*
 * Lists the download categories held by the catalog and opens the one the user taps. On first
 * entry, load copies the catalog's categories into categoryList, and foreach4 builds one row per
 * category, labelled by desc. A tap finds the row's index with context4, sets info to that
 * category, asks the catalog to open it and navigates to downloadSelect. The clr key returns to
 * the previous page.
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
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class downloadCategories extends XPage {
	/**
	 * Category entries shown in container 4; desc reads each entry at indexes 1 and 2.
	 */
	XListListMixed categoryList;
	/**
	 * Category of the row being built or tapped; foreach4 sets it for each row and context4 sets
	 * it for each tap.
	 */
	XListMixed info;


	public downloadCategories() {
		xpagename="download-categories";
	}
	acrobiblekjv _g;
	XExt extension;


	void gotoCat(XListMixed info) {


		// The catalog opens the category before navigation, so downloadSelect is entered after the
		// open has run.
		_g.xcatalog.openCategory(info);

		_g.page_navigate("downloadSelect");
	}

	String desc(XListMixed c) {
		// Joins element 1 and element 2 as "a (b)"; for example, elements "Maps" and "7" give
		// "Maps (7)".
		return c.element(1).asString() + " (" + c.element(2).asString() + ")";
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
			categoryList=_g.xcatalog.categories;
			// trace returns at once while loaded is false, so foreach4 below builds the first
			// list.
			trace("categoryList");
			bindInput(X.chain("clr",new XListString(1)));
		}
		/* draw container */
		appStack.insertElementAt(appLayout, 0);

		/* title row */
		appTmp  = new RowManager(this,65544,0,0,798915);
		appTmp.makeBackground(-1, 0, 0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,65648,1);
		f = new XLabelField("Download Categories",2,this,9);
		appTmp.add(this,f,33,2);
		((XLabelField)f).xForeground(0xff000000);

		/* category list */
		appTmp  = new ColumnManager(this,196616,0,0,798915);
		appTmp.makeBackground(-1, 0, 0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,196848,3);
		// The outer column is pushed so the inner list column goes inside it; it is popped again
		// before load returns the PageManager.
		appStack.insertElementAt(appTmp, 0);

		appTmp  = new ColumnManager(this,458752,0,0,0);
		((BaseManager)appStack.firstElement()).add(this,appTmp,458992,4);
		foreach4 ( appTmp, init );

		appStack.removeElementAt(0);
		appLayout = (BaseManager)appStack.firstElement();
		appStack.removeElementAt(0);

		return appLayout;
	 }
	/**
	 * Rebuilds container 4 with one MessageField of id 5 per category, clearing the old rows first
	 * and calling newContent afterwards only when the page is already loaded.
	 */
	private void foreach4(BaseManager prnt,boolean init) {
		Vector paramStack=new Vector();
		XListListMixed l=categoryList;

		int count=l.size(),entry;
		if(loaded) prnt.deleteAll();
		prnt.setLoopSize ( count );
		for(entry=0;entry<count;entry++) {
			Xgui.setContext(entry);
			info=l.element(entry);
			View f = new MessageField(desc(info),2,this,65552,0,0);
			prnt.add(this,f,65648,5);

		}
		if(loaded) newContent(prnt);

	}
	private void context4(View item) {
		int si;
		// Maps the tapped row back to its index in container 4 and loads that category into info
		// for gotoCat.
		si = findContextIndex( 4, item );
		XListListMixed l=categoryList;
		Xgui.setContext(si);
		info=l.element(si);
	}
	public void trace(String param) {
		if (!loaded) return;
		if(param == "categoryList") { foreach4((BaseManager)searchField(4),true); }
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

		 case 5:
			 context4(item);
			 gotoCat(info);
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

	public void leave (View item, int id) {
	}


	protected void xsignal(String name,String value,XContinuation c) throws XContinuation {
		XContinuation.Context $_CTX;
		$_CTX=((c==null) ? null: c.popContext());
		int state=($_CTX!=null) ? $_CTX.state:0;
		_g.osSignalName=name;
		_g.osSignalValue=value;

		// Only the clr key is handled; it returns to the previous page.
		if(_g.osSignalValue.compareTo("clr") == 0) {

			_g.page_return();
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
