package com.peldetro.sdk.utils;

import android.content.Context;

/**
 * Holds the application context that pages opened by the SDK (the privacy policy) start from.
 */
public class OpenTextHandle {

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
}
