/*
 * Tests SDK start-up in three steps. First, init downloads and applies the config. Second, a MoPub
 * impression reaches only its own unit's listener. Third, gaining focus refills a placement whose
 * ad was taken. b_ and c_ read the config, strategies and ready ads that a_ left behind.
 */
package com.ms.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.core.manager.AdManager;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.impress.MopubImpressMgr;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.unity.MsBaseProxy;
import com.ms.server.SdkServer;
import com.peldetro.common.core.util.InitHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The SDK starts once per JVM: the first test starts it, the others (in name order) use it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MsSDKTest {
    static final List<String> heard = new ArrayList<>();

    static RequestStrategy strategy(MsAdType type) {
        // Looks the strategy up from the type's current ad config, so it follows whichever config
        // was loaded last.
        return RequestStrategyFactory.getStrategy(OnlineConfig.getInstance().getAdConfig(type));
    }

    @Test
    public void a_initLoadsConfigStartsMoPubAndTellsTheListener() {
        SdkServer server = TestSupport.startServer(TestSupport.CONFIG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MsSDK.init(activity, () -> heard.add("first"));
        // waitFor idles the main looper between checks, so a listener posted to it gets the chance
        // to run.
        TestSupport.waitFor(() -> heard.contains("first"));

        assertTrue(MsSDK.sInited.get());
        assertTrue(OnlineConfig.getInstance().isConfigEnabled());
        // The config's "ver" of "3" is kept as a global param, and global params go with every
        // event sent.
        assertEquals("3", InitHelper.globalParams.get(AdsStrTable.ADS_MAP_KEY_NAME___config_ver));
        AdManager sdk = AdManager.getInstance();
        // retry_times.times of 2 becomes the maximum count; limit [5, 20] is in seconds, one value
        // per attempt, and later attempts reuse the last value, 20 s.
        assertEquals(2, sdk.getMaxRetryCount());
        assertEquals(15000, sdk.getRetryDelay(0)); // 5 s is below the 15 s floor
        assertEquals(20000, sdk.getRetryDelay(1));
        assertEquals(20000, sdk.getRetryDelay(5));
        // The first line MoPub logged mentions rv-unit-1 from the config.
        assertTrue(ShadowLog.getLogsForTag("MoPub").get(0).msg.contains("rv-unit-1"));
        assertNotNull(strategy(MsAdType.REWARDVIDEO));
        assertNotNull(strategy(MsAdType.INTERSTITIAL));
        for (String name : new String[] {"_NEW_CFG_DLD", "_NEW_CFG_DLDOK", "_NEW_SDK_INIT"}) {
            TestSupport.waitFor(() -> TestSupport.hasEvent(server, name));
        }

        // A later call only hands on its listener, told at once since init has finished.
        MsSDK.init(activity, () -> heard.add("second"));
        assertEquals(List.of("first", "second"), heard);

        OnlineConfig.getInstance().addNetworkListener((up, wifi) -> heard.add("network " + up));
        // The broadcast is delivered on the main looper, so the looper is idled before asserting.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(getMainLooper()).idle();
        // Index 2 follows "first" and "second"; up is true because Robolectric's default network
        // is connected.
        assertEquals("network true", heard.get(2));
    }

    @Test
    public void b_impressionReachesOnlyTheListenerOfItsUnit() throws Exception {
        // heard still holds the entries from a_, so it is cleared before this step.
        heard.clear();
        MopubImpressMgr.putListener("rv-unit-1", (unitId, json) -> heard.add(unitId + " " + json));
        JSONObject data = new JSONObject().put("adunit_id", "rv-unit-1");
        ImpressionsEmitter.send("rv-unit-1", new ImpressionData(data));
        // The same data is sent for il-unit-1, which has no listener registered, so nothing more
        // is added.
        ImpressionsEmitter.send("il-unit-1", new ImpressionData(data));
        assertEquals(List.of("rv-unit-1 " + data), heard);
    }

    @Test
    public void c_focusRefillsThePlacementsAds() {
        RequestStrategy rewarded = strategy(MsAdType.REWARDVIDEO);
        // Waits until the load started in a_ has made mopub ready for the rewarded placement.
        TestSupport.waitFor(() -> !rewarded.getReadyAffNames().isEmpty());
        // This peek takes the ready ad, as the next line shows.
        assertNotNull(rewarded.peek(MsSDK.getContext(), "rv_main", false));
        assertTrue(rewarded.getReadyAffNames().isEmpty());

        // Gaining focus starts loading again, so mopub becomes ready without any show.
        MsBaseProxy.onApplicationFocus(true);
        TestSupport.waitFor(() -> rewarded.getReadyAffNames().contains("mopub"));
    }
}
