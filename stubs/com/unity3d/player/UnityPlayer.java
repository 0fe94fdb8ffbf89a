// Stand-in for the Unity engine's player (the SDK is loaded by a Unity game): holds the game's activity and
// logs, under the tag "Unity", each message Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
