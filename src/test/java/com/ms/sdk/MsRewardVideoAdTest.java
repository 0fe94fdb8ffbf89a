/*
 * Drives one rewarded video through a finished play and a skipped play against a local config
 * server, checking listener order and the events the server records. It then checks that an
 * interstitial placement whose unit id is empty reports a load failure. The static heard list and
 * the tap, events and params helpers are also used by MsInterstitialAdTest.
 */
package com.ms.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.ms.server.SdkServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MsRewardVideoAdTest {
    /**
     * Listeners in both test classes append here, and the assertions compare whole lists, so the
     * list is cleared between phases.
     */
    static final List<String> heard = new ArrayList<>();

    /** Taps the view with this text on the ad placeholder on screen. */
    static void tap(String text) {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match; if no view carries the text, get(0) throws and the test fails.
        views.get(0).performClick();
        // Idling runs the callbacks that the click posted, so the listeners have fired before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    /** The params of each event of this name the server received, once one arrived. */
    static List<JSONObject> events(SdkServer server, String name) {
        // Waits first, because events are posted from a background thread and may not have reached
        // the server yet.
        TestSupport.waitFor(() -> TestSupport.hasEvent(server, name));
        List<JSONObject> found = new ArrayList<>();
        try {
            for (String body : server.events()) {
                JSONObject event = new JSONObject(body);
                if (name.equals(event.optString("name"))) {
                    found.add(event.getJSONObject("params"));
                }
            }
        } catch (JSONException e) {
            // A body that is not JSON fails the test instead of being skipped.
            throw new AssertionError(e);
        }
        return found;
    }

    static JSONObject params(SdkServer server, String name) {
        // Returns the last match; for example, after a finished video and then a skipped one, this
        // is the second close event.
        return events(server, name).get(events(server, name).size() - 1);
    }

    @Test
    public void finishedVideoRewardsSkippedOneDoesNotAndEventsReachServer() {
        SdkServer server = TestSupport.startServer("{\"ads_config\": {"
                + "\"rewarded_video\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"rv-unit-1\"}]},"
                + "\"interstitial\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"\"}]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsRewardVideoAd ad = MsRewardVideoAd.getInstance(activity);
        ad.setVideoAdListener(new MsRewardVideoAdListener() {
            public void onVideoAdDisplayed() { heard.add("displayed"); }
            public void onVideoAdClicked() { heard.add("clicked"); }
            public void onVideoAdReward() { heard.add("reward"); }
            public void onVideoAdDontReward(String info) { heard.add("noReward"); }
            public void onVideoAdClosed() { heard.add("closed"); }
        });
        ad.setLoadCallback(new MsRewardVideoLoadCallback() {
            public void onLoadFailed() { heard.add("loadFailed"); }
            public void onLoadSuccessed() { heard.add("loaded"); }
        });
        TestSupport.waitFor(ad::isReady);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.show("rv_main");
        tap("Ad");
        tap("Finish");
        assertEquals(List.of("loaded", "displayed", "clicked", "reward", "closed"), heard);
        for (String name : new String[] {"SHOWOK", "CLICK", "REWARDOK"}) {
            assertTrue(params(server, "_NEW_RV_" + name).optString("__s_aff_info").contains("\"adunit_id\":\"rv-unit-1\""));
        }
        assertEquals("rv-unit-1 rv_main", params(server, "_NEW_RV_SHOW").optString("__aff_info") + " " + params(server, "_NEW_RV_SHOW").optString("__ad_id"));
        assertEquals("mopub", params(server, "_NEW_RV_SHOW").optString("__msg")); // ready before the show took it
        // A finished video closes with "1", and the skipped one below closes with "0".
        assertEquals("1", params(server, "_NEW_RV_CLOSE").optString("__msg"));

        heard.clear();
        // The shown unit has to load again before the second show can find it ready.
        TestSupport.waitFor(ad::isReady);
        ad.show("rv_main");
        tap("Skip");
        assertEquals(List.of("displayed", "noReward", "closed"), heard);
        // params returns the newest close event, so this waits until the skip's close has arrived.
        TestSupport.waitFor(() -> "0".equals(params(server, "_NEW_RV_CLOSE").optString("__msg")));

        // An interstitial placement whose only unit id is empty never fills: failure after the 60 s check.
        new MsInterstitialAd(activity, "il_main").setLoadCallBack(new MsInterstitialLoadCallback() {
            public void onLoadFailed(String error) { heard.add("ilLoadFailed"); }
            public void onLoadSuccessed(String placementId) { heard.add("ilLoaded"); }
        });
        // Moves looper time 61 s ahead, running every task that falls due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Index 3 comes right after the skip phase's displayed, noReward and closed.
        assertEquals("ilLoadFailed", heard.get(3));
    }
}
