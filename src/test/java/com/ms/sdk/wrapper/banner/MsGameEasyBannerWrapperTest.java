/*
 * Drives banner placements end to end through MsBaseProxy and MsGameEasyBannerWrapper against a
 * test server. It covers showing before the config arrives, placement at the bottom and top of the
 * content view, and display and click reported to both a listener and Unity. It checks that server
 * events carry the placement id, that an unfilled unit is retried as the policy says, and that one
 * bottom banner replaces another. It also covers hiding, removal, and the absence of a show report
 * after removal. idle and pass, which MsBannerAdTest also uses, advance the main looper.
 */
package com.ms.sdk.wrapper.banner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubView;
import com.ms.sdk.TestSupport;
import com.ms.sdk.unity.MsBaseProxy;
import com.ms.server.SdkServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsGameEasyBannerWrapperTest {

    /**
     * idle(0) runs only the tasks already due and moves the clock not at all.
     */
    static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Lets rounds * 5 s of main-looper time pass, giving the background loads time between steps. */
    static void pass(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            idle(5);
            // Idling the looper does not wait for other threads, so the real sleep gives
            // background loads time to finish before the next round.
            Thread.sleep(30);
        }
    }

    @Test
    public void bridgeShowsBannerAtBottomThenTopAndHidesAndRemovesIt() throws Exception {
        // Banners only: init completes without a rewarded or interstitial item.
        SdkServer server = TestSupport.startServer("{\"retry_times\": {\"times\": 2, \"limit\": [5, 20]}, \"ads_config\": {"
                + "\"banner\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"ba-unit-1\"},"
                + "{\"aff_name\": \"mopub\", \"aff_key\": \"\"}]}}}");
        // In the config above, the second banner item, at index 1, has an empty unit id;
        // retry_times allows it 2 retries.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> unity = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        // Records "function parameter". Init's parameter is empty, so its entry ends in a space.
        MsBaseProxy.bindSDKWithPolyProxyCallback(activity, (function, message, parameter) -> unity.add(function + " " + parameter));
        // The listener is bound to the placement id before the placement is shown.
        MsGameEasyBannerWrapper.getInstance().addBannerCallbackAtADPlaceId("ba_main", new MsBannerAdListener() {
            public void onDisplayed() { heard.add("displayed"); }
            public void onClicked() { heard.add("clicked"); }
        });

        // Shown before the config has arrived: it loads once the config does.
        MsBaseProxy.showBottomBanner("ba_main");
        // The show call came before init completed; the checks below show it still took effect.
        TestSupport.waitFor(() -> unity.contains("MS_Init_Complete "));
        MsBannerAd banner = MsGameEasyBannerWrapper.getInstance().banners.get("ba_main");
        ViewGroup container = (ViewGroup) banner.getBannerView();
        // The container is added to the activity's android.R.id.content with FrameLayout params.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);
        // After about 2 s of looper time the loaded ad view appears in the container.
        idle(2);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        // Another 3 s of looper time passes before the display is reported.
        idle(3);
        assertEquals(List.of("displayed"), heard);
        ((MoPubView) container.getChildAt(0)).performClick();
        // Runs the click callbacks that are already due.
        idle(0);
        assertEquals(List.of("displayed", "clicked"), heard);
        // Unity hears the same display and click as the listener, tagged with ba_main.
        assertEquals(List.of("MS_Init_Complete ", "Function_Banner_DidShow ba_main", "Function_Banner_DidClick ba_main"), unity);
        for (String name : new String[] {"_NEW_BRA_SHOW", "_NEW_BRA_SHOWOK", "_NEW_BRA_CLICK"}) {
            // Each named event must reach the server; the loop does not check the order.
            TestSupport.waitFor(() -> TestSupport.hasEvent(server, name));
        }
        // Every event whose body mentions "_BRA_" carries ba_main as __ad_id.
        assertTrue(server.events().stream().allMatch(body -> !body.contains("_BRA_") || body.contains("\"__ad_id\":\"ba_main\"")));

        // The empty unit id never fills: it is loaded again at the policy's delays, twice, then left.
        pass(24);
        // retryCounts is keyed by config index. The empty unit at index 1 was retried twice within
        // the 120 s of looper time.
        assertEquals(2, banner.retryCounts.get(1));

        // Another banner at the bottom takes the place of the first, which is hidden.
        MsBaseProxy.showBottomBanner("ba_other");
        // Showing a second bottom placement hides the first one's container.
        assertEquals(View.GONE, container.getVisibility());
        View other = MsGameEasyBannerWrapper.getInstance().banners.get("ba_other").getBannerView();
        MsBaseProxy.hideBottomBanner();
        // hideBottomBanner hides the banner now at the bottom, which is ba_other.
        assertEquals(View.GONE, other.getVisibility());
        // The padding is set before showing, and becomes the top margin of the layout params.
        MsBaseProxy.setTopBannerTopPadding(40);
        MsBaseProxy.showTopBanner("ba_main");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        // The same container for ba_main is shown again and moved to the top, still under the
        // content view.
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals(40, params.topMargin);
        assertSame(activity.findViewById(android.R.id.content), container.getParent());

        MsBaseProxy.removeBanner("ba_main");
        idle(0);
        // Removal detaches the container, empties it and drops the id from the map.
        assertNull(container.getParent());
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("ba_other"), new ArrayList<>(MsGameEasyBannerWrapper.getInstance().banners.keySet()));

        // Removed between its ad's load and the show 3 s later: it is never reported shown.
        idle(2);
        // Waits until ba_other's ad view has been added.
        TestSupport.waitFor(() -> ((ViewGroup) other).getChildCount() == 1);
        // ba_other is removed in the 3 s gap between loading and reporting.
        MsBaseProxy.removeBanner("ba_other");
        idle(3);
        // No Unity message carries ba_other, so the pending show report was dropped.
        assertTrue(unity.stream().noneMatch(call -> call.endsWith("ba_other")));
    }
}
