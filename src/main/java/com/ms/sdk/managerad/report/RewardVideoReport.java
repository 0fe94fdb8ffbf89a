/*
 * Reward video events, named with the _NEW_RV_ prefix, such as _NEW_RV_REWARDOK.
 */
package com.ms.sdk.managerad.report;

public class RewardVideoReport extends AdEventReport {
    public RewardVideoReport() {
        super("_NEW_RV_");
    }
}
