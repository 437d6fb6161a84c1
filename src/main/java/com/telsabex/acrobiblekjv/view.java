package com.telsabex.acrobiblekjv;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.CheckboxField;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfField;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XCanvas;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xpdb;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class view extends XPage implements PopupMenu.OnMenuItemClickListener
{
	/**
	 * selected holds the start and end verse of the last confirmed selection, as built by
	 * selectRange; splitList holds one entry per split-pane choice, and aid is the entry for the
	 * row most recently built or clicked.
	 */
	XListInt selected; XListListMixed splitList; XListMixed aid;
	/**
	 * splitTitle and splitText feed the split pane's title and both split RTF fields; currentNotes
	 * is element 1 of the chapter data; popupRtf is the text of the notification layer.
	 */
	XMixed splitTitle; XMixed splitText; XMixed currentNotes; XMixed popupRtf;
	XListString range;
	acrobiblekjv app; XExt ext;
	/**
	 * currentText is the chapter RTF shown in richctl; textCmd picks the branch in endTextAction
	 * and is reset to empty on every xenter; loc is the header label built in load.
	 */
	String currentText; String bookmarkName; String splitSizeIcon; String textCmd; String loc;
	/**
	 * state is "selecting" while verse selection is active, which makes the clr key cancel the
	 * selection instead of closing the page.
	 */
	String selectText; String state;
	/**
	 * commSection is nonzero while the split pane shows a single commentary note; retainAid keeps
	 * app.activeAid when the page is left; delay counts idle ticks for hiding the verse bar;
	 * saveData marks the fetched chapter data for reuse on return.
	 */
	int commSection; int retainAid; int delay; int saveData;
	/**
	 * Client width and height of the verse bar canvas, captured on enter and passed to makeBar.
	 */
	int cw; int ch;
	/**
	 * The visible_* flags record which overlay is showing; closePopups tests them in a fixed order
	 * and clears each one it closes.
	 */
	int visible_splitctl;
	int visible_splitchoice;
	int visible_versebar;
	int visible_notification;
	int visible_actions;
	int visible_selecting;
	int visible_search;
	int visible_bookmark;
	/**
	 * Exact phrase search option from checkbox 89; cleared on every xenter and pushed back to the
	 * checkbox through trace.
	 */
	int exactPhrase;
	int maximized;
	/**
	 * fontChange is set by a text-option signal, and the config is then saved on the next stop
	 * signal or on leave.
	 */
	int fontChange;
	/**
	 * hasNotes decides whether the note icon (field 4) is shown.
	 */
	int hasNotes;
	public view()
	{
		xpagename="view";
	}
	/**
	 * Carries the local ok across a suspension, so a resumed prepareToLeave continues with the
	 * value it had.
	 */
	private static final class PrepareToLeaveContext extends XContinuation.Context
	{
		int ok;
	}
	/**
	 * Saves the target book and chapter when next is suspended, so the resumed call continues with
	 * the same values.
	 */
	private static final class NextContext extends XContinuation.Context
	{
		XMixed bookno; int chap;
	}
	private static final class PreviousContext extends XContinuation.Context
	{
		XMixed bookno; int chap;
	}
	/**
	 * Vertical title canvas beside the right-hand split pane (tag rightTitle); painting is
	 * delegated to paintTitle.
	 */
	private final class TitleCanvas extends XCanvas
	{
		public TitleCanvas(XPage r)
		{
			super(r,131080,3,0);
		}
		@Override
		protected void xpaint()
		{
			Xgui.setCaller(this);
			view.this.paintTitle(this);
		}
	}
	/**
	 * Inline verse bar; a click is routed as field id 17, and the click dispatcher maps the pen
	 * position to a verse and scrolls richctl there.
	 */
	private final class VersebarCanvas extends XCanvas
	{
		public VersebarCanvas(XPage r)
		{
			super(r,131080,8,1);
			clicky=true;
		}
		@Override
		protected void enter()
		{
			Xgui.setCaller(this);
			view.this.enterVersebar(this);
		}
		@Override
		protected void xpaint()
		{
			Xgui.setCaller(this);
			view.this.paintVersebar(this);
		}
		@Override
		protected void click()
		{
			Xgui.setCaller(this);
			view.this.doXClick(this,17,null);
		}
	}
	/**
	 * Overlay verse bar in layer 23; either a touch or a click hides the overlay and jumps to the
	 * verse under the pen.
	 */
	private final class VersebarTouchCanvas extends XCanvas
	{
		public VersebarTouchCanvas(XPage r)
		{
			super(r,131080,8,1);
			clicky=true;
			touchy=true;
		}
		@Override
		protected void enter()
		{
			Xgui.setCaller(this);
			view.this.enterVersebarTouch(this);
		}
		@Override
		protected void xpaint()
		{
			Xgui.setCaller(this);
			view.this.paintVersebarTouch(this);
		}
		@Override
		protected void touch()
		{
			Xgui.setCaller(this);
			view.this.touchVersebar(this);
		}
		@Override
		protected void click()
		{
			Xgui.setCaller(this);
			view.this.doXClick(this,24,null);
		}
	}
	void closeView()
	{
		// viewOpen is cleared before returning, so the app no longer treats the view as open once
		// the page is gone.
		app.viewOpen=0;
		app.page_return();
	}
	void closeViewTo(String x)
	{
		app.viewOpen=0;
		app.page_return(X.makeJavaId(x));
	}
	// closes the topmost open popup; returns 0 when none was open
	int closePopups()
	{
		// The order of the tests sets which overlay one call closes: preview, then commentary
		// section, split pane, split choice, verse bar, notification, actions, selecting, search,
		// and bookmark last.
		if(app.preview.close()!=0)
		{
			Xgui.show(app,XMixed.New("preview"),0);
		}
		else
		{
			// While a single commentary note is showing, "closing" goes back to the contents list;
			// loadCommentaryContents clears commSection, so the next call closes the pane itself.
			if(commSection!=0)
			{
				loadCommentaryContents();
			}
			else
			{
				if(visible_splitctl!=0)
				{
					// Restoring first brings toprow back, so hiding the split pane cannot leave
					// the main text hidden.
					if(maximized!=0)
					{
						restore();
					}
					Xgui.show(app,XMixed.New("divider"),0);
					Xgui.show(app,XMixed.New("splitctl"),0);
					Xgui.show(app,XMixed.New("hdivider"),0);
					Xgui.show(app,XMixed.New("hsplitctl"),0);
					visible_splitctl=0;
					// Clearing activeAid stops xenter from reopening this split pane on the next
					// visit.
					app.activeAid=new XListMixed(0);
				}
				else
				{
					if(visible_splitchoice!=0)
					{
						Xgui.show(app,XMixed.New("splitchoice"),0);
						visible_splitchoice=0;
					}
					else
					{
						if(visible_versebar!=0)
						{
							// The same call runs wherever the verse bar is hidden (xidle,
							// touchVersebar, click id 24).
							X.PalmSetSpeed(-1);
							Xgui.show(app,XMixed.New("versebar"),0);
							visible_versebar=0;
						}
						else
						{
							if(visible_notification!=0)
							{
								Xgui.show(app,XMixed.New("notification"),0);
								visible_notification=0;
							}
							else
							{
								if(visible_actions!=0)
								{
									Xgui.show(app,XMixed.New("actions"),0);
									visible_actions=0;
								}
								else
								{
									if(visible_selecting!=0)
									{
										Xgui.show(app,XMixed.New("selecting"),0);
										visible_selecting=0;
									}
									else
									{
										if(visible_search!=0)
										{
											// The search layer and its keyword input are shown
											// together and must be hidden together.
											Xgui.show(app,XMixed.New("search"),0);
											Xgui.show(app,XMixed.New("words"),0);
											visible_search=0;
										}
										else
										{
											if(visible_bookmark!=0)
											{
												Xgui.show(app,XMixed.New("bookmark"),0);
												visible_bookmark=0;
											}
											else
											{
												// A zero result lets xsignal go on to leave the
												// page, and ends the close-everything loop in
												// doSplit.
												return 0;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return 1;
	}
	/**
	 * Opens the notebook; with lastnote nonzero it tries to resume the running note before falling
	 * back to a new note or the selection page. The empty string result carries no data.
	 */
	String toNotebook(int lastnote) throws XContinuation
	{
		int no;
		app.openNotebook("");
		// A notebook handle equal to 0 means the open failed; nothing else happens then.
		if(app.nbFile.equals(0))
		{
			Xdialog.std(app,"Error","Error opening notebook","o","o");
		}
		else
		{
			app.currentNote=-1;
			if(lastnote!=0)
			{
				if(app.runningNoteNo>=0)
				{
					// The running note is looked up by its uid, with its last known index passed
					// along; a negative result leaves currentNote at -1.
					no=app.findByUid(app.nbFile,app.runningNoteUid,app.runningNoteNo);
					if(no>=0)
					{
						app.currentNote=no;
					}
				}
				if(app.currentNote<0)
				{
					// With no running note found and exactly six records, index 5 (the sixth
					// record) is edited; with any other count currentNote stays -1.
					if(Xpdb.count(app.nbFile)==6)
					{
						app.currentNote=5;
					}
				}
			}
			// The scroll is saved and saveData set, so on return the page reuses its chapter data
			// and restores the same position.
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			saveData=1;
			if(app.currentNote>=0)
			{
				app.closeNb=1;
				app.page_navigate("editNote");
			}
			else
			{
				if(lastnote!=0)
				{
					// For last-edited with five or fewer records, a new "untitled" note is opened
					// for editing; more records send the user to choose one.
					if(Xpdb.count(app.nbFile)<=5)
					{
						app.newTitle="untitled";
						app.trace("::newTitle");
						app.closeNb=1;
						app.page_navigate("editNote");
					}
					else
					{
						app.page_navigate("selectRunning");
					}
				}
				else
				{
					app.page_navigate("selectRunning");
				}
			}
		}
		return "";
	}
	/**
	 * The click dispatcher and this method each pop one context, and prepareToLeave pops its own.
	 * On suspension each level pushes one in turn, so pushes and pops stay mirrored. ___ran
	 * records whether browse had already started.
	 */
	String gotoAnnotations(XContinuation ___ct) throws XContinuation
	{
		XContinuation.Context ___s;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		int ___ran=0;
		try
		{
			if(( prepareToLeave(___ct)!=0 ))
			{
				___ran=1;
				// browse is reached only when prepareToLeave allows leaving.
				app.annotations.browse();
			}
			return "";
		}
		catch(XContinuation __c)
		{
			___s=new XContinuation.Context();
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	void showFootnotes()
	{
		String rtf;
		// Touch devices show the footnotes in the notification layer; other devices open a
		// separate footnoteView page and save the scroll position for return.
		if(app.touchscreen!=0)
		{
			closePopups();
			rtf="{\\b Footnotes:}\n";
			// The bold header is joined to the extension's footnote RTF for the current verse
			// span, which load sets to the whole chapter.
			popupRtf=XMixed.New(rtf+ext.footnotes(app.theBook,app.theChapter,XMixed.New(app.verseStart),app.verseEnd).asString());
			Xgui.reload(app,"notificationRtf");
			Xgui.show(app,XMixed.New("notification"),1);
			visible_notification=1;
		}
		else
		{
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			saveData=1;
			app.page_navigate("footnoteView");
		}
	}
	// the url holds a verse number followed by a cross reference label, after a two character prefix
	void showXrefs(String c)
	{
		int i; int num;
		String n; String cn;
		i=0;
		// Example: for c = "x?12a", isnum is "12a", the loop stops at i = 2, n is "12", num is 12
		// and cn is "a". At least one digit must follow the prefix, since n goes to
		// Integer.parseInt.
		String isnum=Xstring.range(c,2,XMixed.New("end"));
		while(i<Xstring.length(isnum)&&Xstring.is_digit(Xstring.index(isnum,XMixed.New(i)))!=0)
		{
			i+=1;
		}
		// The end of Xstring.range is inclusive here, hence i-1.
		n=Xstring.range(isnum,0,XMixed.New(i-1));
		num=Integer.parseInt(n);
		cn=Xstring.range(isnum,i,XMixed.New("end"));
		XMixed rtf=ext.get_cross_references(app.theBook,app.theChapter,XMixed.New(num),XMixed.New(cn));
		popupRtf=rtf;
		Xgui.reload(app,"notificationRtf");
		Xgui.show(app,XMixed.New("notification"),1);
		visible_notification=1;
	}
	/**
	 * Long-press word lookup: only the first word of the hit list is searched in the current
	 * chapter context, and the result replaces the notification text.
	 */
	void showDig(XListString w)
	{
		String rtf;
		closePopups();
		rtf=app.dig.search(app.theBook,app.theChapter,w.element(0));
		popupRtf=XMixed.New(rtf);
		Xgui.reload(app,"notificationRtf");
		Xgui.show(app,XMixed.New("notification"),1);
		visible_notification=1;
	}
	void gotoNotes() throws XContinuation
	{
		// The note count is taken as the size of currentNotes: exactly one note opens directly at
		// index 0, several open the list page, and none shows a notice.
		if(currentNotes.asListString().size()==1)
		{
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			app.chapterNotes=currentNotes.asListListMixed();
			saveData=1;
			app.chapterNoteNo=0;
			app.page_navigate("chapterNote");
		}
		else
		{
			if(currentNotes.asListString().size()>0)
			{
				app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
				app.chapterNotes=currentNotes.asListListMixed();
				saveData=1;
				app.page_navigate("chapterNotes");
			}
			else
			{
				Xdialog.std(app,"Notice","You have no notes on this chapter.","o","o");
			}
		}
	}
	// collects the notes whose range ends at the given verse
	String notesFor(String verse)
	{
		int i;
		String rtf; int n;
		XMixed rec;
		XListInt rng;
		rng=new XListInt();
		rtf="";
		n=currentNotes.asListString().size();
		i=0;
		for(;(( i<n ));i+=1)
		{
			rec=currentNotes.asListMixed().element(i);
			// Record element 3 is decoded by extractRef, and element 2 of the result is compared
			// as a string with the verse from the note link.
			rng=app.extractRef(rec.asListMixed().element(3).asInt());
			if(( (X.rep(rng.element(2))).compareTo(verse)==0 ))
			{
				if(Xstring.length(rtf)>0)
				{
					// Several matching notes are separated by paragraph breaks.
					rtf=rtf+"\\par ";
				}
				rtf=rtf+app.wiki.rtf(rec.asListMixed().element(5),0,0,96);
				if(Xstring.length(rec.asListMixed().element(4).asString())>0)
				{
					// Element 4, when non-empty, is turned into a list and appended in italics
					// joined by commas.
					rtf=rtf+" {\\i "+X.join(XListString.New(rec.asListMixed().element(4).asString()),", ")+"}";
				}
			}
		}
		return rtf;
	}
	void addNote(XListInt r)
	{
		int e; int s;
		s=r.element(0);
		e=r.element(1);
		// Read from the innermost call outward, the list is chapter, start, chapter, end;
		// quickHighlight reads element 1 as the start verse. Example: verses 3 to 7 of chapter 5
		// give 5, 3, 5, 7.
		app.rangeToTag=X.chain(XMixed.New(e),X.chain(app.theChapter,X.chain(XMixed.New(s),X.chain(app.theChapter,new XListMixed(4)))));
		// No tags and no colour yet, so the annotation page starts empty.
		app.tagsForRange=new XListMixed(0);
		app.colorForRange=XMixed.New("none");
		app.page_navigate("annotationNote");
	}
	String addTags(XListInt r,String cont) throws XContinuation
	{
		int s; int e;
		// Any range that is not exactly a start and end pair, such as the empty list from
		// selectRange, shows an error instead.
		if(r.size()!=2)
		{
			Xdialog.std(app,"Error","Nothing selected","o","o");
		}
		else
		{
			s=r.element(0);
			e=r.element(1);
			app.rangeToTag=X.chain(XMixed.New(e),X.chain(app.theChapter,X.chain(XMixed.New(s),X.chain(app.theChapter,new XListMixed(4)))));
			app.tagsForRange=new XListMixed(0);
			app.colorForRange=XMixed.New("none");
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			// cont is a page name such as "annotation-aux" or "save-verse", converted to the
			// navigation id form.
			app.page_navigate(X.makeJavaId(cont));
		}
		return "";
	}
	void addHighlight(XListInt r)
	{
		int e; int s;
		// No size check here: r comes from selected, which endSelect sets only with a two-element
		// range.
		s=r.element(0);
		e=r.element(1);
		app.rangeToTag=X.chain(XMixed.New(e),X.chain(app.theChapter,X.chain(XMixed.New(s),X.chain(app.theChapter,new XListMixed(4)))));
		app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
		app.page_navigate("annotationColor");
	}
	void copyText(String c)
	{
		X.clipboard_copy(c);
		// Copying ends the action menu; the layer is hidden and its flag cleared.
		Xgui.show(app,XMixed.New("actions"),0);
		visible_actions=0;
	}
	void smsText(String c) throws XContinuation
	{
		Xgui.show(app,XMixed.New("actions"),0);
		visible_actions=0;
		// A zero result from the OS call means no SMS handler, shown as a notice; the actions
		// layer is already closed either way.
		if(Xos.sms("",c)==0)
		{
			Xdialog.std(app,"Notice","SMS service unavailable","o","o");
		}
	}
	void emailText(String c) throws XContinuation
	{
		Xgui.show(app,XMixed.New("actions"),0);
		visible_actions=0;
		if(Xos.email("","",c)==0)
		{
			Xdialog.std(app,"Notice","E-mail service unavailable","o","o");
		}
	}
	void beginSelect()
	{
		// Selection mode is switched on in richctl on every device, but only touch devices get the
		// selecting bar and the selecting state.
		Xgui.rtf_selecting(app,"richctl",1);
		if(app.touchscreen!=0)
		{
			closePopups();
			Xgui.show(app,XMixed.New("selecting"),1);
			visible_selecting=1;
			state="selecting";
		}
	}
	// selected verses as start and end; a single verse runs to the end of the chapter
	XListInt selectRange()
	{
		int e; int s;
		XListInt ret;
		XListString range=new XListString();
		// rtf_range returns verse numbers as strings. Example: ["3","8"] gives 3 to 7; ["3"] in a
		// 31-verse chapter gives 3 to 31; an empty list gives an empty result, which callers
		// reject by checking for size 2.
		range=Xgui.rtf_range(app,"richctl");
		if(range.size()==0)
		{
			ret=new XListInt(0);
		}
		else
		{
			if(range.size()==1)
			{
				s=Integer.parseInt(range.element(0));
				e=ext.get_chapter_length(app.theBook,app.theChapter).asInt();
				ret=X.chain(e,X.chain(s,new XListInt(2)));
			}
			else
			{
				s=Integer.parseInt(range.element(0));
				// The second element marks the verse after the selection, so one is taken off to
				// make the end inclusive.
				e=Integer.parseInt(range.element(1))-1;
				ret=X.chain(e,X.chain(s,new XListInt(2)));
			}
		}
		return ret;
	}
	void endSelect(int ok)
	{
		XListInt r;
		r=new XListInt();
		// Both confirm and cancel leave the selecting state; only confirm with a valid range
		// stores the selection and opens the actions layer.
		state="";
		Xgui.show(app,XMixed.New("selecting"),0);
		visible_selecting=0;
		if(ok!=0)
		{
			r=selectRange();
			if(r.size()==2)
			{
				selected=r;
				// The selected text is captured now, because selection mode is switched off below
				// and the copy, email and SMS actions use it later.
				selectText=Xgui.rtf_selected(app,"richctl");
				Xgui.show(app,XMixed.New("actions"),1);
				visible_actions=1;
			}
		}
		// Selection mode ends last, after the range and text have been read.
		Xgui.rtf_selecting(app,"richctl",0);
	}
	void gotoHighlightActions()
	{
		XListInt r; int s; int e;
		r=new XListInt();
		r=selectRange();
		// Used on kindle for text-selected; with no valid range nothing happens.
		if(r.size()==2)
		{
			s=r.element(0);
			e=r.element(1);
			app.rangeToTag=X.chain(XMixed.New(e),X.chain(app.theChapter,X.chain(XMixed.New(s),X.chain(app.theChapter,new XListMixed(4)))));
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			app.page_navigate("highlightActions");
		}
	}
	String quickHighlight()
	{
		XListInt r; int s; int e;
		r=new XListInt();
		state="";
		Xgui.show(app,XMixed.New("selecting"),0);
		visible_selecting=0;
		r=selectRange();
		if(r.size()!=2)
		{
			Xgui.rtf_selecting(app,"richctl",0);
		}
		else
		{
			s=r.element(0);
			e=r.element(1);
			app.rangeToTag=X.chain(XMixed.New(e),X.chain(app.theChapter,X.chain(XMixed.New(s),X.chain(app.theChapter,new XListMixed(4)))));
			app.annotations.beginEdit();
			// A zero scroll with theVerse set to the start verse makes xenter scroll the reloaded
			// page to the highlighted verse.
			app.theScroll=XMixed.New(0);
			app.theVerse=app.rangeToTag.element(1);
			// haveViewData is cleared so load fetches the chapter again and the new highlight
			// shows up.
			app.haveViewData=0;
			// The highlight is saved at once with the last used colour as its only tag list entry,
			// skipping the colour page.
			app.annotations.add(XMixed.New(""),X.chain(app.lastHighlightColor,new XListMixed(1)),app.rangeToTag,app.theBook);
			app.annotations.endEdit();
			app.go_to("view");
		}
		return "";
	}
	void endTextAction(String param) throws XContinuation
	{
		// textCmd is reset to empty on every xenter; when no command matches, nothing is done.
		if( (textCmd).compareTo("tag")==0 )
		{
			addTags(selectRange(),"annotation-aux");
		}
		else if( (textCmd).compareTo("note")==0 )
		{
			addNote(selectRange());
		}
		else if( (textCmd).compareTo("copy")==0 )
		{
			X.clipboard_copy(param);
			Xgui.rtf_selecting(app,"richctl",0);
		}
	}
	// ends a reading plan session when leaving; returns nonzero when leaving may go on
	int prepareToLeave(XContinuation ___ct) throws XContinuation
	{
		PrepareToLeaveContext ___s;
		if(___ct==null)
		{
			___s=null;
		}
		else
		{
			___s=(PrepareToLeaveContext)___ct.popContext();
		}
		int ___state;
		if(___s==null)
		{
			___state=0;
		}
		else
		{
			___state=___s.state;
		}
		int ok;
		if(___s==null)
		{
			ok=0;
		}
		else
		{
			ok=___s.ok;
		}
		int ___ran=0;
		try
		{
			// Outside a reading plan, leaving is always allowed and only the saved position
			// restore below runs.
			if(___state<=0&&app.readingPlanMode.equals(0))
			{
				ok=1;
			}
			else if(___state<=1&&(___state>0||app.readingsList.size()>1))
			{
				// On resume with ___state 1 the dialog is not shown again; its answer comes from
				// ___ct.retcode. A zero answer ends the session and allows leaving, and anything
				// else keeps the reader here.
				if((___state<1?Xdialog.std(app,"Confirmation","You have not completed your reading.  Are you sure you want to leave?","yn","n"):___ct.retcode)==0)
				{
					___ran=1;
					app.readingsList.trim(1,"end");
					app.saveConfig();
					app.bibleReturn=app.homePage;
					app.readingPlanMode=XMixed.New(0);
					ok=1;
				}
				else
				{
					ok=0;
				}
			}
			else
			{
				___ran=1;
				// An empty readings list ends the session without a dialog.
				if(___state<=1&&app.readingsList.size()!=1)
				{
					___ran=2;
					app.bibleReturn=app.homePage;
					app.readingPlanMode=XMixed.New(0);
					ok=1;
				}
				else
				{
					if(___state<2)
					{
						Xdialog.std(app,"Completed","Your have completed your "+app.readingPrefs.element(2).asString()+" reading.","o","o");
					}
					app.readingsList=new XListString(0);
					// Completing a reading advances element 1 of readingPrefs, for example from 4
					// to 5, and saves the config.
					app.readingPrefs.lset(1,XMixed.New(app.readingPrefs.element(1).asInt()+1));
					app.saveConfig();
					app.bibleReturn=app.homePage;
					app.readingPlanMode=XMixed.New(0);
					ok=1;
				}
			}
			___ran=2;
			if(ok!=0)
			{
				// If a position was stashed in bibleContext before the plan started, book,
				// chapter, verse and scroll are restored and the stash is cleared, so it is used
				// once.
				if(app.bibleContext.size()!=0)
				{
					app.theBook=app.bibleContext.element(0);
					app.theChapter=app.bibleContext.element(1);
					app.theVerse=app.bibleContext.element(2);
					app.theScroll=app.bibleContext.element(3);
					app.bibleContext=new XListMixed(0);
				}
			}
			return ok;
		}
		catch(XContinuation __c)
		{
			___s=new PrepareToLeaveContext();
			___s.ok=ok;
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	void changeChapter(XContinuation ___ct) throws XContinuation
	{
		XContinuation.Context ___s;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		int ___ran=0;
		try
		{
			if(( prepareToLeave(___ct)!=0 ))
			{
				___ran=1;
				// Saves the scroll and marks the data for reuse before the chapter picker opens,
				// so returning lands at the same place.
				app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
				saveData=1;
				app.page_navigate("touchChapter");
			}
		}
		catch(XContinuation __c)
		{
			___s=new XContinuation.Context();
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	/**
	 * Outside a plan it moves to the next chapter, or to chapter 1 of the next book, without
	 * calling prepareToLeave; inside a plan it finishes the current reading. Resume states: 1
	 * after the completion dialog, 2 after saving and continuing.
	 */
	String next(XContinuation ___ct) throws XContinuation
	{
		NextContext ___s;
		if(___ct==null)
		{
			___s=null;
		}
		else
		{
			___s=(NextContext)___ct.popContext();
		}
		int ___state;
		if(___s==null)
		{
			___state=0;
		}
		else
		{
			___state=___s.state;
		}
		XMixed bookno; int chap;
		if(___s==null)
		{
			bookno=null; chap=0;
		}
		else
		{
			bookno=___s.bookno; chap=___s.chap;
		}
		int ___ran=0;
		try
		{
			if(___state<=0&&app.readingPlanMode.equals(0))
			{
				// Example: in book 0 with booklength 50, chapter 12 goes to chapter 13, and
				// chapter 50 goes to book 1, chapter 1.
				if(app.theChapter.asInt()<app.booklength.element(app.theBook.asInt()))
				{
					bookno=app.theBook;
					chap=app.theChapter.asInt()+1;
				}
				else
				{
					// Book index 65 (Malachi, the last) has no following book, so next does
					// nothing there.
					if(app.theBook.asInt()>=65)
					{
						return "";
					}
					bookno=XMixed.New(app.theBook.asInt()+1);
					chap=1;
				}
				// History records the new position before the app fields change; verse 1 and
				// scroll 0 make xenter open at the top.
				app.addHistory(bookno,XMixed.New(chap),XMixed.New(1));
				app.theBook=bookno;
				app.theChapter=XMixed.New(chap);
				app.theVerse=XMixed.New(1);
				app.theScroll=XMixed.New(0);
				app.haveViewData=0;
				// retainAid keeps the split pane's aid through leave, so xenter reloads it for the
				// new chapter.
				retainAid=1;
				app.go_to("view");
			}
			else
			{
				if(___state<=0)
				{
					app.readingsList.trim(1,"end");
				}
				// After the first reading is trimmed off, an empty list means the plan's readings
				// are done; otherwise continueReading moves on to the next one.
				if(___state<=1&&(___state>0||app.readingsList.size()==0))
				{
					if(___state<1)
					{
						Xdialog.std(app,"Completed","Your have completed your "+app.readingPrefs.element(2).asString()+" reading.","o","o");
					}
					app.readingPrefs.lset(1,XMixed.New(app.readingPrefs.element(1).asInt()+1));
					app.saveConfig();
					app.bibleReturn=app.homePage;
					app.readingPlanMode=XMixed.New(0);
					___ran=1;
					// On wp7 the view reloads in place after completion instead of returning to
					// the previous page.
					if(Xos.name().compareTo("wp7")==0)
					{
						app.go_to("view");
					}
					else
					{
						closeView();
					}
				}
				else
				{
					___ran=1;
					if(___state<2)
					{
						app.saveConfig();
					}
					if(___state<2)
					{
						app.continueReading(0);
					}
				}
			}
			return "";
		}
		catch(XContinuation __c)
		{
			___s=new NextContext();
			___s.bookno=bookno; ___s.chap=chap;
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	String previous(XContinuation ___ct) throws XContinuation
	{
		PreviousContext ___s;
		if(___ct==null)
		{
			___s=null;
		}
		else
		{
			___s=(PreviousContext)___ct.popContext();
		}
		XMixed bookno; int chap;
		if(___s==null)
		{
			bookno=null; chap=0;
		}
		else
		{
			bookno=___s.bookno; chap=___s.chap;
		}
		int ___ran=0;
		try
		{
			// Unlike next, previous always passes through prepareToLeave first, which can confirm
			// or end a plan session.
			if(( prepareToLeave(___ct)!=0 ))
			{
				___ran=1;
				if(app.theChapter.asInt()>1)
				{
					bookno=app.theBook;
					chap=app.theChapter.asInt()-1;
				}
				else
				{
					// At chapter 1 of book 0 there is nothing earlier, so nothing happens.
					if(app.theBook.asInt()<=0)
					{
						return "";
					}
					bookno=XMixed.New(app.theBook.asInt()-1);
					// Example: from book 1, chapter 1 it goes to book 0 at its last chapter,
					// booklength[0].
					chap=app.booklength.element(bookno.asInt());
				}
				app.addHistory(bookno,XMixed.New(chap),XMixed.New(1));
				app.theBook=bookno;
				app.theChapter=XMixed.New(chap);
				// On kindle, stepping back starts at the last verse of the chapter; elsewhere it
				// starts at verse 1.
				if(Xos.name().compareTo("kindle")==0)
				{
					app.theVerse=ext.get_chapter_length(app.theBook,app.theChapter);
				}
				else
				{
					app.theVerse=XMixed.New(1);
				}
				app.theScroll=XMixed.New(0);
				app.haveViewData=0;
				retainAid=1;
				app.go_to("view");
			}
			return "";
		}
		catch(XContinuation __c)
		{
			___s=new PreviousContext();
			___s.bookno=bookno; ___s.chap=chap;
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	void doHistory(XContinuation ___ct) throws XContinuation
	{
		XContinuation.Context ___s;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		int ___ran=0;
		try
		{
			if(( prepareToLeave(___ct)!=0 ))
			{
				___ran=1;
				app.page_navigate("history");
			}
		}
		catch(XContinuation __c)
		{
			___s=new XContinuation.Context();
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	String doSearch(XContinuation ___ct) throws XContinuation
	{
		XContinuation.Context ___s;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		int ___ran=0;
		try
		{
			if(( prepareToLeave(___ct)!=0 ))
			{
				___ran=1;
				// Other overlays are closed before the search layer and its input are shown.
				closePopups();
				Xgui.show(app,XMixed.New("search"),1);
				Xgui.show(app,XMixed.New("words"),1);
				visible_search=1;
			}
			return "";
		}
		catch(XContinuation __c)
		{
			___s=new XContinuation.Context();
			__c.pushContext(___s,___ran+1);
			throw __c;
		}
	}
	void doSplit()
	{
		// With the split pane open, commSection is cleared first so closePopups closes the pane
		// instead of returning to the commentary contents, and the loop closes every remaining
		// overlay.
		if(visible_splitctl!=0)
		{
			commSection=0;
			while( closePopups()!=0 )
			{
			}
			app.activeAid=new XListMixed(0);
		}
		else
		{
			closePopups();
			// Otherwise the list of choices is rebuilt and the choice layer is shown.
			splitList=app.getSplitList();
			app.trace("splitList");
			Xgui.show(app,XMixed.New("splitchoice"),1);
			visible_splitchoice=1;
		}
	}
	// the split pane goes below in portrait and to the right in landscape
	void openReloadSplit()
	{
		if(Xgui.xres(app)<Xgui.yres(app))
		{
			Xgui.show(app,XMixed.New("divider"),1);
			Xgui.show(app,XMixed.New("splitctl"),1);
			Xgui.reload(app,"bottomTitle");
			Xgui.reload(app,"splitctl");
		}
		else
		{
			Xgui.show(app,XMixed.New("hdivider"),1);
			Xgui.show(app,XMixed.New("hsplitctl"),1);
			Xgui.reload(app,"rightTitle");
			Xgui.reload(app,"hsplitctl");
		}
		visible_splitctl=1;
	}
	void loadSplitTranslation(XMixed m)
	{
		XMixed ok; XMixed ver;
		// lastVer is the main translation's database; a different one is opened only for this
		// fetch.
		ver=app.lastVer;
		if(!m.equals(ver))
		{
			ok=ext.init_bible_database(m,XMixed.New(app.searchPath));
		}
		else
		{
			ok=XMixed.New(1);
		}
		if(ok.asBool())
		{
			splitTitle=m;
			Xgui.status(app,1);
			// Parsing and Strongs options are on only while the split text is fetched, and are
			// turned off again before the main text is touched.
			ext.bible_opt(XMixed.New("parsing"),XMixed.New(1));
			ext.bible_opt(XMixed.New("strongs"),XMixed.New(1));
			splitText=ext.get_rich(app.theBook,app.theChapter,XMixed.New(app.verseStart),app.verseEnd);
			ext.bible_opt(XMixed.New("parsing"),XMixed.New(0));
			ext.bible_opt(XMixed.New("strongs"),XMixed.New(0));
			if(!m.equals(ver))
			{
				// switch back to the main translation
				ext.init_bible_database(ver,XMixed.New(app.searchPath));
			}
			Xgui.status(app,0);
		}
		else
		{
			// On failure the pane shows an error line instead of text, and the pane is still
			// opened below.
			splitText=XMixed.New("\\b Error loading "+m.asString());
		}
		openReloadSplit();
	}
	void loadCommentaryContents()
	{
		XListString lst; String ref; XMixed title;
		lst=new XListString();
		lst=new XListString(0);
		// Contents layout: an Expand link (cx?) on the first line, then one link per note.
		// Example: with three notes the links are cn?0, cn?1 and cn?2, and xsignal passes the
		// index after the three-character prefix to loadSplitCn.
		lst.addElement("{\\qr {\\field{\\*\\fldinst HYPERLINK cx?} Expand}}");
		int i=0;
		for(;(( i<app.commentaryNotes.size() ));i+=1)
		{
			title=app.commentaryNotes.element(i).element(0);
			ref="cn?"+X.rep(i);
			lst.addElement("{\\field{\\*\\fldinst HYPERLINK "+ref+"}\\b \u00bb "+title.asString()+"}");
		}
		commSection=0;
		splitText=XMixed.New(X.join(lst,"\n"));
		if(Xos.name().compareTo("wp7")!=0)
		{
			// Outside wp7, a font number below 3 is raised to 3 while the commentary is shown.
			if(app.fontNo.asInt()<3)
			{
				Xgui.font_set(app,3);
			}
		}
		openReloadSplit();
		app.applyFontSettings();
		// commentaryExpand remembers that the collapsed view was chosen, for the next
		// loadSplitCommentary.
		app.commentaryExpand=0;
	}
	void expandCommentary()
	{
		XListString lst;
		lst=new XListString();
		lst=new XListString(0);
		// The first line is a Collapse link (cc?), handled in xsignal by loadCommentaryContents.
		lst.addElement("{\\qr {\\field{\\*\\fldinst HYPERLINK cc?} Collapse}}");
		int i=0;
		for(;(( i<app.commentaryNotes.size() ));i+=1)
		{
			lst.addElement(app.formatCommentary(app.commentaryNotes.element(i)));
		}
		splitText=XMixed.New(X.join(lst,"\n"));
		openReloadSplit();
		app.commentaryExpand=1;
	}
	String loadSplitCommentary(XListMixed a)
	{
		splitTitle=a.element(1);
		Xgui.status(app,1);
		// The notes for the current chapter are collected while the busy status is shown; the
		// expanded or collapsed form then follows the last choice.
		app.collectCommentaryNotes(a);
		Xgui.status(app,0);
		if(app.commentaryExpand!=0)
		{
			expandCommentary();
		}
		else
		{
			loadCommentaryContents();
		}
		return "";
	}
	void loadSplitCn(String n)
	{
		String rtf;
		// Set before the note is shown, so closePopups goes back to the contents instead of
		// closing the pane.
		commSection=1;
		// n must be a decimal index into commentaryNotes, as built by the contents links.
		rtf=app.formatCommentary(app.commentaryNotes.element(Integer.parseInt(n)));
		splitText=XMixed.New(rtf);
		openReloadSplit();
	}
	void loadSplit(XListMixed a)
	{
		closePopups();
		// Element 0 "bible" means element 1 names a translation; any other kind is treated as a
		// commentary entry.
		if(a.element(0).equals("bible"))
		{
			loadSplitTranslation(a.element(1));
		}
		else
		{
			loadSplitCommentary(a);
		}
		// activeAid is what xenter reloads on later visits, and what leave clears unless retainAid
		// is set.
		app.activeAid=a;
	}
	void gotoAuxArticle(String no)
	{
		String base;
		if(app.activeAid.element(0).equals("comm"))
		{
			// The end index "end-4" drops the last four characters of the path in element 2.
			// Example: "foo.pdb" gives base "foo", and the article file is "fooaux.pdb".
			base=Xstring.range(app.activeAid.element(2).asString(),0,XMixed.New("end-4"));
			if(X.file_exists(base+"aux.pdb"))
			{
				// If the aux file exists but cannot be opened, nothing is shown.
				if(ext.open_articles(XMixed.New(base+"aux.pdb")).asBool())
				{
					app.theRtf=app.wiki.rtf(ext.get_article(XMixed.New(no)),0,0,98);
					app.page_navigate("viewRtf");
				}
			}
			else
			{
				// Without an aux file, the article is fetched as wiki source and shown on the HTML
				// page with an empty back stack.
				app.viewNo=XMixed.New(no);
				app.theSrc=ext.get_wiki(XMixed.New(no),XMixed.New(1));
				app.htmlStack=new XListMixed(0);
				app.page_navigate("viewHtml");
			}
		}
	}
	void startBookmark()
	{
		Xgui.show(app,XMixed.New("bookmark"),1);
		visible_bookmark=1;
	}
	/**
	 * name is the value committed when field 96 lost focus.
	 */
	void finishBookmark(String name)
	{
		XListMixed r; int v; String s;
		r=new XListMixed();
		s=Xgui.rtf_position(app,"richctl");
		// Only an integer position is used; the bookmark covers that one verse, so start and end
		// are both v. Overlays close either way.
		if(( (( s.compareTo("")!=0 ))&&(( Xstring.is_integer(s)!=0 )) ))
		{
			v=Integer.parseInt(s);
			r=X.chain(XMixed.New(v),X.chain(app.theChapter,X.chain(XMixed.New(v),X.chain(app.theChapter,new XListMixed(4)))));
			app.annotations.beginEdit();
			app.annotations.add(XMixed.New(name),X.chain(XMixed.New(app.annotations.bookmarkTag),new XListMixed(1)),r,app.theBook);
			app.annotations.endEdit();
		}
		closePopups();
	}
	void maximize()
	{
		// The top row, which holds the main text, is hidden so the split pane takes the space; the
		// icons are swapped.
		Xgui.show(app,XMixed.New("toprow"),0);
		Xgui.show(app,XMixed.New("maximize"),0);
		Xgui.show(app,XMixed.New("restore"),1);
		maximized=1;
	}
	void restore()
	{
		Xgui.show(app,XMixed.New("restore"),0);
		Xgui.show(app,XMixed.New("maximize"),1);
		Xgui.show(app,XMixed.New("toprow"),1);
		maximized=0;
	}
	void growleft()
	{
		// Hiding the main text and swapping the arrow icons; growright reverses exactly these
		// three changes.
		Xgui.show(app,XMixed.New("richctl"),0);
		Xgui.show(app,XMixed.New("growleft"),0);
		Xgui.show(app,XMixed.New("growright"),1);
	}
	void growright()
	{
		Xgui.show(app,XMixed.New("richctl"),1);
		Xgui.show(app,XMixed.New("growleft"),1);
		Xgui.show(app,XMixed.New("growright"),0);
	}
	@Override
	public BaseManager load(XApp mainline,boolean withInit)
	{
		Vector clst; BaseManager pm; BaseManager rm; BaseManager cm; XLayer lyr;
		MessageField mf; XButtonField bf; XLabelField lf; RtfField rf; InputField iff;
		app=(acrobiblekjv)mainline;
		ext=app._ext;
		// stack of the managers being filled
		clst=new Vector();
		xBackground(-16777216);
		_layers=new LayerManager(this,0);
		pm=new PageManager(this,0);
		_layers.add(pm);
		if(withInit)
		{
			app.firstView=0;
			app.viewOpen=1;
			app.viewActive=1;
			Xgui.status(app,1);
			app.verseStart=1;
			// The whole chapter is shown, so verseEnd is the chapter length and theVerse is
			// clamped to it.
			app.verseEnd=ext.get_chapter_length(app.theBook,app.theChapter);
			if(( app.theVerse.asInt()>app.verseEnd.asInt() ))
			{
				app.theVerse=app.verseEnd;
			}
			// After returning from a footnote page the previous viewData is kept as is; otherwise
			// data is fetched again unless leave marked it for reuse.
			if(app.inFootnote!=0)
			{
				app.inFootnote=0;
			}
			else
			{
				if(app.haveViewData==0)
				{
					app.viewData=ext.get_ex(app.theBook,app.theChapter,XMixed.New(app.verseStart),app.verseEnd,app.annotations.Db,XMixed.New(app.colorTable));
				}
			}
			// Reuse is one-shot: the flag is cleared however the data was obtained.
			app.haveViewData=0;
			currentText=app.viewData.asListMixed().element(0).asString();
			currentNotes=app.viewData.asListMixed().element(1);
			if(currentNotes.asListString().size()>0)
			{
				hasNotes=1;
			}
			else
			{
				hasNotes=0;
			}
			if(app.readingPlanMode.asBool())
			{
				// In reading-plan mode the header shows the book and the tail of the current
				// reading entry instead of book and chapter.
				range=XListString.New(app.readingsList.element(0)).range(1,XMixed.New("end"));
				loc="Read "+app.booklist.element(app.theBook.asInt())+" "+range.asString();
			}
			else
			{
				loc=app.displayName.element(app.theBook.asInt())+" "+app.theChapter.asString();
			}
			state="";
			saveData=0;
			app.pagestate="view";
			popupRtf=XMixed.New("");
			splitTitle=XMixed.New("");
			splitText=XMixed.New("");
			bookmarkName="";
			trace("bookmarkName");
			splitList=new XListListMixed(0);
			trace("splitList");
			splitSizeIcon="maximize";
			commSection=0;
			retainAid=0;
			delay=0;
			visible_splitctl=0;
			visible_splitchoice=0;
			// The overlay verse bar starts visible only when the app asked for it; xenter clears
			// that request afterwards.
			visible_versebar=app.overlayVersebar;
			visible_notification=0;
			visible_actions=0;
			visible_selecting=0;
			visible_search=0;
			visible_bookmark=0;
			maximized=0;
			fontChange=0;
			app.preview.init();
			// Trackball devices bind only clr and alnum; leave releases the full list in every
			// case.
			if(app.isTrackball!=0)
			{
				bindInput(X.chain("clr",X.chain("alnum",new XListString(2))));
			}
			else
			{
				bindInput(X.chain("next-page",X.chain("prev-page",X.chain("aa",X.chain("clr",X.chain("right",X.chain("left",X.chain("alnum",new XListString(7)))))))));
			}
		}
		clst.insertElementAt(pm,0);
		rm=new RowManager(this,65544,0,0,798915);
		rm.makeBackground(-1,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,65648,1);
		mf=new MessageField(loc,2,this,1,0,0);
		rm.add(this,mf,48,2);
		mf.xForeground(-9425920);
		rm.add(this,new SpaceField(this,8,2,0),48,3);
		rm.add(this,new XSvgField(XSvgResources.getResource("note"),this,8,4,3),48,4);
		if(withInit)
		{
			// The caller is set to the note icon, so the one-argument show toggles it by hasNotes.
			Xgui.setCaller(searchField(4));
			Xgui.show(app,XMixed.New(hasNotes));
		}
		mf=new MessageField(app.bible_version,2,this,0,0,0);
		rm.add(this,mf,98,5);
		mf.xForeground(-9425920);
		pm=(BaseManager)clst.remove(0);
		clst.insertElementAt(pm,0);
		cm=new ColumnManager(this,196616,0,0,798915);
		cm.makeBackground(-1,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,196848,6);
		clst.insertElementAt(cm,0);
		rm=new RowManager(this,196616,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,196848,7);
		rf=new RtfField(currentText,0,this,458752,0,0,1);
		rm.add(this,rf,458977,8);
		if(withInit)
		{
			Xgui.setCaller(searchField(8));
			// Every RTF field takes the reverse-text setting right after it is created.
			Xgui.rtf_reverse(app,XMixed.New(app.reverseText));
		}
		tag(8,"richctl");
		clst.insertElementAt(rm,0);
		cm=new ColumnManager(this,131080,0,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,131504,9);
		cm.add(this,new SpaceField(this,8,4,1),48,10);
		cm.add(this,new XSvgField(XSvgResources.getResource("growleft"),this,8,3,2),48,11);
		tag(11,"growleft");
		cm.add(this,new XSvgField(XSvgResources.getResource("growright"),this,8,3,2),304,12);
		tag(12,"growright");
		cm.add(this,new SpaceField(this,8,4,1),48,13);
		cm.add(this,newTitleCanvas(this),131248,14);
		tag(14,"rightTitle");
		rm=(BaseManager)clst.remove(0);
		tag(9,"hdivider");
		rf=new RtfField(splitText.asString(),0,this,458752,0,0,0);
		rm.add(this,rf,459233,15);
		if(withInit)
		{
			Xgui.setCaller(searchField(15));
			Xgui.rtf_reverse(app,XMixed.New(app.reverseText));
		}
		tag(15,"hsplitctl");
		clst.insertElementAt(rm,0);
		cm=new ColumnManager(this,131080,0,0,0);
		cm.makeBackground(-1,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,131504,16);
		if(withInit)
		{
			Xgui.setCaller(searchField(16));
			// The inline verse bar column is shown only when versebarAlways is set, and takes the
			// black background in reverse-text mode.
			if( app.versebarAlways!=0 )
			{
				Xgui.show(app,XMixed.New(1));
				if( app.reverseText!=0 )
				{
					Xgui.set_objbg(app,XMixed.New("#ff000000"));
				}
			}
		}
		cm.add(this,newVersebarCanvas(this),131248,17);
		clst.removeElementAt(0);
		cm=(BaseManager)clst.remove(0);
		tag(7,"toprow");
		clst.insertElementAt(cm,0);
		rm=new RowManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,65904,18);
		rm.add(this,new XSvgField(XSvgResources.getResource("maximize"),this,8,4,2),48,19);
		tag(19,"maximize");
		rm.add(this,new XSvgField(XSvgResources.getResource("restore"),this,8,4,2),304,20);
		tag(20,"restore");
		mf=new MessageField(splitTitle.asString(),0,this,0,0,0);
		rm.add(this,mf,98,21);
		mf.xForeground(-6250336);
		tag(21,"bottomTitle");
		cm=(BaseManager)clst.remove(0);
		tag(18,"divider");
		rf=new RtfField(splitText.asString(),0,this,458752,0,0,0);
		cm.add(this,rf,459233,22);
		if(withInit)
		{
			Xgui.setCaller(searchField(22));
			Xgui.rtf_reverse(app,XMixed.New(app.reverseText));
		}
		tag(22,"splitctl");
		clst.insertElementAt(cm,0);
		// The overlay verse bar lives in its own layer (23), shown on load per overlayVersebar.
		lyr=new XLayer(cm,-1073741824,10,15,this,131080,0,0,0);
		_layers.addLayer(lyr,131234,23);
		lyr.add(this,newVersebarTouchCanvas(this),131248,24);
		if(withInit)
		{
			Xgui.setCaller(searchField(23));
			Xgui.show(app,XMixed.New(app.overlayVersebar));
		}
		clst.removeElementAt(0);
		tag(23,"versebar");
		if(withInit)
		{
			Xgui.setCaller(searchField(6));
			if(app.reverseText!=0)
			{
				Xgui.set_objbg(app,XMixed.New("#ff000000"));
			}
		}
		pm=(BaseManager)clst.remove(0);
		clst.insertElementAt(pm,0);
		cm=new ColumnManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,65648,25);
		cm.makeGradient(-791090,-792663,-792663,-791090);
		cm.add(this,new SpaceField(this,8,0,1),48,26);
		clst.insertElementAt(cm,0);
		rm=new RowManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,65648,27);
		// Toolbar ids 29 to 35 and 43; ids 36 to 42 belong to no field and reach click through the
		// overflow menu's item ids.
		rm.add(this,new SpaceField(this,8,1,0),48,28);
		rm.add(this,new XSvgField(XSvgResources.getResource("home"),this,65544,6,4),65648,29);
		rm.add(this,new XSvgField(XSvgResources.getResource("history"),this,65544,6,4),65648,30);
		rm.add(this,new XSvgField(XSvgResources.getResource("search"),this,65544,6,4),65648,31);
		rm.add(this,new XSvgField(XSvgResources.getResource("bookmarks"),this,65544,6,4),65648,32);
		rm.add(this,new XSvgField(XSvgResources.getResource("bookmark"),this,65544,6,4),65648,33);
		rm.add(this,new XSvgField(XSvgResources.getResource("highlighter"),this,65544,6,4),65648,34);
		rm.add(this,new XSvgField(XSvgResources.getResource("split"),this,65544,6,4),65648,35);
		rm.add(this,new XSvgField(XSvgResources.getResource("overflow"),this,8,6,4),48,43);
		rm.add(this,new SpaceField(this,8,1,0),48,44);
		cm=(BaseManager)clst.remove(0);
		cm.add(this,new SpaceField(this,8,0,1),48,45);
		pm=(BaseManager)clst.remove(0);
		clst.insertElementAt(pm,0);
		// The notification layer: RTF 47 shows popupRtf, and button 48 closes it.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,46);
		rf=new RtfField(popupRtf.asString(),0,this,327680,0,0,0);
		lyr.add(this,rf,327792,47);
		rf.xBackground(-2855);
		if(withInit)
		{
			Xgui.setCaller(searchField(47));
			Xgui.rtf_reverse(app,XMixed.New(app.reverseText));
		}
		tag(47,"notificationRtf");
		bf=new XButtonField("Close",this,8);
		lyr.add(this,bf,48,48);
		if(withInit)
		{
			Xgui.setCaller(searchField(46));
			if(app.reverseText!=0)
			{
				Xgui.set_objbg(app,XMixed.New("#ff000000"));
			}
		}
		pm=(BaseManager)clst.remove(0);
		tag(46,"notification");
		clst.insertElementAt(pm,0);
		// The selecting bar: Highlight (52) saves at once, Save (54) opens save-verse tagging,
		// More (56) confirms the selection and opens the actions layer.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,49);
		clst.insertElementAt(lyr,0);
		rm=new RowManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,65648,50);
		mf=new MessageField("Select verses",1,this,1,0,0);
		rm.add(this,mf,112,51);
		bf=new XButtonField("Highlight",this,8);
		rm.add(this,bf,48,52);
		rm.add(this,new SpaceField(this,8,1,0),48,53);
		bf=new XButtonField("Save",this,8);
		rm.add(this,bf,48,54);
		rm.add(this,new SpaceField(this,8,1,0),48,55);
		bf=new XButtonField("More",this,8);
		rm.add(this,bf,48,56);
		rm.add(this,new SpaceField(this,8,1,0),48,57);
		clst.removeElementAt(0);
		pm=(BaseManager)clst.remove(0);
		tag(49,"selecting");
		clst.insertElementAt(pm,0);
		// The actions layer uses the stored selection: tag, note and highlight ids 61, 63, 65;
		// copy, email and SMS ids 69, 71, 73; Cancel 75.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,58);
		clst.insertElementAt(lyr,0);
		rm=new RowManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,48,59);
		clst.insertElementAt(rm,0);
		cm=new ColumnManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,20,60);
		bf=new XButtonField("Add Tag",this,65544);
		cm.add(this,bf,65584,61);
		cm.add(this,new SpaceField(this,8,0,1),48,62);
		bf=new XButtonField("Add Note",this,65544);
		cm.add(this,bf,65584,63);
		cm.add(this,new SpaceField(this,8,0,1),48,64);
		bf=new XButtonField("Highlight",this,65544);
		cm.add(this,bf,65584,65);
		cm.add(this,new SpaceField(this,8,0,1),48,66);
		rm=(BaseManager)clst.remove(0);
		rm.add(this,new SpaceField(this,8,4,0),48,67);
		clst.insertElementAt(rm,0);
		cm=new ColumnManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,20,68);
		bf=new XButtonField("Copy Text",this,65544);
		cm.add(this,bf,65584,69);
		cm.add(this,new SpaceField(this,8,0,1),48,70);
		bf=new XButtonField("Email Text",this,65544);
		cm.add(this,bf,65584,71);
		cm.add(this,new SpaceField(this,8,0,1),48,72);
		bf=new XButtonField("Sms Text",this,65544);
		cm.add(this,bf,65584,73);
		cm.add(this,new SpaceField(this,8,0,1),48,74);
		clst.removeElementAt(0);
		cm=(BaseManager)clst.remove(0);
		bf=new XButtonField("Cancel",this,8);
		cm.add(this,bf,48,75);
		pm=(BaseManager)clst.remove(0);
		tag(58,"actions");
		clst.insertElementAt(pm,0);
		// The search layer: keywords (78) are committed on leave, Clear is 81, Cancel 83, New and
		// Old Testament links 84 and 85, the exact phrase checkbox 89.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,76);
		lf=new XLabelField("Enter 1-4 search words:",2,this,9);
		lyr.add(this,lf,33,77);
		iff=new InputField(app.keywords,this,65544,1,0,1);
		lyr.add(this,iff,65904,78);
		tag(78,"words");
		lyr.add(this,new SpaceField(this,8,0,1),48,79);
		clst.insertElementAt(lyr,0);
		rm=new RowManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,34,80);
		bf=new XButtonField("Clear",this,8);
		rm.add(this,bf,48,81);
		rm.add(this,new SpaceField(this,8,1,0),48,82);
		bf=new XButtonField("Cancel",this,8);
		rm.add(this,bf,34,83);
		cm=(BaseManager)clst.remove(0);
		mf=new MessageField("\u2192 New Testament",2,this,17,0,0);
		cm.add(this,mf,34,84);
		mf=new MessageField("\u2192 Old Testament",2,this,17,0,0);
		cm.add(this,mf,34,85);
		cm.add(this,new SpaceField(this,8,0,1),48,86);
		lf=new XLabelField("Options",2,this,9);
		cm.add(this,lf,33,87);
		clst.insertElementAt(cm,0);
		rm=new RowManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,33,88);
		rm.add(this,new CheckboxField("",exactPhrase!=0,this,8),48,89);
		lf=new XLabelField("  Exact Phrase",0,this,8);
		rm.add(this,lf,48,90);
		clst.removeElementAt(0);
		pm=(BaseManager)clst.remove(0);
		tag(76,"search");
		clst.insertElementAt(pm,0);
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,91);
		clst.insertElementAt(lyr,0);
		cm=new ColumnManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,cm,65648,92);
		// Column 92 is filled with one row per splitList entry; trace("splitList") refills it
		// later.
		fillSplitList(cm,withInit);
		cm=(BaseManager)clst.remove(0);
		bf=new XButtonField("Cancel",this,8);
		cm.add(this,bf,34,93);
		pm=(BaseManager)clst.remove(0);
		tag(91,"splitchoice");
		clst.insertElementAt(pm,0);
		// The bookmark layer: name input 96, Date 99 pastes today's date, Add 101, Cancel 103.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,94);
		lf=new XLabelField("Bookmark name (optional):",0,this,9);
		lyr.add(this,lf,33,95);
		iff=new InputField(bookmarkName,this,65544,16385,0,1);
		lyr.add(this,iff,65648,96);
		tag(96,"markname");
		lyr.add(this,new SpaceField(this,8,0,1),48,97);
		clst.insertElementAt(lyr,0);
		rm=new RowManager(this,65544,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,65648,98);
		bf=new XButtonField("Date",this,8);
		rm.add(this,bf,48,99);
		rm.add(this,new SpaceField(this,8,1,0),112,100);
		bf=new XButtonField("Add",this,8);
		rm.add(this,bf,48,101);
		rm.add(this,new SpaceField(this,8,1,0),48,102);
		bf=new XButtonField("Cancel",this,8);
		rm.add(this,bf,34,103);
		clst.removeElementAt(0);
		pm=(BaseManager)clst.remove(0);
		tag(94,"bookmark");
		clst.insertElementAt(pm,0);
		// The preview layer: label 105 and text 106 come from app.preview; Hide 108, Copy 110,
		// Bible 112.
		lyr=new XLayer(pm,-2855,10,12,this,65544,0,0,0);
		_layers.addLayer(lyr,65880,104);
		mf=new MessageField(app.preview.lbl,0,this,1,0,0);
		lyr.add(this,mf,33,105);
		tag(105,"prelbl");
		rf=new RtfField(app.preview.text.asString(),0,this,458752,0,0,0);
		lyr.add(this,rf,458992,106);
		rf.xBackground(-2855);
		tag(106,"pretext");
		clst.insertElementAt(lyr,0);
		rm=new RowManager(this,8,0,0,0);
		((BaseManager)clst.firstElement()).add(this,rm,34,107);
		bf=new XButtonField("Hide",this,8);
		rm.add(this,bf,48,108);
		rm.add(this,new SpaceField(this,8,1,0),48,109);
		bf=new XButtonField("Copy",this,8);
		rm.add(this,bf,48,110);
		rm.add(this,new SpaceField(this,8,1,0),48,111);
		bf=new XButtonField("Bible",this,8);
		rm.add(this,bf,48,112);
		clst.removeElementAt(0);
		pm=(BaseManager)clst.remove(0);
		tag(104,"preview");
		// The last pop returns the page manager, the root of the tree.
		return pm;
	}
	protected void paintTitle(View f)
	{
		Xgui.set_foreground(app,-6250336);
		// The split title is drawn as vertical text, offset 2 below the client origin, and the
		// foreground is then set back.
		Xgui.draw_vtext(app,splitTitle.asString(),Xgui.get_clientx(app),Xgui.get_clienty(app)+2);
		Xgui.set_foreground(app,-16777216);
	}
	private XCanvas newTitleCanvas(XPage whose)
	{
		XCanvas rv=new TitleCanvas(whose);
		return rv;
	}
	protected void enterVersebar(View f)
	{
		cw=Xgui.get_clientwidth(app);
		ch=Xgui.get_clientheight(app);
		// The bar is built to the canvas size; the last argument is 0 for the inline bar and 1 for
		// the overlay bar.
		Xgui.set_svg(app,app.versebar.makeBar(app.verseEnd,cw,ch,0));
	}
	protected void paintVersebar(View f)
	{
	}
	private XCanvas newVersebarCanvas(XPage whose)
	{
		XCanvas rv=new VersebarCanvas(whose);
		return rv;
	}
	protected void enterVersebarTouch(View f)
	{
		cw=Xgui.get_clientwidth(app);
		ch=Xgui.get_clientheight(app);
		Xgui.set_svg(app,app.versebar.makeBar(app.verseEnd,cw,ch,1));
	}
	protected void paintVersebarTouch(View f)
	{
	}
	protected void touchVersebar(View f)
	{
		X.PalmSetSpeed(-1);
		Xgui.show(app,XMixed.New("versebar"),0);
		visible_versebar=0;
		// Like click id 24: the overlay is hidden, and the verse under the pen becomes the view
		// target.
		Xgui.view(app,"richctl",app.versebar.hitVerse(app.verseEnd,Xgui.pen_x(app),Xgui.pen_y(app)).asString());
	}
	private XCanvas newVersebarTouchCanvas(XPage whose)
	{
		XCanvas rv=new VersebarTouchCanvas(whose);
		return rv;
	}
	private void fillSplitList(BaseManager m,boolean init)
	{
		XListListMixed l;
		int n;
		int i;
		l=splitList;
		n=l.size();
		// When the page is already loaded, the rows are cleared and newContent is called
		// afterwards; on first load rows are only added.
		if(loaded)
		{
			m.deleteAll();
		}
		m.setLoopSize(n);
		i=0;
		for(;(( i<n ));i+=1)
		{
			// Every row shares field id 113; the context index set here is how selectSplitContext
			// later finds which entry was clicked.
			Xgui.setContext(i);
			aid=l.element(i);
			View f=new MessageField(aid.element(1).asString(),2,this,65552,0,0);
			m.add(this,f,65648,113);
		}
		if(loaded)
		{
			newContent(m);
		}
	}
	private void selectSplitContext(View f)
	{
		int i;
		XListListMixed l;
		// The row index comes from the clicked field's context within column 92, and aid is set to
		// that entry before loadSplit uses it.
		i=findContextIndex(92,f);
		l=splitList;
		Xgui.setContext(i);
		aid=l.element(i);
	}
	@Override
	public void trace(String name)
	{
		if(loaded)
		{
			// Names are compared with ==, so callers must pass the same literal strings as the
			// ones tested here.
			if(name=="::keywords")
			{
				((EditText)searchField(78)).setText(app.keywords);
			}
			if(name=="exactPhrase")
			{
				((CheckboxField)searchField(89)).setChecked((exactPhrase!=0));
			}
			if(name=="splitList")
			{
				fillSplitList((BaseManager)searchField(92),true);
			}
			if(name=="bookmarkName")
			{
				((EditText)searchField(96)).setText(bookmarkName);
			}
		}
	}
	@Override
	public void reload(View f,int t)
	{
		if(loaded)
		{
			// Maps each reloadable field id to its source: 8 chapter text, 15 and 22 split text,
			// 21 split title, 47 popupRtf, 105 and 106 preview; 14 repaints the title canvas.
			switch(t)
			{
			case 8:
				((RtfField)f).setText(currentText);
				break;
			case 14:
				((XCanvas)f).reload();
				break;
			case 15:
				((RtfField)f).setText(splitText.asString());
				break;
			case 21:
				((MessageField)f).setText(splitTitle.asString());
				break;
			case 22:
				((RtfField)f).setText(splitText.asString());
				break;
			case 47:
				((RtfField)f).setText(popupRtf.asString());
				break;
			case 105:
				((MessageField)f).setText(app.preview.lbl);
				break;
			case 106:
				((RtfField)f).setText(app.preview.text.asString());
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected boolean click(View f,int t,XContinuation ___ct) throws XContinuation
	{
		// Cases return true when handled; the overflow menu (43) and unknown ids return false.
		boolean handled=false;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		switch(t)
		{
		case 2:
			changeChapter(___ct);
			return true;
		case 4:
			try
			{
				gotoNotes();
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 5:
			app.page_navigate("changeVersion");
			return true;
		case 11:
			growleft();
			return true;
		case 12:
			growright();
			return true;
		case 17:
			Xgui.view(app,"richctl",app.versebar.hitVerse(app.verseEnd,Xgui.pen_x(app),Xgui.pen_y(app)).asString());
			return true;
		case 19:
			maximize();
			return true;
		case 20:
			restore();
			return true;
		case 24:
			X.PalmSetSpeed(-1);
			Xgui.show(app,XMixed.New("versebar"),0);
			visible_versebar=0;
			Xgui.view(app,"richctl",app.versebar.hitVerse(app.verseEnd,Xgui.pen_x(app),Xgui.pen_y(app)).asString());
			return true;
		case 29:
			// Home leaves only when prepareToLeave allows it.
			if( prepareToLeave(___ct)!=0 )
			{
				closeViewTo(app.homePage);
			}
			return true;
		case 30:
			doHistory(___ct);
			return true;
		case 31:
			doSearch(___ct);
			return true;
		case 32:
			gotoAnnotations(___ct);
			return true;
		case 33:
			startBookmark();
			return true;
		case 34:
			beginSelect();
			return true;
		case 35:
			doSplit();
			return true;
		case 36:
			next(___ct);
			return true;
		case 37:
			previous(___ct);
			return true;
		case 38:
			try
			{
				app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
				app.gotoDictionaries();
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 39:
			app.page_navigate("selectRunning");
			return true;
		case 40:
			try
			{
				toNotebook(1);
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 41:
			try
			{
				if( (( app.bookmarks.size()>0 )) )
				{
					saveData=1;
					app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
					app.bookref=X.chain(app.theScroll,X.chain(app.theChapter,X.chain(app.theBook,new XListMixed(3))));
					app.page_navigate("moveBookmark");
				}
				else
				{
					Xdialog.std(app,"Notice","There are no bookmarks to move.","o","o");
				}
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 42:
			X.exit();
			return true;
		case 43:
		{
			// The menu item ids reuse click ids 36 to 42, so onMenuItemClick can feed them
			// straight back into doXClick.
			PopupMenu popup = new PopupMenu(xactivity, f);
			Menu menu = popup.getMenu();
			menu.add(Menu.NONE, 36, 0, "Next");
			menu.add(Menu.NONE, 37, 1, "Previous");
			menu.add(Menu.NONE, 38, 2, "Dictionary");
			menu.add(Menu.NONE, 39, 3, "Notebook");
			menu.add(Menu.NONE, 40, 4, "Last Edited");
			menu.add(Menu.NONE, 41, 5, "Move Bookmark");
			menu.add(Menu.NONE, 42, 6, "Exit");
			popup.setOnMenuItemClickListener(this);
			popup.show();
			return handled;
		}
		case 48:
			visible_notification=0;
			Xgui.show(app,XMixed.New("notification"),0);
			return true;
		case 52:
			quickHighlight();
			return true;
		case 54:
			try
			{
				addTags(selectRange(),"save-verse");
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 56:
			endSelect(1);
			return true;
		case 61:
			try
			{
				addTags(selected,"annotation-aux");
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 63:
			addNote(selected);
			return true;
		case 65:
			addHighlight(selected);
			return true;
		case 69:
			copyText(selectText);
			return true;
		case 71:
			try
			{
				emailText(selectText);
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 73:
			try
			{
				smsText(selectText);
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 75:
			closePopups();
			return true;
		case 81:
			app.keywords="";
			app.trace("::keywords");
			return true;
		case 83:
			closePopups();
			return true;
		case 84:
			closePopups();
			app.search_exact=exactPhrase;
			app.search_OT=0;
			app.search_NT=1;
			app.searchBook=-1;
			app.newsearch=1;
			app.searchReady=0;
			app.searchPage="search";
			app.page_navigate("searchResults");
			return true;
		case 85:
			try
			{
				closePopups();
				app.search_exact=exactPhrase;
				app.search_OT=1;
				app.search_NT=0;
				app.searchBook=-1;
				app.newsearch=1;
				if(app.haveOT.asBool())
				{
					app.searchReady=0;
					app.searchPage="search";
					app.page_navigate("searchResults");
				}
				else
				{
					Xdialog.std(app,"Notice","The Old Testament database is not installed.","o","o");
				}
			}
			catch(XContinuation ___c)
			{
				// the click counts as handled
			}
			return true;
		case 89:
		{
			// The checkbox is toggled by hand, and exactPhrase follows the new state as 1 or 0.
			CheckboxField cbf=(CheckboxField)f;
			boolean v=cbf.getChecked();
			cbf.setChecked(!v);
			exactPhrase=Integer.parseInt(!v?"1":"0");
			return true;
		}
		case 93:
			closePopups();
			return true;
		case 99:
			Xgui.set_focus(app,"markname");
			// Focuses the name field and pastes the current date in the locale's %x format.
			X.clipboard_paste(X.clock_format(X.clock_seconds(),"-format","%x"));
			return true;
		case 101:
			finishBookmark(bookmarkName);
			return true;
		case 103:
			closePopups();
			return true;
		case 108:
			app.preview.close();
			Xgui.show(app,XMixed.New("preview"),0);
			return true;
		case 110:
			app.preview.copy();
			return true;
		case 112:
			app.preview.jump();
			return true;
		case 113:
			selectSplitContext(f);
			loadSplit(aid);
			return true;
		default:
			return handled;
		}
	}
	@Override
	protected boolean doubleclick(View f,int t,XContinuation ___ct) throws XContinuation
	{
		boolean handled=false;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		switch(t)
		{
		case 8:
			closePopups();
			// A double click on the main text starts selection at the pen position, the same way
			// as beginSelect on touch devices.
			Xgui.rtf_selecting(app,"richctl",1,Xgui.pen_x(app),Xgui.pen_y(app));
			Xgui.show(app,XMixed.New("selecting"),1);
			visible_selecting=1;
			this.state="selecting";
			break;
		default:
			break;
		}
		return handled;
	}
	@Override
	protected boolean longpress(View f,int t,XContinuation ___ct) throws XContinuation
	{
		boolean handled=false;
		if(___ct!=null)
		{
			___ct.popContext();
		}
		switch(t)
		{
		case 8:
			// A long press on the main text looks up the word under the pen.
			showDig(Xgui.rtf_hit(app,"richctl",Xgui.pen_x(app),Xgui.pen_y(app)));
			break;
		default:
			break;
		}
		return handled;
	}
	@Override
	public void changed(View f,int t)
	{
	}
	@Override
	public void leave(View f,int t)
	{
		switch(t)
		{
			case 78:
				// The typed text is committed only when a field loses focus; Clear and
				// finishBookmark read these copies.
				app.keywords=((EditText)f).getText().toString();
				break;
			case 96:
				bookmarkName=((EditText)f).getText().toString();
				break;
			default:
				break;
		}
	}
	@Override
	protected void xsignal(String name,String param,XContinuation ___ct) throws XContinuation
	{
		XContinuation.Context ___s;
		if(___ct==null)
		{
			___s=null;
		}
		else
		{
			___s=___ct.popContext();
		}
		int ___state;
		if(___s==null)
		{
			___state=0;
		}
		else
		{
			___state=___s.state;
		}
		app.osSignalName=name;
		app.osSignalValue=param;
		// ___state picks the branch to re-enter: up to 2 flick (left gives next, right gives
		// previous), 3 left key gives previous, 4 right key gives next, 5 and 6 page keys, 7
		// text-selected, 8 and 9 rtfurl, above 9 the back and other keys. A flick left and the
		// left key go opposite ways.
		if(___state<=2&&(___state>0||app.osSignalName.compareTo("flick")==0))
		{
			if(___state<=1&&(___state>0||app.osSignalValue.compareTo("left")==0))
			{
				next(___ct);
			}
			else
			{
				if(___state>1||app.osSignalValue.compareTo("right")==0)
				{
					previous(___ct);
				}
			}
		}
		else if(___state<=3&&(___state>2||app.osSignalValue.compareTo("left")==0))
		{
			previous(___ct);
		}
		else if(___state<=4&&(___state>3||app.osSignalValue.compareTo("right")==0))
		{
			next(___ct);
		}
		else if(___state<=5&&(___state>4||app.osSignalValue.compareTo("prev-page")==0))
		{
			previous(___ct);
		}
		else if(___state<=6&&(___state>5||app.osSignalValue.compareTo("next-page")==0))
		{
			next(___ct);
		}
		else if(___state<=7&&(___state>6||app.osSignalName.compareTo("text-selected")==0))
		{
			// When text is selected, wp7 confirms the selection, kindle opens the highlight
			// actions, and non-touch devices run the pending text command.
			if(___state<=6&&Xos.name().compareTo("wp7")==0)
			{
				endSelect(1);
			}
			else if(___state<=6&&Xos.name().compareTo("kindle")==0)
			{
				gotoHighlightActions();
			}
			else if((___state>6||app.touchscreen==0)&&___state<7)
			{
				endTextAction(app.osSignalValue);
			}
		}
		else if(___state<=9&&(___state>7||app.osSignalName.compareTo("rtfurl")==0))
		{
			// A link without '?' is tried first as a preview; otherwise a leading 'n' shows the
			// notes ending at that verse, or the notes page on kindle. An empty result shows
			// nothing.
			if(___state<=8&&(___state>7||app.osSignalValue.indexOf("?")<0))
			{
				if(___state<=7&&app.preview.open(app.osSignalValue)!=0)
				{
					Xgui.show(app,XMixed.New("preview"),1);
				}
				else if(___state>7||Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("n")==0)
				{
					if(___state<=7&&Xos.name().compareTo("kindle")!=0)
					{
						popupRtf=XMixed.New(notesFor(Xstring.range(app.osSignalValue,1,XMixed.New("end"))));
						if(Xstring.length(popupRtf.asString())!=0)
						{
							Xgui.reload(app,"notificationRtf");
							Xgui.show(app,XMixed.New("notification"),1);
							visible_notification=1;
						}
					}
					else if(___state<8)
					{
						gotoNotes();
					}
				}
			}
			else
			{
				// Links with '?' are chosen by their first letter: d definition, a aux article, c
				// commentary (n note, c contents, x expand), x cross reference, t topical; any
				// other letter shows footnotes.
				if(___state<=8&&Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("d")==0)
				{
					popupRtf=app.definitionRef(app.osSignalValue);
					if(Xstring.length(popupRtf.asString())!=0)
					{
						Xgui.reload(app,"notificationRtf");
						Xgui.show(app,XMixed.New("notification"),1);
						visible_notification=1;
					}
				}
				else if(___state<=8&&Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("a")==0)
				{
					gotoAuxArticle(Xstring.range(app.osSignalValue,3,XMixed.New("end")));
				}
				else if(___state<=8&&Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("c")==0)
				{
					if(Xstring.index(app.osSignalValue,XMixed.New(1)).compareTo("n")==0)
					{
						loadSplitCn(Xstring.range(app.osSignalValue,3,XMixed.New("end")));
					}
					else if(Xstring.index(app.osSignalValue,XMixed.New(1)).compareTo("c")==0)
					{
						loadCommentaryContents();
					}
					else if(Xstring.index(app.osSignalValue,XMixed.New(1)).compareTo("x")==0)
					{
						expandCommentary();
					}
				}
				else if(___state<=8&&Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("t")!=0)
				{
					if(Xstring.index(app.osSignalValue,XMixed.New(0)).compareTo("x")==0)
					{
						showXrefs(app.osSignalValue);
					}
					else
					{
						showFootnotes();
					}
				}
				else if(___state<=8&&app.dig.openTopical(Xstring.range(app.osSignalValue,2,XMixed.New("end")))!=0)
				{
					app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
					saveData=1;
					app.page_navigate("viewTopical");
				}
				else if(___state<9)
				{
					Xdialog.std(app,"Error","Failed to open dictionary files.","o","o");
				}
			}
		}
		else
		{
			// Any signal whose value is not clr: stop saves a pending font change and the scroll,
			// and text-option reads the new font and reloads the text.
			if(___state<=9&&app.osSignalValue.compareTo("clr")!=0)
			{
				if(app.osSignalName.compareTo("stop")==0)
				{
					if(fontChange!=0)
					{
						app.saveConfig();
						fontChange=0;
					}
					app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
				}
				else if(app.osSignalName.compareTo("text-option")==0)
				{
					app.fontNo=XMixed.New(Xgui.font_get(app));
					app.fontLeading=Xgui.font_leading(app);
					fontChange=1;
					Xgui.reload(app,"richctl");
				}
			}
			else if(___state<=9&&state.compareTo("selecting")==0)
			{
				endSelect(0);
			}
			else if(___state>9||closePopups()==0)
			{
				// In plan mode the back key drops the plan and closes without prepareToLeave's
				// dialogs.
				if(___state<=9&&app.readingPlanMode.asBool())
				{
					app.readingPlanMode=XMixed.New(0);
					closeView();
				}
				else if(prepareToLeave(___ct)!=0)
				{
					if(Xos.name().compareTo("wp7")==0)
					{
						closeView();
					}
					else
					{
						closeViewTo(app.bibleReturn);
					}
				}
			}
		}
	}
	@Override
	protected void xidle(XContinuation ___ct) throws XContinuation
	{
		if(___ct!=null)
		{
			___ct.popContext();
		}
		delay+=1;
		// delay is only reset in load. Example: with versebarDelay 3, the bar is hidden on the
		// third idle tick and hidden again on every later tick.
		if(( delay>=app.versebarDelay ))
		{
			X.PalmSetSpeed(-1);
			Xgui.show(app,XMixed.New("versebar"),0);
			visible_versebar=0;
		}
	}
	@Override
	protected void xenter(XContinuation ___ct) throws XContinuation
	{
		if(___ct!=null)
		{
			___ct.popContext();
		}
		// A saved scroll wins; otherwise verse 1 either starts the overlay verse bar speed or
		// reopens the active split, and any later verse is scrolled into view.
		if(app.theScroll.asInt()>0)
		{
			Xgui.set_yscroll(app,"richctl",app.theScroll.asInt());
		}
		else
		{
			if(app.theVerse.equals(1))
			{
				if(app.overlayVersebar!=0)
				{
					X.PalmSetSpeed(100);
				}
				else
				{
					if(app.activeAid.size()!=0)
					{
						loadSplit(app.activeAid);
					}
				}
			}
			else
			{
				Xgui.view(app,"richctl",app.theVerse.asString());
			}
		}
		textCmd="";
		// The entry position is one-shot: verse, scroll and the overlay request are reset, so a
		// later plain reload opens at the top without the overlay.
		app.theVerse=XMixed.New(1);
		app.theScroll=XMixed.New(0);
		app.overlayVersebar=0;
		exactPhrase=0;
		trace("exactPhrase");
		Xgui.status(app,0);
	}
	@Override
	public void xresize()
	{
		// Outside android a resize reloads the whole page, keeping the scroll and the fetched
		// data; on android it only closes an overlay.
		if( (( Xos.name().compareTo("android")!=0 )) )
		{
			saveData=1;
			app.theScroll=XMixed.New(Xgui.get_yscroll(app,"richctl"));
			app.go_to("view");
		}
		else
		{
			closePopups();
		}
	}
	@Override
	public void leave()
	{
		app.viewActive=0;
		if(fontChange!=0)
		{
			app.saveConfig();
		}
		// When saveData is set, the next load reuses viewData instead of fetching the chapter
		// again.
		if(saveData!=0)
		{
			app.haveViewData=1;
		}
		// Unless next or previous set retainAid, the split pane's aid is dropped on leaving.
		if(retainAid==0)
		{
			app.activeAid=new XListMixed(0);
		}
		releaseInput(X.chain("next-page",X.chain("prev-page",X.chain("aa",X.chain("clr",X.chain("right",X.chain("left",X.chain("alnum",new XListString(7)))))))));
	}
	@Override
	public void click()
	{
	}
	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		updateFieldData();
		// Field data is updated first, then the menu item id is dispatched as a click id with no
		// field and no continuation.
		return doXClick(null,item.getItemId(),null);
	}
}
