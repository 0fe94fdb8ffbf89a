/*
 * Interstitial placement config; all behaviour comes from BaseAdConfig.
 */
package com.ms.sdk.managerad.config;

public class InterstitialConfig extends BaseAdConfig {
}
