/*
 * Shows a full-page notice about the World English Bible text and sends the user back to a stored
 * page when it is dismissed. load builds the layout top-down, using a Vector as a stack of
 * container managers: the first element is always the parent that receives the next child. load
 * then returns the page manager as the startup view. A load with init true binds the "clr" input,
 * and leave() releases it. Both the OK button and a "clr" signal return to the page named by the
 * app's rightsReturnPage.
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
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XPage;

import java.util.Vector;

public final class rightsWEB
  extends
    XPage
{

    XExt extension;
    acrobiblekjv bible;

                
    public rightsWEB() {
				xpagename = "rights-WEB";
				}

    @Override
    public BaseManager load(XApp app, boolean init) {
        // The cast requires the hosting app to be an acrobiblekjv; any other XApp subclass makes
        // this throw ClassCastException.
        bible = (acrobiblekjv)app;
        extension = bible._ext;

        Vector stack = new Vector();
        BaseManager startup = null;

        xBackground(-16777216);

//
// Build down stack
//
BaseManager pag7 = new PageManager(this, 0);
// The page manager is pushed as the only stack entry, so both the header row and the body column
// below attach to it.
stack.insertElementAt(pag7, 0);

BaseManager rw8 = new RowManager(this, 65544, 0, 0, 798915);
rw8.makeBackground(-1, 0, 0);
((BaseManager)stack.firstElement()).add(this, rw8, 65648, 1);
// The header text is built from the app's current bible_version, so a value of "WEB" shows "WEB
// Information".
View msg9 = new MessageField(bible.bible_version + " Information", 2, this, 1, 0, 0);
rw8.add(this, msg9, 33, 2);
((MessageField)msg9).xForeground(-16777216);
// Popping and re-pushing the page manager leaves the stack as it was, so the next column is added
// to the page, not nested in the header row.
BaseManager pag10 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);
stack.insertElementAt(pag10, 0);

BaseManager col11 = new ColumnManager(this, 196616, 0, 0, 0);
col11.makeBackground(-1, 0, 15);
((BaseManager)stack.firstElement()).add(this, col11, 196848, 3);
View msg12 = new MessageField("The World English Bible", 0, this, 0, 0, 0);
col11.add(this, msg12, 33, 4);
View msg13 = new MessageField("This WEB translation is in the public domain.", 0, this, 0, 0, 0);
col11.add(this, msg13, 33, 5);
View btn14 = new XButtonField("OK", this, 8);
// The last argument, 6, is the id that click() matches to recognise this button.
col11.add(this, btn14, 48, 6);
// This pop empties the stack; the page manager it yields becomes the view that load returns.
BaseManager pag15 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);

startup = pag15;

        // A load with init false skips this, so "clr" is not bound a second time.
        if (init) {
        bindInput(X.chain("clr", new XListString(1)));
        }
    return startup;
    }


    @Override
    public void trace(String name) {
        if (!loaded)
            return;
    }

	
      @Override
      public void reload(View f, int id) {
        if (!loaded)
            return;
      }
        

    @Override
    protected boolean click(View f, int id, XContinuation XT) 
      throws XContinuation 
    {
        boolean handled = false;
        // Pops the saved continuation context when one is passed; state falls back to 0, and no
        // case below depends on it.
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();

        int state = (thread==null) ? 0 : thread.state;
        switch (id) {
            case 6: 
                // Goes back to the page whose name is stored in rightsReturnPage, converted to an
                // id by X.makeJavaId.
                bible.page_return(X.makeJavaId(bible.rightsReturnPage));
                handled = true;
                break;
        }
        return handled;
    }


    @Override
    protected boolean doubleclick(View f, int id, XContinuation XT) 
      throws XContinuation 
    {
        return false;
    }


    @Override
    protected boolean longpress(View f, int id, XContinuation XT) 
      throws XContinuation 
    {
        return false;
    }


    @Override
    public void leave(View f, int id) {
    }

        
	@Override
	protected void xsignal(String name, String value, XContinuation XT) 
		throws XContinuation
	{
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();
        int state = (thread==null) ? 0 : thread.state;
        // The name and value are stored on the shared app object before being tested, so they stay
        // available after this page returns.
        bible.osSignalName = name;
        bible.osSignalValue = value;
        // Only a value of exactly "clr" leaves the page; a null value would make compareTo throw
        // NullPointerException.
        if (bible.osSignalValue.compareTo("clr") == 0)
        {
            bible.page_return(X.makeJavaId(bible.rightsReturnPage));
        }
  }   

	@Override
	protected void xidle(XContinuation XT) throws XContinuation {
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();
        int state = (thread==null) ? 0 : thread.state;
    }

    @Override
    protected void xenter(XContinuation XT) throws XContinuation {
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();
        int state = (thread==null) ? 0 : thread.state;
    }
    @Override
    public void leave() {
        // Releases the same "clr" chain that load binds when init is true.
        releaseInput(X.chain("clr", new XListString(1)));
    }
    @Override
    public void click() {
    }
}
