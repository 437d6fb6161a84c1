// Stand-in for the app maker's market licensing library (the client side of its licence check),
// which cannot be had here.
package com.telsabex.marketlicensing;

import android.os.Handler;

/** Receives the result of a licence check. */
public interface AcroLicensingClient {
    /** The handler that results are posted through. */
    Handler getPostHandler();

    void onLicenseFailure();
}
