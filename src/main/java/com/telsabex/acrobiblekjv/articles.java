/*
 * Shows a two-level list of articles from a file named after app.activeAid. The top level lists
 * every entry before the first section header, followed by all the headers. Tapping a header shows
 * that header's section. Tapping an article renders it as RTF and opens viewRtf. app.articleSec is
 * the first contents index of the open section, or 0 at the top level, and it lets a reinitialised
 * page reopen the same section. displayed holds the rows drawn by foreach4, and trace("displayed")
 * redraws them. The "clr" key goes from a section back to the top, or leaves the page, and leave()
 * closes the article file.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.RtfView;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XListInt;
import com.telsabex.xacute.XListListMixed;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xgui;
import com.telsabex.xacute.Xstring;

import java.util.Vector;

final public class articles extends XPage
{
acrobiblekjv app;
XExt extension;
XListListMixed displayed;
/**
 * Row currently being built or tapped; set by foreach4 and context4.
 */
XListMixed article;
XMixed title;
XListString contents;
/**
 * Maps each top-level row position to its contents index.
 */
XListInt index;
String base;
public articles() { xpagename="articles"; }

      void goback() {
        app.activeAid=new XListMixed(0);
        app.page_return();
      }
      // indices of the top-level entries: section headers (-1) and everything before the first one
      XListInt indexSections(XListString contents) {
      XListInt ret=new XListInt();
      XListString entry=new XListString();
      int i=0;
      ret=new XListInt(0);
      int sec=0;
      int n=contents.size();
      for(i=(0);i<n;i++) {
         entry=XListString.New(contents.element(i));
        if((((entry.element(0)).compareTo(X.rep((-1))))==0)) {
          ret.addElement(i);
          sec=(sec+1);
        } else
        if((sec==0)) ret.addElement(i);
      }
      return ret;
      }
      /**
       * Walks contents exactly as indexSections does, so row k here is the entry at
       * index.element(k).
       */
      XListListMixed collectTop(XListString contents) {
      XListListMixed ret=new XListListMixed();
      XListString entry=new XListString();
      int i=0;
      ret=new XListListMixed(0);
      int sec=0;
      int n=contents.size();
      for(i=(0);i<n;i++) {
         entry=XListString.New(contents.element(i));
        if((((entry.element(0)).compareTo(X.rep((-1))))==0)) {
          ret.addElement(new XListMixed(entry));
          sec=(sec+1);
        } else
        if((sec==0)) ret.addElement(new XListMixed(entry));
      }
      return ret;
      }
      // entries from the given index up to the next section header
      XListListMixed collectSection(int section, XListString contents) {
      XListListMixed ret=new XListListMixed();
      XListString entry=new XListString();
      int i=0;
      ret=new XListListMixed(0);
      int n=contents.size();
      for(i=(section);i<n;i++) {
         entry=XListString.New(contents.element(i));
        if((((entry.element(0)).compareTo(X.rep((-1))))==0)) {
          break;
        }
        ret.addElement(new XListMixed(entry));
      }
      return ret;
      }
      XMixed rtfTitle(XListMixed entry) {
        // Headers get the RTF bold control word in front of their text.
        return ((entry.element(0)).equals((-1)))?XMixed.New("\\b "+entry.element(1).asString()):entry.element(1);
      }
      /**
       * Maps a tapped row position to a contents index. At the top level it goes through index.
       * Inside a section the rows are contiguous from articleSec, so with H1 at 2 the section
       * starts at 3 and row 0 is index 3.
       */
      void gotoEntry(int no) {
      XListString entry=new XListString();
      int i=0;
      if(app.articleSec==0)
      {
        i=index.element(no);
      }
      else 
      {
        i=(app.articleSec+(no));
      }
      entry=XListString.New(contents.element(i));
      if((((entry.element(0)).compareTo(X.rep((-1))))==0)) {
        // The section starts just after its header, so collectSection does not stop at that
        // header.
        app.articleSec=(i+(1));
        displayed=collectSection(app.articleSec,contents);
app.trace("displayed");
      } else 
      {
        
        // Status 1 is shown while the article is loaded and rendered, then reset to 0.
        Xgui.status (app,1) ;
        app.theTitle=entry.element(1);
        // The article is fetched by its position in contents.
        app.theRtf=app.wiki.rtf(extension.get_article(XMixed.New(i)),0,0,98);
        
        Xgui.status(app,0);
        app.page_navigate("viewRtf");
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
	title=app.activeAid.element(1);
// the file name without its last four characters
base=Xstring.range( app.activeAid.element(2).asString(),0,XMixed.New("end-4"));
           contents=new XListString(0);
           // If the file cannot be opened, contents stays empty and no rows are drawn.
           if((extension.open_articles(XMixed.New(base+"aux.pdb"))).asBool())
           {
             contents=extension.article_list().asListString();
           }
           index=indexSections(contents);
           // A nonzero articleSec on initialisation reopens the section that was showing before.
           if((app.articleSec==0)) {
             displayed=collectTop(contents);
    // trace does nothing before the page is loaded; load itself draws the rows through foreach4.
    trace("displayed");
           } else 
           {
             displayed=collectSection(app.articleSec,contents);
       trace("displayed");
           }
	bindInput(X.chain("clr",new XListString(1)));
	}
// fm is used as a stack of container managers: the page holds a title row (id 2) and a column (id
// 3), and that column holds the entry column (id 4).
fm.insertElementAt(fm0,0);
fm0 = new RowManager(this,65544,0,0,798915);
((RowManager)fm0).makeBackground(-1,0,0);
fm.firstElement().add(this,fm0,65648,1);
View titleField = new MessageField(title.asString(),1,this,1,0,0);
fm0.add(this,titleField,33,2);
((MessageField)titleField).xForeground(-16777216);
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
// Popping the entry column and then the page leaves the page manager as the root that is returned.
top = fm.firstElement();
fm.removeElementAt(0);
top = fm.firstElement();
fm.removeElementAt(0);
return top;
}
private void foreach4(BaseManager f,boolean withInit)
{
Vector<BaseManager> vm = new Vector<BaseManager>();
XListListMixed lst=displayed;
int size = lst.size();
// On a redraw the old rows are deleted and newContent shows the new ones; on first load there is
// nothing to delete.
if(loaded)
	{
	f.deleteAll();
	}
f.setLoopSize(size);
for(int index = 0; index < size; index++)
{
	// The loop context index is recorded per row so that context4 can map a tapped view back to
	// its row.
	Xgui.setContext(index);
article = lst.element(index);
View entryField = new RtfView(rtfTitle(article).asString(),0,this,16,0,0);
// Each row has id 5, which click handles.
f.add(this,entryField,33,5);
}
if(loaded)
{
	newContent(f);
}
}
private void context4(View f)
{
// Sets the Xgui context and article to the tapped row's position.
int index = findContextIndex(4,f);
XListListMixed lst=displayed;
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
  // context4 has set the context to the tapped row before Xgui.index(app) is read.
  gotoEntry(Xgui.index(app));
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
  // Inside a section "clr" returns to the top list; at the top it leaves the page with activeAid
  // cleared.
  if((app.articleSec>0)) {
              displayed=collectTop(contents);
      trace("displayed");
              app.articleSec=0;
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
// Closes the articles that load opened before the "clr" binding is released.
extension.close_articles();
releaseInput(X.chain("clr",new XListString(1)));
}
}
