package com.telsabex.xacute;

/**
 * In-app store facade. The provider (the store back end) answers through the page signals
 * store-ok and store-err. Without a provider the store is not ready, owns nothing, and every
 * request fails with store-err.
 */
public final class Xstore {
    public interface Provider {
        int ready();
        void prepare(XApp a);
        void lookup(XApp a, String sku);
        void purchase(XApp a, String sku);
        String receipt(String sku);
    }

    private static Provider provider;

    public static void setProvider(Object p) {
        provider = (Provider) p;
    }

    public static int ready(XApp a) {
        return provider == null ? 0 : provider.ready();
    }

    public static void prepare(XApp a) {
        if (provider == null)
            a.raise_signal("store-err", "");
        else
            provider.prepare(a);
    }

    public static void lookup(XApp a, String sku) {
        if (provider == null)
            a.raise_signal("store-err", "");
        else
            provider.lookup(a, sku);
    }

    public static void purchase(XApp a, String sku) {
        if (provider == null)
            a.raise_signal("store-err", "");
        else
            provider.purchase(a, sku);
    }

    /** The receipt token of sku, "" if not owned. */
    public static String receipt(XApp a, String sku) {
        return provider == null ? "" : provider.receipt(sku);
    }
}
