/*
 * Interstitial wrapper over MsBaseWrapper. It reads readiness from the base class's strategy. On
 * show, it takes one ready adapter, shows it, and passes each adapter event first to the report
 * and then to the app listener. Close and show failure both destroy the adapter being shown. The
 * listener must be set before show, since every path after the checks calls it.
 */
package com.ms.sdk.wrapper.interstitial;

import android.app.Activity;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.wrapper.MsBaseWrapper;

/**
 * 插屏广告: shows the best ready ad of the interstitial placement in the activity.
 */
public class BaseInterstitialAd extends MsBaseWrapper<MsInterstitialLoadCallback> {
    private final Activity activity;
    private MsInterstitialAdListener adListener;

    public BaseInterstitialAd(Activity activity, String placementId) {
        this.activity = activity;
        // adPlacement is set once here, unlike the reward video, which takes a placement on each
        // show.
        adPlacement = placementId;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.INTERSTITIAL;
    }

    public void setInterstitialAdListener(MsInterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The callback hears once whether an ad is ready within about 60 s.
     */
    @Override
    public void setLoadCallback(MsInterstitialLoadCallback callback) {
        startLoadCheck(callback);
    }

    @Override
    public boolean isReady() {
        return isAdLoaded();
    }

    @Override
    protected boolean isAdLoaded() {
        return isStrategyReady();
    }

    public void show() {
        // When the click or show checks fail, the call returns quietly and no listener method
        // runs.
        if (!isClickAllowed() || !canShow()) {
            return;
        }
        // The time is marked before an adapter is taken, so an attempt that finds no ready ad
        // still marks it.
        markClickTime();
        AdAdapter adapter = takeReadyAdapter();
        if (adapter == null) {
            adListener.onShowFailed("no interstitial ad ready");
            return;
        }
        adapter.show(activity, new AdAdapter.ShowListener() {
            @Override
            public void onShown() {
                ReportAdEvent(AdsEvent.DID_SHOW);
                adListener.onDisplayed();
            }

            @Override
            public void onClicked() {
                ReportAdEvent(AdsEvent.CLICK);
                adListener.onClicked();
            }

            @Override
            public void onClosed() {
                ReportAdEvent(AdsEvent.CLOSE);
                destroyShowingAdapter();
                adListener.onClosed();
            }

            @Override
            public void onShowFailed(String error) {
                // Stored on the base class ahead of the report and destroy calls that follow.
                failReason = error;
                ReportAdEvent(AdsEvent.FAILED_SHOW);
                destroyShowingAdapter();
                adListener.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isRewardCallback() {
        // Interstitials give no reward, so this always returns false.
        return false;
    }

    @Override
    protected void onLoadFailed(MsInterstitialLoadCallback callback) {
        callback.onLoadFailed("no interstitial ad loaded for " + adPlacement);
    }

    @Override
    protected void onLoadSuccess(MsInterstitialLoadCallback callback) {
        callback.onLoadSuccessed(adPlacement);
    }
}
