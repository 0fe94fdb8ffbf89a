/*
 * Public interstitial ad class built on BaseInterstitialAd, which starts SDK initialization when
 * constructed and rejects a null load callback with an error log instead of passing it on. The
 * listener setter hands off directly to the base class, and a static helper opens the debug screen
 * filtered to interstitial networks.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.debug.MsDebugActivity;
import com.ms.sdk.wrapper.interstitial.BaseInterstitialAd;
import com.ms.sdk.wrapper.interstitial.MsInterstitialAdListener;
import com.ms.sdk.wrapper.interstitial.MsInterstitialLoadCallback;
import com.peldetro.common.tool.LogUtil;

/**
 * desc: 外部类 插页广告
 */
public class MsInterstitialAd extends BaseInterstitialAd {

    public MsInterstitialAd(Activity activity, String placementId) {
        super(activity, placementId);
        // Initialization runs after the base constructor, because the super call must come first.
        MsSDK.init(activity);
    }

    @Override
    public void setInterstitialAdListener(MsInterstitialAdListener adListener) {
        super.setInterstitialAdListener(adListener);
    }

    public void setLoadCallBack(MsInterstitialLoadCallback callback) {
        // A null callback is logged and dropped without calling the base class, so any callback
        // set earlier stays in place.
        if (callback == null) {
            LogUtil.e("MsInterstitialLoadCallback is null");
            return;
        }
        super.setLoadCallback(callback);
    }

    /**
     * Opens the debug screen listing the interstitial networks, their unit ids and readiness.
     */
    public static void showInterstitialDebugActivity(Activity activity) {
        MsDebugActivity.show(activity, MsAdType.INTERSTITIAL);
    }
}
