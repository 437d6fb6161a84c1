/*
 * Lists the note links held in _g.theLinks and jumps to the chosen verse. load() builds a title
 * row and a column, then fills an inner column through foreach4, which adds one tappable row per
 * link. When trace() is called with "::theLinks", the rows are rebuilt. A tap goes through
 * context4, which finds the row's address, and then gotoVerse, which leaves this page and jumps.
 * The "clr" key, after remapping, returns from the page.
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
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xpdb;

import java.util.Vector;

public final class viewLinks
extends XPage
{	public viewLinks() { xpagename="view-links"; }
	acrobiblekjv _g;
	XExt _ext;

	/**
	 * Shared between foreach4, context4 and click. After a build it holds the last link, so a
	 * click must call context4 before using it.
	 */
	XListMixed address;
/**
 * address_ holds the book index, chapter and verse, in that order. An open notebook database is
 * closed and nbFile reset to 0 before the page is popped. The verse is then added to history and
 * jumped to.
 */
void gotoVerse(XListMixed address_)
{
	if ((!_g.nbFile.equals(0))) {
	Xpdb.close(_g.nbFile);
	_g.nbFile=XMixed.New(0);
}
	_g.page_pop();
	_g.theBook=(address_.element(0));
	XMixed chapter=(address_.element(1));
	XMixed verse=(address_.element(2));
	_g.addHistory(_g.theBook,chapter,verse);
	_g.jumpToVerse(_g.theBook,chapter,verse);
}

	public BaseManager load(XApp _app , boolean myInit)
	{
		_g=(acrobiblekjv)_app;
		_ext=_g._ext;
		Vector<BaseManager> _sr=new Vector<BaseManager>();
		xBackground(-16777216);
		BaseManager _start=new PageManager(this,0);
if (myInit) {
		bindInput(X.chain("clr",new XListString(1)));
}
		_sr.insertElementAt(_start,0);
		{BaseManager _parent=_sr.firstElement();
		BaseManager _catcher=new RowManager(this,65544,0,0,798915);
		_catcher.makeBackground(-1,0,0);
		_parent.add(this,_catcher,65648,1);
		View labelField=new XLabelField("Note Links",2,this,9);
		_catcher.add(this,labelField,33,2);
		((XLabelField)labelField).xForeground(-16777216);
		}
		{BaseManager _parent=_sr.firstElement();
		_sr.removeElementAt(0);
		_sr.insertElementAt(_parent,0);
		BaseManager _catcher=new ColumnManager(this,196616,0,0,798915);
		_catcher.makeBackground(-1,0,0);
		_parent.add(this,_catcher,196848,3);
		_sr.insertElementAt(_catcher,0);
		}
		{BaseManager _parent3=_sr.firstElement();
		BaseManager _catcher3=new ColumnManager(this,458752,0,0,0);
		_parent3.add(this,_catcher3,458992,4);
		foreach4(_catcher3,myInit);
		}
		{BaseManager _parent=_sr.firstElement();
		_sr.removeElementAt(0);
		BaseManager _catcher=_sr.firstElement();
		_sr.removeElementAt(0);
		return _catcher;
		}}

	/**
	 * On a rebuild after loading, the old rows are deleted first and newContent is called, so the
	 * change shows on screen. On the first load the rows are added as part of the layout. Each row
	 * gets id 5, which click() handles.
	 */
	private void foreach4 (BaseManager prnt, boolean myInit) {
		Vector<BaseManager> vv=new Vector<BaseManager>();
		XListListMixed links=_g.theLinks;
		int links_u=links.size();
		if (loaded) {
			prnt.deleteAll();
		}
		prnt.setLoopSize(links_u);
	for (int links_i=0;links_i<links_u;links_i++){ Xgui.setContext(links_i);
		address=links.element(links_i);
		// Label is the book's display name, then chapter:verse. For example, a link [0,3,16] gives
		// displayName element 0 followed by " 3:16".
		View _item= new MessageField(((new StringBuilder(String.valueOf(_g.displayName.element(address.element(0).asInt())))).append(" ").append(address.element(1).asString()).append(":").append(address.element(2).asString())).toString(),2,this,65560,0,0);
		prnt.add(this,_item,65648,5);
}
	if (loaded) newContent(prnt);
}
	/**
	 * Maps the clicked row back to its loop index using findContextIndex with the column tag 4. It
	 * then reloads address from theLinks, so address matches that row.
	 */
	private void context4 (View f) {
		int links_i=findContextIndex(4,f);
		XListListMixed links=_g.theLinks;
		Xgui.setContext(links_i);
		address=links.element(links_i);
}
	/**
	 * Rebuilds the rows in the column tagged 4 only after the page has loaded.
	 */
	public void trace (String _name) {
			if(loaded) {
		if(_name=="::theLinks") {
		foreach4((BaseManager)searchField(4),true);
	}
	}
	}
	public void reload (View f, int cmdr) {
		if(loaded) {
			switch(cmdr) {
			default:break;}
	}}
	protected  boolean click(View _f, int _id, XContinuation _ct) 
	throws XContinuation
	{
	XContinuation.Context _cctx=(_ct == null ? null : _ct.popContext());
	int _cstate=(_cctx != null ? _cctx.state : 0);
	boolean _handled=false;
	switch(_id) {
	case 5:{
		context4(_f);
		gotoVerse(address);
		_handled=true;
			break;
	}
	default:break;}
	return _handled;
	}

	protected  boolean doubleclick(View _f, int _id, XContinuation _ct) 
	throws XContinuation
	{
	boolean _handled=false;
	switch(_id) {
	default:break;}
	return _handled;
	}

	protected  boolean longpress(View _f, int _id, XContinuation _ct) 
	throws XContinuation
	{
	boolean _handled=false;
	switch(_id) {
	default:break;}
	return _handled;
	}

	public void leave (View _f, int _id) 
	{
	}
	protected  void xsignal(String _n, String _v, XContinuation _ct) 
	throws XContinuation
	{
	XContinuation.Context _cctx=(_ct == null ? null : _ct.popContext());
	int _cstate=(_cctx != null ? _cctx.state : 0);
	_g.osSignalName=_n;
	_g.osSignalValue=_v;
	{
	// Keys are remapped before the compare, so any key that remapKey maps to "clr" also leaves the
	// page.
	_g.osSignalValue=_g.remapKey(_g.osSignalValue).asString();
	if(_g.osSignalValue.compareTo("clr")==0) {
		_g.page_return();
	}
	}
	}
	protected  void xidle(XContinuation _ct) 
	throws XContinuation
	{
	XContinuation.Context _cctx=(_ct == null ? null : _ct.popContext());
	int _cstate=(_cctx != null ? _cctx.state : 0);
	}
	protected  void xenter(XContinuation _ct) 
	throws XContinuation
	{
	XContinuation.Context _cctx=(_ct == null ? null : _ct.popContext());
	int _cstate=(_cctx != null ? _cctx.state : 0);
	}
	/**
	 * Undoes the bindInput from load().
	 */
	public void leave () { 
		releaseInput(X.chain("clr",new XListString(1)));
}	
	public void click() { 
}
}
