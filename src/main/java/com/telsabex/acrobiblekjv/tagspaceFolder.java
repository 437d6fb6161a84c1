/*
 * Browses one folder of tags, page by page, where the folder path is app.share.folderStack joined
 * into one string. getPage asks app.share.downloadFolder for a page and marks the page active. The
 * reply arrives as a "tagspace-folder" signal, which loads folderItems into folderList, rebuilds
 * the rows, updates the pager buttons and reloads the title. Clicking a subfolder pushes onto
 * folderStack and reloads in place, while clicking a leaf opens tagspaceList.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class tagspaceFolder extends XPage {
acrobiblekjv app;
XListMixed item;
/**
 * Path of the shown folder, built by joining folderStack with no separator; the title shows it.
 */
String folder;
XListListMixed folderList;
int pageSize;
int active;
XExt extension;
public tagspaceFolder() {
xpagename="tagspace-folder";
}
/**
 * Does nothing while a request is pending; xsignal clears active when the reply arrives.
 */
void getPage(int pg) {
if (active==0) {
app.share.downloadFolder(folder,pg,pageSize);
Xgui.status(app,3);
active=1;
}
return;
}
/**
 * For a subfolder, where the second element equals 0, the stack grows. For example, stack
 * ["psalms"] plus item "joy" gives folder "psalms·joy", which is then fetched from page 0. For a
 * leaf "x", the group becomes "psalms·joy·x".
 */
void openItem(XListMixed item) {
if (item.element(1).equals(0)) {
app.share.clearFolder();
app.share.folderStack.addElement(XMixed.New(
"·"+item.element(0).asString()));
folder=X.join(new XListString(app.share.folderStack),"");
getPage(0);
} else {
app.share.clearVerses();
app.share.group=XMixed.New(folder);
app.share.group=XMixed.New(
app.share.group.asString()+"·"+item.element(0).asString()
);
app.page_navigate("tagspaceList");
}
return;
}
/**
 * Subfolders show only "·name"; other items also show their count, e.g. "·x (4)".
 */
String formatItem(XListMixed rec) {
if (rec.element(1).equals(0)) {
return "·"+rec.element(0).asString();
} else {
return "·"+rec.element(0).asString()
+" ("+rec.element(1).asString()+")";
}
}
public BaseManager load(XApp _app,boolean withInit) {
BaseManager prnt,result;
View field;
app=(acrobiblekjv)_app;
extension=app._ext;
{
Vector stack=new Vector<>();
xBackground(0xFF000000);
prnt=new PageManager(this,0);
if (withInit) {
folder=X.join(new XListString(app.share.folderStack),"");
pageSize=20;
// A nonzero return means folderItems can be shown at once; otherwise the page waits, marked
// active, for the signal.
if (app.share.downloadFolder(folder,app.share.folderPg,pageSize)!=0) {
folderList=app.share.folderItems;
trace("folderList");
active=0;
} else {
folderList=new XListListMixed(0);
trace("folderList");
Xgui.status(app,3);
active=1;
}
bindInput(X.chain("clr",new XListString(1)));
}
stack.insertElementAt(prnt,0);
// page.header$1
prnt=new RowManager(this,65544,0,0,798915);
prnt.makeBackground(0xFFFFFFFF,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,65648,1);
// page.header$1.title$1
field=new MessageField(folder,2,this,1,0,0);
prnt.add(this,field,33,2);
((MessageField)field).xForeground(0xFF000000);
tag(2,"title");
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
stack.insertElementAt(prnt,0);
// page.content$1
prnt=new ColumnManager(this,196616,0,0,798915);
prnt.makeBackground(0xFFFFFFFF,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,196848,3);
stack.insertElementAt(prnt,0);
// page.item list$1
prnt=new ColumnManager(this,458752,0,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,458992,4);
// page.item list$1:foreach
foreach4(prnt,withInit);
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
// page.item list..$1
field=new SpaceField(this,8,0,1);
prnt.add(this,field,48,5);
stack.insertElementAt(prnt,0);
// page.pager$1
prnt=new RowManager(this,8,0,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,98,6);
// page.pager$1.topBtn
field=new XSvgField(XSvgResources.getResource("upward"),this,8,6,4);
prnt.add(this,field,48,7);
if (withInit) {
Xgui.setCaller(searchField(7));
// topBtn needs page 2 or later, because on page 1 the back button already returns to page 0.
Xgui.show(app,XMixed.New(app.share.folderPg>1));
}
tag(7,"topBtn");
// page.pager$1..$1
field=new SpaceField(this,8,2,0);
prnt.add(this,field,48,8);
// page.pager$1.backBtn
field=new XSvgField(XSvgResources.getResource("backward"),this,8,6,4);
prnt.add(this,field,48,9);
if (withInit) {
Xgui.setCaller(searchField(9));
Xgui.show(app,XMixed.New(app.share.folderPg>0));
}
tag(9,"backBtn");
// page.pager$1..$2
field=new SpaceField(this,8,2,0);
prnt.add(this,field,48,10);
// page.pager$1.forwardBtn
field=new XSvgField(XSvgResources.getResource("forward"),this,8,6,4);
prnt.add(this,field,48,11);
if (withInit) {
Xgui.setCaller(searchField(11));
Xgui.show(app,XMixed.New(folderList.size()==pageSize));
}
tag(11,"moreBtn");
// page.pager$1..$3
field=new SpaceField(this,8,2,0);
prnt.add(this,field,48,12);
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
result=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
}
return result;
}
/**
 * Rebuilds one row per folderList item, replacing old rows once the page is loaded.
 */
private void foreach4(BaseManager prnt,boolean withInit) {
int __count,index;
View field;
new Vector<>();
XListListMixed l=folderList;
__count=l.size();
if (loaded)
prnt.deleteAll();
prnt.setLoopSize(__count);
for (index=0; index<__count; index++) {
Xgui.setContext(index);
item=l.element(index);
// page.item
field=new MessageField(
formatItem(item),2,this,24,0,0);
prnt.add(this,field,33,13);
}
if (loaded)
newContent(prnt);
return;
}
/**
 * Sets item to the clicked row's record before openItem runs.
 */
private void context4(View field) {
int index;
index=findContextIndex(4,field);
XListListMixed l=folderList;
Xgui.setContext(index);
item=l.element(index);
}
public void trace(String varname) {
if (loaded) {
if (varname=="folderList")
foreach4((BaseManager)searchField(4),true);
}
}
/**
 * Id 2 is the title, refreshed by Xgui.reload after a folder change.
 */
public void reload(View _sender,int _id) {
switch (_id) {
case 2:
((MessageField)_sender).setText(folder);
break;
}
}
protected boolean click(View _f,int _id,XContinuation _ct) throws XContinuation {
XContinuation.Context _cc;
boolean _handled;
_handled=false;
_cc=(_ct==null?null:_ct.popContext());
if (_cc!=null)
switch (_cc.state) {
}
switch (_id) {
case 13:
context4(_f);
openItem(item);
_handled=true;
break;
case 7:
getPage(0);
_handled=true;
break;
case 11:
getPage((app.share.folderPg+1));
_handled=true;
break;
case 9:
getPage((app.share.folderPg-1));
_handled=true;
break;
}
return _handled;
}
protected boolean doubleclick(View _f,int _id,XContinuation _ct) throws XContinuation {
return false;
}
protected boolean longpress(View _f,int _id,XContinuation _ct) throws XContinuation {
return false;
}
public void leave(View _field,int _id) {
switch (_id) {
}
return;
}
protected void xsignal(String _n,String _v,XContinuation _ct) throws XContinuation {
XContinuation.Context _cc;
int _state;
{
_cc=(_ct==null?null:_ct.popContext());
_state=(_cc==null?0:_cc.state);
app.osSignalName=_n;
app.osSignalValue=_v;
// Any signal other than "tagspace-folder" only handles "clr", which leaves the page.
if (_state<=0&&app.osSignalName.compareTo("tagspace-folder")!=0) {
_ran=1;
if (!(app.osSignalValue.compareTo("clr")!=0)) {
app.page_return();
}
} else {
if (_state<=0) {
active=0;
Xgui.status(app,0);
}
// A non-empty value, or a resumed continuation, is treated as an HTTP error.
if (_state>0||Xstring.length(app.osSignalValue)!=0) {
app.processHttpError(app.osSignalValue,"",_ct);
} else {
folderList=app.share.folderItems;
trace("folderList");
Xgui.show(app,XMixed.New("topBtn"),X.isTrue(app.share.folderPg>1));
Xgui.show(app,XMixed.New("backBtn"),X.isTrue(app.share.folderPg>0));
// A full page, e.g. 20 items of pageSize 20, is taken to mean more may follow.
Xgui.show(app,XMixed.New("moreBtn"),X.isTrue(folderList.size()==pageSize));
Xgui.reload(app,"title");
}
}
}
return;
}
protected void xidle(XContinuation _ct) throws XContinuation {
XContinuation.Context _cc;
{
_cc=(_ct==null?null:_ct.popContext());
if (_cc!=null)
switch (_cc.state) {
}
}
return;
}
protected void xenter(XContinuation _ct) throws XContinuation {
XContinuation.Context _cc;
{
_cc=(_ct==null?null:_ct.popContext());
if (_cc!=null)
switch (_cc.state) {
}
}
return;
}
public void click() {
}
public void leave() {
// Releases the "clr" input bound in load.
releaseInput(X.chain("clr",new XListString(1)));
}
}
