package com.ms.sdk.unity;

/**
 * Passes an SDK event to the game engine.
 */
public interface MsPolyProxyCallback {
    void invokeUnitySendMessage(String functionName, String message, String parameter);
}
