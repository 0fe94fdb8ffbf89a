package com.ms.sdk.wrapper.interstitial;

/**
 * 插屏广告展示监听
 */
public interface MsInterstitialAdListener {
    void onClicked();

    void onClosed();

    void onDisplayed();

    /**
     * The ad could not be shown; older listeners that only know the three callbacks above ignore it.
     */
    default void onShowFailed(String error) {
    }
}
