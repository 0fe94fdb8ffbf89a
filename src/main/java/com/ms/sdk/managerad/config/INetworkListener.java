/*
 * Receives a connectivity change, with a flag for the first load.
 */
package com.ms.sdk.managerad.config;

public interface INetworkListener {
    void onNetworkChanged(boolean isNetworkUp, boolean isFirstLoad);
}
