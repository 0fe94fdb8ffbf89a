package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.common.MsAdType;
import com.ms.sdk.adapter.mopub.MopubInterstitialAdapter;
import com.ms.sdk.adapter.mopub.MopubRewardedAdapter;
import com.ms.sdk.managerad.config.BaseAdConfig;
import com.peldetro.common.tool.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Loads one adapter per config item at once and keeps them until peek hands one out. The item's
 * index in the config is its priority: peek takes the ready adapter with the lowest index.
 */
public class ParallelRequestStrategy implements RequestStrategy<AdAdapter> {
    private BaseAdConfig config;
    private final Map<AdConfigItem, AdAdapter> cache = new HashMap<>();

    public ParallelRequestStrategy(BaseAdConfig config) {
        this.config = config;
    }

    /**
     * Items that are loading or ready are left alone; the others (new, failed, or shown and taken
     * out by peek) load.
     */
    @Override
    public synchronized void load(Context context) {
        for (AdConfigItem item : config.getItems()) {
            AdAdapter adapter = cache.get(item);
            if (adapter == null) {
                adapter = createAdapter(item);
                // An unknown network gets no adapter and its item is skipped.
                if (adapter == null) {
                    LogUtil.w("no adapter for network " + item.name);
                    continue;
                }
                cache.put(item, adapter);
            }
            if (!adapter.isLoading() && !adapter.isReady()) {
                adapter.load();
            }
        }
    }

    @Override
    public void preload(Context context) {
        load(context);
    }

    @Override
    public synchronized AdAdapter peek(Context context, String placementID, boolean autoLoad) {
        AdAdapter ready = null;
        for (AdConfigItem item : config.getItems()) {
            AdAdapter adapter = cache.get(item);
            if (adapter != null && adapter.isReady()) {
                ready = cache.remove(item);
                break;
            }
        }
        if (autoLoad) {
            load(context);
        }
        return ready;
    }

    @Override
    public synchronized void setConfigItem(BaseAdConfig item) {
        config = item;
    }

    @Override
    public synchronized HashSet<String> getReadyAffNames() {
        HashSet<String> names = new HashSet<>();
        for (AdAdapter adapter : cache.values()) {
            if (adapter.isReady()) {
                names.add(adapter.getConfigItem().name);
            }
        }
        return names;
    }

    /**
     * Whether this config item's own ad is ready.
     */
    public synchronized boolean isReady(AdConfigItem item) {
        AdAdapter adapter = cache.get(item);
        return adapter != null && adapter.isReady();
    }

    /**
     * peek has already taken the adapter out of the cache; the wrapper destroys it when it closes.
     */
    @Override
    public void doAfterAdapterShowed(AdAdapter adAdapter) {
    }

    private static AdAdapter createAdapter(AdConfigItem item) {
        if (!MsAdPlatform.MOPUB.getPlatformName().equals(item.name)) {
            return null;
        }
        return item.type == MsAdType.REWARDVIDEO ? new MopubRewardedAdapter(item) : new MopubInterstitialAdapter(item);
    }
}
