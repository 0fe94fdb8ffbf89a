/*
 * Static facade that a game engine calls to drive the SDK on Android. It keeps a weak reference to
 * the game's Activity, and bindSDKWithPolyProxyCallback uses it to start MsSDK and to give the
 * banner, interstitial and video helpers that Activity and the engine callback, so binding has to
 * happen before the show and load calls work against a game. Focus changes are fanned out to those
 * helpers and the online config. The remaining methods forward a placement ID to the matching
 * helper, with top banners addressed as position 0 and bottom banners as 1.
 */
package com.ms.sdk.unity;

import android.app.Activity;
import android.os.Process;

import com.ms.sdk.MsSDK;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.wrapper.banner.MsGameEasyBannerWrapper;
import com.peldetro.common.tool.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;

public class MsBaseProxy {
    public static final String TAG = "MsPolyProxy ===>";

    /**
     * Callback function names for EU-user and privacy-access outcomes; neither this class nor
     * MsPolyProxy references them.
     */
    public static final String Function_User_Is_European_User = "user_is_european_union";
    public static final String Function_User_IsNot_European_User = "user_not_is_european_union";
    public static final String Function_Access_Privacy_Info_Accepted = "accepte_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Defined = "define_access_privacy_information";
    public static final String Function_Access_Privacy_Info_Failed = "fail_access_privacy_information";

    /**
     * Weak so the proxy does not keep a finished Activity alive; getActivity returns null once it
     * has been collected.
     */
    public static WeakReference<Activity> sActivity = null;
    /**
     * Stays 0 until MsPolyProxy finds a SendMessage method and sets it to 11; this class only
     * stores and returns it.
     */
    private static int gameEngineType = 0;

    /**
     * -1 until binding, then the bound Activity's Configuration orientation, read once, so later
     * rotations don't update it.
     */
    public static int sActivityOrentation = -1;

    public static int getGameEngineType() {
        return gameEngineType;
    }

    public static void setGameEngineType(int value) {
        gameEngineType = value;
    }

    public static boolean isLogOpened(){
        return MsSDK.isLogOpened();
    }


    public static Activity getActivity () {
        if ( null == sActivity ){
            return null;
        }

        return sActivity.get();
    }


    /**
     * Reads the framework ActivityThread's activity records by reflection and returns the activity
     * of the first record whose paused flag is false. It returns null when no record qualifies or
     * any reflective step throws. With several unpaused records, the choice depends on the map's
     * iteration order.
     */
    public static Activity getCurrentActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            Map<Object, Object> activities;
            activities = (Map<Object, Object>) activitiesField.get(activityThread);

            for (Object value : activities.values()) {
                Class<?> value_class = value.getClass();
                Field paused_field = value_class.getDeclaredField("paused");
                paused_field.setAccessible(true);

                if (!paused_field.getBoolean(value)) {
                    Field activity_field = value_class.getDeclaredField("activity");
                    activity_field.setAccessible(true);
                    return (Activity) activity_field.get(value);
                }
            }

        } catch (Throwable ignore) {
        }
        return null;
    }

    public static void setActivity(Activity activity) {
        if (null == activity) {
            return;
        }

        if (null == sActivity) {
            sActivity  = new WeakReference<>( activity );
            return;
        }

        // A live reference to a different Activity is cleared so the check below replaces it;
        // passing the same Activity leaves the reference as it is.
        if ((null != sActivity.get()) && (sActivity.get() != activity)){
            sActivity.clear();
        }

        // Reached with null when the old Activity was collected or has just been cleared.
        if ( null == sActivity.get() ){
            sActivity  = new WeakReference<>( activity );
        }
    }

    public static void bindSDKWithPolyProxyCallback(Activity ctx,MsPolyProxyCallback callback) {
        // A null Activity skips all binding, so the SDK is not initialized and the helpers get
        // neither an Activity nor the callback.
        if (null != ctx) {
            setActivity(ctx);
            MsSDK.init(ctx, new MsSdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    if (null != callback) {
                        // Tells the engine that initialization finished, as function
                        // MS_Init_Complete with message success and an empty parameter.
                        callback.invokeUnitySendMessage("MS_Init_Complete","success","");
                    }
                }
            });

            MsGameEasyBannerWrapper.getInstance().setGameActivity(ctx);
            MsGameEasyBannerWrapper.getInstance().setPolyProxyCallback(callback);

            MsSDKUnityInterstitialImpl.getInstance().setActivity(ctx);
            MsSDKUnityInterstitialImpl.getInstance().setProxyCallback(callback);

            MsSDKUnityVideoImpl.getInstance().setActivity(ctx);
            MsSDKUnityVideoImpl.getInstance().setProxyCallback(callback);


            // Marks the app as focused by default so banners can show before the first focus event
            // arrives.
            setApplicationDefaultFoucus(true);
            sActivityOrentation = ctx.getResources().getConfiguration().orientation;
        }
    }


    public static void onApplicationFocus(boolean hasFocus) {
        MsGameEasyBannerWrapper.getInstance().onApplicationFocus(hasFocus);
        // onIdle runs only when focus is gained, while the dispatch flags and the foreground state
        // follow both gains and losses.
        if (hasFocus) {
            OnlineConfig.getInstance().onIdle();
        }

        // Losing focus turns off callback dispatch for the video and interstitial helpers until
        // focus returns.
        MsSDKUnityVideoImpl.getInstance().setDispatchEnabled(hasFocus);
        MsSDKUnityInterstitialImpl.getInstance().setDispatchEnabled(hasFocus);
        OnlineConfig.getInstance().setAppForeground(hasFocus);
    }

    public static void setApplicationDefaultFoucus(boolean focus) {
        // The result is discarded; the call only obtains the banner wrapper instance before the
        // shared focus flag is set.
        MsGameEasyBannerWrapper.getInstance();
        MsSDKUnityBannerImpl.isAppFocus = focus;
    }

    public static void setDebuggable(boolean debug) {
        MsSDK.setDebuggable(debug);
    }

    public static boolean isInterstitialReady(String placementID) {
        return MsSDKUnityInterstitialImpl.getInstance().isReady(placementID);
    }

    public static void showInterstitial(String placementID) {
        MsSDKUnityInterstitialImpl.getInstance().showInterstitial(placementID);
    }

    /**
     * Starts an interstitial load for the placement.
     */
    public static void setInterstitialCallbackAt(String placementID) {
        MsSDKUnityInterstitialImpl.getInstance().loadInterstitial(placementID);
    }

    /**
     * The three interstitial report methods only forward the placement and ad info to the helper's
     * lookup methods; what each lookup reports is decided there.
     */
    public static void reportILShowDid(String placementID, String adInfo) {
        MsSDKUnityInterstitialImpl.getInstance().lookupWrapper(placementID, adInfo);
    }

    public static void reportILClick(String placementID, String adInfo) {
        MsSDKUnityInterstitialImpl.getInstance().lookupWrapperOnShow(placementID, adInfo);
    }

    public static void reportILClose(String placementID, String adInfo) {
        MsSDKUnityInterstitialImpl.getInstance().lookupWrapperOnShowAlt(placementID, adInfo);
    }

    public static void setTopBannerTopPadding(int topPadding) {
        MsGameEasyBannerWrapper.getInstance().setTopBannerTopPadding(topPadding);
    }

    public static void showTopBanner(String placementId) {
        MsGameEasyBannerWrapper.getInstance().showBanner(placementId, 0);
    }

    public static void hideTopBanner() {
        MsGameEasyBannerWrapper.getInstance().hideBanner(0);
    }

    public static void showBottomBanner(String placementId) {
        MsGameEasyBannerWrapper.getInstance().showBanner(placementId, 1);
    }

    public static void hideBottomBanner() {
        MsGameEasyBannerWrapper.getInstance().hideBanner(1);
    }

    public static void removeBanner(String placementId) {
        MsGameEasyBannerWrapper.getInstance().removeBanner(placementId);
    }

    /**
     * Starts a reward video load and takes no placement, unlike showRewardVideo.
     */
    public static void setRewardVideoLoadCallback() {
        MsSDKUnityVideoImpl.getInstance().loadVideo();
    }
    public static void showRewardVideo(String placementId) {
        MsSDKUnityVideoImpl.getInstance().showRewardVideo(placementId);
    }

    public static boolean isRewardReady(){
        return MsSDKUnityVideoImpl.getInstance().isReady();
    }

    public static void printToken(){
    }


    public static void exitAndroidApp() {
        // Kills this process at once, so no further Activity lifecycle callbacks run.
        Process.killProcess(Process.myPid());
    }

    public static void unityLogi(String TAGU, String info) {
        LogUtil.log(TAGU + info);
    }
}
