package com.ms.sdk.wrapper.banner;

import android.app.Activity;

import com.ms.sdk.adapter.common.MsAdType;

/**
 * The banner that MsGameEasyBannerWrapper shows for one placement.
 */
class MsGameBannerAd extends MsBannerAd {
    MsGameBannerAd(Activity activity, String placementId) {
        super(activity, placementId);
    }

    @Override
    protected MsAdType getAdType() {
        return MsAdType.BANNER;
    }
}
