/*
 * Interstitial events, named with the _NEW_IL_ prefix, such as _NEW_IL_CLICK.
 */
package com.ms.sdk.managerad.report;

public class InterstitialReport extends AdEventReport {
    public InterstitialReport() {
        super("_NEW_IL_");
    }
}
