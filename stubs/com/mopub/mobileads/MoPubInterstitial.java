// Stand-in for the MoPub ad service (not on Maven Central): an interstitial ad. Loads fill when the unit id is
// not empty; show puts up a placeholder dialog with a "Close" button.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);
        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
        void onInterstitialShown(MoPubInterstitial interstitial);
        void onInterstitialClicked(MoPubInterstitial interstitial);
        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Posts loaded when the unit id is not empty, failed with NO_FILL otherwise. */
    public void load() {
        handler.post(() -> {
            ready = !TextUtils.isEmpty(adUnitId);
            if (ready) {
                listener.onInterstitialLoaded(this);
            } else {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Shows a loaded ad once: the placeholder, then the impression, then shown. */
    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        new AdPlaceholder(activity, () -> listener.onInterstitialClicked(this), () -> listener.onInterstitialDismissed(this))
                .button("Close", null)
                .show();
        AdPlaceholder.emitImpression(adUnitId, "interstitial");
        listener.onInterstitialShown(this);
    }

    /** Drops a load still pending; the ad is no longer ready. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        ready = false;
    }
}
