/*
 * Page that asks for an optional bookmark name and saves it with the current reference. load
 * builds a black page holding a white column with a label, a text field with id 3 and a row of
 * Done and Cancel buttons, and leave copies the field text into name when focus leaves it. Done
 * builds a (bookref, name) entry, hands it to the app's bookmarks, saves them and calls
 * page_return; Cancel goes to the view page without saving. A clr signal also calls page_return;
 * clr is bound on the first load and released in leave().
 */
package com.telsabex.acrobiblekjv;

import android.view.View;
import android.widget.EditText;

import com.telsabex.xacute.BaseManager;
import com.telsabex.xacute.ColumnManager;
import com.telsabex.xacute.InputField;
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

import java.util.Vector;

public final class addBookmark extends XPage {
   
    XExt _ext;
    acrobiblekjv  _g;

    /**
     * Survives repeated loads; reset to empty only when load runs with init true, otherwise
     * changed only by leave for field 3.
     */
    String name;
    /**
     * Last entry built by Done: bookref first, then name.
     */
    XListMixed bookmark;
    
    /**
    Set the page name.
    */
    public addBookmark() {
        xpagename = "add-bookmark";
    }

    /**
    Load the UI form
    
     @param init Code should assume it is called more than once.
    */
    @Override
    public BaseManager load( XApp _app, boolean init ) {

	// Stack of open containers; the element at index 0 is the parent that the next container is
	// added to.
	Vector stack = new Vector();
	View _item;

	
        _g = (acrobiblekjv)_app;
        _ext = _g._ext;

      
      // Load Frame 1
         xBackground(0xFF000000 );

         
         
         // Root container; it stays at the bottom of the stack and is what load returns.
         BaseManager prnt = new PageManager( this, 0 );
      
      // Load Group 2
      if( init ) {
       // Init persistents
name = ""; trace("name");    

// Only runs when init is true, so repeated loads do not bind clr again; leave() releases the same
// key list.
bindInput( X.chain( "clr", new XListString(1) ) );   
}
    stack.insertElementAt( prnt, 0 );
         BaseManager prnt1 = new ColumnManager( this, 65544, 0, 0, 0 );
         prnt1.makeBackground( 0xFFFFFFFF, 10, 15 );
    ((BaseManager)stack.firstElement()).add( this, prnt1, 65776, 1 );
         
         
         
         
      
      // Load Word 3
         _item = new XLabelField( "Bookmark name (optional):", 1, this, 9 );
       prnt1.add( this, _item, 33, 2 );
         
         
      
      // Load Input 4
         _item = new InputField(name, this, 65544, 0x4001 , 0, 1 );
       // The final argument 3 is the id that trace, searchField and leave use to reach this field.
       prnt1.add( this, _item, 65648, 3 );
       firstFocus = _item;
                  
         // Ordered setup for entry field 4
         tag( 3, "words" );

      
                 
       // Pushes the column so the button row is added into it rather than into the root.
       stack.insertElementAt( prnt1, 0 );
         BaseManager prnt2 = new RowManager( this, 8 , 0, 0, 0 );
         

      
    ((BaseManager)stack.firstElement()).add( this, prnt2, 33, 4 );
         
         
         
         
      
      // Load Button 5
         _item = new XButtonField( "Done", this, 8 );
       prnt2.add( this, _item, 48, 5 );      
         
         
         
      
      // Load 6
       prnt2.add( this, new SpaceField(this, 8, 1, 0 ), 48, 6 );
         
         
      
      // Load Button 7
         _item = new XButtonField( "Cancel", this, 8 );
       prnt2.add( this, _item, 48, 7 );      
         
         
      
              // The row was never pushed, so this pops the column and leaves the root at index 0
              // to be popped and returned.
              BaseManager manager = (BaseManager)stack.firstElement();
      stack.removeElementAt( 0 );

         BaseManager prnt_3 = (BaseManager)stack.firstElement();
         stack.removeElementAt( 0 );
         return prnt_3;
    }
    
    
    
    @Override
    public void trace( String _name ) {
        
        // Before the page is loaded there is no field 3 to update, so the call does nothing.
        if( !loaded ) {
            return;
        }
       
        // Reference comparison; it matches the literal "name" passed from load because identical
        // string literals are the same object.
        if( _name == "name" ) { 
            ((EditText)searchField( 3 )).setText( name ); 

                                               
        }
    }
    
    @Override
    public void reload( View f, int i ) {
        if( !loaded ) {
            return;
        }
            
        // No field on this page needs reloading, so every id falls to default.
        switch( i ) {
        
       default:
            break;
            
        }
    }

    
    @Override
    protected boolean click( View _f, int _id, XContinuation _ct ) throws XContinuation {
        
        boolean _handled = false;
        XContinuation.Context _cctx = _ct == null? null : _ct.popContext();
        int _local_state = _cctx == null? 0 : _cctx.state;
        
        switch( _id ) {

        
        case 5:
            // With a blank field name is the empty string, so the entry still has two items.
            bookmark = X.chain( XMixed.New(_g.bookref), X.chain( XMixed.New(name), new XListMixed(2) ) );
            // The new entry is wrapped in a one-item list before being handed to modify with 0 and
            // -1.
            _g.bookmarks.modify( 0, -1, X.chain( XMixed.New(bookmark), new XListMixed(1) ) );
            _g.saveBookmarks();
            // Bookmarks are saved before leaving, so the new entry is written even though the page
            // is closed.
            _g.page_return();
            _handled = true;
            break;
        
        case 7:
            // Goes to the view page by name rather than page_return, and nothing is stored.
            _g.go_to( "view" );
            _handled = true;
            break;
        
        };
        
        return _handled;
    }
    
           
    
    @Override
    protected boolean doubleclick( View _f, int _id, XContinuation _ct ) throws XContinuation {
        
        boolean _handled = false;
        
        return _handled;
    }

    
    @Override
    protected boolean longpress( View _f, int _id, XContinuation _ct ) throws XContinuation {
        
        boolean _handled = false;
        
        return _handled;
    }
    
    
    @Override
    public void leave( View _f, int _id ) {
        
        switch( _id ) {
        
        case 3:
            
            // Done saves whatever name holds, so text typed into field 3 only reaches the bookmark
            // through this copy.
            name = ((EditText)_f).getText().toString();
            return;
            
        }
    }
    
    /**
    Control returns here on signal.
    */    
    @Override
    protected void xsignal( String osSignalName, String osSignalValue, XContinuation _ct ) throws XContinuation { 
        
        XContinuation.Context _cctx = _ct == null? null : _ct.popContext();
        int _local_state = _cctx == null? 0 : _cctx.state;
        
   
        _g.osSignalName = osSignalName;
        _g.osSignalValue = osSignalValue;
        // The value is replaced by its remapped key name before the test, so any key that remaps
        // to "clr" calls page_return.
        _g.osSignalValue = _g.remapKey( _g.osSignalValue ).asString();
       
        if( _g.osSignalValue.compareTo( "clr" ) == 0 ) {
            _g.page_return();
        }
        
        return;
    }
    
    /**
    Idle handler; nothing to do on this page.
    */    
    @Override
    protected void xidle( XContinuation _ct ) throws XContinuation {
        
        XContinuation.Context _cctx = _ct == null? null : _ct.popContext();
        int _local_state = _cctx == null? 0 : _cctx.state;
        
    }
    
    /**
    Enter handler; nothing to do on this page.
    */    
    @Override
    protected void xenter( XContinuation _ct ) throws XContinuation {
        
        XContinuation.Context _cctx = _ct == null? null : _ct.popContext();
        int _local_state = _cctx == null? 0 : _cctx.state;
        
    }

    @Override
    public void leave() {
        // Undoes the clr binding that load made on its init pass.
        releaseInput( X.chain( "clr", new XListString(1) ) );

       
    }    
    
    @Override
    public void click() {
                    

        
    }
    
}
