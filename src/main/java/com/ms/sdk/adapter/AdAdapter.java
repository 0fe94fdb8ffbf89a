package com.ms.sdk.adapter;

import android.app.Activity;

import com.ms.sdk.adapter.common.AdConfigItem;

/**
 * One interstitial or rewarded video ad of one network, for one config item.
 */
public abstract class AdAdapter {
    private final AdConfigItem configItem;
    /**
     * True from load() until the network answers.
     */
    protected volatile boolean loading;
    protected ShowListener showListener;

    protected AdAdapter(AdConfigItem configItem) {
        this.configItem = configItem;
    }

    public AdConfigItem getConfigItem() {
        return configItem;
    }

    public boolean isLoading() {
        return loading;
    }

    public abstract void load();

    public abstract boolean isReady();

    /**
     * Shows the loaded ad in the activity and tells the listener what it does; an ad that is not
     * ready fails at once.
     */
    public void show(Activity activity, ShowListener listener) {
        showListener = listener;
        if (isReady()) {
            showAd(activity);
        } else {
            listener.onShowFailed("no ad loaded for " + configItem.key);
        }
    }

    protected abstract void showAd(Activity activity);

    public abstract void destroy();

    public interface ShowListener {
        void onShown();

        void onClicked();

        /**
         * The rewarded video was watched to its end.
         */
        default void onRewarded() {
        }

        void onClosed();

        void onShowFailed(String error);
    }
}
