/*
 * Lets the user file the currently selected verse range of the current book under a named,
 * possibly folder-like, annotation list. On init, load builds the title from the book name and the
 * four range values, fetches the recent list names into choices, clears userStr and binds "clr".
 * The layout is a title row and a body column holding the list-name input, a Save button, a hint,
 * and a nested column that foreach12 fills with one entry per choice. Tapping an entry (id 13)
 * copies its path into the input, leaving the input (id 6) copies the text into userStr, and Save
 * (id 8) passes userStr to submit.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.SpaceField;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xdialog;
import com.telsabex.xacute.Xgui;

import java.util.Vector;

public final class saveVerse
  extends
    XPage
{

    XExt extension;
    acrobiblekjv bible;

                
    public saveVerse() {
				xpagename = "save-verse";
				}

    @Override
    public BaseManager load(XApp app, boolean init) {
        bible = (acrobiblekjv)app;
        extension = bible._ext;

        Vector stack = new Vector();
        BaseManager startup = null;

        xBackground(-16777216);

//
// Build down stack
//
BaseManager pag7 = new PageManager(this, 0);
// title, choices and userStr are computed only on init; a load with init false reuses the values
// already in the fields.
if (init) {
bookName = bible.booklist.element( bible.theBook.asInt());
// rangeToTag is read as start chapter, start verse, end chapter and end verse at indices 0 to 3.
startC = bible.rangeToTag.element( 0);
startV = bible.rangeToTag.element( 1);
endC = bible.rangeToTag.element( 2);
endV = bible.rangeToTag.element( 3);
// Three title forms are possible. A range from 3:16 to 4:2 gives "3:16-4:2", a range from 3:16 to
// 3:18 gives "3:16-18", and a single verse gives "3:16".
if (!startC.equals(endC)) 
{
 title = "Save " + (bookName) + " " + startC.asString() + ":" + startV.asString() + "-" + endC.asString() + ":" + endV.asString();
} else {
if (!startV.equals(endV)) 
{
 title = "Save " + (bookName) + " " + startC.asString() + ":" + startV.asString() + "-" + endV.asString();
} else {
 title = "Save " + (bookName) + " " + startC.asString() + ":" + startV.asString();
} // fi
} // fi
 choices = bible.annotations.getHierarchical( 50);
// trace returns immediately while loaded is false; otherwise it rebuilds the list or sets the
// input text from these fields.
trace("choices");
 userStr = "";
trace("userStr");
bindInput (X.chain("clr", new XListString(1)));
} // fi
stack.insertElementAt(pag7, 0);

BaseManager rw8 = new RowManager(this, 65544, 0, 0, 798915);
rw8.makeBackground(-1, 0, 0);
((BaseManager)stack.firstElement()).add(this, rw8, 65648, 1);
View msg9 = new MessageField(title, 2, this, 1, 0, 0);
rw8.add(this, msg9, 33, 2);
((MessageField)msg9).xForeground(-16777216);
BaseManager pag10 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);
stack.insertElementAt(pag10, 0);

BaseManager col11 = new ColumnManager(this, 196616, 0, 0, 798915);
col11.makeBackground(-1, 0, 0);
((BaseManager)stack.firstElement()).add(this, col11, 196848, 3);
// Pushing the body column makes it the parent of the row that holds the label, the input and the
// spacer.
stack.insertElementAt(col11, 0);

BaseManager rw12 = new RowManager(this, 65544, 0, 0, 0);
((BaseManager)stack.firstElement()).add(this, rw12, 65648, 4);
View xlb13 = new XLabelField("List name: ", 1, this, 8);
rw12.add(this, xlb13, 48, 5);
// The input gets id 6 from the add call below; trace("userStr") finds it by that id, and leave()
// reads it back by that id.
View idl14 = new InputField(userStr, this, 65544, 1, 0, 1);
rw12.add(this, idl14, 65648, 6);
View sp15 = new SpaceField(this, 8, 1, 0);
rw12.add(this, sp15, 48, 7);
// Popping returns the body column itself, so the Save button, the hint and the labels are appended
// below the input row. The column is pushed again afterwards so that the list column col21 nests
// inside it too.
BaseManager col16 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);
View btn17 = new XButtonField("Save", this, 8);
col16.add(this, btn17, 34, 8);
View xlb18 = new XLabelField("HINT: Lists can be organized in folders by including a path in the name (e.g. sermons/2010/5-12).", 1, this, 8);
col16.add(this, xlb18, 33, 9);
View sp19 = new SpaceField(this, 8, 0, 1);
col16.add(this, sp19, 48, 10);
View xlb20 = new XLabelField("Recent lists:", 1, this, 8);
col16.add(this, xlb20, 33, 11);
stack.insertElementAt(col16, 0);

// col21 is added with id 12, the id that trace and context12 use to locate the repeating list.
BaseManager col21 = new ColumnManager(this, 458752, 0, 0, 0);
((BaseManager)stack.firstElement()).add(this, col21, 458992, 12);
foreach12(col21, init);
// col22 is the body column again; popping it leaves only the page manager, which is popped next
// and returned.
BaseManager col22 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);
BaseManager pag11 = (BaseManager)stack.firstElement();
stack.removeElementAt(0);

startup = pag11;

    return startup;
    }



    /**
     * Rebuilds the "Recent lists" entries from choices, one MessageField per element, each
     * registered with click id 13. If the page is already loaded, the old entries are deleted
     * first and newContent is called afterwards, so repeated calls replace the entries instead of
     * appending to them. Xgui.setContext is set to each index before its field is added.
     */
    private void foreach12(BaseManager prnt, boolean init) 
    {
        Vector iterator = new Vector();            
        XListMixed contextList = choices;
        int loopCount = contextList.size();
        MessageField mfd_0 = null;
            
        if (loaded == true) prnt.deleteAll();
        prnt.setLoopSize( loopCount);
        for (int fe_i=0; fe_i < loopCount;fe_i++) 
        {
            Xgui.setContext(fe_i);
            tagName = contextList.element(fe_i);
            mfd_0 = new MessageField(tagName.asString(), 2, this, 16, 0, 0);
            prnt.add(this, mfd_0, 33, 13);
        }  // next fe_i
        if (loaded == true) newContent( prnt);
    }

    /**
     * Recovers the position of the tapped entry through findContextIndex with the list id 12 and
     * reloads tagName from choices at that position. It must index the same list that foreach12
     * built the entries from.
     */
    private void context12(View f) {
        int con = findContextIndex(12, f);
        XListMixed contextList = choices;
        Xgui.setContext(con);
        tagName = contextList.element(con);
    }
    
                /* User defined members */
    XMixed tagName;
    XListMixed choices;
    String bookName;
    String userStr;
    XMixed startC;
    XMixed startV;
    XMixed endC;
    XMixed endV;
    String title;
    
                                	
 /**
  * Parses the typed name into path parts; if there are none, an error dialog is shown and the page
  * stays open. Otherwise the parts are made hierarchical, and the whole rangeToTag range of
  * theBook is added under that path between beginEdit and endEdit before the page returns.
  */
 String submit(String str)
    throws XContinuation
    {
    	 String contentName = "";
        XListString relativePath = new XListString();
        XListString hierarchicalTagList = new XListString();
        hierarchicalTagList = bible.annotations.parsePath(str);
        if (hierarchicalTagList.size() > 0) 
        {
            relativePath = bible.annotations.makeHierarchical(hierarchicalTagList);
            // Save verse
            bible.annotations.beginEdit();
            bible.annotations.add( XMixed.New(""), new XListMixed(relativePath), bible.rangeToTag, bible.theBook);
            bible.annotations.endEdit();
            bible.page_return();
        } else {
        Xdialog.std(bible, "Error", "Please select or enter the verse list", "o", "o" );
        }
        return contentName;
    }
                    

    @Override
    public void trace(String name) {
        if (!loaded)
            return;
        if (name == "userStr") {
            ((EditText)searchField(6)).setText(userStr);
        }
        if (name == "choices") {
            // Looks up the list column by id 12 so its entries are rebuilt from the current
            // choices.
            foreach12((BaseManager)searchField(12), true);
        }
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
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();

        int state = (thread==null) ? 0 : thread.state;
        switch (id) {
            case 8: 
                try {
                    // Any XContinuation thrown by submit is caught and dropped here, so the click
                    // is still reported as handled.
                    submit(userStr);
                } catch (XContinuation xcont) {}
                handled = true;
                break;
            case 13: 
                context12(f);
                // Turns the tapped tag back into editable path text; trace then writes that text
                // into the input field.
                userStr = bible.annotations.unparsePath(bible.annotations.breakHierarchical(tagName));
                trace("userStr");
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
        switch (id) {
            case 6: 
                // Save submits userStr rather than reading the field, so typed text reaches submit
                // only after this copy has run.
                userStr = ((EditText)f).getText().toString();
                break;
        }
    }

        
	@Override
	protected void xsignal(String name, String value, XContinuation XT) 
		throws XContinuation
	{
        XContinuation.Context thread = (XT==null) ? null : XT.popContext();
        int state = (thread==null) ? 0 : thread.state;
        bible.osSignalName = name;
        bible.osSignalValue = value;
        if (bible.osSignalValue.compareTo("clr") == 0)
        {
            // Here page_return is called with no target, the same as after a successful submit.
            bible.page_return();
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
        // Releases the "clr" binding that load makes during init.
        releaseInput(X.chain("clr", new XListString(1)));
    }
    @Override
    public void click() {
    }
}
