/*
 * Runs the Tag Verses page. Here the user builds a tag list for _g.rangeToTag from a column of
 * existing tags, picks a highlight color from a dropdown, and then either saves the annotation or
 * moves on to the note page. load fills the page state from the shared acrobiblekjv object and
 * builds the widget tree, and click and leave update selected, colorName and shareBox as the user
 * acts. submit and tonote turn that state into a tag list, post it for sharing when asked, and
 * hand control back or forward. When sharing first needs an object id, they start an association
 * request and return, and xsignal collects the reply, stores the id and re-runs whichever of the
 * two started it, chosen by addNote.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.CheckboxField;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;
import com.telsabex.xacute.Xurl;

import java.util.Vector;

public final class annotationAux extends XPage
{
	acrobiblekjv _g;
	XExt _ext;

	/**
	 * tagName is the choice under the current loop row, set by foreach10 and context10; httpHandle
	 * is the open association request that xsignal reads and closes.
	 */
	XMixed tagName, httpHandle;
	/**
	 * Index of "none" in choices as loaded, or negative when it is absent.
	 */
	int none;

	/**
	 * addNote is 1 only while an association started by tonote is pending, so xsignal resumes with
	 * tonote instead of submit; shareBox mirrors the share checkbox as 1 or 0.
	 */
	int addNote, shareBox;

	XMixed colorName;
	/**
	 * selected is this page's own working tag list; choices holds the labels shown in the tag
	 * column, in row order.
	 */
	XListMixed selected, choices;
	XListString colorChoices;
	/**
	 * tagDisplay is selected joined with ", ", so faith and hope show as "faith, hope"; webdata
	 * accumulates the association reply body chunk by chunk.
	 */
	String tagDisplay;
	String webdata;

	public annotationAux()
	{
		xpagename = "annotation-aux";
	}

	/**
	 * Saves the chosen tags plus the highlight color as one annotation over _g.rangeToTag and
	 * returns to the previous page, also posting them when share is nonzero. The color counts as a
	 * tag unless it is "none", so an empty selected with color "none" only shows the error dialog.
	 * Every path returns an empty string.
	 */
	String submit(final int share) throws XContinuation
	{
		XListMixed theseTags = new XListMixed();
		// A copy, so a retry after association does not add the color to selected twice.
		theseTags = _g.copy_list(selected);
		if ( ! (colorName).equals("none") ) {
			theseTags.addElement(colorName);
			// The remembered color is written to config only when it changes.
			if (!(colorName).equals(_g.lastHighlightColor)) {
				_g.lastHighlightColor = colorName;
				_g.saveConfig();
			}
		}
		if ( theseTags.size() > 0 ) {
			if ( share != 0 ) {
				// SHARING
				final String tk = Xos.secure_get("ibiblespace");
				// Both the secure token and the space name are required before any sharing
				// request.
				if ( Xstring.length(tk) == 0 || Xstring.length(_g.ibiblespace.asString()) == 0 ) {
					Xdialog.std(_g, "Error", "Before you can share tags, you must configure synchronization on the WebSync screen.","o","o");
					return "";
				}
				// With no object id yet, the association request is started instead; webdata is
				// emptied so only this reply accumulates, and on http-end xsignal calls submit(1)
				// again to finish.
				if ( Xstring.length(_g.tagspaceObjectId.asString()) == 0 ) {
					// ASSOCIATE
					webdata = "";
					httpHandle = _g.share.associate(_g.ibiblespace,Xos.secure_get("ibiblespace"));
					return "";
				}
				_g.share.postTags(_g.ibiblespace, tk, theseTags, _g.rangeToTag, _g.theBook);
			}
			// The reader is moved to element 1 of rangeToTag with scroll 0 and haveViewData
			// zeroed, and the annotation, with an empty note, is added inside a beginEdit/endEdit
			// pair.
			_g.annotations.beginEdit();
			_g.theScroll = XMixed.New(0); 
			_g.theVerse = _g.rangeToTag.element(1);
			_g.haveViewData = 0;
			_g.annotations.add(XMixed.New(""), theseTags, _g.rangeToTag, _g.theBook);
			_g.annotations.endEdit();
			// Both shared lists are emptied after saving so a later visit starts with no pending
			// range or tags.
			_g.tagsForRange = new XListMixed(0);
			_g.rangeToTag = new XListMixed(0);
			_g.page_return();
		} else {
			// ERROR MESSAGE
			Xdialog.std(_g, "Error", "Please select or create at least one tag", "o", "o");
		}
		return "";
	}

	/**
	 * Passes the current tags and color on to annotationNote through _g.tagsForRange and
	 * _g.colorForRange, posting them first when share is nonzero. Unlike submit, it navigates even
	 * when no tag or color is chosen. _g.tagsForRange receives selected itself, not a copy.
	 */
	String tonote(final int share) throws XContinuation
	{
		final XListMixed theseTags = new XListMixed();
		// newTags is a copy: annotationNote adds colorForRange to _g.tagsForRange itself.
		_g.tagsForRange = selected;
		_g.colorForRange = colorName;
		final XListMixed newTags = _g.copy_list(selected);
		if ( ! (colorName).equals("none") ) {
			newTags.addElement(colorName);
		}
		if ( newTags.size() > 0 ) {
			if ( share != 0 ) {
				// SHARING
				final String tk = Xos.secure_get("ibiblespace");
				if ( Xstring.length(tk) == 0 || Xstring.length(_g.ibiblespace.asString()) == 0 ) {
					Xdialog.std(_g, "Error", "Before you can share tags, you must configure synchronization on the WebSync screen.","o","o");
					return "";
				}
				if ( Xstring.length(_g.tagspaceObjectId.asString()) == 0 ) {
					// ASSOCIATE
					webdata = "";
					httpHandle = _g.share.associate(_g.ibiblespace,Xos.secure_get("ibiblespace"));
					// Marks the pending association as started here, so xsignal resumes with
					// tonote(1) rather than submit(1).
					addNote = 1;
					return "";
				}
				_g.share.postTags(_g.ibiblespace, tk, newTags, _g.rangeToTag, _g.theBook);
			}
		}
		_g.page_navigate("annotationNote");
		return "";
	}

	@Override
	public BaseManager load(final XApp headPage, final boolean loadInputs)
	{
		// _g must be set first, since every other method reads shared state through it.
		_g = (acrobiblekjv)headPage;
		_ext = _g._ext;

		Vector loadingStack = new Vector();

		xBackground(0xff000000);
		BaseManager _bd_pageManager = new PageManager(this, 0);

		// Inputs are set only on a full load; the trace calls inside do nothing until the page is
		// loaded.
		if ( loadInputs ) {
			// Rows start with [Clear] and [New Tag], followed by the tags from getTags(50). For
			// tags faith, none, hope, "none" sits at index 3 and is spliced out, leaving four
			// rows.
			choices = X.chain(XMixed.New("[Clear]"),X.chain(XMixed.New("[New Tag]"),new XListMixed(2))).concat(_g.annotations.getTags(50));
			trace("choices");
			none = choices.search("none");
			if ( none >= 0 ) {
				choices.modify(none, none, new XListMixed(0));
				trace("choices");
			}
			// "none" is the last option; submit and tonote leave the color out when it is chosen.
			colorChoices = X.chain("yellow",X.chain("gray",X.chain("pink",X.chain("blue",X.chain("green",X.chain("gold",X.chain("none",new XListString(7))))))));

			// Because selected is a copy, picking or clearing tags leaves _g.tagsForRange alone
			// until tonote or [New Tag] hands the list back.
			selected = _g.copy_list(_g.tagsForRange);
			tagDisplay = X.join(new XListString(selected),", ");
			trace("tagDisplay");
			colorName = _g.colorForRange;
			trace("colorName");
			shareBox = _g.sharingTags;
			trace("shareBox");
			addNote = 0;
			// The "clr" input is bound here and released in leave(); xsignal returns from the page
			// when it arrives.
			bindInput(X.chain("clr",new XListString(1)));
		}

		// loadingStack holds the manager that receives new rows, with the page manager at the
		// bottom and contentColumn on top once pushed. The last argument of each add is the field
		// id used by searchField, click and leave: 6 dropdown, 9 tags text, 10 tag column, 12
		// checkbox, 15 Note, 17 Save and 18 every tag row.
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager _bd_boxManager = new RowManager(this, 65544, 0, 0, 798915);
		_bd_boxManager.makeBackground(0xffffffff, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, _bd_boxManager, 65648, 1);
		View titleLabel = new MessageField("Tag Verses", 2, this, 1, 0, 0);
		_bd_boxManager.add(this, titleLabel, 33, 2);
		((MessageField)titleLabel).xForeground(0xff000000);

		// Popping and pushing the same manager leaves the stack unchanged; the same pattern
		// repeats before each later section.
		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager contentColumn = new ColumnManager(this, 196616, 0, 0, 798915);
		contentColumn.makeBackground(0xffffffff, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, contentColumn, 196848, 3);
		loadingStack.insertElementAt(contentColumn, 0);
		BaseManager rowManager = new RowManager(this, 65544, 0, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, rowManager, 65648, 4);
		View highlightLabel = new XLabelField("Highlight:", 2, this, 9);
		rowManager.add(this, highlightLabel, 33, 5);
		String[] arrayToWidget = XListString.makeArray(colorChoices);
		// The dropdown opens on the current colorName, and the new choice is read back only in
		// leave for field 6.
		DropboxField colorDropbox = new DropboxField(arrayToWidget, this, (colorName).asString());
		rowManager.add(this, colorDropbox, 48, 6);

		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		loadingStack.insertElementAt(_bd_pageManager, 0);
		rowManager = new RowManager(this, 65544, 0, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, rowManager, 65648, 7);
		View tagsLabel = new XLabelField("Tags: ", 2, this, 9);
		rowManager.add(this, tagsLabel, 48, 8);
		View tagsMessage = new MessageField(tagDisplay, 2, this, 65536, 0, 0);
		rowManager.add(this, tagsMessage, 65648, 9);

		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager tagColumn = new ColumnManager(this, 458752, 0, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, tagColumn, 458992, 10);
		// The tag rows are built in foreach10 so that trace("choices") can rebuild them later.
		foreach10(tagColumn, loadInputs);

		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		loadingStack.insertElementAt(_bd_pageManager, 0);
		BaseManager buttonRow = new RowManager(this, 8, 0, 0, 0);
		((BaseManager)loadingStack.firstElement()).add(this, buttonRow, 10, 11);
		CheckboxField shareCheckbox = new CheckboxField("",(shareBox != 0),this, 8);
		buttonRow.add(this, shareCheckbox, 48, 12);
		View shareLabel = new XLabelField("Share in public tags", 1, this, 8);
		buttonRow.add(this, shareLabel, 97, 13);
		View spacer = new SpaceField(this, 8, 1, 0);
		buttonRow.add(this, spacer, 48, 14);
		XButtonField noteButton = new XButtonField("Note", this, 8);
		buttonRow.add(this, noteButton, 33, 15);
		spacer = new SpaceField(this, 8, 1, 0);
		buttonRow.add(this, spacer, 48, 16);
		XButtonField saveButton = new XButtonField("Save", this, 8);
		buttonRow.add(this, saveButton, 33, 17);

		// Pops contentColumn, then the page manager, which is returned as the page root.
		_bd_pageManager = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		BaseManager returnID = (BaseManager)loadingStack.firstElement();
		loadingStack.removeElementAt(0);
		return returnID;
	}

	/**
	 * Builds one label per entry of choices under tagColumn, each with field id 18. Setting the
	 * loop index as context before each label lets findContextIndex map a click back to its row.
	 * On a rebuild after load, old rows are deleted first and newContent refreshes the column;
	 * tagName is left on the last choice.
	 */
	private void foreach10(BaseManager tagColumn, final boolean loadInputs)
	{
		int index = 0;
		final Vector loadingStackCopy = new Vector();
		int count = choices.size();
		if ( loaded ) tagColumn.deleteAll();
		tagColumn.setLoopSize(count);
		while ( index < count ) {
			Xgui.setContext(index);
			tagName = choices.element(index);
			MessageField tagLabel = new MessageField((tagName.asString()), 2, this, 16, 0, 0);
			tagColumn.add(this, tagLabel, 33, 18);
			index++;

		}
		if ( loaded ) newContent(tagColumn);
	}

	/**
	 * Finds the clicked row's index in loop 10 and sets tagName to that choice, so click can act
	 * on it.
	 */
	private void context10(final View view)
	{
		final int index = findContextIndex(10, view);
		XListMixed list = choices; Xgui.setContext(index);
		tagName = list.element(index);
	}

	@Override
	public void trace(final String var)
	{
		if ( loaded ) {
			if ( var == "colorName" ) {
				((DropboxField)searchField(6)).setSelectedIndex((colorName).asString());
			}
			if ( var == "tagDisplay" ) {
				((MessageField)searchField(9)).setText(tagDisplay);
			}
			if ( var == "choices" ) {
				BaseManager tagColumn = ((BaseManager)searchField(10));
				foreach10(tagColumn, true);
			}
			if ( var == "shareBox" ) {
				((CheckboxField)searchField(12)).setChecked(shareBox != 0);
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
			  // The checkbox is toggled by hand and its new state is mirrored into shareBox as 1
			  // or 0.
			  case 12: // shareCheckbox
			    CheckboxField cb = ( (CheckboxField)_bd_source );
			    final boolean checked = !cb.getChecked();
			    cb.setChecked(checked);
			    shareBox = Integer.parseInt(checked ? "1" : "0");
			    done = true;
			  break;
			  // Note and Save both pass shareBox as the share flag.
			  case 15: // noteButton
			    try{ tonote(shareBox); }catch ( XContinuation xx ) {}
				done = true;
			  break;
			  case 17: // saveButton
			    try{ submit(shareBox); }catch ( XContinuation xx ) {}
		        done = true;
			  break;
			  case 18: // tagColumn
				  context10(_bd_source);
				  // [New Tag] hands the current selection on before opening the newTag page.
				  if ( (tagName).equals("[New Tag]") ) {
					_g.tagsForRange = selected;
					_g.page_navigate("newTag");
			      } else {
			    	  if ( (tagName).equals("[Clear]") ) {
			    		  selected = new XListMixed(0);
			    		  tagDisplay = ""; 
			    		  trace("tagDisplay");
			    	  } else {
			    		  // Duplicates are ignored: clicking hope while selected is faith, hope
			    		  // changes nothing.
			    		  if ( selected.search(tagName.asString()) < 0 ) {
			    			  selected.addElement(tagName);
			    			  tagDisplay = X.join(new XListString(selected),", ");
			    			  trace("tagDisplay");
			    			  // On kindle, focus moves to "save" after a tag is added.
			    			  if ( Xos.name().compareTo("kindle") == 0 ) {
			    				  Xgui.set_focus(_g,"save");
			    			  }
			    		  }
			    	  }
			      }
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
			  case 6: // colorDropbox
			    // A color change takes effect when the dropdown is left, and the chosen string is
			    // stored as colorName.
			    colorName = XMixed.New(((DropboxField)_bd_source).getChoice(((DropboxField)_bd_source).getSelectedIndex()));
			  break;
		}
	}

	@Override
	protected void xsignal(final String eventName, final String eventValue, final XContinuation c) throws XContinuation
	{
		// Handles the association reply and the bound "clr" input as resumable steps. state is 0
		// for a fresh signal and higher when the continuation resumes, and _ran records the last
		// step reached. http-err closes the handle and passes to processHttpError, and http-data
		// appends to webdata. http-end closes the handle, saves webdata as tagspaceObjectId with
		// sharingTags 1, then reruns tonote(1) if addNote is set, else submit(1).
		final XContinuation.Context cc = (c==null?null:c.popContext());
		final int state = (cc==null?0:cc.state);
		_g.osSignalName = eventName;
		_g.osSignalValue = eventValue;
		String text = "";
		if ( state <= 1 && ( state > 0 || _g.osSignalName.compareTo("http-err") == 0))
		{
			// On a resume at state 1 the handle is already closed, so only the error handling runs
			// again.
			if ( state < 1 ) {
				Xurl.close(httpHandle);
			}
			_g.processHttpError(_g.osSignalValue, text, c);
		} else {
			_ran = 1;
			if ( state <= 1 && _g.osSignalName.compareTo("http-data") == 0) {
				webdata = webdata + Xurl.read(httpHandle); // OBJECT ID
			} else if ( state > 1 || _g.osSignalName.compareTo("http-end") == 0) {
				if ( state <= 1 ) {
					Xurl.close(httpHandle);
					_g.sharingTags = 1;
					_g.tagspaceObjectId = XMixed.New(webdata);
					_g.saveConfig();
				}
				// A resume at state 2 or 3 skips the tonote or submit call it already made.
				if ( state <= 2 && ( state > 1 || addNote != 0 ) ) {
					if ( state < 2 ) {
						tonote(1);
					}
				} else {
					_ran = 2;
					if ( state < 3 ) {
						submit(1);
					}
				}
			} else {
				_ran = 3;
				// Any other signal returns from the page only when its value is "clr".
				if ( _g.osSignalValue.compareTo("clr") == 0 ) {
					_g.page_return();
				}
			}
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
