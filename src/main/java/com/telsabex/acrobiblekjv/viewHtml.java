/*
 * Shows a wiki entry as HTML, with a preview layer over it that holds a label, rich text and Hide,
 * Copy and Bible buttons. On first load, load() sets html to empty, builds the layout and starts
 * load_bg on a background thread. load_bg renders _g.theSrc, then load_complete on the foreground
 * thread reloads the "htmlctl" field, which reload() fills from html. xsignal() handles the "clr"
 * key and "html-url" link signals, using _g.htmlStack to move between entries. leave() cleans up
 * the preview and releases the input binding made in load().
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
import com.telsabex.xacute.XHtmlField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class viewHtml
extends XPage
{	// for wiki
	public viewHtml() { xpagename="view-html"; }
	acrobiblekjv _g;
	XExt _ext;

int no;
String html;
/**
 * Runs on the foreground thread after load_bg has filled html. Reloading "htmlctl" reaches reload
 * case 2, which copies html into the field; the status is then set back to 0.
 */
void load_complete()
{
	Xgui.reload(_g,"htmlctl");
	Xgui.status(_g,0);
}
/**
 * Renders off the UI thread, then hands control back through Xos.run_fg so the field is updated on
 * the foreground thread.
 */
void load_bg() 
{
	html=_g.wiki.html(_g.theSrc,0,0);
	Xos.run_fg(new Runnable(){public void run() {load_complete();}});
}
	public BaseManager load(XApp _app , boolean myInit)
	{
		_g=(acrobiblekjv)_app;
		_ext=_g._ext;
		Vector<BaseManager> _sr=new Vector<BaseManager>();
		xBackground(-16777216);
		_layers=new LayerManager(this,0);
		BaseManager _start=new PageManager(this,0);
		_layers.add(_start); 
	if (myInit) {

	// html stays empty until load_bg finishes, so the XHtmlField built below starts blank and is
	// refilled later.
	html="";
	// Only sources longer than 3000 characters get status 3 before rendering; load_complete sets
	// status 0 in every case.
	if ((Xstring.length(_g.theSrc.asString())>3000)) {
		Xgui.status(_g,3);
}
	Xos.run_bg(new Runnable(){public void run() {load_bg();}});
	_g.preview.init();
		// Binding "clr" routes that key to xsignal; leave() releases the same binding.
		bindInput(X.chain("clr",new XListString(1)));
	}
		_sr.insertElementAt(_start,0);
		{BaseManager _parent=_sr.firstElement();
		BaseManager _catcher=new ColumnManager(this,196616,0,0,798915);
		_catcher.makeBackground(-1,0,0);
		_parent.add(this,_catcher,196848,1);
		// Built with html as it is at this moment, normally empty; reload case 2 replaces the text
		// once rendering completes.
		View htmlField=new XHtmlField(html,0,this,458752,0,0);
		_catcher.add(this,htmlField,458977,2);
		tag(2,"htmlctl");
		}
		{BaseManager _parent=_sr.firstElement();
		_sr.removeElementAt(0);
		_sr.insertElementAt(_parent,0);
		// The preview layer is pushed onto _sr, so the button row in the next block is added
		// inside it rather than to the page.
		BaseManager _catcher=new XLayer(_parent,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer((XLayer)_catcher,65880,3);
		View messageField=new MessageField(_g.preview.lbl,0,this,1,0,0);
		_catcher.add(this,messageField,33,4);
		tag(4,"prelbl");

		View rtfField=new RtfField(_g.preview.text.asString(),0,this,458752,0,0,0);
		_catcher.add(this,rtfField,458992,5);
		((RtfField)rtfField).xBackground(-2855);
		tag(5,"pretext");
		_sr.insertElementAt(_catcher,0);
		}
		{BaseManager _parent=_sr.firstElement();
		BaseManager _catcher=new RowManager(this,8,0,0,0);
		_parent.add(this,_catcher,34,6);
		View buttonField=new XButtonField("Hide",this,8);
		_catcher.add(this,buttonField,48,7);

		_catcher.add(this,new SpaceField(this,8,1,0),48,8);
		View buttonField1=new XButtonField("Copy",this,8);
		_catcher.add(this,buttonField1,48,9);

		_catcher.add(this,new SpaceField(this,8,1,0),48,10);
		View buttonField2=new XButtonField("Bible",this,8);
		_catcher.add(this,buttonField2,48,11);
		}
		// pop the preview layer, then the page itself is returned
		{BaseManager _parent=_sr.firstElement();
		_sr.removeElementAt(0);
		BaseManager _catcher=_sr.firstElement();
		_sr.removeElementAt(0);
		tag(3,"preview");
		return _catcher;
		}
	}

	public void trace (String _name) {
			if(loaded) {}
	}
	/**
	 * cmdr is the tag number given in load(): 2 is the HTML field, 4 the preview label and 5 the
	 * preview text. Nothing is refreshed before the page is loaded.
	 */
	public void reload (View f, int cmdr) {
		if(loaded) {
			switch(cmdr) {
			case 2:{
				((XHtmlField)f).setText(html);
				break;
			}
			case 4:{
				((MessageField)f).setText(_g.preview.lbl);
				break;
			}
			case 5:{
				((RtfField)f).setText(_g.preview.text.asString());
				break;
			}
			default:break;}
	}}
	/**
	 * Ids 7, 9 and 11 are the Hide, Copy and Bible buttons of the preview layer.
	 */
	protected  boolean click(View _f, int _id, XContinuation _ct) 
	throws XContinuation
	{
	XContinuation.Context _cctx=(_ct == null ? null : _ct.popContext());
	int _cstate=(_cctx != null ? _cctx.state : 0);
	boolean _handled=false;
	switch(_id) {
	case 7:{
		_g.preview.close();
		Xgui.show(_g,(XMixed.New("preview")),0);
		_handled=true;
			break;
	}
	case 9:{
		_g.preview.copy();
		_handled=true;
			break;
	}
	case 11:{
		_g.preview.jump();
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
	// Tests the signal value rather than the name, so any signal whose value is "clr" takes this
	// path.
	if(_g.osSignalValue.compareTo("clr")==0) {
		// A nonzero result from close() means a preview was open, so only the layer is refreshed;
		// otherwise the key navigates back.
		if(_g.preview.close()!=0) {
			Xgui.show(_g,(XMixed.New("preview")),0);
	}
		else {
			if(_g.htmlStack.size()>0) {
				// Pops the last entry: end() reads it and trim keeps everything up to end-1. With
				// stack [A,B], theSrc becomes B and the stack becomes [A].
				_g.theSrc=_g.htmlStack.end();
				_g.htmlStack.trim(0,"end-1");
				_g.go_to("viewHtml");
	}
		else {
			// With no earlier entry on the stack, the key leaves this page.
			_g.page_return();
}
	}
	}
	else {
		if(_g.osSignalName.compareTo("html-url")==0) {
			// A nonzero result from preview.open shows the preview layer; otherwise the link is
			// only followed when it starts with "a".
			if(_g.preview.open(_g.osSignalValue)!=0) {
				Xgui.show(_g,(XMixed.New("preview")),1);
	}
		else {
			// link to another wiki entry: its number starts at offset 3
			if(Xstring.index(_g.osSignalValue,XMixed.New(0)).compareTo("a")==0) {
				// The current source is pushed so that "clr" can return to it later.
				_g.htmlStack.addElement(_g.theSrc);
				// parseInt throws NumberFormatException if the text from offset 3 on is not a
				// plain integer.
				no=Integer.parseInt(Xstring.range(_g.osSignalValue,3,XMixed.New("end")));
				_g.theSrc=_ext.get_wiki(XMixed.New(no),XMixed.New(1));
				_g.go_to("viewHtml");
}
	}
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
	 * Clears preview state and undoes the bindInput from load(), so "clr" no longer reaches this
	 * page.
	 */
	public void leave () { 
		_g.preview.cleanup();
		releaseInput(X.chain("clr",new XListString(1)));
}	
	public void click() { 
}
}
