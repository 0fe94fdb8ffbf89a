/*
 * Rewarded video placement config; all behaviour comes from BaseAdConfig.
 */
package com.ms.sdk.managerad.config;

public class RewardedVideoConfig extends BaseAdConfig {
}
