/*
 * Checks an interstitial placement end to end against a local config server. The test checks that
 * the first ready mopub unit is shown and that listener callbacks arrive in order. It checks that
 * show, click and close events reach the server carrying the unit's id, and that the placement
 * reports not-found once no unit is ready.
 */
package com.ms.sdk;

import static android.os.Looper.getMainLooper;
import static com.ms.sdk.MsRewardVideoAdTest.events;
import static com.ms.sdk.MsRewardVideoAdTest.heard;
import static com.ms.sdk.MsRewardVideoAdTest.params;
import static com.ms.sdk.MsRewardVideoAdTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.ms.server.SdkServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsInterstitialAdTest {

    @Test
    public void showsFirstReadyItemReloadsItAfterShowAndReportsNotFound() {
        // The first entry has another aff_name; the units asserted below are only the two mopub
        // ones, in the order listed.
        SdkServer server = TestSupport.startServer("{\"ads_config\": {"
                + "\"rewarded_video\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"rv-unit-1\"}]},"
                + "\"interstitial\": {\"affs\": [{\"aff_name\": \"other\", \"aff_key\": \"il-other\"},"
                + "{\"aff_name\": \"mopub\", \"aff_key\": \"il-unit-1\"}, {\"aff_name\": \"mopub\", \"aff_key\": \"il-unit-2\"}]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsInterstitialAd ad = new MsInterstitialAd(activity, "il_main");
        ad.setInterstitialAdListener(new MsInterstitialAdListener() {
            public void onClicked() { heard.add("clicked"); }
            public void onClosed() { heard.add("closed"); }
            public void onDisplayed() { heard.add("displayed"); }
            public void onShowFailed(String error) { heard.add("showFailed"); }
        });
        ad.setLoadCallBack(new MsInterstitialLoadCallback() {
            public void onLoadFailed(String error) { heard.add("loadFailed"); }
            public void onLoadSuccessed(String placementId) { heard.add("loaded " + placementId); }
        });
        TestSupport.waitFor(ad::isReady);
        // Runs the main-looper tasks due in the next 3 s, so posted load work has finished before
        // show is called.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        ad.show();
        // tap searches the latest dialog by text, so each tap acts on the placeholder that this
        // show opened.
        tap("Ad");
        tap("Close");
        assertEquals(List.of("loaded il_main", "displayed", "clicked", "closed"), heard);
        for (String name : new String[] {"SHOWOK", "CLICK"}) {
            // __s_aff_info holds the impression data as JSON text, so the unit is matched as a
            // substring.
            assertTrue(params(server, "_NEW_IL_" + name).optString("__s_aff_info").contains("\"adunit_id\":\"il-unit-1\""));
        }
        // In the rewarded test a close carries "1" after Finish and "0" after Skip; here an
        // interstitial close carries "0".
        assertEquals("0", params(server, "_NEW_IL_CLOSE").optString("__msg"));

        // The shown unit loads again and keeps its priority; once both are out, nothing is ready.
        heard.clear();
        ad.show();
        ad.show();
        ad.show();
        assertEquals(List.of("displayed", "displayed", "showFailed"), heard);
        assertEquals("il_main", params(server, "_NEW_IL_NTFOUND").optString("__ad_id"));
        List<String> shown = new ArrayList<>();
        for (JSONObject params : events(server, "_NEW_IL_SHOW")) {
            shown.add(params.optString("__aff_info"));
        }
        // The first entry comes from the first show, and then the reloaded il-unit-1 comes ahead
        // of il-unit-2.
        assertEquals(List.of("il-unit-1", "il-unit-1", "il-unit-2"), shown);
    }
}
