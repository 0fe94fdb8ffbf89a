package com.ms.sdk.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;

import com.ms.sdk.TestSupport;
import com.ms.sdk.privacy.PrivacyManager;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.unity.MsBaseProxy;
import com.ms.sdk.unity.MsPolyProxy;
import com.ms.sdk.wrapper.banner.MsGameEasyBannerWrapper;
import com.ms.server.SdkServer;
import com.pridenor.ads.ADManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: what a Unity game does with the SDK, run under Robolectric. It starts the SDK's server
 * stand-in with stubs/com/ms/server/config.json, opens the Unity activity stand-in, starts the SDK
 * through the Unity bridge, loads and shows one ad of each kind, does the same through the game's
 * ADManager, and prints what Unity and the server received.
 * Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        SdkServer server = new SdkServer(0, Paths.get("stubs/com/ms/server/config.json"));
        server.start();
        // The game's manifest meta-data.
        Bundle metaData = new Bundle();
        metaData.putString("ms_server_url", "http://127.0.0.1:" + server.port());
        RuntimeEnvironment.getApplication().getApplicationInfo().metaData = metaData;

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        System.out.println(MsPolyProxy.initSDK("GameObject", "OnMsMessage"));
        waitFor(() -> unityGot("MS_Init_Complete"));

        MsBaseProxy.setRewardVideoLoadCallback();
        waitFor(MsBaseProxy::isRewardReady);
        MsBaseProxy.showRewardVideo("rewarded_main");
        tap("Ad");
        tap("Finish");
        waitFor(() -> unityGot(AdsStrTable.Function_Reward_DidClose));

        MsBaseProxy.setInterstitialCallbackAt("interstitial_main");
        waitFor(() -> MsBaseProxy.isInterstitialReady("interstitial_main"));
        MsBaseProxy.showInterstitial("interstitial_main");
        tap("Ad");
        tap("Close");
        waitFor(() -> unityGot(AdsStrTable.Function_Interstitial_Didclose));

        MsBaseProxy.showBottomBanner("banner_main");
        waitFor(() -> unityGot(MsGameEasyBannerWrapper.Function_Banner_DidShow));
        waitFor(() -> TestSupport.hasEvent(server, AdsStrTable.ADS_KEY_NAME__NEW_BRA_SHOWOK));

        MsPolyProxy.grantConsent();
        int status = MsPolyProxy.getAccessPrivacyInfoStatus(PrivacyManager.AccessPrivacyNameEnum.GDPR.ordinal());
        System.out.println("GDPR consent: " + PrivacyManager.AccessPrivacyInfoStatusEnum.values()[status]);

        // The game's own ad manager: an "upltv" entry over this SDK and an "admob" entry (it only logs).
        ADManager.Init(UnityPlayer.currentActivity, "[{\"sdk\":\"upltv\",\"insert\":[\"il-game\"],\"video\":[\"rv-game\"],"
                + "\"banner\":[\"ba-game\"]}, {\"sdk\":\"admob\",\"appid\":\"admob-app\"}]");
        ADManager.LoadInterstitial("upltv", "il-game");
        waitFor(() -> unityGot("Ad_Loaded\",\"id\":\"il-game"));
        ADManager.ShowInterstitial("upltv", "il-game");
        tap("Close");
        ADManager.LoadVideo("upltv", "rv-game");
        waitFor(() -> unityGot("Ad_Loaded\",\"id\":\"rv-game"));
        ADManager.ShowRewardVideo("upltv", "rv-game");
        tap("Finish");
        waitFor(() -> unityGot("Ad_Cancel\",\"id\":\"rv-game"));
        ADManager.LoadBanner("upltv", "ba-game");
        ADManager.ShowBanner("upltv", "ba-game");
        ADManager.HideBanner("upltv");
        ADManager.LoadInterstitial("admob", "admob-il");
        ADManager.onPause();
        ADManager.onResume();

        // The events go out on the SDK's background thread: wait for the last one, the second video's close.
        waitFor(() -> server.events().stream().filter(e -> e.contains("\"_NEW_RV_CLOSE\"")).count() == 2);

        System.out.println("== Unity received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println(item.msg);
        }
        // The server printed each event in full as it came ("SdkServer event: ..."); here are their names.
        System.out.println("== The server received:");
        for (String event : server.events()) {
            System.out.println(new JSONObject(event).getString("name"));
        }
        server.stop();
    }

    private static boolean unityGot(String function) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains("\"" + function + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the condition holds, letting the main thread's clock run on meanwhile. */
    private static void waitFor(BooleanSupplier condition) {
        TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Taps the view showing this text on the ad placeholder once it is on screen. */
    private static void tap(String text) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }
}
