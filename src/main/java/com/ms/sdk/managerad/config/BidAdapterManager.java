package com.ms.sdk.managerad.config;

import java.util.ArrayList;

/**
 * Starts the networks' bid adapters. This program has none, so the list it reports is empty.
 */
public class BidAdapterManager {

    private static final BidAdapterManager instance = new BidAdapterManager();

    public static BidAdapterManager getInstance() {
        return instance;
    }

    void initAdapters(MsConfigManager.MsBidAdapterInitCallback callback) {
        callback.onAllAadapterInitCompleted(new ArrayList<String>());
    }
}
