/*
 * Runs the Highlight Verse page, a column of six color names where one tap stores that color as
 * the only tag on _g.rangeToTag and returns. load sets _g, fills colorChoices and builds the
 * column through foreach4. click resolves the tapped row with context4 and passes the lowercased
 * name to submit. The bound "clr" input, handled in xsignal, returns without saving.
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
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class annotationColor extends XPage
{
	acrobiblekjv _g;
	XExt _ext;

	/**
	 * Name of the current loop row, set by foreach4 and context4.
	 */
	String tagName;
	XListString colorChoices;

	// CUSTOM METHODS -----------------------------------------------------

	public annotationColor()
	{
		xpagename = "annotation-color";
	}

	/**
	 * Records theTag, such as "yellow" from the Yellow row, as the remembered color when it
	 * differs, then adds an annotation with an empty note and that single tag over _g.rangeToTag.
	 * Like annotationAux's submit, it moves the reader to element 1 of the range with scroll 0,
	 * clears tagsForRange and rangeToTag, and returns to the previous page.
	 */
	void submit( final String theTag ) 
	{
		XListString tagList = new XListString();
		if ( theTag.compareTo(_g.lastHighlightColor.asString()) != 0 ) {
			_g.lastHighlightColor = XMixed.New(theTag);
			_g.saveConfig();
		}
		tagList = X.chain(theTag,new XListString(1));
		_g.annotations.beginEdit();
		_g.theScroll = XMixed.New(0); 
		_g.theVerse = _g.rangeToTag.element(1);
		_g.haveViewData = 0;
		_g.annotations.add(XMixed.New(""), new XListMixed(tagList), _g.rangeToTag, _g.theBook);
		_g.annotations.endEdit();
		_g.tagsForRange = new XListMixed(0);
		_g.rangeToTag = new XListMixed(0);
		_g.page_return();
	}

	@Override
	public BaseManager load(final XApp headPage, final boolean loadInputs)
	{
		_g = (acrobiblekjv)headPage;
		_ext = _g._ext;

		Vector loadingStack = new Vector();

		xBackground(0xff000000);
		BaseManager _bd_pageManager = new PageManager(this, 0);

		if ( loadInputs ) {
			// Names are capitalized for display; click lowercases them, giving the same spelling
			// as annotationAux's color list.
			colorChoices = X.chain("Yellow",X.chain("Gray",X.chain("Pink",X.chain("Blue",X.chain("Green",X.chain("Gold",new XListString(6)))))));
			// trace does nothing here until the page is loaded; after that it rebuilds the rows.
			trace("colorChoices");
			bindInput(X.chain("clr",new XListString(1)));
		}

		// contentColumn is pushed so the color column lands inside it; both entries are popped at
		// the end, and the page manager is returned as root.
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager _bd_boxManager = new RowManager(this, 65544, 0, 0, 798915);
		_bd_boxManager.makeBackground(0xffffffff, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, _bd_boxManager, 65648, 1);
		View titleLabel = new MessageField("Highlight Verse", 2, this, 1, 0, 0);
		_bd_boxManager.add(this, titleLabel, 33, 2);
		((MessageField)titleLabel).xForeground(0xff000000);

		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager contentColumn = new ColumnManager(this, 196616, 0, 0, 798915);
		contentColumn.makeBackground(0xffffffff, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, contentColumn, 196848, 3);
		loadingStack.insertElementAt(contentColumn, 0);
		BaseManager colorColumn = new ColumnManager(this, 458752, 0, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, colorColumn, 458992, 4);
		foreach4(colorColumn, loadInputs);

		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		BaseManager returnID = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		return returnID;
	}

	/**
	 * Adds one label per color under colorColumn, each with field id 5 and its loop index set as
	 * context so context4 can find it again. When the page is already loaded, old rows are cleared
	 * first and newContent refreshes the column.
	 */
	private void foreach4(BaseManager colorColumn, final boolean loadInputs)
	{
		int index = 0;
		final Vector loadingStackCopy = new Vector();
		int count = colorChoices.size();
		if ( loaded ) colorColumn.deleteAll();
		colorColumn.setLoopSize(count);
		while ( index < count ) {
			Xgui.setContext(index);
			tagName = colorChoices.element(index);
			MessageField colorLabel = new MessageField(tagName, 2, this, 16, 0, 0);
			colorColumn.add(this, colorLabel, 33, 5);
			index++;

		}
		if ( loaded ) newContent(colorColumn);
	}

	/**
	 * Maps the tapped row to its index in loop 4 and loads that color name into tagName.
	 */
	private void context4(final View view)
	{
		final int index = findContextIndex(4, view);
		XListString list = colorChoices; Xgui.setContext(index);
		tagName = list.element(index);
	}

	@Override
	public void trace(final String var)
	{
		if ( loaded ) {
			if ( var == "colorChoices" ) {
				BaseManager colorColumn = ((BaseManager)searchField(4));
				foreach4(colorColumn, true);
			}
		}
	}

	@Override
	public void reload(final View _bd_source, final int _field_id)
	{
		if ( loaded ) return;
	}

	@Override
	protected boolean click(final View _bd_source, final int _field_id, final XContinuation c) throws XContinuation
	{
		boolean done = false;
		final XContinuation.Context cc = (c == null ? null : c.popContext());
		final int state = (cc == null ? 0 : cc.state);
		switch ( _field_id ) {
			  // Every color row shares id 5, so the row index is recovered from the view.
			  case 5: // colorColumn
				  context4(_bd_source);
				  submit((tagName).toLowerCase());
				  done = true;
			  break;
		}
		return done;
	}
	@Override
	protected boolean doubleclick(final View _bd_source, final int _field_id, final XContinuation c) throws XContinuation
	{
		boolean done = false;
		return done;
	}
	@Override
	protected boolean longpress(final View _bd_source, final int _field_id, final XContinuation c) throws XContinuation
	{
		boolean done = false;
		return done;
	}

	@Override
	public void leave(final View _bd_source, final int _field_id)
	{
		switch ( _field_id ) {
		}
	}

	@Override
	protected void xsignal(final String eventName, final String eventValue, final XContinuation c) throws XContinuation
	{
		final XContinuation.Context cc = (c==null?null:c.popContext());
		final int state = (cc==null?0:cc.state);
		_g.osSignalName = eventName;
		_g.osSignalValue = eventValue;
		// Returns without saving when the bound "clr" input arrives.
		if ( _g.osSignalValue.compareTo("clr") == 0 ) {
			_g.page_return();
		}
	}

	@Override
	protected void xidle(final XContinuation c) throws XContinuation
	{
		final XContinuation.Context cc = (c==null?null:c.popContext());
		final int state = (cc==null?0:cc.state);
	}

	@Override
	protected void xenter( final XContinuation c ) throws XContinuation
	{
		final XContinuation.Context cc = (c==null?null:c.popContext());
		final int state = (cc==null?0:cc.state);
	}

	@Override
	public void click() {}

	@Override
	public void leave()
	{
		// Releases the input bound in load.
		releaseInput(X.chain("clr",new XListString(1)));
	}

}
