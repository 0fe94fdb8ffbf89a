package com.ms.sdk.report;

import com.ms.sdk.BuildConfig;

public class ReportConfig {
    /**
     * The Unity bridge reports its reward video shows when ad info upload is built in.
     */
    public static boolean isPluginShowReportEnabled() {
        return BuildConfig.ADINFOUPLOAD;
    }
}
