/*
 * Browses a multi-level table of contents read from a file named after app.activeAid: the text
 * returned by get_wiki(2,0) is split into lines. Each line with exactly three elements holds a
 * level, an article number (0 for a section) and a title. Tapping a section pushes the current
 * section start onto app.articleParents, moves one level down and lists that level. Tapping an
 * article loads it as HTML and opens viewHtml. The "clr" key pops one level and recomputes the
 * list and title, or leaves the page at level 0. load sets the font, and leave() restores it with
 * applyFontSettings.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

final public class articles2 extends XPage
{
acrobiblekjv app;
/**
 * Contents index of the row being built or tapped.
 */
int article;
/**
 * Contents indices of the rows shown, computed by indexLevel.
 */
XListInt displayed;
XListString contents;
String base;
XExt extension;
String title;
public articles2() { xpagename="articles2"; }

      void goback() {
        app.activeAid=new XListMixed(0);
        app.page_return();
      }
      // indices of the entries at the given level, starting at section and stopping at the first shallower entry
      XListInt indexLevel(XListString contents, int level, int section) {
      XListInt ret=new XListInt();
      XMixed entry;
      int i=0;
      ret=new XListInt(0);
      int n=contents.size();
      for(i=(section);i<n;i++) {
        entry=XMixed.New(contents.element(i));
        if(((entry.asListString().size())==3)) {
          if(((entry.asListMixed().element(0).asInt())<level)) {
            return ret;
          }
          if((entry.asListMixed().element(0).equals(level))) {
            ret.addElement(i);
          }
        }
      }
      return ret;
      }
      String rtfTitle(XListString contents, int i) {
      XMixed entry;
        entry=XMixed.New(contents.element(i));
        // Sections, whose article number is 0, are shown in bold.
        return ((entry.asListMixed().element(1)).equals(0))?"\\b "+entry.asListMixed().element(2).asString():entry.asListMixed().element(2).asString();
      }
      void gotoEntry(XListString contents, int i) {
      XMixed entry;

      entry=XMixed.New(contents.element(i));
      // an entry without an article number is a section: descend into it
      if((entry.asListMixed().element(1)).equals(0)) {
        // The section's own line ends up at articleSec-1 (for example, section 4 gives articleSec
        // 5), and load and xsignal read the title from that line.
        app.articleParents.addElement(app.articleSec);
        app.articleSec=(i+(1));
        app.articleLevel=(app.articleLevel+(1));
        displayed=indexLevel(contents,app.articleLevel,app.articleSec);
app.trace("displayed");
        title=rtfTitle(contents,i);
        Xgui.reload(app,"title");
      } else {

    // viewNo holds the article number, and the HTML history stack is reset before viewHtml opens.
    app.viewNo= XMixed.New(entry.asListMixed().element(1).asInt());
    app.theTitle= entry.asListMixed().element(2).asString();
    app.theSrc= extension.get_wiki(app.viewNo,XMixed.New(1));
    app.htmlStack=new XListMixed(0);
        app.page_navigate("viewHtml");
      }
      }

public BaseManager load (XApp xapp, boolean withInit)
{

app=(acrobiblekjv)xapp;
extension=app._ext;
Vector<BaseManager> fm = new Vector<BaseManager>() ;
xBackground(-16777216);
BaseManager fm0 = new PageManager(this,0);
if (withInit) 
	{
	// the file name without its last four characters
	base=Xstring.range( app.activeAid.element(2).asString(),0,XMixed.New("end-4"));
            contents=new XListString(0);
            extension.init_wiki(XMixed.New(base+"art.pdb"));
            contents=X.split(extension.get_wiki(XMixed.New(2),XMixed.New(0)).asString(), "\n");
            // A nonzero articleSec on initialisation reopens the section that was showing, titled
            // from its line at articleSec-1.
            if((app.articleSec>0)) {
              title=rtfTitle(contents,app.articleSec-(1));
            } else {
              title="\\b "+app.activeAid.element(1).asString();
            }
            // articleLevel and articleSec come from app, so they survive leaving and reloading the
            // page.
            displayed=indexLevel(contents,app.articleLevel,app.articleSec);
trace("displayed");
    Xgui.font_set(app,2);
    Xgui.font_leading(app,0);
	bindInput(X.chain("clr",new XListString(1)));
	}
fm.insertElementAt(fm0,0);
fm0 = new RowManager(this,65544,0,0,798915);
((RowManager)fm0).makeBackground(-1,0,0);
fm.firstElement().add(this,fm0,65648,1);
View titleField = new RtfView(title,0,this,0,0,0);
fm0.add(this,titleField,33,2);
((RtfView)titleField).xForeground(-16777216);
// The "title" tag lets Xgui.reload(app,"title") reach reload with id 2.
tag(2,"title");
BaseManager top = fm.firstElement();
fm.removeElementAt(0);
fm.insertElementAt(top,0);
fm0 = new ColumnManager(this,196616,0,0,798915);
((ColumnManager)fm0).makeBackground(-1,0,0);
fm.firstElement().add(this,fm0,196848,3);
fm.insertElementAt(fm0,0);
fm0 = new ColumnManager(this,458752,0,0,0);
fm.firstElement().add(this,fm0,458992,4);
	foreach4(fm0,withInit);
// Pops the entry column and then the page, leaving the page manager as the root that is returned.
top = fm.firstElement();
fm.removeElementAt(0);
top = fm.firstElement();
fm.removeElementAt(0);
return top;
}
private void foreach4(BaseManager f,boolean withInit)
{
Vector<BaseManager> vm = new Vector<BaseManager>();
XListInt lst=displayed;
int size = lst.size();
// On a redraw the old rows are removed and newContent shows the new ones.
if(loaded)
	{
	f.deleteAll();
	}
f.setLoopSize(size);
for(int index = 0; index < size; index++)
{
	Xgui.setContext(index);
// article is a contents index, not a row position, so rtfTitle and gotoEntry can read the line
// directly.
article = lst.element(index);
View entryField = new RtfView(rtfTitle(contents,article),0,this,16,0,0);
f.add(this,entryField,33,5);
}
if(loaded)
{
	newContent(f);
}
}
/**
 * Sets the Xgui context and article to the tapped row's contents index.
 */
private void context4(View f)
{
int index = findContextIndex(4,f);
XListInt lst=displayed;
Xgui.setContext(index);
article = lst.element(index);
}
public void trace (String item){
if(loaded)
{
	if((item=="displayed"))foreach4((BaseManager) searchField(4),true);
}
}
public void reload (View f, int id) 
{
if(!loaded){}
else 
{

switch(id)
{
case 2 :
((RtfView) f).setText(title);
break;
}
}
}
public void click()
{

}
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
case 5 :
  context4(f);
  gotoEntry(contents,article);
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
if((app.osSignalValue.compareTo("clr"))==0)
{
  // go back up one level, or leave the page at the top level
  if((app.articleLevel>0)) {
              // Restores the section start saved on descent and drops it from articleParents. For
              // example, from level 0 and section 0, tapping the section at 4 gives parents [0],
              // section 5 and level 1; "clr" then returns to section 0 and level 0.
              app.articleSec=app.articleParents.end();
              app.articleParents.trim(0,"end-1");
              app.articleLevel=(app.articleLevel-(1));
              displayed=indexLevel(contents,app.articleLevel,app.articleSec);
  trace("displayed");
              if((app.articleSec>0)) {
                title=rtfTitle(contents,app.articleSec-(1));
              } else {
                title="\\b "+app.activeAid.element(1).asString();
              }
              Xgui.reload(app,"title");
            } else {
              goback();
            }
}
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
app.applyFontSettings();
releaseInput(X.chain("clr",new XListString(1)));
}
}
