/*
 * Drives the Unity bridge (MsPolyProxy and MsBaseProxy) the way a game would, and supplies helpers
 * for the interstitial and rewarded tests. startGame starts the test server and a
 * UnityPlayerActivity, calls initSDK and waits for the init-complete message. unity() rebuilds,
 * from the "Unity" log tag, each message the bridge sent as function(parameter). idle() and tap()
 * advance the main looper and click views inside the latest dialog. The tests cover init, consent
 * passed as enum ordinals, the current activity and the debug log switch.
 */
package com.ms.sdk.unity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ms.sdk.MsSDK;
import com.ms.sdk.TestSupport;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum;
import com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum;
import com.unity3d.player.UnityPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MsPolyProxyTest {

    /** What a Unity game does: its activity starts, then C# starts the SDK through the bridge. */
    static String startGame() {
        // The server must be running before initSDK, so the SDK has a config (TestSupport.CONFIG)
        // to load.
        TestSupport.startServer(TestSupport.CONFIG);
        // initSDK is expected to find the running Unity activity, so the activity is set up first.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        String result = MsPolyProxy.initSDK("GameObject", "OnMsMessage");
        // initSDK returns before the SDK is ready, so the helper waits for the MS_Init_Complete
        // message instead.
        TestSupport.waitFor(() -> unity().contains("MS_Init_Complete()"));
        return result;
    }

    /** Each message Unity received, as function(parameter). */
    static List<String> unity() {
        List<String> got = new ArrayList<>();
        try {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                // Each message must start with the object and method names given to initSDK. Any
                // other line in this tag fails the test.
                assertTrue(item.msg.startsWith("GameObject.OnMsMessage: {"));
                // The JSON starts at the first brace. optString returns "" for a missing key, so a
                // message with no parameter becomes "name()".
                JSONObject json = new JSONObject(item.msg.substring(item.msg.indexOf('{')));
                got.add(json.optString("callbackMessageKeyFunctionName") + "(" + json.optString("callbackMessageKeyParameter") + ")");
            }
        } catch (JSONException e) {
            // A malformed message fails the test without the helpers having to declare
            // JSONException.
            throw new AssertionError(e);
        }
        return got;
    }

    /** Runs the main thread's work due within 200 ms (the bridge shows and sends 50-100 ms after a call). */
    static void idle() {
        // Advances simulated main-looper time by 200 ms and runs every task posted to fall due
        // within it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the view showing this text on the ad placeholder on screen. */
    static void tap(String text) {
        // The first idle lets the placeholder dialog appear before its views are searched.
        idle();
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view matched, which fails the calling test.
        views.get(0).performClick();
        // The second idle delivers the callbacks the click posted.
        idle();
    }

    @Test
    public void initSdkFindsUnityAndSendsInitCompleteOnceTheSdkIsReady() {
        // initSDK's return value is compared as an exact string.
        assertEquals("---- unity ini MsSDK Susscess-----", startGame());
        assertTrue(MsSDK.sInited.get());
        // Exactly one message by now: init completes once, and nothing else was requested.
        assertEquals(List.of("MS_Init_Complete()"), unity());
    }

    @Test
    public void consentFromUnityIsStoredAndReadBack() {
        // Only the activity is set up; initSDK is never called in this test.
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The bridge takes the privacy type as an int ordinal and returns the status as an int
        // ordinal too.
        int gdpr = AccessPrivacyNameEnum.GDPR.ordinal();
        MsPolyProxy.grantConsent();
        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted.ordinal(), MsPolyProxy.getAccessPrivacyInfoStatus(gdpr));
        MsPolyProxy.revokeConsent();
        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied.ordinal(), MsPolyProxy.getAccessPrivacyInfoStatus(gdpr));
        // before initSDK too, revoking opens the privacy policy page; an unknown type is only logged
        assertNull(MsSDK.getContext());
        assertEquals("http://www.adsdk.example/policy", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // 7 is no type ordinal, so the status comes back as Unkown's ordinal.
        assertEquals(AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown.ordinal(), MsPolyProxy.getAccessPrivacyInfoStatus(7));
    }

    @Test
    public void debugSwitchLoggingAndCurrentActivity() {
        // getCurrentActivity returns the activity that was just set up.
        assertSame(Robolectric.buildActivity(UnityPlayerActivity.class).setup().get(), MsBaseProxy.getCurrentActivity());

        MsBaseProxy.setDebuggable(true);
        assertTrue(MsBaseProxy.isLogOpened());
        // unityLogi joins its two arguments, giving "Game: shown". It logs only while debugging is
        // on.
        MsBaseProxy.unityLogi("Game: ", "shown");
        MsBaseProxy.setDebuggable(false);
        assertFalse(MsBaseProxy.isLogOpened());
        MsBaseProxy.unityLogi("Game: ", "hidden");
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Game: shown")));
        // The line written after setDebuggable(false) never reached the log.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Game: hidden")));
    }
}
