// Stand-in for the app maker's Google Play in-app billing library, which cannot be had here: a
// store that is ready, sells nothing and holds no purchase of this user.
package com.telsabex.acrogooglestore;

import android.app.Activity;
import android.content.Intent;

import com.telsabex.xacute.XApp;
import com.telsabex.xacute.Xstore;

import java.util.HashMap;
import java.util.Map;

public final class AcroGoogleStore {
    private static Store store;

    public static void onCreate(Activity act) {
        if (store == null)
            store = new Store();
    }

    public static void onDestroy() {
    }

    /** No purchase flow is started, so no result is ever the store's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static Object getStore() {
        return store;
    }

    /** Answers arrive as the page signals store-ok and store-err. */
    public static class Store implements Xstore.Provider {
        /** sku -> Tcl list {sku title price description} of the products on sale; none by default. */
        public final Map<String, String> products = new HashMap<String, String>();

        public int ready() {
            return 1;
        }

        public void prepare(XApp a) {
            a.raise_signal("store-ok", "");
        }

        public void lookup(XApp a, String sku) {
            String item = products.get(sku);
            if (item != null)
                a.raise_signal("store-ok", item);
            else
                a.raise_signal("store-err", "The item " + sku + " is not on sale.");
        }

        /** The purchase never completes: an empty store-err, which the app takes as a cancel. */
        public void purchase(XApp a, String sku) {
            a.raise_signal("store-err", "");
        }

        /** Nothing was ever paid for. */
        public String receipt(String sku) {
            return "";
        }
    }
}
