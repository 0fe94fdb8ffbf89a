// Stand-in for the ALY analytics service: records and logs what it was started with.
package com.aly.sdk;

import android.app.Activity;
import android.util.Log;

public class ALYAnalysis {
    public static boolean debugMode;
    public static Activity activity;
    public static String appId;
    public static String appKey;

    public static void enalbeDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Activity activity, String appid, String appkey) {
        ALYAnalysis.activity = activity;
        appId = appid;
        appKey = appkey;
        Log.i("ALYAnalysis", "init appid " + appid + ", appkey " + appkey + ", debug " + debugMode);
    }
}
