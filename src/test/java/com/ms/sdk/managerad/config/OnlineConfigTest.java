/*
 * Walks OnlineConfig through its download path. The test covers an offline start that waits for
 * the network, and a failed download with no server set that is retried after 1 s. It also covers
 * a config without ads_config, and a body that is not JSON, which sets configParseFailed. Before
 * each later start() a new server is started, which repoints ms_server_url at it.
 */
package com.ms.sdk.managerad.config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ms.sdk.MsSDK;
import com.ms.sdk.TestSupport;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.core.manager.AdManager;
import com.ms.sdk.string.AdsStrTable;
import com.ms.server.SdkServer;
import com.peldetro.common.core.helper.ThreadHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigTest {

    @Test
    public void failedDownloadIsRetriedAndLaterConfigsFollowTheParsingRules() {
        OnlineConfig config = OnlineConfig.getInstance();
        // Offline at the start: the first download waits for the network.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        ShadowConnectivityManager connectivity = shadowOf(manager);
        // A null active network reads as offline.
        connectivity.setActiveNetworkInfo(null);
        MsSDK.init(Robolectric.buildActivity(Activity.class).setup().get());
        boolean[] fetched = {false};
        ThreadHelper.execute(() -> fetched[0] = true);
        TestSupport.waitFor(() -> fetched[0]);
        // Restores the network info saved before going offline, and the broadcast tells the
        // listeners that connectivity changed.
        connectivity.setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // No ms_server_url: the download fails and the first retry is set 1 s later.
        TestSupport.waitFor(() -> shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        SdkServer server = TestSupport.startServer(TestSupport.CONFIG);
        // At 999 ms the retry is still pending, so the new server has seen no download yet.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(TestSupport.hasEvent(server, AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLD));
        // The last millisecond makes the retry due and runs it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        TestSupport.waitFor(MsSDK.sInited::get);
        TestSupport.waitFor(() -> TestSupport.hasEvent(server, AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDOK));
        // A success event and no failure event show that the retried download worked on its first
        // try.
        assertFalse(TestSupport.hasEvent(server, AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK));

        // Without ads_config the retry policy still applies and the placements loaded before stay.
        SdkServer noAds = TestSupport.startServer("{\"ver\": \"4\", \"retry_times\": {\"times\": 1, \"limit\": [30]}}");
        config.start();
        TestSupport.waitFor(() -> TestSupport.hasEvent(noAds, AdsStrTable.ADS_CFG_KEY_NAME__NEW_CFG_DLDOK));
        // times 1 and limit [30] replace 2 and [5, 20], giving one retry with a 30 s delay.
        assertEquals(1, AdManager.getInstance().getMaxRetryCount());
        assertEquals(30000, AdManager.getInstance().getRetryDelay(0));
        // The config counts as disabled without ads_config, yet the rewarded default placement
        // parsed from the first config can still be read.
        assertFalse(config.isConfigEnabled());
        assertNotNull(config.getRewardedConfig(MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO));
        // The flag is still false at this point, so the final wait shows that the non-JSON body is
        // what sets it.
        assertFalse(config.configParseFailed);

        TestSupport.startServer("not json");
        config.start();
        TestSupport.waitFor(() -> config.configParseFailed);
    }
}
