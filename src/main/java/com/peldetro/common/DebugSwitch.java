package com.peldetro.common;

/**
 * The SDK's debug mode: verbose logs and MoPub debug logging. Off until MsSDK.setDebuggable(true).
 */
public class DebugSwitch {

    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean on) {
        debug = on;
    }
}
