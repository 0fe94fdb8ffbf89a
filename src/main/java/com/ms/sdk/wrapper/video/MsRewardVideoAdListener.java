package com.ms.sdk.wrapper.video;

/**
 * 描述：激励视频广告播放监听
 */
public interface MsRewardVideoAdListener {
    /**
     * 视频播放开始
     */
    void onVideoAdDisplayed();

    /**
     * 视频点击
     */
    void onVideoAdClicked();

    /**
     * 视频播放完成给奖励
     */
    void onVideoAdReward();

    /**
     * 视频播放完成不放奖励
     */
    void onVideoAdDontReward(String errorInfo);

    /**
     * 视频播放未开始就结束显示广告错误
     */
    default void onVideoAdShowFailed(String errorInfo) {}

    /**
     * 视频界面关闭
     */
    void onVideoAdClosed();
}
