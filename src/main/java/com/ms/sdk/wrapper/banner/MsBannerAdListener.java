package com.ms.sdk.wrapper.banner;

/**
 * Tells the app that a banner was displayed or clicked.
 */
public interface MsBannerAdListener {
    void onDisplayed();

    void onClicked();
}
