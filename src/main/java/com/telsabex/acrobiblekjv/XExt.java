/*
 * Connects the app object to market licensing and translation changes: it keeps the app in _g,
 * stores a chosen translation code in its bible_version field, and exits the app when licensing
 * reports failure.
 */
package com.telsabex.acrobiblekjv;

import android.app.Activity;
import android.os.Handler;

import com.telsabex.bibleengine.AbsAndroidExt;
import com.telsabex.marketlicensing.AcroLicensing;
import com.telsabex.marketlicensing.AcroLicensingClient;

class XExt extends AbsAndroidExt implements AcroLicensingClient {
    
    public acrobiblekjv _g;
    
    public XExt( acrobiblekjv g ) {
        super( g );
        _g = g;
    }
    
    @Override
    protected void setCurrentTranslation( String tcode ) {
        _g.bible_version = tcode;
    }
    
    /**
    Check licensing subsystem.
    */
    public void checkLicense( Activity act ) {
        // Passes this object as the client, so results come back through getPostHandler and
        // onLicenseFailure below.
        AcroLicensing.checkMarketLicense( act, this );
    }
    
    // Licensing contacts us here for results
    @Override
    public Handler getPostHandler() {
        return _g.getPostHandler();
    }
    @Override
    public void onLicenseFailure() {
        _g.exit();
    }
    
}
