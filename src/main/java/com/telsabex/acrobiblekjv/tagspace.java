/*
 * Shows a pageable list of public tags and lets the user search them, with clicks leading to a
 * folder page or a verse list. Data arrives asynchronously: getPage and incSearch call app.share,
 * and the reply comes back through xsignal as "tagspace-top" or "tagspace-search". xsignal then
 * copies app.share.topTags or searchResults into tagList and calls trace("tagList") to rebuild the
 * rows. The fields active and search_active record pending requests, so each request kind has at
 * most one in flight. The search box is a separate layer that beginSearch shows and cancelSearch
 * hides.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.LayerManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XLayer;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.XSvgField;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

public final class tagspace extends XPage {
acrobiblekjv app;
XListMixed rec;
String title;
String keyword;
/**
 * Keyword of the search request now pending, or empty when none is pending; incSearch and xsignal
 * use it to chain searches one at a time.
 */
String search_active;
XListListMixed tagList;
XListString stack;
int pageSize;
/**
 * Nonzero while a top-tags request is pending; getPage does nothing until xsignal resets it to 0.
 */
int active;
/**
 * 1 while the search box is shown; it is passed as the mode to formatRec, so rows render
 * differently during a search.
 */
int search_visible;
XExt extension;
public tagspace() {
xpagename="tagspace";
}
/**
 * Clears the list and keyword, shows the search layer and hides the pager buttons, since search
 * results are not paged here.
 */
void beginSearch() {
tagList=new XListListMixed(0);
app.trace("tagList");
Xgui.show(app,XMixed.New("searchbox"),1);
keyword="";
app.trace("keyword");
search_visible=1;
if (active!=0) {
Xgui.status(app,0);
}
Xgui.show(app,XMixed.New("moreBtn"),0);
Xgui.show(app,XMixed.New("topBtn"),0);
return;
}
/**
 * Starts a search only when none is pending and the text is non-empty; a keyword typed while a
 * search is pending is picked up later by xsignal.
 */
void incSearch(String str) {
if (Xstring.length(search_active)==0) {
if (Xstring.length(str)>0) {
app.share.searchTag(str);
search_active=str;
Xgui.status(app,3);
}
else {
tagList=new XListListMixed(0);
app.trace("tagList");
}
}
return;
}
/**
 * Hides the search layer and, unless a top-tags request is pending, restores the current top-tags
 * page and the pager buttons.
 */
void cancelSearch() {
Xgui.show(app,XMixed.New("searchbox"),0);
search_visible=0;
if (active==0) {
if (app.share.getTop(app.share.topTagsPg,pageSize)!=0) {
tagList=app.share.topTags;
app.trace("tagList");
Xgui.show(app,XMixed.New("moreBtn"),X.isTrue(tagList.size()==pageSize));
Xgui.show(app,XMixed.New("topBtn"),X.isTrue(app.share.topTagsPg>0));
} else {
tagList=new XListListMixed(0);
app.trace("tagList");
Xgui.status(app,3);
}
}
return;
}
/**
 * In "lists" style, a record whose second element equals 0 is a folder: its name seeds
 * app.share.folderStack for tagspaceFolder. Any other record becomes app.share.group for
 * tagspaceList.
 */
void openTag(XListMixed rec,int mode) {
if ((app.share.style.compareTo("lists")==0)
&&rec.element(1).equals(0)) {
app.share.clearFolder();
app.share.folderStack=X.chain(rec.element(0),new XListMixed(1));
app.page_navigate("tagspaceFolder");
} else {
app.share.clearVerses();
app.share.group=rec.element(0);
app.page_navigate("tagspaceList");
}
return;
}
/**
 * In "lists" style, mode 0 appends the third element, e.g. ["joy",0,5] gives "joy (5)". Mode 1
 * shows a bare name when the second element equals 0, e.g. "joy". Otherwise, and in every other
 * style, the second element is appended.
 */
XMixed formatRec(XListMixed rec,int mode) {
if (app.share.style.compareTo("lists")==0) {
if (mode==0) {
return XMixed.New(
rec.element(0).asString()
+" ("
+rec.element(2).asString()
+")");
}
if (rec.element(1).equals(0)) {
return rec.element(0);
}
}
return XMixed.New(
rec.element(0).asString()
+" ("
+rec.element(1).asString()
+")");
}
/**
 * The request result arrives later as a "tagspace-top" signal; setting active blocks duplicate
 * clicks until then.
 */
void getPage(int pg) {
if (active==0) {
app.share.getTop(pg,pageSize);
Xgui.status(app,3);
active=1;
}
return;
}
public BaseManager load(XApp _app,boolean withInit) {
BaseManager prnt,parent,result;
View field;
XLayer bgLayer;
app=(acrobiblekjv)_app;
extension=app._ext;
{
Vector stack=new Vector<>();
xBackground(0xFF000000);
_layers=new LayerManager(this,0);
prnt=new PageManager(this,0);
_layers.add(prnt);
if (withInit) {
title="Public "+Xstring.totitle(app.share.style);
pageSize=20;
// A nonzero return lets topTags be shown at once; otherwise the list starts empty and the page
// waits, marked active, for the signal.
if (app.share.getTop(app.share.topTagsPg,pageSize)!=0) {
tagList=app.share.topTags;
trace("tagList");
} else {
tagList=new XListListMixed(0);
trace("tagList");
Xgui.status(app,3);
active=1;
}
search_visible=0;
search_active="";
stack=new XListString(0);
bindInput(X.chain("clr",new XListString(1)));
}
// Containers are pushed on this stack while their children are added, and popped afterwards, so
// the first element is always the current parent.
stack.insertElementAt(prnt,0);
// page.header$1
prnt=new RowManager(this,65544,0,0,798915);
prnt.makeBackground(0xFFFFFFFF,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,65648,1);
// page.header$1.title$1
field=new MessageField(title,2,this,1,0,0);
prnt.add(this,field,97,2);
((MessageField)field).xForeground(0xFF000000);
// page.header$1.search button$1
field=new XSvgField(XSvgResources.getResource("search"),this,8,6,4);
prnt.add(this,field,48,3);
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
stack.insertElementAt(prnt,0);
// page.content$1
prnt=new ColumnManager(this,196616,0,0,798915);
prnt.makeBackground(0xFFFFFFFF,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,196848,4);
stack.insertElementAt(prnt,0);
// page.list$1
prnt=new ColumnManager(this,458752,0,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,458992,5);
// page.list$1:foreach
foreach5(prnt,withInit);
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
// page.list$1..$1
field=new SpaceField(this,8,0,1);
prnt.add(this,field,48,6);
stack.insertElementAt(prnt,0);
// page.pager$1
prnt=new RowManager(this,65544,0,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,65648,7);
// page.pager$1.topBtn
field=new XSvgField(XSvgResources.getResource("upward"),this,8,6,4);
prnt.add(this,field,48,8);
// The top button is shown only past page 0, and the more button only when the list holds a full
// page, e.g. 20 of pageSize 20.
if (withInit) {
Xgui.setCaller(searchField(8));
Xgui.show(app,XMixed.New(app.share.topTagsPg>0));
}
tag(8,"topBtn");
// page.pager$1..$1
field=new SpaceField(this,8,1,0);
prnt.add(this,field,112,9);
// page.pager$1.moreBtn
field=new XSvgField(XSvgResources.getResource("forward"),this,8,6,4);
prnt.add(this,field,48,10);
if (withInit) {
Xgui.setCaller(searchField(10));
Xgui.show(app,XMixed.New(tagList.size()==pageSize));
}
tag(10,"moreBtn");
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
parent=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
stack.insertElementAt(parent,0);
// page.content$2
bgLayer=new XLayer(parent,0xFFFFF4D9,10,12,this,65544,0,0,0);
_layers.addLayer(bgLayer,65880,11);
stack.insertElementAt(bgLayer,0);
// page.search frame$1
prnt=new RowManager(this,65544,0,0,0);
((BaseManager)stack.firstElement()).add(this,prnt,65648,12);
// page.search frame$1.search$2
field=new XLabelField("Search: ",1,this,9);
prnt.add(this,field,48,13);
// page.search frame$1.search$2.input$1
field=new InputField(keyword,this,65544,1,2,1);
prnt.add(this,field,65648,14);
((InputField)field).enableChangeEvent();
// page.search frame$1..$1
field=new SpaceField(this,8,1,0);
prnt.add(this,field,48,15);
prnt=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
result=(BaseManager)stack.firstElement();
stack.removeElementAt(0);
}
tag(11,"searchbox");
return result;
}
/**
 * Rebuilds one row per tagList record; on an already loaded page the old rows are deleted first
 * and the new content is announced afterwards.
 */
private void foreach5(BaseManager prnt,boolean withInit) {
int __count,index;
View field;
new Vector<>();
XListListMixed l=tagList;
__count=l.size();
if (loaded)
prnt.deleteAll();
prnt.setLoopSize(__count);
for (index=0; index<__count; index++) {
Xgui.setContext(index);
rec=l.element(index);
// page.tag
field=new MessageField(
formatRec(rec,search_visible).asString(),2,this,24,0,0);
prnt.add(this,field,33,16);
}
if (loaded)
newContent(prnt);
return;
}
/**
 * Maps a clicked row back to its tagList index, so rec holds the clicked record before openTag
 * runs.
 */
private void context5(View field) {
int index;
index=findContextIndex(5,field);
XListListMixed l=tagList;
Xgui.setContext(index);
rec=l.element(index);
}
/**
 * Refreshes the widgets bound to a field after that field is reassigned; it does nothing before
 * the page is loaded.
 */
public void trace(String varname) {
if (loaded) {
if (varname=="tagList")
foreach5((BaseManager)searchField(5),true);
if (varname=="keyword")
((EditText)searchField(14)).setText(keyword);
}
}
public void reload(View _sender,int _id) {
}
protected boolean click(View _f,int _id,XContinuation _ct) throws XContinuation {
XContinuation.Context _cc;
boolean _handled;
_handled=false;
_cc=(_ct==null?null:_ct.popContext());
if (_cc!=null)
switch (_cc.state) {
}
// Ids match those given in load: 8 is topBtn, 10 is moreBtn, 16 is a tag row and 3 is the search
// button.
switch (_id) {
case 8:
getPage(0);
_handled=true;
break;
case 10:
getPage((app.share.topTagsPg+1));
_handled=true;
break;
case 16:
context5(_f);
openTag(rec,search_visible);
_handled=true;
break;
case 3:
beginSearch();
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
public void changed(View _f,int _id) {
switch (_id) {
case 14:
incSearch(keyword);
break;
}
return;
}
public void leave(View _field,int _id) {
switch (_id) {
case 14:
keyword=((EditText)_field).getText().toString();
break;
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
// A "tagspace-top" reply, or a resumed continuation, goes to the first branch. Its result is
// applied only while the search box is hidden, so a late top-tags reply does not overwrite search
// results.
if (!(_state<=0&&app.osSignalName.compareTo("tagspace-top")!=0)) {
if (_state<=0) {
active=0;
}
if (_state>0||search_visible==0) {
if (_state<=0) {
active=0;
Xgui.status(app,0);
}
// A non-empty signal value, or a resumed continuation, is passed to processHttpError.
if (_state>0||Xstring.length(app.osSignalValue)!=0) {
app.processHttpError(app.osSignalValue,"",_ct);
} else {
tagList=app.share.topTags;
trace("tagList");
Xgui.show(app,XMixed.New("moreBtn"),X.isTrue(tagList.size()==pageSize));
Xgui.show(app,XMixed.New("topBtn"),X.isTrue(app.share.topTagsPg>0));
}
}
} else {
_ran=1;
if (!(app.osSignalName.compareTo("tagspace-search")!=0)) {
if (Xstring.length(keyword)==0) {
tagList=new XListListMixed(0);
trace("tagList");
search_active="";
Xgui.status(app,0);
} else {
if (Xstring.length(app.osSignalValue)==0) {
tagList=app.share.searchResults;
trace("tagList");
}
// If the keyword changed while the last search was pending, a new search is started for it;
// otherwise the chain ends and the status is reset.
if (!(search_active.compareTo(keyword)==0)) {
app.share.searchTag(keyword);
search_active=keyword;
} else {
search_active="";
Xgui.status(app,0);
}
}
} else {
// The "clr" input first closes an open search box and only otherwise leaves the page.
if (!(app.osSignalValue.compareTo("clr")!=0)) {
if (search_visible!=0) {
cancelSearch();
} else {
app.page_return();
}
}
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
