/*
 * Lets the user write a note for a tagged verse range and save it as an annotation, together with
 * the range's tags and highlight colour. When load initialises the page, it rebuilds the note from
 * app.currentBody if the user is coming back from the wikiRef page. leave(View,int) copies the
 * editor text into tagNotes. submit stores tagNotes through app.annotations and returns to the
 * view page. Cancel or the "clr" key returns without saving, and the "clr" binding made in load is
 * released in leave().
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

final public class annotationNote extends XPage
{
acrobiblekjv app;
XExt extension;
/**
 * Note text, reset to empty on each initialising load and refreshed from the editor in
 * leave(View,int).
 */
XMixed tagNotes;
public annotationNote() { xpagename="annotation-note"; }

      // paste a link placeholder into the note, then pick the reference on the wikiRef page
      void gotoWikiRef() {
    // The editor must have focus first so that the paste lands in the note text.
    Xgui.set_focus(app,"editor");
    X.clipboard_paste("[[~~]]");
    // load reads this body back and rewrites the placeholder once wikiRef returns.
    app.currentBody=tagNotes;
    app.page_navigate("wikiRef");
      }
      void submit() {
      XListMixed tagList=new XListMixed();
      app.annotations.beginEdit();
      // tagList is the same list as app.tagsForRange, so adding the colour also changes that list;
      // it is replaced with a new empty list after the save.
      tagList=app.tagsForRange;
        if(!(app.colorForRange.equals("none")))
        {
            tagList.addElement(app.colorForRange);
        }
         // The view page is repositioned to scroll 0 and to element 1 of the saved range.
         app.theScroll=XMixed.New(0);
      app.theVerse=app.rangeToTag.element(1);
      app.haveViewData=0;
      // The add runs between beginEdit and endEdit, so it is made as one edit.
      app.annotations.add(tagNotes,tagList,app.rangeToTag,app.theBook);
      app.annotations.endEdit();
      // The range and tags are cleared so the next tagging starts empty.
      app.tagsForRange=new XListMixed(0);
      app.rangeToTag=new XListMixed(0);
      app.page_return("view");

      }

public BaseManager load (XApp xapp, boolean withInit)
{

app=(acrobiblekjv)xapp;
extension=app._ext;
xBackground(-1);
BaseManager fm = new PageManager(this,0);
menu1= new Vector<XMenu>();
// Menu ids 1 and 2 are handled in click as Insert Reference and Cancel.
menu1.addElement(new XMenu(this,"Insert Reference",1));
menu1.addElement(new XMenu(this,"Cancel",2));
if (withInit) 
	{
	// trace only pushes the text into the editor once the page is loaded.
	tagNotes=XMixed.New("");
	trace("tagNotes");
	
	// coming back from the wikiRef page: replace the placeholder with the chosen reference, or drop it
	if((app.wikiRefReturn.compareTo("")!=0)) {
		XAcuteRegExp.sub3(app.currentBody.asString(),"[["+app.wikiRefReturn+"]]", tagNotes);
		// Cleared so a later load does not apply the same reference again.
		app.wikiRefReturn=""; 
		
	}
	else
	if((app.wikiRefCancel!=0))
	{

		// On cancel the placeholder is replaced with nothing.
		XAcuteRegExp.sub3(app.currentBody.asString(),"", tagNotes);
		app.wikiRefCancel=0;
		
	}

	// Routes the "clr" key to xsignal until leave() releases it.
	bindInput(X.chain("clr",new XListString(1)));
	}
// The editor has id 3, which leave(View,int) and searchField(3) rely on.
View editorField = new InputField(tagNotes.asString(),this,458752,147457,0,4);
fm.add(this,editorField,458992,3);
firstFocus=editorField;
// The "editor" tag is the name gotoWikiRef focuses.
tag(3,"editor");
// Save has id 4, which click sends to submit.
View saveButton = new XButtonField("Save",this,8);
fm.add(this,saveButton,34,4);
return fm;
}
public void trace (String item){
if(loaded)
{
	if((item=="tagNotes")){((EditText) searchField(3)).setText(tagNotes.asString());}

}
}
public void reload (View f, int id) 
{
if(!loaded){}
}
public void click()
{

}
/**
 * Ids 1, 2 and 4 return true; any other id returns false.
 */
protected boolean click (View f,int id, XContinuation xret)throws XContinuation
{
XContinuation.Context context;
if (xret == null) {context = null;} 
else {context = xret.popContext();}
boolean result=false;
if ((context != null))
{
	switch(context.state){}
}
switch(id)
{
case 1 :
  gotoWikiRef();
	result=true;
break; 
case 2 :
	app.page_return();
	result=true;
break; 
case 4 :
  submit();
	result=true;
break;
}
return result;
}
protected boolean doubleclick (View f,int id, XContinuation xret)throws XContinuation
{
return false;
}
protected boolean longpress (View f,int id, XContinuation xret)throws XContinuation
{
return false;
}
public void leave (View f,int id)
{
switch(id)
{
case 3 :

tagNotes=XMixed.New(((EditText)f).getText().toString());

break;
}
}
protected void xsignal (String on, String ov,XContinuation xret) throws XContinuation
{
XContinuation.Context context;
if (xret == null) {context = null;} 
else 
{ 
	context = xret.popContext(); 
}
if ((context != null)) 
{ 
	switch(context.state){}
}
app.osSignalName=on;
app.osSignalValue=ov;
// The key value is remapped before it is compared with "clr".
app.osSignalValue= app.remapKey(app.osSignalValue).asString();
if((app.osSignalValue.compareTo("clr"))==0){app.page_return();}
}
protected void xidle(XContinuation xret) throws XContinuation
{
XContinuation.Context context;
if (xret == null) {context = null;} 
else { context = xret.popContext(); }
if ((context != null))
{
	switch(context.state){}
}
}
protected void xenter(XContinuation xret) throws XContinuation
{
XContinuation.Context context;
if (xret == null) {context = null;} 
else { context = xret.popContext(); }
if ((context != null))
{
	switch(context.state){}
}
}
public void leave()
{
releaseInput(X.chain("clr",new XListString(1)));
}
}
