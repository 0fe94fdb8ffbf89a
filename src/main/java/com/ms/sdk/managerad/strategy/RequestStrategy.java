/*
 * Contract for a strategy that loads and caches ad adapters of type T for the config item given
 * through setConfigItem, and hands them out through peek.
 */
package com.ms.sdk.managerad.strategy;

import android.content.Context;

import com.ms.sdk.adapter.AdAdapter;
import com.ms.sdk.managerad.config.BaseAdConfig;

import java.util.HashSet;

public interface RequestStrategy<T extends AdAdapter>{

    void load(Context context);

    void preload(Context context);

    /*
    peek用来获取缓存的一个可用广告并且移除缓存队列
    @True:自动填充缓存队列
     */
    T peek(Context context, final String placementID, boolean autoLoad);

    void setConfigItem(BaseAdConfig item);

    HashSet getReadyAffNames();

    void doAfterAdapterShowed(T adAdapter);
}
