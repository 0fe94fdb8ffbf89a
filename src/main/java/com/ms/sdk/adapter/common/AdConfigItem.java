package com.ms.sdk.adapter.common;

/**
 * One network entry of a placement's config: the network's name, its unit id (the ad's id) and
 * the raw JSON of the entry.
 */
public class AdConfigItem {
    public final MsAdType type;
    public String name;
    public String key;
    public String json;

    public AdConfigItem(MsAdType type) {
        this.type = type;
    }
}
