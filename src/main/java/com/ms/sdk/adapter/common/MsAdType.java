/*
 * The three ad kinds that config items, placement configs and the debug screen use.
 */
package com.ms.sdk.adapter.common;

/**
 * 广告类型
 */
public enum MsAdType {
    INTERSTITIAL,
    REWARDVIDEO,
    BANNER
}
