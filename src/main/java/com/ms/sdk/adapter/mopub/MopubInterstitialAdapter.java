/*
 * Wraps a MoPubInterstitial for one config item's key. load starts a request, and the listener
 * clears the inherited loading flag on success or failure. Show events go to the showListener that
 * AdAdapter.show sets, and readiness is asked from MoPub itself.
 */
package com.ms.sdk.adapter.mopub;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.peldetro.common.tool.LogUtil;

public class MopubInterstitialAdapter extends AdAdapter {
    private final MoPubInterstitial interstitial;

    public MopubInterstitialAdapter(AdConfigItem configItem) {
        super(configItem);
        interstitial = new MoPubInterstitial(configItem.key);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial ad) {
                // Only the flag changes, because isReady asks MoPub directly.
                loading = false;
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
                loading = false;
                // The failure is only logged; this class starts no retry.
                LogUtil.w("mopub interstitial " + getConfigItem().key + " failed: " + errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial ad) {
                // AdAdapter.show sets showListener before calling showAd, so it is there for the
                // shown, clicked and dismissed events.
                showListener.onShown();
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial ad) {
                showListener.onClicked();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial ad) {
                showListener.onClosed();
            }
        });
    }

    @Override
    public void load() {
        loading = true;
        interstitial.load();
    }

    @Override
    public boolean isReady() {
        return interstitial.isReady();
    }

    @Override
    protected void showAd(Activity activity) {
        interstitial.show(activity);
    }

    @Override
    public void destroy() {
        interstitial.destroy();
    }
}
