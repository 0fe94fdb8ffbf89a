package com.ms.sdk.wrapper.video;

import android.app.Activity;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.config.RewardedVideoConfig;
import com.ms.sdk.managerad.impress.MopubImpressMgr;
import com.ms.sdk.managerad.report.RewardVideoReport;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;
import com.ms.sdk.string.AdsStrTable;
import com.ms.sdk.wrapper.MsBaseWrapper;
import com.peldetro.common.core.helper.ThreadHelper;

/**
 * 激励视频: shows the best ready video of the rewarded placement in the activity.
 */
public class BaseRewardVideoAd extends MsBaseWrapper<MsRewardVideoLoadCallback> {
    private final Activity activity;
    private MsRewardVideoAdListener videoAdListener;
    /**
     * Whether the video being shown has given its reward.
     */
    private boolean rewarded;

    public BaseRewardVideoAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public MsAdType getAdType() {
        return MsAdType.REWARDVIDEO;
    }

    public void setVideoAdListener(MsRewardVideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    /**
     * The callback hears once whether a video is ready within about 60 s.
     */
    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback callback) {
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
            RewardedVideoConfig config = OnlineConfig.getInstance().getRewardedConfig(MsAdType.REWARDVIDEO + "_" + AdsStrTable.DEFAULT_VIDEO);
            if (config != null) {
                requestStrategy = RequestStrategyFactory.getStrategy(config);
            }
        }
        return requestStrategy;
    }

    public void show(String placementId) {
        if (!isClickAllowed() || !canShow()) {
            return;
        }
        markClickTime();
        adPlacement = placementId;
        AdAdapter adapter = findStrategy() == null ? null : requestStrategy.peek(MsSDK.getContext(), placementId, true);
        if (adapter == null) {
            ReportAdEvent(AdsEvent.NT_FOUND);
            videoAdListener.onVideoAdShowFailed("no reward video ready");
            return;
        }
        mShowingAdapter = adapter;
        adId = adapter.getConfigItem().key;
        impressionData = null;
        rewarded = false;
        MopubImpressMgr.putListener(adId, (unitId, impressJson) -> impressionData = impressJson);
        ReportAdEvent(AdsEvent.TO_SHOW);
        adapter.show(activity, new AdAdapter.ShowListener() {
            @Override
            public void onShown() {
                ReportAdEvent(AdsEvent.DID_SHOW);
                videoAdListener.onVideoAdDisplayed();
            }

            @Override
            public void onClicked() {
                ReportAdEvent(AdsEvent.CLICK);
                videoAdListener.onVideoAdClicked();
            }

            @Override
            public void onRewarded() {
                rewarded = true;
                ReportAdEvent(AdsEvent.GIVEN_REWORD);
                videoAdListener.onVideoAdReward();
            }

            @Override
            public void onClosed() {
                if (!rewarded) {
                    videoAdListener.onVideoAdDontReward("video closed before its end");
                }
                ReportAdEvent(AdsEvent.CLOSE);
                destroyShowingAdapter();
                videoAdListener.onVideoAdClosed();
            }

            @Override
            public void onShowFailed(String error) {
                failReason = error;
                ReportAdEvent(AdsEvent.FAILED_SHOW);
                destroyShowingAdapter();
                videoAdListener.onVideoAdShowFailed(error);
            }
        });
    }

    /**
     * Reports that the Unity plugin asked for the show, with the ad being shown.
     */
    public void reportPluginShow(String msg) {
        new RewardVideoReport().reportShowRes(createReportEntity(msg));
    }

    @Override
    public boolean isRewardCallback() {
        return rewarded;
    }

    @Override
    protected void onLoadFailed(MsRewardVideoLoadCallback callback) {
        callback.onLoadFailed();
    }

    @Override
    protected void onLoadSuccess(MsRewardVideoLoadCallback callback) {
        callback.onLoadSuccessed();
    }
}
