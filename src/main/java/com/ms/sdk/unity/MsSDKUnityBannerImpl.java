package com.ms.sdk.unity;

/**
 * Banner side of the Unity bridge: whether the game has focus, as MsBaseProxy and
 * MsGameEasyBannerWrapper record it.
 */
public class MsSDKUnityBannerImpl {
    public static boolean isAppFocus;
}
