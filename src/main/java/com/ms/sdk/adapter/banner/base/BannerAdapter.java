package com.ms.sdk.adapter.banner.base;

import android.view.View;

import com.ms.sdk.adapter.banner.MsBannerListener;
import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdType;

/**
 * One network's banner for one config item. The load state is kept here; subclasses load the ad
 * and hand out its view.
 */
public abstract class BannerAdapter {
    protected AdConfigItem configItem;
    protected MsAdType adType;
    protected MsBannerListener bannerListener;
    /**
     * True from load() until the network answers.
     */
    protected volatile boolean loading;
    protected volatile boolean loaded;

    public abstract void load(MsBannerLoadCallback callback);

    public abstract void reload();

    public abstract View getView();

    public abstract void destroy();

    public void resetLoadState() {
        loading = false;
        loaded = false;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public AdConfigItem getConfigItem() {
        return configItem;
    }

    public void setConfigItem(AdConfigItem configItem) {
        this.configItem = configItem;
    }

    public void setAdType(MsAdType adType) {
        this.adType = adType;
    }

    public void setBannerListener(MsBannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }
}
