package com.ms.sdk.adapter.banner;

/**
 * Tells the banner that its ad was clicked.
 */
public interface MsBannerListener {
    void onClicked();
}
