/*
 * Keeps one shared request strategy per provider name and placement ID pair, created on the first
 * load from the config's strategy type. loadStrategy is the entry point: it reuses or creates the
 * strategy, hands it the latest config, then starts loading. getStrategy only looks up, so it
 * returns null for a key that has never been loaded.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.managerad.config.BaseAdConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestStrategyFactory {
    /**
     * Shared across all callers and keyed by buildKey, so two configs with the same provider and
     * placement share one strategy instance.
     */
    private static volatile Map<String, RequestStrategy> strategies = new ConcurrentHashMap<>();

    private static RequestStrategy getOrCreateStrategy(BaseAdConfig adConfigItem) {
        String key = buildKey(adConfigItem);
        if (!strategies.containsKey(key)) {
            RequestStrategy strategy = createStrategy(adConfigItem.getStrategyType(),adConfigItem);
            strategies.put(key, strategy);
        }

        return strategies.get(key);
    }

    public static RequestStrategy getStrategy (BaseAdConfig adConfigItem) {
        String key = buildKey(adConfigItem);
        return  strategies.get(key);
    }

    private static String buildKey(BaseAdConfig adConfigItem) {
        // Example: provider name "p1" and placement ID "42" give the key "p1_42".
        return adConfigItem.getProviderName() + "_" + adConfigItem.getPlacementId();
    }

    public static void loadStrategy(BaseAdConfig item ,Context context){
        RequestStrategy strategy = getOrCreateStrategy(item);
        // The config is set on every load, not only at creation, so a reused strategy picks up the
        // newest item before load runs.
        strategy.setConfigItem(item);
        strategy.load(context);
    }

    private static RequestStrategy createStrategy(Type strategyType,BaseAdConfig adConfigItem) {
        if (strategyType == Type.Parallel) {
            return new ParallelRequestStrategy(adConfigItem);
        }

        return null;
    }

    public enum Type {
        Parallel
    }
}
