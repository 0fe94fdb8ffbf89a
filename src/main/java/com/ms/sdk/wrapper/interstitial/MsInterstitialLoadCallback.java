/*
 * BaseInterstitialAd passes a message naming the placement on failure and the placement id on
 * success.
 */
package com.ms.sdk.wrapper.interstitial;

/**
 * 插屏广告加载结果回调
 */
public interface MsInterstitialLoadCallback {
    void onLoadFailed(String error);

    void onLoadSuccessed(String placementId);
}
