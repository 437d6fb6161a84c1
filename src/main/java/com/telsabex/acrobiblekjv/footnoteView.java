/*
 * Displays the footnotes for the current book, chapter and verse range as rich text under a title
 * row. On first load it fetches the text from the extension, sets _g.inFootnote, builds the title
 * from the book list and binds clr input. The clr signal returns to the previous page, and leave
 * releases the binding. A status indicator turned on while loading is turned off in xenter.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class footnoteView extends XPage
{
	acrobiblekjv _g;
	XExt			extension;

	XMixed thetext;
	String title;

	public footnoteView()
	{
		xpagename="footnote-view";
	}

	@Override
	public BaseManager load(XApp g,boolean frs)
	{
		Vector<BaseManager> stack = new Vector<>();

		_g=(acrobiblekjv)g;
		extension=_g._ext;

		xBackground(0xff000000);
		BaseManager mgr = new PageManager(this,0);

		// Only a first load fetches anything; later loads rebuild the widgets from the stored
		// thetext and title.
		if (frs) {
			Xgui.status(_g,1);
			thetext=extension.footnotes(_g.theBook,_g.theChapter,XMixed.New(_g.verseStart),_g.verseEnd);
			_g.inFootnote=1;
			// The title is the book name found by index in booklist, then the chapter number and "
			// Footnotes".
			title=_g.booklist.element(_g.theBook.asInt()) + " " + _g.theChapter.asString() +  " Footnotes";
			bindInput(X.chain("clr",new XListString(1)));
		}

		stack.insertElementAt(mgr,0);
		BaseManager titleRow = new RowManager(this,65544,0,0,798915);
		titleRow.makeBackground(0xffffffff,0,0);
		stack.firstElement().add(this,titleRow,65648,1);
		View titleLabel = new MessageField(title,2,this,1,0,0);
		titleRow.add(this,titleLabel,33,2);
		((MessageField)titleLabel).xForeground(0xff000000);
		BaseManager top = stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(top,0);

		BaseManager contentColumn = new ColumnManager(this,196616,0,0,798915);
		contentColumn.makeBackground(0xffffffff,0,0);
		stack.firstElement().add(this,contentColumn,196848,3);
		// Token 4 identifies this field, so reload can refresh its text later.
		View notes = new RtfField(thetext.asString(),0,this,458752,0,0,0);
		contentColumn.add(this,notes,458977,4);
		tag(4,"richctl");

		BaseManager page = stack.firstElement();
		stack.removeElementAt(0);
		return(page);
	}

	@Override
	public void trace(String nameo)
	{
	}

	/**
	 * Refreshes the footnote field from thetext when token 4 is reloaded; calls made before the
	 * page is loaded are ignored.
	 */
	@Override
	public void reload(View w,int token)
	{
		if (!loaded) {
			return;
		}
		switch(token) {
		case 4:
			((RtfField)w).setText(thetext.asString());
			break;
		}

	}

	/**
	 * Handles no tokens: it only takes this page's context off the continuation and reports the
	 * click as unhandled.
	 */
	@Override
	protected boolean click(View w,final int token, XContinuation c) throws XContinuation
	{
		boolean handled = false;

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
		return handled;

	}

	@Override
	protected boolean doubleclick(View w,final int token, XContinuation c) throws XContinuation
	{
		return false;
	}

	@Override
	protected boolean longpress(View w,final int token, XContinuation c) throws XContinuation
	{
		return false;
	}

	@Override
	public void leave(View ww,int token)
	{
	}

	@Override
	public void click()
	{

	}

	@Override
	protected void xsignal(final String name, final String value, XContinuation c) throws XContinuation
	{

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
		_g.osSignalName=name;
		_g.osSignalValue=value;

		// clr closes the view; any other signal is only recorded in _g.
		if (_g.osSignalValue.compareTo("clr")==0) {
			_g.page_return();
			return;
		}

	}

	@Override
	protected void xidle(XContinuation c) throws XContinuation
	{

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
	}

	@Override
	protected void xenter(XContinuation c) throws XContinuation
	{

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
		// Clears the status indicator that load turned on before fetching the footnotes.
		Xgui.status(_g,0);

	}

	/**
	 * Releases the clr binding made on first load.
	 */
	@Override
	public void leave()
	{
		releaseInput(X.chain("clr",new XListString(1)));
	}
}
