/*
 * Callback for when a banner's placement config has loaded.
 */
package com.ms.sdk.managerad.config;

public interface BannerConfigLoadListener {
    void onConfigLoaded();
}
