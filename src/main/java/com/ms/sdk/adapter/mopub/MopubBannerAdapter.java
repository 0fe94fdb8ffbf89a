/*
 * Wraps a MoPubView as a BannerAdapter. load builds the view on the UI thread for the config
 * item's key and sets a listener that updates the inherited loading and loaded flags and reports
 * to the load callback, then requests an ad. reload asks the same view again, getView hands it
 * out, and destroy releases it.
 */
package com.ms.sdk.adapter.mopub;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.base.BannerAdapter;
import com.peldetro.common.core.helper.ThreadHelper;

/**
 * A MoPubView for the config item's unit id, made and loaded on the UI thread.
 */
public class MopubBannerAdapter extends BannerAdapter {
    private final Context context;
    private MoPubView view;

    public MopubBannerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void load(final MsBannerLoadCallback callback) {
        // Set before posting, so isLoading is already true while the UI thread has not yet run the
        // block.
        loading = true;
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is made only on the first load or after destroy, so configItem must be
                // set before then.
                if (view == null) {
                    view = new MoPubView(context);
                    view.setAdUnitId(configItem.key);
                }
                view.setBannerAdListener(new MoPubView.BannerAdListener() {
                    @Override
                    public void onBannerLoaded(MoPubView banner) {
                        loading = false;
                        loaded = true;
                        callback.onLoaded();
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        // loaded keeps its earlier value here.
                        loading = false;
                        callback.onError(String.valueOf(errorCode));
                    }

                    @Override
                    public void onBannerClicked(MoPubView banner) {
                        if (bannerListener != null) {
                            bannerListener.onClicked();
                        }
                    }
                });
                view.loadAd();
            }
        });
    }

    @Override
    public void reload() {
        // Before the first load the view is null, so nothing happens and loading stays false.
        if (view != null) {
            loading = true;
            view.loadAd();
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void destroy() {
        if (view != null) {
            view.destroy();
            view = null;
        }
    }
}
