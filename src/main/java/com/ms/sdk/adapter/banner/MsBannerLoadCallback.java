package com.ms.sdk.adapter.banner;

/**
 * The result of one banner adapter load.
 */
public interface MsBannerLoadCallback {
    void onLoaded();

    void onError(String errorMsg);
}
