/*
 * Rewarded video ad entry point kept as one shared instance, created lazily through double-checked
 * locking, with SDK initialization started in its constructor. The listener and load callback
 * setters drop null arguments with an error log before handing off to BaseRewardVideoAd. A static
 * helper opens the debug screen for rewarded video networks.
 */
package com.ms.sdk;

import android.app.Activity;

import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.debug.MsDebugActivity;
import com.ms.sdk.wrapper.video.BaseRewardVideoAd;
import com.ms.sdk.wrapper.video.MsRewardVideoAdListener;
import com.ms.sdk.wrapper.video.MsRewardVideoLoadCallback;
import com.peldetro.common.tool.LogUtil;

/**
 * desc: 外部使用的激励视频广告类
 */

public class MsRewardVideoAd extends BaseRewardVideoAd {

    /**
     * Volatile so a thread that skips the lock still sees a fully constructed instance.
     */
    private static volatile MsRewardVideoAd sInstance = null;

    protected MsRewardVideoAd(Activity activity) {
        super(activity);
        MsSDK.init(activity);
    }

    /**
     * 使用此方法获取MsRewardVideoAd对象
     *
     * @param activity activity对象
     * @return MsRewardVideoAd对象
     */
    public static MsRewardVideoAd getInstance(Activity activity) {
        // Only the first call's activity builds the object; later calls return that same instance
        // whatever activity they pass.
        if (sInstance == null) {
            synchronized (MsRewardVideoAd.class) {
                if (sInstance == null) {
                    sInstance = new MsRewardVideoAd(activity);
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置监听实例
     *
     * @param videoAdListener 监听器
     */
    @Override
    public void setVideoAdListener(MsRewardVideoAdListener videoAdListener) {
        // Null is rejected without reaching the base class, so an earlier listener stays active.
        if (videoAdListener == null) {
            LogUtil.e("MsRewardVideoAdListener, 不要传入null");
            return;
        }
        super.setVideoAdListener(videoAdListener);
    }

    @Override
    public void setLoadCallback(MsRewardVideoLoadCallback adsCallback) {
        // As with the listener, a null callback leaves any earlier callback in place.
        if (adsCallback == null) {
            LogUtil.e("MsRewardVideoLoadCallback, mAdsCallback不要传入null");
            return;
        }
        super.setLoadCallback(adsCallback);
    }

    /**
     * Opens the debug screen listing the rewarded video networks, their unit ids and readiness.
     */
    public static void showVideoDebugActivity(Activity activity) {
        MsDebugActivity.show(activity, MsAdType.REWARDVIDEO);
    }

}
