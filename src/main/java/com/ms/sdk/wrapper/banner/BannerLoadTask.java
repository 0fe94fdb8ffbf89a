/*
 * Runs on a ThreadHelper.execute worker. It starts one adapter's load with a new
 * BannerLoadCallback bound to the owner, adapter and config index.
 */
package com.ms.sdk.wrapper.banner;

import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.ms.sdk.adapter.banner.base.BannerAdapter;

/**
 * 加载 adtask
 */
class BannerLoadTask implements Runnable {
    final MsBannerAd owner;
    final BannerAdapter adapter;
    final int index;
    BannerLoadTask(MsBannerAd owner, BannerAdapter adapter, int index) {
        this.owner = owner;
        this.adapter = adapter;
        this.index = index;
    }
    @Override
    public void run() {
        MsBannerLoadCallback callback = new BannerLoadCallback(this);

        try {
            adapter.load(callback);
        } catch (Throwable _e) {
            // A load that throws at once is reset so loadAdapter's isLoading check won't block
            // retries. It then goes through onError, so normal retry scheduling follows.
            adapter.resetLoadState();
            callback.onError(_e.getMessage());
        }
    }
}
