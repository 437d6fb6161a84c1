/*
 * Main activity that wires the Google store library into the activity lifecycle: onCreate starts
 * the store and makes it the Xstore provider, onDestroy shuts it down, and activity results are
 * offered to the store first.
 */
package com.telsabex.acrobiblekjv;

import android.content.Intent;
import android.os.Bundle;

import com.telsabex.acrogooglestore.AcroGoogleStore;
import com.telsabex.xacute.XActivity;
import com.telsabex.xacute.Xstore;

public class XMainAct extends XActivity {
    
    /**
    Check licensing subsystem.
    */
    @Override
    public void checkSwLicense() {
        
        acrobiblekjv _g;
        
        // The activity's app must be an acrobiblekjv; any other type throws ClassCastException
        // here.
        _g = (acrobiblekjv)app;
        _g._ext.checkLicense( this );
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        AcroGoogleStore.onCreate( this );
        Xstore.setProvider( AcroGoogleStore.getStore() );
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AcroGoogleStore.onDestroy();
    }
    
    /**
    Let the store handle the result first; otherwise pass it on.
    */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // A true result means the store consumed this result, so the base class never sees it.
        if( AcroGoogleStore.onActivityResult( requestCode, resultCode, data ) ) {
            return ;
        }
        super.onActivityResult( requestCode, resultCode, data );
    }
}
