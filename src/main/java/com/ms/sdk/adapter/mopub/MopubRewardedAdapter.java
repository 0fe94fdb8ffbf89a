/*
 * Wraps a MoPubRewardedVideo for one config item's key in the same way as the interstitial
 * adapter, plus the reward. load clears the inherited loading flag on either answer. The started,
 * clicked, completed and closed events go to the showListener that AdAdapter.show sets, and
 * completion calls onRewarded apart from onClosed.
 */
package com.ms.sdk.adapter.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideo;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.peldetro.common.tool.LogUtil;

public class MopubRewardedAdapter extends AdAdapter {
    private final MoPubRewardedVideo video;

    public MopubRewardedAdapter(AdConfigItem configItem) {
        super(configItem);
        video = new MoPubRewardedVideo(configItem.key);
        video.setRewardedVideoListener(new MoPubRewardedVideo.RewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                // Only the loading flag changes; readiness comes from MoPub through isReady.
                loading = false;
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                loading = false;
                // Logs the unit id that MoPub reports; this class starts no retry.
                LogUtil.w("mopub rewarded video " + adUnitId + " failed: " + errorCode);
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                showListener.onShown();
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                showListener.onClicked();
            }

            @Override
            public void onRewardedVideoCompleted(String adUnitId) {
                // The video was watched to its end, which is reported separately from the close so
                // the listener can grant the reward.
                showListener.onRewarded();
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                showListener.onClosed();
            }
        });
    }

    @Override
    public void load() {
        loading = true;
        video.load();
    }

    @Override
    public boolean isReady() {
        return video.isReady();
    }

    @Override
    protected void showAd(Activity activity) {
        video.show(activity);
    }

    @Override
    public void destroy() {
        video.destroy();
    }
}
