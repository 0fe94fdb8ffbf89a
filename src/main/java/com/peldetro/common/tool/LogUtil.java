package com.peldetro.common.tool;

import android.util.Log;

import com.peldetro.common.DebugSwitch;

/**
 * The SDK's log under the tag "MsSDK". log, d and i print only in debug mode; w, e and error
 * always.
 */
public class LogUtil {

    private static final String TAG = "MsSDK";

    public static void log(String msg) {
        d(msg);
    }

    public static void d(String msg) {
        if (DebugSwitch.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (DebugSwitch.isDebug()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
