/*
 * Holds the fixed strings that config parsing, event reporting and the Unity bridge share, as
 * compile-time constants grouped by use. The event names and param keys pair with the prefixes and
 * maps in AdEventReport. The Unity strings name classes, fields and methods reached by name at run
 * time, plus the function names and log texts sent through the bridge. Changing a value changes
 * what is sent or looked up, not only the constant.
 */
package com.ms.sdk.string;

/**
 * The SDK's strings: config and event keys, event names, and what the Unity bridge sends and
 * looks up.
 */
public class AdsStrTable {

    // online config keys
    public static final String ADS_CFG_KEY_NAME_log_level = "log_level";
    public static final String ADS_CFG_KEY_NAME_ver = "ver";
    public static final String ADS_CFG_KEY_NAME_retry_times = "retry_times";
    public static final String ADS_CFG_KEY_NAME_times = "times";
    public static final String ADS_CFG_KEY_NAME_limit = "limit";
    public static final String ADS_CFG_KEY_NAME_ads_config = "ads_config";
    public static final String ADS_CFG_KEY_NAME_rewarded_video = "rewarded_video";
    public static final String ADS_MAP_KEY_NAME_interstitial = "interstitial";
    public static final String ADS_CFG_KEY_NAME_banner = "banner";
    public static final String ADS_CFG_KEY_NAME_affs = "affs";
    public static final String ADS_CFG_KEY_NAME_aff_name = "aff_name";
    public static final String ADS_CFG_KEY_NAME_aff_key = "aff_key";

    // default placements
    public static final String DEFAULT_VIDEO = "default_video";
    public static final String DEFAULT_INTERSTITIAL = "default_interstitial";
    /**
     * MsGameEasyBannerWrapper joins MsAdType.BANNER, an underscore and this value into the key it
     * looks up the banner config by.
     */
    public static final String DEFAULT_PLACEMENT = "default_placement";

    // settings
    public static final String KEY_CONFIG_LOAD_MILLS = "config_load_mills";
    public static final String SP_PRIVACY_FILE_NAME = "privacy";
    public static final String ADS_KEY_NAME_wifi = "wifi";

    // event names
    public static final String ADS_CFG_KEY_NAME__NEW_SDK_INIT = "_NEW_SDK_INIT";
    /**
     * Whole event names, unlike AdEventReport, which builds its names from a prefix and an action
     * at send time.
     */
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLD = "_NEW_CFG_DLD";
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLDOK = "_NEW_CFG_DLDOK";
    public static final String ADS_CFG_KEY_NAME__NEW_CFG_DLDNOK = "_NEW_CFG_DLDNOK";
    /**
     * These follow AdEventReport's prefix + action form, with _NEW_BRA_ as the prefix and SHOW,
     * SHOWOK and CLICK as actions, but are spelled out in full here.
     */
    public static final String ADS_KEY_NAME__NEW_BRA_SHOW = "_NEW_BRA_SHOW";
    public static final String ADS_KEY_NAME__NEW_BRA_SHOWOK = "_NEW_BRA_SHOWOK";
    public static final String ADS_KEY_NAME__NEW_BRA_CLICK = "_NEW_BRA_CLICK";

    // event and global param keys
    public static final String ADS_CFG_KEY_NAME___count = "__count";
    public static final String ADS_MAP_KEY_NAME___config_ver = "__config_ver";
    /**
     * AdEventReport puts these two keys into every ad event map; reportNTFound uses __ad_id alone.
     */
    public static final String ADS_MAP_KEY_NAME___aff_info = "__aff_info";
    public static final String ADS_MAP_KEY_NAME___ad_id = "__ad_id";
    public static final String ADS_KEY_NAME___cp_ad_id = "__cp_ad_id";

    // Unity reflection and message
    public static final String ADS_UNITY_PLAER_CLASS = "com.unity3d.player.UnityPlayer";
    /**
     * Member names, also looked up by string on the class above.
     */
    public static final String ADS_UNITY_ACTIVITY_CURRENT = "currentActivity";
    public static final String ADS_UNITY_PLAER_SENDMESSAGE = "UnitySendMessage";
    public static final String ADS_ANDROID_APP_CLASS = "android.app.Activity";
    public static final String ADS_UNITY_KEY_message = "callbackMessageKeyMessage";
    /**
     * Ends in a colon and a space, so the logged text follows directly.
     */
    public static final String ADS_UNITY_KEY_invokeUnitySendMessage = "invokeUnitySendMessage: ";

    // Unity interstitial functions and messages
    public static final String Function_Interstitial_Didclick = "Function_Interstitial_Didclick";
    public static final String Function_Interstitial_Didclose = "Function_Interstitial_Didclose";
    public static final String Function_Interstitial_Didshow = "Function_Interstitial_Didshow";
    public static final String Function_Interstitial_DidShowFail = "Function_Interstitial_DidShowFail";
    public static final String Function_Interstitial_DidLoadFail = "Function_Interstitial_DidLoadFail";
    public static final String Function_Interstitial_DidLoadSuccess = "Function_Interstitial_DidLoadSuccess";
    public static final String Function_Interstitial_Willshow = "Function_Interstitial_Willshow";
    public static final String UNITY_Interstitial_click_log = "interstitial clicked";
    public static final String UNITY_Interstitial_close_log = "interstitial closed";
    public static final String UNITY_Interstitial_show_log = "interstitial shown";
    public static final String UNITY_Interstitial_loadfail_log = "interstitial load failed";
    public static final String UNITY_Interstitial_loadok_log = "interstitial loaded";

    // Unity rewarded video functions and messages
    public static final String Function_Reward_DidClick = "Function_Reward_DidClick";
    public static final String Function_Reward_DidClose = "Function_Reward_DidClose";
    public static final String Function_Reward_DidOpen = "Function_Reward_DidOpen";
    public static final String Function_Reward_DidAbandon = "Function_Reward_DidAbandon";
    public static final String Function_Reward_DidGivien = "Function_Reward_DidGivien";
    public static final String Function_Reward_DidShowFail = "Function_Reward_DidShowFail";
    public static final String Function_Reward_DidLoadFail = "Function_Reward_DidLoadFail";
    public static final String Function_Reward_DidLoadSuccess = "Function_Reward_DidLoadSuccess";
    public static final String Function_Reward_WillOpen = "Function_Reward_WillOpen";
    public static final String UNITY_VIDEO_CLICK_log = "video clicked";
    public static final String UNITY_VIDEO_CLose_log = "video closed";
    public static final String UNITY_VIDEO_OPEN_log = "video opened";
    public static final String UNITY_VIDEO_NOTGIVEN_log = "video reward not given";
    public static final String UNITY_VIDEO_GIVEN_log = "video reward given";
    public static final String UNITY_VIDEO_showfail_log = "video show failed";
    public static final String UNITY_VIDEO_loadfail_log = "video load failed";
    public static final String UNITY_VIDEO_loadok_log = "video loaded";
}
