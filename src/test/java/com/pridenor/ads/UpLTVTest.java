/*
 * Runs the "upltv" entry end to end for a user outside the EU, together with the "admob" entry. It
 * checks ADManager's rules: a second Init is ignored, unknown ids and the admob entry send nothing
 * to Unity, and debug mode opens a debug screen instead of showing. The static helpers read the
 * Unity log for "PrideNorADS." messages, build the exact expected message text, wait for messages,
 * tap dialog views and check that pause and resume reach OnlineConfig; the other tests here reuse
 * them.
 */
package com.pridenor.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ms.sdk.MsSDK;
import com.ms.sdk.TestSupport;
import com.ms.sdk.debug.MsDebugActivity;
import com.ms.sdk.managerad.config.OnlineConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The "upltv" entry for a user outside the EU, the "admob" entry, ADManager's rules; helpers for the other tests here. */
@RunWith(RobolectricTestRunner.class)
public class UpLTVTest {

    @Test
    public void upltvAndAdmobFromInit() throws Exception {
        // A second interstitial item whose empty unit id never fills.
        TestSupport.startServer(TestSupport.CONFIG.replace("\"il-unit-1\"}", "\"il-unit-1\"}, {\"aff_name\": \"mopub\", \"aff_key\": \"\"}"));
        // The config above adds a second interstitial item after il-unit-1 whose empty unit id
        // never fills. It appears on the debug screen as "mopub /  / not ready".
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The entry maps the game's ids to ad types: "insert" is interstitial, "video" rewarded,
        // "banner" banner.
        ADManager.Init(activity, "[{\"sdk\":\"upltv\",\"native\":[],\"insert\":[\"il-a\"],\"video\":[\"rv-a\"],\"banner\":[\"ba-a\"]},"
                + "{\"sdk\":\"admob\",\"appid\":\"ad-app\"}]");
        // This second Init is ignored; the log check below shows "second" never appeared.
        ADManager.Init(activity, "[{\"sdk\":\"admob\",\"appid\":\"second\"}]");
        // InitSDK_Success is sent at once with an empty id, before the SDK is ready.
        assertTrue(sent("{\"sdk\":\"upltv\",\"msg\":\"InitSDK_Success\",\"id\":\"\"}"));
        ADManager.ShowRewardVideo("upltv", "rv-a");
        // Showing a video that has not loaded sends Ad_Error.
        assertTrue(sent(msg("upltv", AdType.Video, ADMessage.Ad_Error, "rv-a")));

        // The loads below need the SDK to be ready.
        TestSupport.waitFor(MsSDK.sInited::get);
        ADManager.LoadInterstitial("upltv", "il-a");
        waitSent("upltv", AdType.Insert, "il-a", ADMessage.Ad_Loaded);
        ADManager.ShowInterstitial("upltv", "il-a");
        tap("Ad");
        tap("Close");
        // Played, click and cancel for the interstitial are all required.
        waitSent("upltv", AdType.Insert, "il-a", ADMessage.Ad_Played, ADMessage.Ad_Click, ADMessage.Ad_Cancel);
        ADManager.LoadVideo("upltv", "rv-a");
        waitSent("upltv", AdType.Video, "rv-a", ADMessage.Ad_Loaded);
        ADManager.ShowRewardVideo("upltv", "rv-a");
        tap("Finish");
        // A finished video sends the reward before the cancel message.
        waitSent("upltv", AdType.Video, "rv-a", ADMessage.Ad_Played, ADMessage.Ad_VideoReward, ADMessage.Ad_Cancel);

        ADManager.LoadBanner("upltv", "ba-a");
        // The banner's load is reported at once, without waiting.
        assertTrue(sent(msg("upltv", AdType.Banner, ADMessage.Ad_Loaded, "ba-a")));
        ADManager.ShowBanner("upltv", "ba-a");
        TestSupport.waitFor(() -> {
            // Each check advances 1 s of looper time until the banner's display is logged.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return logged("banner onDisplayed");
        });
        // The banner is the first child of the content view.
        View banner = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ADManager.HideBanner("upltv");
        assertEquals(View.GONE, banner.getVisibility());

        // An unknown id and the "admob" entry send nothing; the second Init was ignored.
        long count = unity().count();
        ADManager.LoadInterstitial("upltv", "unknown");
        ADManager.ShowInterstitial("upltv", "unknown");
        ADManager.LoadInterstitial("admob", "ad-il");
        // The count is unchanged, so none of these three calls sent anything to Unity.
        assertEquals(count, unity().count());
        // The admob entry only logs its app id and the load attempt.
        assertTrue(logged("Admob appid:ad-app") && logged("Admob try LoadInterstitial:ad-il") && !logged("second"));

        // ADManager's pause and resume must reach OnlineConfig's app status.
        assertForegroundReached(ADManager::onPause, ADManager::onResume);

        // "debug":"1": showing opens the debug screen of the ad's type instead.
        UpLTV debug = new UpLTV();
        // This separate UpLTV instance in debug mode opens a debug screen when showing.
        debug.Init(activity, new JSONObject("{\"debug\":\"1\",\"insert\":[\"il-a\"],\"video\":[\"rv-a\"]}"));
        debug.ShowInterstitial(activity, "il-a");
        // Rows read "name / unit id / state"; the empty unit id leaves two spaces between the
        // slashes.
        assertTrue(debugScreenShows(activity, "mopub / il-unit-1 / ready", "mopub /  / not ready"));
        debug.ShowRewardVideo(activity, "rv-a");
        assertTrue(debugScreenShows(activity, "mopub / rv-unit-1 / ready"));
    }

    private static boolean debugScreenShows(Activity activity, String... rows) {
        // Reads the intent that showing started and opens MsDebugActivity with it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        View screen = Robolectric.buildActivity(MsDebugActivity.class, intent).setup().get().getWindow().getDecorView();
        for (String row : rows) {
            ArrayList<View> found = new ArrayList<>();
            screen.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            // Returns false at the first row missing from the screen.
            if (found.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The SDK hears of the pause and the resume (OnlineConfig's app status). */
    static void assertForegroundReached(Runnable pause, Runnable resume) {
        List<Boolean> foreground = new ArrayList<>();
        OnlineConfig.getInstance().setAppStatusListener(foreground::add);
        pause.run();
        resume.run();
        // The listener must hear exactly the pause, then the resume.
        assertEquals(Arrays.asList(false, true), foreground);
    }

    static Stream<String> unity() {
        // Only messages starting with "PrideNorADS." count; other lines in the tag are ignored.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).filter(m -> m.startsWith("PrideNorADS."));
    }

    static boolean sent(String part) {
        // A plain substring match, so a part may match any message that contains it.
        return unity().anyMatch(m -> m.contains(part));
    }

    static String msg(String sdk, AdType type, ADMessage message, String id) {
        // Builds the exact text sdk, type, msg, id, in that order and without spaces. It matches
        // only when the SDK writes its fields the same way.
        return "{\"sdk\":\"" + sdk + "\",\"type\":\"" + type + "\",\"msg\":\"" + message + "\",\"id\":\"" + id + "\"}";
    }

    static void waitSent(String sdk, AdType type, String id, ADMessage... messages) {
        for (ADMessage message : messages) {
            // Waits for each message in turn; the order of arrival is not checked.
            TestSupport.waitFor(() -> sent(msg(sdk, type, message, id)));
        }
    }

    static boolean logged(String part) {
        return ShadowLog.getLogsForTag("PrideNorADS").stream().anyMatch(item -> item.msg.contains(part));
    }

    static void tap(String text) {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        // Unlike MsPolyProxyTest.tap, this idle runs only tasks already due and does not advance
        // the clock.
        shadowOf(getMainLooper()).idle();
    }
}
