package com.peldetro.common.impl.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Holds the application context for the common layer and tells the network type.
 */
public class ContextInitializer {

    private static volatile Context context;

    public static void init(Context c) {
        context = c;
    }

    /**
     * Null until init has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * "wifi" on Wi-Fi, "mobile" on any other network, "none" without one.
     */
    public static String getNetworkType(Context c) {
        NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
