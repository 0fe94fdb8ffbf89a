// Stand-in for the MoPub ad service (not on Maven Central): a rewarded video. Loads fill when the unit id is
// not empty; show puts up a placeholder dialog whose "Finish" button earns the reward and "Skip" does not.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubRewardedVideo {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private RewardedVideoListener listener;
    private boolean ready;

    public interface RewardedVideoListener {
        void onRewardedVideoLoadSuccess(String adUnitId);
        void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);
        void onRewardedVideoStarted(String adUnitId);
        void onRewardedVideoClicked(String adUnitId);
        /** The reward is earned. */
        void onRewardedVideoCompleted(String adUnitId);
        void onRewardedVideoClosed(String adUnitId);
    }

    public MoPubRewardedVideo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    /** Posts load success when the unit id is not empty, failure with NO_FILL otherwise. */
    public void load() {
        handler.post(() -> {
            ready = !TextUtils.isEmpty(adUnitId);
            if (ready) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            } else {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a loaded video once: the placeholder, then the impression, then started. */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        new AdPlaceholder(activity, () -> listener.onRewardedVideoClicked(adUnitId), () -> listener.onRewardedVideoClosed(adUnitId))
                .button("Finish", () -> listener.onRewardedVideoCompleted(adUnitId))
                .button("Skip", null)
                .show();
        AdPlaceholder.emitImpression(adUnitId, "rewarded");
        listener.onRewardedVideoStarted(adUnitId);
    }

    /** Drops a load still pending; the video is no longer ready. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
