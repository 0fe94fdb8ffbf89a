// Stand-in for the MoPub ad service (not on Maven Central): a banner view, a solid colour with the word "Ad".
// Loads fill when the unit id is not empty; a loaded banner emits an impression; clicking it reports a click.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerAdListener listener;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
        addView(AdPlaceholder.adArea(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> listener.onBannerClicked(this));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /** Posts loaded, then the impression, when the unit id is not empty; failed with NO_FILL otherwise. */
    public void loadAd() {
        handler.post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
            } else {
                listener.onBannerLoaded(this);
                AdPlaceholder.emitImpression(adUnitId, "banner");
            }
        });
    }

    /** Drops a load still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
