/*
 * Displays one chapter note, taken from the app's chapterNotes list at chapterNoteNo, as formatted
 * rich text under a title. The page has Delete and Edit buttons, a three-item menu and a preview
 * layer for links in the text. On first load the notes list is rebuilt when haveViewData is 0, the
 * note is formatted through annotations.formatDetailed and the title is chosen from its fields.
 * Edit, Edit Tags and Delete act on the record number from data.end(), clear haveViewData and move
 * to another page. A tapped link arrives as an "rtfurl" signal that opens the preview layer, whose
 * Hide, Copy and Bible buttons drive bible.preview.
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
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMenu;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class chapterNote extends XPage {
acrobiblekjv bible;
XExt extension;
XListMixed data;
String formated;
String title;

public chapterNote() {
 xpagename = "chapter-note";
}

void doedit() {
// editReturnPage is set to "view" and the edit record starts as a list built from "", while
// annotationRecNo still points at this note's record.
bible.editReturnPage = "view";
bible.annotationRecNo = data.end();
bible.annotationEditRec = XListMixed.New("");
bible.haveViewData = 0;
bible.page_navigate("editAnnotation");
 }
/**
 * Unlike doedit, this loads the stored record and splits its color and tags before the tag editor
 * opens, and it leaves editReturnPage unchanged.
 */
void doedittags() {
bible.annotationRecNo = data.end();
bible.annotationEditRec = bible.annotations.get(bible.annotationRecNo);
bible.splitColorAndTags();
// Setting haveViewData to 0 is the condition this page's load checks before it rebuilds
// chapterNotes.
bible.haveViewData = 0;
bible.page_navigate("editAnnotationTags");
 }
void dodelnote(XContinuation k) throws XContinuation {
int ran = 0;
// consume this frame's resume context
if (k != null)
	k.popContext();
// userDelete may suspend by throwing XContinuation; the catch pushes ran + 1 as this frame's
// resume point (1 if it suspended before the delete finished, 2 if after), then rethrows so the
// suspension propagates.
try {
// Only a non-zero result counts as deleted; zero leaves the page and the view data unchanged.
if (bible.annotations.userDelete(data.end(),k) != 0) {
	ran = 1;
	bible.haveViewData = 0;
	bible.page_return("view");
}
} catch (XContinuation p) {
// record how far this method got before suspending
p.pushContext(new XContinuation.Context(), ran + 1);
throw p;
}
 }
@Override
public BaseManager load(XApp app, boolean init0) {
BaseManager root;
bible = (acrobiblekjv)app;
extension = bible._ext;
Vector<BaseManager>_containers = new Vector<BaseManager>();
BaseManager row, column, layer;
MessageField lbl=null;
RtfField html=null;
XButtonField b=null;
xBackground(0xff000000);
// The page and the preview layer share a LayerManager so the preview can be drawn over the page.
_layers = new LayerManager(this,0);
_layers.add(root = new PageManager(this, 0));
// The menu ids 1, 2 and 3 are the same ids click dispatches to doedit, doedittags and dodelnote.
menu1 = new Vector<XMenu>();
menu1.addElement(new XMenu(this,"Edit Note",1));
menu1.addElement(new XMenu(this,"Edit Tags",2));
menu1.addElement(new XMenu(this,"Delete Note",3));
if (init0){
if (bible.haveViewData == 0) {
	bible.chapterNotes = bible.rebuildChapterNotes();
}

// chapterNoteNo must be a valid index into chapterNotes, which may have just been rebuilt.
data = bible.chapterNotes.element(bible.chapterNoteNo);

formated = bible.annotations.formatDetailed(data);
// A note whose element 4 list has one entry and whose element 5 string is empty gets
// "Tags/Highlight"; a non-empty element 5 or an empty element 4 gives "Margin Note".
if (data.element(4).asListString().size() > 0 && Xstring.length(data.element(5).asString()) == 0) {
	title = "Tags/Highlight";
}
else {
	title = "Margin Note";
}

// The preview is initialised before the layer is built, because load reads preview.lbl and
// preview.text below.
bible.preview.init();

bindInput(X.chain("clr",new XListString(1)));
}
_containers.insertElementAt(root, 0);
row = new RowManager(this, 65544, 0, 0, 798915);
row.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, row, 65648, 4);
lbl = new MessageField(title, 2, this, 0x0001, 0, 0);
row.add(this, lbl, 33, 5);
lbl.xForeground(0xff000000);
root=_containers.firstElement();
_containers.removeElementAt(0);
_containers.insertElementAt(root, 0);
column = new ColumnManager(this, 196616, 0, 0, 798915);
column.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, column, 196848, 6);
html = new RtfField(formated, 0, this, 458752, 0, 0, 0);
column.add(this, html, 458977, 7);
tag(7, "richctl");
_containers.insertElementAt(column, 0);
row = new RowManager(this, 8, 0, 0, 0);
_containers.firstElement().add(this, row, 34, 8);
row.add(this, b = new XButtonField("Delete", this, 8), 48, 9);
row.add(this, new SpaceField(this, 8, 1, 0), 48, 10);
row.add(this, b = new XButtonField("Edit", this, 8), 48, 11);
// These two pops leave root as the top, so the preview layer below is attached over the finished
// page.
root=_containers.firstElement();
_containers.removeElementAt(0);
root=_containers.firstElement();
_containers.removeElementAt(0);
// preview layer shown over the page
_containers.insertElementAt(root, 0);
layer = new XLayer(root, 0xfffff4d9, 10, 12, this, 65544, 0, 0, 0);
_layers.addLayer((XLayer)layer, 65880, 12);
lbl = new MessageField(bible.preview.lbl, 0, this, 0x0001, 0, 0);
layer.add(this, lbl, 33, 13);
tag(13, "prelbl");
html = new RtfField(bible.preview.text.asString(), 0, this, 458752, 0, 0, 0);
layer.add(this, html, 458992, 14);
html.xBackground(0xfffff4d9);
tag(14, "pretext");
// Pushing the layer makes it the parent of the Hide/Copy/Bible button row.
_containers.insertElementAt(layer, 0);
row = new RowManager(this, 8, 0, 0, 0);
_containers.firstElement().add(this, row, 34, 15);
row.add(this, b = new XButtonField("Hide", this, 8), 48, 16);
row.add(this, new SpaceField(this, 8, 1, 0), 48, 17);
row.add(this, b = new XButtonField("Copy", this, 8), 48, 18);
row.add(this, new SpaceField(this, 8, 1, 0), 48, 19);
row.add(this, b = new XButtonField("Bible", this, 8), 48, 20);
root=_containers.firstElement();
_containers.removeElementAt(0);
root=_containers.firstElement();
_containers.removeElementAt(0);
// The tag "preview" is the name Xgui.show uses in click and xsignal to show (1) or hide (0) this
// layer.
tag(12,"preview");
return root;
} //end load

@Override
public void trace(String s) {
if(!loaded)
	return;
}

@Override
public void reload(View caller, int id) {
if(!loaded)
	return;
// Each refresh re-reads current state: id 7 from formated, and ids 13 and 14 from the preview's
// label and text.
switch(id) {
case 7:
((RtfField)caller).setText(formated);
	break;
case 14:
	((RtfField)caller).setText(bible.preview.text.asString());
	break;
case 13:
	((MessageField)caller).setText(bible.preview.lbl);
	break;
}
}

@Override
protected boolean click(View caller, int id, XContinuation c) throws XContinuation {
// consume this frame's resume context
if (c != null)
	c.popContext();
// Menu items and buttons share handlers: ids 3 and 9 both delete and ids 1 and 11 both edit.
switch(id) {
case 1:
	doedit();
	return true;
case 2:
	doedittags();
	return true;
case 3:
	// The continuation is passed on so dodelnote can resume after a suspension.
	dodelnote(c);
	return true;
case 9:
	dodelnote(c);
	return true;
case 11:
	doedit();
	return true;
case 20:
	bible.preview.jump();
	return true;
case 16:
	// The preview state is closed before its layer is hidden.
	bible.preview.close();
	Xgui.show(bible,XMixed.New("preview"),0);
	return true;
case 18:
	bible.preview.copy();
	return true;
}
return false;
}

@Override
protected boolean doubleclick(View caller, int id, XContinuation c) throws XContinuation {
return false;
}

@Override
protected boolean longpress(View caller, int id, XContinuation c) throws XContinuation {
return false;
}

@Override
public void leave(View caller, int id) {
}

@Override
protected void xsignal(String signal, String key, XContinuation c) throws XContinuation {
if (c != null)
	c.popContext();
bible.osSignalName = signal;
bible.osSignalValue = key;
if (bible.osSignalName.compareTo("rtfurl") == 0){
	// Before a link opens, bibleReturn is set to homePage and readingPlanMode to 0; the layer is
	// shown only when preview.open returns non-zero.
	bible.bibleReturn = bible.homePage;
	bible.readingPlanMode = XMixed.New(0);

	if(bible.preview.open(bible.osSignalValue) != 0) {
		Xgui.show(bible,XMixed.New("preview"),1);
	}
}else if (bible.osSignalValue.compareTo("clr") == 0){
	if(bible.preview.close() != 0) {
		Xgui.show(bible,XMixed.New("preview"),0);
	}
	else
		bible.page_return();
}

}

@Override
protected void xidle(XContinuation c) throws XContinuation {
if (c != null)
	c.popContext();
}

@Override
protected void xenter(XContinuation c) throws XContinuation {
if (c != null)
	c.popContext();
}

@Override
public void leave() {
// The preview is cleaned up before the "clr" input bound in load is released.
bible.preview.cleanup();
releaseInput(X.chain("clr",new XListString(1)));
} //end leave

@Override
public void click() {
}

} // end chapterNote
