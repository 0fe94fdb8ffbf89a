/*
 * Singleton that starts bid adapter initialization and starts the online config once the bid
 * adapter manager reports completion. The initialized adapter names are logged only when the debug
 * switch is on.
 */
package com.ms.sdk.managerad.config;

import com.peldetro.common.tool.LogUtil;

import java.util.List;

/**
 * desc:  广告SDK 配置管理者
 */

public class MsConfigManager  {


    private MsConfigManager() {
    }

    public static MsConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder defers creation until the first getInstance call, and class loading makes it
     * thread safe.
     */
    private static class InstanceHolder {
        private static final MsConfigManager instance = new MsConfigManager();
    }

    public void initBidAdapters() {
        BidAdapterManager.getInstance().initAdapters((adapterNames) -> {
            if (com.peldetro.common.DebugSwitch.isDebug()) {
                if (adapterNames != null && adapterNames.size() > 0) {
                    LogUtil.d("===== Bidding  Bidding init finish  : " + adapterNames.toString());
                } else {
                    LogUtil.d("===== Bidding init finish ");
                }
            }

            // This runs whether or not any adapter names came back.
            OnlineConfig.getInstance().start();
        });
    }

    //各平台bid适配器全部初始化完成的回调
    interface MsBidAdapterInitCallback {
        void onAllAadapterInitCompleted(List<String> aadapterNames);
    }





}
