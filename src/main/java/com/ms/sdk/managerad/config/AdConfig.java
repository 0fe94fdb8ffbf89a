/*
 * A placement config that adds nothing to BaseAdConfig's behaviour.
 */
package com.ms.sdk.managerad.config;

public class AdConfig extends BaseAdConfig {
}
