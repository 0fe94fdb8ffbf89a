/*
 * Receives one banner adapter's load result for its BannerLoadTask. On success it resets that
 * index's retry count in the owner and posts a BannerShowTask to the UI thread. On failure it asks
 * the owner to schedule a reload, adding a longer delay for certain error texts.
 */
package com.ms.sdk.wrapper.banner;

import android.text.TextUtils;

import com.ms.sdk.adapter.banner.MsBannerLoadCallback;
import com.peldetro.common.SafeRunnable;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.tool.LogUtil;

class BannerLoadCallback implements MsBannerLoadCallback {
    final BannerLoadTask loadTask;
    BannerLoadCallback(BannerLoadTask task){
        loadTask = task;
    }
    @Override
    public void onLoaded() {
        try {
            // A failure while logging also skips the count reset and the show, because everything
            // sits in one try block.
            LogUtil.d("MsBannerAd: " + loadTask.owner.placementId + ": onLoaded " + loadTask.adapter.getConfigItem().name);
            //加载成功时重置失败计数
            loadTask.owner.retryCounts.put(loadTask.index, 0);

            ThreadHelper.runOnUiThread(new SafeRunnable(new BannerShowTask(BannerLoadCallback.this)));
        } catch (Throwable _e) {
        }
    }
    @Override
    public void onError(String errorMsg) {
        try {
            long retryDely = 0L;
            // Only config items whose name contains the checked network string get an extra delay:
            // 35, 45 or 15 minutes for the three messages. For example, 1000L * 60 * 35 =
            // 2,100,000 ms. Other errors keep 0, so only the owner's retry interval applies.
            if (!TextUtils.isEmpty(errorMsg)
                    && loadTask.adapter.getConfigItem().name.contains("facebook")) {
                if (errorMsg.contains("Ad was re-loaded too frequently")) {
                    retryDely = 1000L * 60 * 35;
                } else if (errorMsg.contains("No fill")) {
                    retryDely = 1000L * 60 * 45;
                } else if (errorMsg.contains("Application is blocked")) {
                    retryDely = 1000L * 60 * 15;
                }
            }
            loadTask.owner.scheduleReload(loadTask.index, loadTask.adapter, retryDely);
        } catch (Throwable _e) {
        }
    }
}
