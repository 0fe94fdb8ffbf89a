package com.ms.sdk.adapter.banner;

import android.content.Context;

import com.ms.sdk.adapter.banner.base.BannerAdapter;
import com.ms.sdk.adapter.common.MsAdPlatform;
import com.ms.sdk.adapter.mopub.MopubBannerAdapter;

public class BannerFactory {
    /**
     * Null for a network that has no banner adapter here; MoPub is the only one.
     */
    public static BannerAdapter createAdapter(Context context, String networkName) {
        if (MsAdPlatform.MOPUB.getPlatformName().equals(networkName)) {
            return new MopubBannerAdapter(context);
        }
        return null;
    }
}
