/*
 * Shows a "Select Translation" screen listing available Bible translations and lets the user pick
 * one or refresh the list. On first load the app's version_list is filled from
 * extension.bible_list over searchPath, but only when it is empty. It is then wrapped in
 * translations, and foreach4 renders one label per entry into list container 4. Refresh (id 5)
 * rescans unconditionally; tapping an entry (id 6) records it as lastVer, saves the config, opens
 * that translation's database and updates haveOT when the open succeeds. The page returns when
 * check_show_rights gives 0 for the current page state or when the "clr" signal arrives.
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
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class changeVersion extends XPage {
acrobiblekjv bible;
XExt extension;
String ver;
XListString translations;

public changeVersion() {
 xpagename = "change-version";
}


@Override
public BaseManager load(XApp app, boolean init0) {
BaseManager root;
bible = (acrobiblekjv)app;
extension = bible._ext;
Vector<BaseManager>_containers = new Vector<BaseManager>();
BaseManager row, list;
XLabelField label=null;
XButtonField btn=null;
xBackground(0xff000000);
root = new PageManager(this, 0);
if (init0){
	// The scan runs only while version_list is empty, so later loads reuse the cached list and
	// Refresh is the only way to rescan.
	if (bible.version_list.size() == 0) {
		bible.version_list = extension.bible_list(XMixed.New(bible.searchPath)).asListMixed();
	} 
	// translations is the list that both foreach4 and context4 index, so labels and tap lookups
	// stay in step.
	translations = new XListString(bible.version_list);
	trace("translations");
bindInput(X.chain("clr",new XListString(1)));
}
_containers.insertElementAt(root, 0);
row = new RowManager(this, 65544, 0, 0, 798915);
row.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, row, 65648, 1);
label = new XLabelField("Select Translation", 2, this, 9);
row.add(this, label, 33, 2);
label.xForeground(0xff000000);
root=_containers.firstElement();
_containers.removeElementAt(0);
_containers.insertElementAt(root, 0);
row = new RowManager(this, 196616, 0, 0, 798915);
row.makeBackground(0xffffffff, 0, 0);
_containers.firstElement().add(this, row, 196848, 3);
// Pushing the row makes it the parent of the list container added next.
_containers.insertElementAt(row, 0);
list = new ColumnManager(this, 458752, 0, 0, 0);
_containers.firstElement().add(this, list, 458992, 4);
foreach4(list, init0);
// This pop makes root the top again, so the Refresh button is added to root below the list row.
root=_containers.firstElement();
_containers.removeElementAt(0);
root.add(this, btn = new XButtonField("Refresh", this, 8), 20, 5);
root=_containers.firstElement();
_containers.removeElementAt(0);
return root;
} //end load

 private void foreach4(BaseManager _p, boolean init0) {
Vector<BaseManager> _containers = new Vector<BaseManager>();
View label=null;
XListString translations = this.translations;
int end2 = translations.size();
// When rebuilding after the page is loaded, old labels are cleared first so entries are not
// duplicated.
if(loaded) {
	_p.deleteAll();
} 
_p.setLoopSize(end2);
for(int i = 0; i < end2; ++i) {
	Xgui.setContext(i);
// ver is overwritten on each pass and ends holding the last entry; context4 restores the tapped
// one.
ver = translations.element(i);
label = new MessageField(ver, 2, this, 0x0010, 0, 0);
_p.add(this, label, 33, 6);
} // end foreach
if(loaded) {
	newContent(_p);
} 
} // end foreach4

 private void context4(View caller) {
int at = findContextIndex(4, caller);
XListString translations = this.translations;
Xgui.setContext(at);
ver = translations.element(at);
 }

@Override
public void trace(String s) {
BaseManager _p;
if(!loaded)
	return;
if (s == "translations"){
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
	// Refresh rescans searchPath even when version_list already has entries, then rebuilds the
	// labels through trace.
	bible.version_list = extension.bible_list(XMixed.New(bible.searchPath)).asListMixed();
	translations = new XListString(bible.version_list);
	trace("translations");
	return true;
case 6:
	// context4 must run first so ver holds the tapped entry; tapping the first label gives at 0
	// and ver = translations.element(0).
	context4(caller);
	bible.lastVer = XMixed.New(ver);
	// The choice is saved before the database is opened, so it stays in the config even if
	// init_bible_database reports failure.
	bible.saveConfig();
	if (extension.init_bible_database(XMixed.New(ver),XMixed.New(bible.searchPath)).asBool()) {
		// haveOT changes only when the open succeeds; on failure it keeps its previous value.
		bible.haveOT = extension.have_ot();
	} 
	
	// Any non-zero result from check_show_rights keeps the user on this page.
	if (bible.check_show_rights(bible.pagestate) == 0) {
		bible.page_return();
	} 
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
// Unlike the categories page, the key is compared as received, without remapKey.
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

} // end changeVersion
