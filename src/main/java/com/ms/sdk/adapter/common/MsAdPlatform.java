/*
 * Ad networks known to the SDK, each paired with the lowercase name returned by getPlatformName.
 */
package com.ms.sdk.adapter.common;

/**
 * Desc   :广告平台
 */
public enum MsAdPlatform {
    MOPUB("mopub"),
    IRONSRC("ironsrc"),
    MAX("max"),;
    private String platformName;

    MsAdPlatform(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformName() {
        return platformName;
    }
}
