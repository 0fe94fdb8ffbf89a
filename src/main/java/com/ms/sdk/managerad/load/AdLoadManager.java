package com.ms.sdk.managerad.load;

import android.content.Context;

import com.ms.sdk.MsSDK;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.managerad.config.BaseAdConfig;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.managerad.strategy.RequestStrategy;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

/**
 * Refills the ad caches when the app comes back to the foreground.
 */
public class AdLoadManager {

    private static final AdLoadManager instance = new AdLoadManager();

    public static AdLoadManager getInstance() {
        return instance;
    }

    /**
     * The strategies of the rewarded and interstitial placements OnlineConfig holds load their
     * missing ads again. A null context means the SDK's.
     */
    public void onForeground(Context context) {
        Context ctx = context != null ? context : MsSDK.getContext();
        OnlineConfig config = OnlineConfig.getInstance();
        preload(config.getAdConfig(MsAdType.REWARDVIDEO), ctx);
        preload(config.getAdConfig(MsAdType.INTERSTITIAL), ctx);
    }

    /**
     * Nothing here depends on the app status beyond the foreground refill in onForeground.
     */
    public void onAppStatusChange(boolean fg) {
    }

    private static void preload(BaseAdConfig config, Context context) {
        RequestStrategy strategy = config == null ? null : RequestStrategyFactory.getStrategy(config);
        if (strategy != null) {
            strategy.preload(context);
        }
    }
}
