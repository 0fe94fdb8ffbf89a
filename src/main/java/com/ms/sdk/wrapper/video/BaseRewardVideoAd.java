/*
 * Reward video wrapper over MsBaseWrapper, shaped like the interstitial one but with the placement
 * chosen on each show and a reward flag kept through one showing. The flag is cleared before each
 * show, set by onRewarded and read at close to tell the app when no reward was given;
 * isRewardCallback exposes it. reportPluginShow sends a separate SHOWRES event for the Unity
 * bridge.
 */
package com.ms.sdk.wrapper.video;

import android.app.Activity;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.report.RewardVideoReport;
import com.ms.sdk.wrapper.MsBaseWrapper;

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

    public void show(String placementId) {
        if (!isClickAllowed() || !canShow()) {
            return;
        }
        markClickTime();
        // Set only after the checks pass, so a rejected show leaves the previous placement in
        // place.
        adPlacement = placementId;
        AdAdapter adapter = takeReadyAdapter();
        if (adapter == null) {
            videoAdListener.onVideoAdShowFailed("no reward video ready");
            return;
        }
        // Reset only once an adapter is taken, so a show that finds no video keeps the last
        // video's flag.
        rewarded = false;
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
                // At close the order is: no-reward notice, CLOSE report, destroy, then
                // onVideoAdClosed. Example: a video closed after onRewarded skips
                // onVideoAdDontReward.
                if (!rewarded) {
                    videoAdListener.onVideoAdDontReward("video closed before its end");
                }
                ReportAdEvent(AdsEvent.CLOSE);
                destroyShowingAdapter();
                videoAdListener.onVideoAdClosed();
            }

            @Override
            public void onShowFailed(String error) {
                // Stored on the base class ahead of the report and destroy calls that follow.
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
        // A new report object each call sends _NEW_RV_SHOWRES; if createReportEntity returns null,
        // send drops the event.
        new RewardVideoReport().reportShowRes(createReportEntity(msg));
    }

    @Override
    public boolean isRewardCallback() {
        // True from the video's onRewarded until the next show resets it.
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
