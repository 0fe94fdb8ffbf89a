package com.ms.sdk.managerad.config;

import com.ms.sdk.adapter.common.AdConfigItem;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.managerad.strategy.RequestStrategyFactory;

import java.util.ArrayList;

/**
 * A placement's config: its default key (the placement id) and its network items, in priority
 * order. Its strategy is the parallel one on MoPub.
 */
public class BaseAdConfig {
    private String defaultKey;
    private ArrayList<AdConfigItem> items = new ArrayList<>();

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }

    public void setItems(ArrayList<AdConfigItem> items) {
        this.items = items;
    }

    public ArrayList<AdConfigItem> getItems() {
        return items;
    }

    public RequestStrategyFactory.Type getStrategyType() {
        return RequestStrategyFactory.Type.Parallel;
    }

    public String getProviderName() {
        return MsAdPlatform.MOPUB.getPlatformName();
    }

    public String getPlacementId() {
        return defaultKey;
    }
}
