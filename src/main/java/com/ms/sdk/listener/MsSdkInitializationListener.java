/*
 * MsSDK.init tells it when init finishes, at once if already.
 */
package com.ms.sdk.listener;

public interface MsSdkInitializationListener {
    void onInitializationFinished();
}
