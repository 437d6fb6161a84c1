/*
 * Shows a form for editing the reading-plan settings and saves them back into the app's
 * preferences. On first load, load reads the plan file's title, description and reading count,
 * takes start time, progress and frequency from _g.readingPrefs, and then builds the title,
 * content, input and button rows. Edits reach the fields progress, target and frequency through
 * leave, keyed by the token each widget was given in add. Save (token 24), and the clr signal on
 * one OS, call savePlan, which checks the numbers, works out a start time in seconds, stores the
 * preferences, saves the config and returns to the previous page.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.DropboxField;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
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
import com.telsabex.xacute.XTclException;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xos;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class editPlan extends XPage
{
	acrobiblekjv _g;
	XExt			extension;

	String			title;
	String 			desc;
	XMixed			numReadings;
	XMixed			progress;
	XMixed			target;
	String 			frequency;
	XMixed			startTime;
	String			units;
	XMixed			planFile;

	public editPlan()
	{
		xpagename="edit-plan";
	}


	/**
	 * Maps a frequency name to its unit by position in two parallel lists: "Weekly" is found at
	 * index 1, so the result is element 1 of the second list, "Weeks".
	 */
	String unitForFrequency(String frac)
	{
		XListMixed ll;
		XListString lf;
		int i = 0;

		lf=XListString.New("Daily Weekly Monthly");
		i=lf.search(frac);
		ll=XListMixed.New("Days Weeks Months");
		return(ll.element(i).asString());

	}


	/**
	 * Blank progress or goal counts as 0, and a non-integer shows an error dialog and returns
	 * before anything is stored. Each path shown returns the empty string, so callers act only on
	 * the side effects: preferences written, config saved and page left.
	 */
	String savePlan(XMixed prog,XMixed tar,String freq,XMixed nr) throws XContinuation
	{
		int rs=0;
		String curDays;
		int days=0;
		XMixed yr=XMixed.New(0);
		XMixed mon=XMixed.New(0);
		int dto = 0;

		if (Xstring.length(prog.asString().trim())==0) {
			prog=XMixed.New(0);
		} else {
			if (Xstring.is_integer(prog.asString())==0) {
				Xdialog.std(_g,"Error","Enter a valid reading number","o","o");
				return("");
			}
			prog=XMixed.New(prog.asInt());
		}
		// Progress is capped at the plan's reading count, so 400 entered with nr at 365 becomes
		// 365.
		if ( prog.asInt() > nr.asInt()) {
			prog = nr;
		}
		if (Xstring.length(tar.asString().trim())==0) {
			tar=XMixed.New(0);
		} else {
			if (Xstring.is_integer(tar.asString())==0) {
				Xdialog.std(_g,"Error","Enter a valid goal number","o","o");
				return("");
			}
			tar=XMixed.New(tar.asInt());
		}

		// rs stays 0 when no readings are complete; otherwise it starts from the start of today
		// (the %x date string scanned back to seconds) and moves back by the goal in the chosen
		// units.
		if ( prog.asInt() > 0) {
			curDays=X.clock_format(X.clock_seconds(),"-format","%x");
			dto = X.clock_scan(curDays);

			if (freq.compareTo("Daily")==0) {
				// Example: a goal of 10 daily gives dto minus 10*86400 = 864000 seconds.
				rs=dto - (tar.asInt()*(24*60*60));
			} else if (this.frequency.compareTo("Weekly")==0) {
				// A goal of 2 weekly subtracts 2*7*86400 = 1209600 seconds.
				rs=dto - (tar.asInt() * 7  *(24*60*60));
			} else {
				// Monthly: the goal is subtracted from the current month number, and any result
				// below 1 is wrapped by adding 12 while the year held in mon drops by one. For
				// example, month 3 with a goal of 5 gives -2, then 10 after one pass.
				curDays=X.clock_format(X.clock_seconds(),"-format","%m");
				yr=XMixed.New(X.clock_format(X.clock_seconds(),"-format","%Y"));
				days=Integer.parseInt(curDays);
				days = days - tar.asInt();
				if (days >= 1) {
					mon=yr;
				} else {
					mon=yr;
					while (days < 1) {
						days = days + 12;
						mon=XMixed.New( Integer.parseInt(mon.asString()) -1);
					}
				}
				yr=XMixed.New(X.clock_format(X.clock_seconds(),"-format","%d"));
				// month/day/year of the same day the given number of months ago
				curDays=X.rep(days) + "/" + yr.asString() + "/" + mon.asString();
				rs=X.clock_scan(curDays);

			}
		} else {
			rs = 0;
		}
		// Stores the lower-cased frequency, progress and rs as the new preferences. readingsList
		// is emptied before saveConfig, so the stored list starts fresh under the new plan.
		_g.readingPrefs = X.chain(XMixed.New(freq.toLowerCase()),X.chain(prog,X.chain(XMixed.New(rs),new XListMixed(3))));
		_g.readingsList=new XListString(0);
		_g.saveConfig();
		_g.page_return();

		return("");
	}

	/**
	 * Only a first load (frs) reads the plan file and preferences and binds clr. A later load
	 * builds the widgets again from the field values already held.
	 */
	@Override
	public BaseManager load(XApp g,boolean frs)
	{
		Vector<BaseManager> stack = new Vector<>();

		_g=(acrobiblekjv)g;
		extension=_g._ext;

		xBackground(0xff000000);
		BaseManager mgr = new PageManager(this,0);

		if (frs) {
			planFile=XMixed.New(0);
			try {
				// If opening fails, the error is kept through setError and a fallback title,
				// description and reading count of zero are used.
				planFile = X.open(_g.readingPlan.asString(),"r");
				_g.setError(null);
			} catch (XTclException e) {
				_g.setError(e.getMessage());
			}

			// The plan file's first three lines are taken as title, description and reading count.
			if (_g.getError()==null) {
				title=X.gets(planFile);
				desc=X.gets(planFile);
				numReadings=XMixed.New(X.gets(planFile));
				X.close(planFile);
			} else {
				title="Reading plan";
				desc="error opening reading plan";
				numReadings=XMixed.New(0);
			}

			startTime=_g.readingPrefs.element(0);
			progress=_g.readingPrefs.element(1);
			// trace copies the value into its widget, but it returns at once while the page is not
			// yet loaded.
			trace("progress");
			frequency=_g.readingPrefs.element(2).asString();
			frequency=Xstring.totitle(frequency);
			trace("frequency");
			units=unitForFrequency(frequency);
			target=XMixed.New(_g.calcPlanGoal(startTime,frequency));
			trace("target");

			bindInput(X.chain("clr",new XListString(1)));
		}

		// Index 0 of stack holds the manager that receives new children; each container is pushed
		// to nest under it and removed when it is finished.
		stack.insertElementAt(mgr,0);
		BaseManager titleRow = new RowManager(this,65544,0,0,798915);
		titleRow.makeBackground(0xffffffff,0,0);
		stack.firstElement().add(this,titleRow,65648,1);
		View titleLabel = new MessageField("Edit Plan",2,this,1,0,0);
		titleRow.add(this,titleLabel,33,2);
		((MessageField)titleLabel).xForeground(0xff000000);
		BaseManager top = stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(top,0);

		BaseManager contentColumn = new ColumnManager(this,196616,0,0,798915);
		contentColumn.makeBackground(0xffffffff,0,0);
		stack.firstElement().add(this,contentColumn,196848,3);
		View planTitle = new MessageField(title,2,this,1,0,0);
		contentColumn.add(this,planTitle,33,4);
		View planDesc = new RtfView(desc,0,this,0,0,0);
		contentColumn.add(this,planDesc,33,5);
		contentColumn.add(this,new SpaceField(this,8,0,1),48,6);
		stack.insertElementAt(contentColumn,0);

		BaseManager progressRow = new RowManager(this,8,0,0,0);
		stack.firstElement().add(this,progressRow,33,7);
		View progressLabel = new XLabelField("Completed Readings:",0,this,8);
		progressRow.add(this,progressLabel,48,8);
		progressRow.add(this,new SpaceField(this,8,1,0),48,9);
		// Token 10 ties this input to progress in leave and trace.
		View progressInput = new InputField(progress.asString(),this,8,2,20,1);
		progressRow.add(this,progressInput,48,10);
		progressRow.add(this,new SpaceField(this,8,1,0),48,11);
		BaseManager column = stack.firstElement();
		stack.removeElementAt(0);
		column.add(this,new SpaceField(this,8,0,1),48,12);
		stack.insertElementAt(column,0);

		BaseManager targetRow = new RowManager(this,65544,0,0,0);
		stack.firstElement().add(this,targetRow,65633,13);
		View targetLabel = new XLabelField("Expected Readings:",0,this,8);
		targetRow.add(this,targetLabel,48,14);
		targetRow.add(this,new SpaceField(this,8,1,0),48,15);
		// Token 16 ties this input to target in leave and trace.
		View targetInput = new InputField(target.asString(),this,8,2,20,1);
		targetRow.add(this,targetInput,48,16);
		targetRow.add(this,new SpaceField(this,8,1,0),48,17);
		column = stack.firstElement();
		stack.removeElementAt(0);
		column.add(this,new SpaceField(this,8,0,1),48,18);
		stack.insertElementAt(column,0);

		BaseManager frequencyRow = new RowManager(this,8,0,0,0);
		stack.firstElement().add(this,frequencyRow,33,19);
		View frequencyLabel = new XLabelField("Frequency",0,this,8);
		frequencyRow.add(this,frequencyLabel,48,20);
		frequencyRow.add(this,new SpaceField(this,8,1,0),48,21);
		String[] choices = XListString.makeArray(XListString.New("Daily Weekly Monthly"));
		// Token 22 is the frequency dropbox, which opens on the current frequency.
		frequencyRow.add(this,new DropboxField(choices,this,frequency),48,22);
		column = stack.firstElement();
		stack.removeElementAt(0);
		stack.insertElementAt(column,0);

		BaseManager buttonRow = new RowManager(this,8,0,0,0);
		stack.firstElement().add(this,buttonRow,48,23);
		View saveButton = new XButtonField("Save",this,8);
		buttonRow.add(this,saveButton,48,24);
		buttonRow.add(this,new SpaceField(this,8,1,0),48,25);
		View cancelButton = new XButtonField("Cancel",this,8);
		buttonRow.add(this,cancelButton,48,26);
		// Removing the button row leaves the page manager alone on the stack, and it becomes the
		// return value.
		stack.removeElementAt(0);

		BaseManager page = stack.firstElement();
		stack.removeElementAt(0);
		return(page);
	}

	/**
	 * Pushes one named field into its widget, found by the token set in load: 10 for progress, 16
	 * for target and 22 for frequency.
	 */
	@Override
	public void trace(String nameo)
	{
		if (!loaded) {
			return;
		}
		if (nameo == "progress") {
			((EditText)searchField(10)).setText(progress.asString());
		}
		if (nameo == "target") {
			((EditText)searchField(16)).setText(target.asString());
		}
		if (nameo == "frequency") {
			((DropboxField)searchField(22)).setSelectedIndex(frequency);
		}

	}

	@Override
	public void reload(View w,int token)
	{
	}

	/**
	 * Token 22 recomputes units and reloads "units", token 24 saves, and token 26 leaves without
	 * saving; any other token is reported as unhandled.
	 */
	@Override
	protected boolean click(View w,final int token, XContinuation c) throws XContinuation
	{
		boolean handled = false;

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
		switch (token) {
		case 22:

			units = unitForFrequency(frequency);
			Xgui.reload(_g,"units");
			handled=true;
			break;
		case 24:
			try {
				// savePlan works on the values last stored by leave, and the XContinuation it may
				// throw is caught and dropped here.
				savePlan(progress,target,frequency,numReadings);
			} catch (XContinuation continuation) {
			}

			handled=true;
			break;
		case 26:
			_g.page_return();
			handled=true;
			break;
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

	/**
	 * Copies widget contents back into the fields by token. Text is kept exactly as entered, since
	 * savePlan does the checking later.
	 */
	@Override
	public void leave(View ww,int token)
	{
		switch(token) {
		case 10:
			progress =  XMixed.New(((EditText)ww).getText().toString());
			break;
		case 16:
			target =  XMixed.New(((EditText)ww).getText().toString());
			break;
		case 22:
			DropboxField dropbox = (DropboxField) ww;
			frequency = dropbox.getChoice(dropbox.getSelectedIndex());
			break;
		}
	}

	@Override
	public void click()
	{

	}

	/**
	 * On the bound clr signal, saves the plan when Xos.name() is "wp7" and otherwise leaves
	 * without saving; other signals are only recorded in _g.
	 */
	@Override
	protected void xsignal(final String name, final String value, XContinuation c) throws XContinuation
	{

		// consume this page's continuation context
		if (c != null) {
			c.popContext();
		}
		_g.osSignalName=name;
		_g.osSignalValue=value;

		try {
			if (_g.osSignalValue.compareTo("clr")==0) {
				if (Xos.name().compareTo("wp7")==0) {
					savePlan(progress,target,frequency,numReadings);
					return;
				} else {
					_g.page_return();
					return;
				}
			}
		} catch (XContinuation continuation) {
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
