/*
 * Checks AvidlyAdapter on top of this SDK. Init passes the app id and key to ALYAnalysis and
 * starts the SDK. The first loads of the listed ids are reported on their own. Loading, showing
 * and closing an interstitial and a rewarded video send their messages to Unity, and pause and
 * resume reach OnlineConfig.
 */
package com.pridenor.ads;

import static android.os.Looper.getMainLooper;
import static com.pridenor.ads.UpLTVTest.assertForegroundReached;
import static com.pridenor.ads.UpLTVTest.msg;
import static com.pridenor.ads.UpLTVTest.sent;
import static com.pridenor.ads.UpLTVTest.tap;
import static com.pridenor.ads.UpLTVTest.unity;
import static com.pridenor.ads.UpLTVTest.waitSent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.aly.sdk.ALYAnalysis;
import com.ms.sdk.MsSDK;
import com.ms.sdk.TestSupport;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AvidlyAdapter over this SDK. */
@RunWith(RobolectricTestRunner.class)
public class AvidlyAdapterTest {

    @Test
    public void startsAnalyticsAndSdkAndShowsAds() throws Exception {
        TestSupport.startServer(TestSupport.CONFIG);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AvidlyAdapter ads = new AvidlyAdapter();
        // "insert" and "video" list the interstitial and rewarded ids the adapter reports on.
        ads.Init(activity, new JSONObject("{\"appid\":\"aly-app\",\"appkey\":\"aly-key\",\"insert\":[\"il-a\"],\"video\":[\"rv-a\"]}"));
        assertEquals("aly-app aly-key", ALYAnalysis.appId + " " + ALYAnalysis.appKey);
        TestSupport.waitFor(MsSDK.sInited::get);
        // The first loads are reported without a Load call; the SDK checks every 3 s.
        TestSupport.waitFor(() -> {
            // Each check first advances 3 s of looper time, so the SDK's periodic check gets a
            // chance to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
            return sent(msg("avidly", AdType.Insert, ADMessage.Ad_Loaded, "il-a")) && sent(msg("avidly", AdType.Video, ADMessage.Ad_Loaded, "rv-a"));
        });

        long count = unity().count();
        ads.LoadInterstitial(activity, "il-a");
        // An explicit load of an ad already loaded sends exactly one more message.
        assertEquals(count + 1, unity().count());
        ads.ShowInterstitial(activity, "il-a");
        tap("Close");
        // Each listed message must be sent at some point; they are awaited one by one.
        waitSent("avidly", AdType.Insert, "il-a", ADMessage.Ad_Loaded, ADMessage.Ad_Played, ADMessage.Ad_Cancel);
        ads.LoadVideo(activity, "rv-a");
        ads.ShowRewardVideo(activity, "rv-a");
        tap("Finish");
        waitSent("avidly", AdType.Video, "rv-a", ADMessage.Ad_Loaded, ADMessage.Ad_Played, ADMessage.Ad_VideoReward);

        // The adapter's onPause and onResume must reach OnlineConfig's app status as false, then
        // true.
        assertForegroundReached(() -> ads.onPause(activity), () -> ads.onResume(activity));
    }
}
