/*
 * Reads and writes the SDK's settings in one private SharedPreferences file, and every helper
 * opens it by the same name, so readers and writers share one store without holding a reference to
 * it.
 */
package com.peldetro.common.impl.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own settings, kept in one SharedPreferences file.
 */
public class SettingsReader {

    private static final String FILE_NAME = "ms_sdk_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * 0 when the key was never stored.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getInt right after already sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
