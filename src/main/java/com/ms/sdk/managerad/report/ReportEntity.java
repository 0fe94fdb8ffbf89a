package com.ms.sdk.managerad.report;

import com.ms.sdk.adapter.common.AdConfigItem;

/**
 * What one ad event reports: the network's config item, the app's placement, the ad's unit id, a
 * message and the impression data.
 */
public class ReportEntity {
    final AdConfigItem configItem;
    final String adPlacement;
    final String adId;
    final String msg;
    String impressionData;

    public ReportEntity(AdConfigItem configItem, String adPlacement, String adId) {
        this(configItem, adPlacement, adId, null);
    }

    public ReportEntity(AdConfigItem configItem, String adPlacement, String adId, String msg) {
        this.configItem = configItem;
        this.adPlacement = adPlacement;
        this.adId = adId;
        this.msg = msg;
    }

    public void setImpressionData(String impressionData) {
        this.impressionData = impressionData;
    }
}
