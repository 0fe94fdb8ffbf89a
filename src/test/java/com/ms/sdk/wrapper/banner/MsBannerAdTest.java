/*
 * Checks how MsBannerAd decides which adapter's view sits in its container. It also checks that
 * showing a placement absent from the banner config loads nothing and sends Unity nothing beyond
 * init. adapter() builds a stub BannerAdapter that returns a given view and records that view in
 * destroyed when destroy is called.
 */
package com.ms.sdk.wrapper.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ms.sdk.TestSupport;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.base.BannerAdapter;
import com.ms.sdk.unity.MsBaseProxy;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsBannerAdTest {
    private final List<View> destroyed = new ArrayList<>();

    /**
     * load and reload do nothing, so only showAdapter puts a view into the container.
     */
    private BannerAdapter adapter(final View view) {
        return new BannerAdapter() {
            public void load(MsBannerLoadCallback callback) { }
            public void reload() { }
            public View getView() { return view; }
            public void destroy() { destroyed.add(view); }
        };
    }

    @Test
    public void lowerConfigIndexReplacesShownAdButHigherDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsBannerAd banner = new MsGameBannerAd(activity, "ba_main");
        // The banner view is a ViewGroup that holds at most one ad view at a time.
        ViewGroup container = (ViewGroup) banner.getBannerView();
        View second = new View(activity);
        View first = new View(activity);
        // Trace: index 1 is shown first.
        banner.showAdapter(1, adapter(second));
        // Index 0 then replaces index 1, and index 1's adapter is destroyed.
        banner.showAdapter(0, adapter(first));
        // A later index 1 does not replace index 0; its view is not added and its adapter is not
        // destroyed.
        banner.showAdapter(1, adapter(new View(activity)));
        assertEquals(1, container.getChildCount());
        assertSame(first, container.getChildAt(0));
        // Only the replaced adapter's view was destroyed.
        assertEquals(List.of(second), destroyed);
    }

    @Test
    public void placementWithoutBannerConfigLoadsNothing() throws Exception {
        // The config has an interstitial item only; there is no banner section.
        TestSupport.startServer("{\"ads_config\": {\"interstitial\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"il-unit-1\"}]}}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> unity = new ArrayList<>();
        // The callback records only the function name.
        MsBaseProxy.bindSDKWithPolyProxyCallback(activity, (function, message, parameter) -> unity.add(function));
        TestSupport.waitFor(() -> unity.contains("MS_Init_Complete"));
        MsBaseProxy.showBottomBanner("ba_main");
        // 4 rounds give 20 s of looper time for a load that should never start.
        MsGameEasyBannerWrapperTest.pass(4);
        // The placement is still created and kept in the map, with an empty container.
        ViewGroup container = (ViewGroup) MsGameEasyBannerWrapper.getInstance().banners.get("ba_main").getBannerView();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("MS_Init_Complete"), unity);
    }
}
