/*
 * Carries no data: BaseRewardVideoAd calls either method with no arguments.
 */
package com.ms.sdk.wrapper.video;

/**
 * 激励视频加载结果回调
 */
public interface MsRewardVideoLoadCallback {
    void onLoadFailed();

    void onLoadSuccessed();
}
