package com.ms.sdk.core.manager;

import com.ms.sdk.listener.MsSdkInitializationListener;

/**
 * Holds what the online config sets for the whole SDK (log level, config version, retry policy)
 * and the listener told when init has finished.
 */
public class AdManager {

    /**
     * Retry policy used until a config gives one.
     */
    private static final int DEFAULT_RETRY_TIMES = 3;
    private static final long DEFAULT_RETRY_DELAY = 15000;

    private static final AdManager instance = new AdManager();
    private static volatile MsSdkInitializationListener initListener;

    private volatile long logLevel;
    private volatile String configVersion;
    private volatile int retryTimes = DEFAULT_RETRY_TIMES;
    private volatile long[] retryDelays;

    public static AdManager getInstance() {
        return instance;
    }

    public static String getLogTag() {
        return "MsSDK";
    }

    public int getMaxRetryCount() {
        return retryTimes;
    }

    /**
     * The delay in ms before retry number retryIndex (from 0); past the configured delays the last
     * one is used.
     */
    public long getRetryDelay(int retryIndex) {
        long[] delays = retryDelays;
        if (delays == null || delays.length == 0) {
            return DEFAULT_RETRY_DELAY;
        }
        return delays[Math.min(retryIndex, delays.length - 1)];
    }

    public void setLogLevel(long logLevel) {
        this.logLevel = logLevel;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setRetryDelays(long[] retryDelays) {
        this.retryDelays = retryDelays;
    }

    public static MsSdkInitializationListener getInitListener() {
        return initListener;
    }

    public static void setInitListener(MsSdkInitializationListener listener) {
        initListener = listener;
    }
}
