/*
 * Builds a screen that lists the category strings held in the app's cats list under a fixed
 * "Categories" header, with one tappable label per entry. load assembles a header row and a
 * content column through a small stack of containers, then foreach4 fills list container 4 with
 * labels. A tap on a label (id 5) uses context4 to put that row's category into the shared cat
 * field, stores it on the app as theCategory and navigates to the topics page. The "clr" input is
 * bound when load runs with init0 set and is released in leave; a "clr" signal returns from the
 * page.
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class categories extends XPage {
acrobiblekjv bible;
XExt extension;
String cat;

public categories() {
 xpagename = "categories";
}


@Override
public BaseManager load(XApp app, boolean init0) {
BaseManager root;
// The cast throws ClassCastException unless the hosting app is an acrobiblekjv instance.
bible = (acrobiblekjv)app;
extension = bible._ext;
Vector<BaseManager>_containers = new Vector<BaseManager>();
BaseManager row, column, list;
MessageField label=null;
xBackground(0xff000000);
root = new PageManager(this, 0);
if (init0){
bindInput(X.chain("clr",new XListString(1)));
}
// _containers works as a stack whose first element is the current parent: insertElementAt(..., 0)
// pushes and removeElementAt(0) pops.
_containers.insertElementAt(root, 0);
row = new RowManager(this, 65544, 0, 0, 798915);
row.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, row, 65648, 1);
label = new MessageField("Categories", 2, this, 0x0001, 0, 0);
row.add(this, label, 33, 2);
label.xForeground(0xff000000);
// Popping root and pushing it back leaves root as the parent for the column added next.
root=_containers.firstElement();
_containers.removeElementAt(0);
_containers.insertElementAt(root, 0);
column = new ColumnManager(this, 196616, 0, 0, 798915);
column.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, column, 196848, 3);
// Pushing the column makes it the parent of the list container added below.
_containers.insertElementAt(column, 0);
list = new ColumnManager(this, 458752, 0, 0, 0);
_containers.firstElement().add(this, list, 458992, 4);
foreach4(list, init0);
// The first pop discards the column and the second yields root, leaving the stack empty.
root=_containers.firstElement();
_containers.removeElementAt(0);
root=_containers.firstElement();
_containers.removeElementAt(0);
return root;
} //end load

 private void foreach4(BaseManager _p, boolean init0) {
Vector<BaseManager> _containers = new Vector<BaseManager>();
View label=null;
XListString cats = bible.cats;
int end2 = cats.size();
// When rebuilding an already loaded page, old labels are deleted first so entries do not double
// up.
if(loaded) {
	_p.deleteAll();
} 
_p.setLoopSize(end2);
for(int i = 0; i < end2; ++i) {
	// Each label is built while index i is the current context, so context4 can map a tapped label
	// back to its row through findContextIndex.
	Xgui.setContext(i);
cat = cats.element(i);
label = new MessageField(cat, 2, this, 65560, 0, 0);
_p.add(this, label, 65648, 5);
} // end foreach
if(loaded) {
	newContent(_p);
} 
} // end foreach4

 /**
  * Reloads cat for the tapped row, because after foreach4 runs cat holds only the last category
  * written; tapping the third label gives at 2 and cat = cats.element(2).
  */
 private void context4(View caller) {
int at = findContextIndex(4, caller);
XListString cats = bible.cats;
Xgui.setContext(at);
cat = cats.element(at);
 }

@Override
public void trace(String s) {
BaseManager _p;
if(!loaded)
	return;
// A "::cats" trace rebuilds list container 4 from the current cats list.
if (s == "::cats"){
	_p = (BaseManager)searchField(4);
	foreach4(_p, true);
	}
}

@Override
public void reload(View caller, int id) {
if(!loaded)
	return;
}

@Override
protected boolean click(View caller, int id, XContinuation k) throws XContinuation {
// consume this frame's resume context
if (k != null)
	k.popContext();
switch(id) {
case 5:
	context4(caller);
	// context4 must run before cat is read here, or theCategory would get a stale value.
	bible.theCategory = cat;
	bible.page_navigate("topics");
	return true;
default: break;
}
return false;
}

@Override
protected boolean doubleclick(View caller, int id, XContinuation k) throws XContinuation {return false;}

@Override
protected boolean longpress(View caller, int id, XContinuation k) throws XContinuation {
return false;
}

@Override
public void leave(View caller, int id) {
}

@Override
protected void xsignal(String signal, String key, XContinuation k) throws XContinuation {
if (k != null)
	k.popContext();
bible.osSignalName = signal;
bible.osSignalValue = key;
// The key passes through remapKey before the comparison, so any key the app remaps to "clr" also
// returns from the page.
bible.osSignalValue = bible.remapKey(bible.osSignalValue).asString();
if (bible.osSignalValue.compareTo("clr") == 0){
	bible.page_return();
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
releaseInput(X.chain("clr",new XListString(1)));
} //end leave

@Override
public void click() {
}

} // end categories
