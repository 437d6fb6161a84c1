/*
 * Builds and runs a notebook search form: a heading naming the notebook, a text input for the
 * query, three checkboxes choosing which parts to search, and Search and Cancel buttons. On its
 * first load it restores the last query and flags from app.nbSearchInfo, or sets defaults, and
 * reads the notebook title from app.nbFile. Each widget is registered under an integer tag, and
 * click, leave and trace use those tags to find it. Search stores the lowercased query and the
 * three flags back into nbSearchInfo and opens notebookSearchResults. Cancel, or the bound "clr"
 * signal, returns to browseNotebook.
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.CheckboxField;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
import com.telsabex.xacute.MessageField;
import com.telsabex.xacute.PageManager;
import com.telsabex.xacute.RowManager;
import com.telsabex.xacute.X;
import com.telsabex.xacute.XApp;
import com.telsabex.xacute.XButtonField;
import com.telsabex.xacute.XContinuation;
import com.telsabex.xacute.XLabelField;
import com.telsabex.xacute.XListMixed;
import com.telsabex.xacute.XListString;
import com.telsabex.xacute.XMixed;
import com.telsabex.xacute.XPage;
import com.telsabex.xacute.Xpdb;

import java.util.Vector;

final public class searchNotebook extends XPage {
    XExt extension;
    acrobiblekjv app;

    String pageTitle;
    XMixed title;
    XMixed searchString;
    XMixed searchTitle;
    XMixed searchTags;
    XMixed searchBody;

    public searchNotebook(){
        xpagename = "search-notebook";
    }

    /**
     * Builds the layout with v used as a stack of managers, the current container at index 0. The
     * page manager is pushed, then a row holding two columns (a label column and a checkbox
     * column). The row is popped so the button row goes under the page manager, and finally the
     * page manager is popped and returned.
     */
    public BaseManager load(XApp app_,boolean initialRoutine){
        app = (acrobiblekjv) app_;
        extension = app._ext;
        Vector v = new Vector();
        xBackground(0xff000000);
        XMixed xl = null;
        
        BaseManager pageManager = new PageManager(this,0);

        // State is set only on the initial routine, so a later load reuses the existing fields and
        // pageTitle instead of resetting them.
        if( initialRoutine ){
            // An empty string form of nbSearchInfo means no earlier search, so defaults are used.
            // Otherwise elements 0 to 3 are read as query, title, tags and body flags.
            if( app.nbSearchInfo.asString().compareTo("") != 0 ){
                xl = app.nbSearchInfo.element(0);
                searchString = (XMixed) xl;
                // trace returns at once while loaded is false, so during the first build these
                // calls do not touch widgets.
                trace("searchString");
                xl = app.nbSearchInfo.element(1);
                searchTitle = (XMixed) xl;
                trace("searchTitle");
                xl = app.nbSearchInfo.element(2);
                searchTags = (XMixed) xl;
                trace("searchTags");
                xl = app.nbSearchInfo.element(3);
                searchBody = (XMixed) xl;
                trace("searchBody");
            }
            else {
                // Defaults are an empty query with only Title checked (1), and Tags and Body
                // unchecked (0).
                XMixed mt = XMixed.New("");
                searchString = mt;
                trace("searchString");
                searchTitle = XMixed.New(1);
                trace("searchTitle");
                searchTags = XMixed.New(0);
                trace("searchTags");
                searchBody = XMixed.New(0);
                trace("searchBody");
            }

            // Unpacks nbFile from offset 0 with the format "uvv" and takes its third element as
            // the notebook title for the heading.
            title = Xpdb.unpack(app.nbFile,0,"uvv").element(2);
            pageTitle = "Search " + title.asString() + ":";

            // Binds the "clr" input signal, which xsignal handles. leave() releases the same
            // binding.
            bindInput( 
                X.chain("clr",new XListString(1)) // as X.xsignal parameters
            ); 
        }
        
        View f = null;
        f = (View) new MessageField(pageTitle,
            0,
            this,1,
            0,0);
        pageManager.add(this,f,33,1);
        
        // Tag 2 is the query input, which trace and leave look up by that number.
        f = (View) new InputField(searchString.asString(),
            this,
            65544,1,
            0,1);
        pageManager.add(this,f,65648,2);
        // Gives the query input the first focus when the page opens.
        firstFocus = (View) f;

        v.insertElementAt(pageManager,0);
   
        BaseManager horizontalManager = new RowManager(this,65544,0,0,0);
        ((BaseManager) v.firstElement()).add(this,horizontalManager,65633,3);
        v.insertElementAt(horizontalManager,0);

        BaseManager verticalManager = new ColumnManager(this,8,0,0,0);
        ((BaseManager) v.firstElement()).add(this,verticalManager,20,4);

        f = (View) new XLabelField("Search in: ",
            0,this,9);
        verticalManager.add(this,f,20,5);

         verticalManager = new ColumnManager(this,8,0,0,0);
        ((BaseManager) v.firstElement()).add(this,verticalManager,48,6);

        // Checkboxes use tags 7, 8 and 9 for Title, Tags and Body, matching the cases in click and
        // trace.
        f = (View) new CheckboxField(" Title",
            searchTitle.asBool(),
            this,8
        );
        verticalManager.add(this,f,33,7);

        f = (View) new CheckboxField(" Tags",
            searchTags.asBool(),
            this,8
        );
        verticalManager.add(this,f,33,8);

        f = (View) new CheckboxField(" Body",
            searchBody.asBool(),
            this,8
        );
        verticalManager.add(this,f,33,9);

        // Pops the row, so the button row below is added to the page manager rather than to the
        // row.
        v.removeElementAt(0);

        BaseManager fewerLinesManager = new RowManager(this,8,0,0,0);
        ((BaseManager) v.firstElement()).add(this,fewerLinesManager,33,10);

        // Tag 11 is Search and tag 12 is Cancel.
        f = (View) new XButtonField("Search",this,8);
        fewerLinesManager.add(this,f,48,11);

        f = (View) new XButtonField("Cancel",this,8);
        fewerLinesManager.add(this,f,48,12);

        BaseManager result = (BaseManager) v.firstElement();
        v.removeElementAt(0);

        return result;
    }

    /**
     * Copies one named variable into its widget, looked up by tag. Callers pass the literal
     * variable names.
     */
    public void trace(String xvar){

        if( !loaded )
            return;

        if( xvar == "searchString" ){
            EditText field = (EditText) searchField(2);
            field.setText(searchString.asString());
        }
        if( xvar == "searchTitle" ){
            CheckboxField field = (CheckboxField) searchField(7);
            field.setChecked(searchTitle.asBool());
        }
        if( xvar == "searchTags" ){
            CheckboxField field = (CheckboxField) searchField(8);
            field.setChecked(searchTags.asBool());
        }
        if( xvar == "searchBody" ){
            CheckboxField field = (CheckboxField) searchField(9);
            field.setChecked(searchBody.asBool());
        }
    }

    /**
     * Takes no action whether or not the page is loaded.
     */
    public void reload(View field,int tag) { 
        if( !loaded ) return;
    }

    /**
     * Dispatches on the widget tag and returns true for every tag it handles. A thrown
     * XContinuation is passed on unchanged so nonlocal jumps still work.
     */
    protected boolean click(View field,int tag,XContinuation xc) 
        throws XContinuation {
        boolean ret = false;
        try {
            XContinuation.Context xck = (xc == null ) ? null : xc.popContext();
            int gotoFlag = ( xck == null) ? 0 : xck.state;
            switch(tag){
                case 11:
                    // Only the query text is lowercased. The three flags are stored as they are.
                    XMixed XPLUS = XMixed.New(searchString.asString().toLowerCase());

                    app.nbSearchInfo = X.chain(
                        searchBody,X.chain(
                            searchTags,X.chain(
                                searchTitle,X.chain(
                                    XPLUS,new XListMixed(4)))));

                    app.go_to("notebookSearchResults");

                    ret = true;

                    break;
                // Each checkbox case flips the box itself and saves the new state as the string
                // "1" or "0". For example, clicking an unchecked Title box sets it checked and
                // makes searchTitle "1". This differs from the integer defaults set in load.
                case 7:
                    ret = true;

                    CheckboxField _cb = (CheckboxField) field;
                    boolean _bx = _cb.getChecked();
                    _bx = (!_bx);
                    _cb.setChecked(_bx);

                    String _bxs = (_bx ? "1" : "0");
                    searchTitle = XMixed.New(_bxs);
                    break;
                case 8:
                    ret = true;

                    _cb = (CheckboxField) field;
                    _bx = _cb.getChecked();
                    _bx = (!_bx);
                    _cb.setChecked(_bx);

                    String _bxs8 = (_bx ? "1" : "0");

                    searchTags = XMixed.New(_bxs8);
                    break;
                case 9:
                    ret = true;

                    _cb = (CheckboxField) field;
                    _bx = _cb.getChecked();
                    _bx = (!_bx);
                    _cb.setChecked(_bx);

                    String _bxs9 = (_bx ? "1" : "0");

                    searchBody = XMixed.New(_bxs9);
                    break;

                case 12:
                    app.go_to("browseNotebook");
                    ret = true;
                    break;
            } // switch
        } catch( XContinuation nonlocal_goto){
            throw nonlocal_goto;
        }finally {
        }
        return ret;
    } /* click */

    /**
     * Double clicks and long presses are reported as not handled.
     */
    protected boolean doubleclick(View field,int tag,XContinuation xc) 
        throws XContinuation {
            return false;
    } /* doubleclick */

    protected boolean longpress(View field,int tag,XContinuation xc) 
        throws XContinuation {
            return false;
    } /* longpress */

    public void click() { }

    /**
     * Saves the typed query from the input (tag 2) into searchString. Other tags are ignored.
     */
    public void leave(View f,int tag){

        switch (tag){
            case 2:
                searchString = XMixed.New(((EditText) f).getText().toString());
                break;
        }

    }

    /**
     * Undoes the "clr" binding made in load.
     */
    public void leave() { releaseInput( X.chain("clr",new XListString(1))); }

    /**
     * Records the signal name and value on the app. A value of "clr" goes back to browseNotebook.
     */
    protected void xsignal(String signalName,String signalValue,XContinuation xc) 
        throws XContinuation { 
        try {
            XContinuation.Context xck = (xc == null ) ? null : xc.popContext();

            int gotoFlag = ( xck == null) ? 0 : xck.state;

            app.osSignalName = signalName;
            app.osSignalValue = signalValue;

            if( app.osSignalValue.compareTo("clr") == 0 )
               app.go_to("browseNotebook"); 
        } catch(XContinuation nonlocal_goto){
            throw nonlocal_goto;
        } 
        finally {
        }
    }

    /**
     * Pops any pending continuation context and otherwise does nothing on idle.
     */
    protected void xidle(XContinuation xc) throws XContinuation {
        try {
            XContinuation.Context xck = (xc == null ) ? null : xc.popContext();
            int gotoFlag = ( xck == null) ? 0 : xck.state;

        } catch( XContinuation nonlocal_goto){
            throw nonlocal_goto;
        }finally {
        }
    }

    /**
     * Pops any pending continuation context on entry. Apart from rethrowing XContinuation, it does
     * no other work.
     */
    protected void xenter(XContinuation xc) throws XContinuation {

        try {
            XContinuation.Context xck = (xc == null ) ? null : xc.popContext();

            int gotoFlag = ( xck == null) ? 0 : xck.state;

        } catch (XContinuation nonlocal_goto){
            throw nonlocal_goto;
        } 
        finally {
        } 
    }

}
