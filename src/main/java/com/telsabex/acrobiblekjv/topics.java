/*
 * Walks a two-level topic tree: level 0 lists the subtopic names of bible.theCategory, and level 1
 * lists the entries of the chosen subtopic. show switches the level and points title and pagelist
 * at bible.topic or bible.subtopic, then trace rebuilds the header and rows once the page is
 * loaded. Rows are built by foreach4 through label. A tap is mapped back to its pagelist element
 * by context4 before click acts on the current level.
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

/**
 * Built-in topics of bible.theCategory (set by categories). The list first shows the category's
 * subtopics; a tap lists that subtopic's entries "{title} {Bk ch v [v2]}", and a tap on an entry
 * opens its verse. "clr" goes back up to the subtopics, then leaves.
 */
public final class topics extends XPage {
acrobiblekjv bible;
String title;
/**
 * Points at the list held in bible.topic or bible.subtopic for the current level.
 */
XListMixed pagelist;
/**
 * Element of the current loop step or of the tapped row, set by foreach4 and context4.
 */
XMixed item;
int level;       // 0 = subtopics, 1 = entries of bible.thetopic

public topics() {
 xpagename = "topics";
}

/** Shows the subtopics (level 0) or the entries of bible.thetopic (level 1). */
void show(int lvl) {
level = lvl;
if (lvl == 0) {
	title = bible.theCategory;
	// Level 0 looks the category up in bible.topic, and level 1 looks the subtopic up in
	// bible.subtopic.
	pagelist = bible.topic.get(bible.theCategory);
} else {
	title = bible.thetopic;
	pagelist = bible.subtopic.get(bible.thetopic);
}
// Both traces do nothing before the page is loaded; in that case load builds the header and rows
// itself.
trace("title");
trace("pagelist");
}

/** Entry "{title} {Bk ch v [v2]}" shown as "title (Bk ch:v)". */
String label(XMixed x) {
// At level 0 the item is the subtopic name itself.
if (level == 0) return x.asString();
XListMixed ref = x.asListMixed().element(1).asListMixed();
// Example: an entry whose reference is [Bk, 3, 16, 18] shows as "title (Bk 3:16)"; the second
// verse is not shown.
return x.asListMixed().element(0).asString() + " (" + ref.element(0).asString() + " " + ref.element(1).asString() + ":" + ref.element(2).asString() + ")";
}

/** Opens the entry's first verse; Bk is spelled as in booklist. */
void openEntry(XMixed x) {
XListMixed ref = x.asListMixed().element(1).asListMixed();
// search returns the book's index in booklist, which becomes the book value passed on.
XMixed book = XMixed.New(bible.booklist.search(ref.element(0).asString()));
bible.addHistory(book, ref.element(1), ref.element(2));
// bibleReturn is set to this page's name before the verse opens.
bible.bibleReturn = "topics";
bible.openToVerse(book, ref.element(1), ref.element(2));
}

@Override
public BaseManager load(XApp app, boolean init0) {
BaseManager root;
bible = (acrobiblekjv)app;
Vector<BaseManager>_containers = new Vector<BaseManager>();
BaseManager row, column, list;
MessageField label=null;
xBackground(0xff000000);
root = new PageManager(this, 0);
// Only the first load starts at level 0; a later load keeps the current level, title and list.
if (init0){
show(0);
bindInput(X.chain("clr",new XListString(1)));
}
_containers.insertElementAt(root, 0);
row = new RowManager(this, 65544, 0, 0, 798915);
row.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, row, 65648, 1);
label = new MessageField(title, 2, this, 0x0001, 0, 0);
row.add(this, label, 33, 2);
label.xForeground(0xff000000);
column = new ColumnManager(this, 196616, 0, 0, 798915);
column.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, column, 196848, 3);
list = new ColumnManager(this, 458752, 0, 0, 0);
column.add(this, list, 458992, 4);
foreach4(list, init0);
root=_containers.firstElement();
_containers.removeElementAt(0);
return root;
} //end load

 private void foreach4(BaseManager _p, boolean init0) {
int end2 = pagelist.size();
if(loaded) {
	_p.deleteAll();
}
_p.setLoopSize(end2);
for(int i = 0; i < end2; ++i) {
	Xgui.setContext(i);
item = pagelist.element(i);
// Every row is id 5, told apart by the loop index set just before it.
_p.add(this, new MessageField(label(item), 2, this, 65560, 0, 0), 65648, 5);
} // end foreach
if(loaded) {
	newContent(_p);
}
} // end foreach4

 private void context4(View caller) {
// findContextIndex gives the row's index within loop container 4.
int at = findContextIndex(4, caller);
Xgui.setContext(at);
item = pagelist.element(at);
 }

@Override
public void trace(String s) {
if(!loaded)
	return;
// Names are compared by reference, so only the literals that show passes match.
if (s == "title")
	((MessageField)searchField(2)).setText(title);
if (s == "pagelist")
	foreach4((BaseManager)searchField(4), true);
}

@Override
public void reload(View caller, int id) {
if(!loaded)
	return;
}

@Override
protected boolean click(View caller, int id, XContinuation k) throws XContinuation {
if (k != null)
	k.popContext();
switch(id) {
case 5:
	context4(caller);
	if (level == 0) {
		// The tapped name becomes bible.thetopic, which show(1) looks up.
		bible.thetopic = item.asString();
		show(1);
	} else {
		openEntry(item);
	}
	return true;
default: break;
}
return false;
}

@Override
protected boolean doubleclick(View caller, int id, XContinuation k) throws XContinuation {return false;}

@Override
protected boolean longpress(View caller, int id, XContinuation k) throws XContinuation {return false;}

@Override
public void leave(View caller, int id) {
}

@Override
protected void xsignal(String name, String value, XContinuation k) throws XContinuation {
if (k != null)
	k.popContext();
bible.osSignalName = name;
bible.osSignalValue = value;
if (bible.osSignalValue.compareTo("clr") == 0) {
	// At level 1, "clr" returns to the subtopics instead of leaving the page.
	if (level > 0) show(0);
	else bible.page_return();
}
}

@Override
protected void xidle(XContinuation k) throws XContinuation {
if (k != null)
	k.popContext();
}

@Override
protected void xenter(XContinuation k) throws XContinuation {
if (k != null)
	k.popContext();
}

@Override
public void leave() {
// Releases the "clr" binding made on the first load.
releaseInput(X.chain("clr",new XListString(1)));
}

@Override
public void click() {
}
}
