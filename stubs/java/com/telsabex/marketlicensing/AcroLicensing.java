// Stand-in for the app maker's market licensing library, which cannot be had here: a licence
// server that refuses every licence.
package com.telsabex.marketlicensing;

import android.app.Activity;

public final class AcroLicensing {
    /** Asks for the licence; the answer, always a refusal, is posted through the client's handler. */
    public static void checkMarketLicense(Activity act, final AcroLicensingClient client) {
        client.getPostHandler().post(new Runnable() {
            public void run() {
                client.onLicenseFailure();
            }
        });
    }
}
