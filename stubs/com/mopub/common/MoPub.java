// Stand-in for the MoPub ad service (not on Maven Central): SDK start-up, as the project calls it.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MoPub {

    /** Logs the configuration and tells the listener on the main thread that the SDK is ready. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        Log.i("MoPub", "initializeSdk unit " + configuration.adUnitId + ", log level " + configuration.logLevel);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }
}
