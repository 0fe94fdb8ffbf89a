package com.ms.sdk.wrapper.interstitial;

import android.app.Activity;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.InterstitialConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.impress.MopubImpressMgr;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.peldetro.common.core.helper.ThreadHelper;

/**
 * 插屏广告: shows the best ready ad of the interstitial placement in the activity.
 */
public class BaseInterstitialAd extends MsBaseWrapper<MsInterstitialLoadCallback> {
    private final Activity activity;
    private MsInterstitialAdListener adListener;

    public BaseInterstitialAd(Activity activity, String placementId) {
        this.activity = activity;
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
        pendingAd = callback;
        if (!isAdLoaded()) {
            scheduleLoad(0);
        }
        loadRetryCount.set(0);
        if (!loadCheckTask.isPending()) {
            ThreadHelper.post(loadCheckTask);
        }
    }

    @Override
    public boolean isReady() {
        return isAdLoaded();
    }

    @Override
    protected boolean isAdLoaded() {
        return findStrategy() != null && !requestStrategy.getReadyAffNames().isEmpty();
    }

    /**
     * SDK init may finish after this object is made, so the strategy is looked up when needed.
     */
    private RequestStrategy<AdAdapter> findStrategy() {
        if (requestStrategy == null) {
            InterstitialConfig config = OnlineConfig.getInstance().getInterstitialConfig(MsAdType.INTERSTITIAL + "_" + AdsStrTable.DEFAULT_INTERSTITIAL);
            if (config != null) {
                requestStrategy = RequestStrategyFactory.getStrategy(config);
            }
        }
        return requestStrategy;
    }

    public void show() {
        if (!isClickAllowed() || !canShow()) {
            return;
        }
        markClickTime();
        AdAdapter adapter = findStrategy() == null ? null : requestStrategy.peek(MsSDK.getContext(), adPlacement, true);
        if (adapter == null) {
            ReportAdEvent(AdsEvent.NT_FOUND);
            adListener.onShowFailed("no interstitial ad ready");
            return;
        }
        mShowingAdapter = adapter;
        adId = adapter.getConfigItem().key;
        impressionData = null;
        MopubImpressMgr.putListener(adId, (unitId, impressJson) -> impressionData = impressJson);
        ReportAdEvent(AdsEvent.TO_SHOW);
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
                failReason = error;
                ReportAdEvent(AdsEvent.FAILED_SHOW);
                destroyShowingAdapter();
                adListener.onShowFailed(error);
            }
        });
    }

    @Override
    public boolean isRewardCallback() {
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
