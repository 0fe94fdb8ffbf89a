package com.peldetro.common.impl.keys;

/**
 * Keys of the privacy settings (SettingsReader) and of the global params.
 */
public class PrivacyPrefKeys {

    /** Global param holding the app's package name; set by InitHelper.init. */
    public static final String CONFIG_KEY = "config_key";
    public static final String ENCODING = "UTF-8";
    public static final String GAID_ALLOWED = "gaid_allowed";
    public static final String PRIVACY_STATUS = "privacy_status";
    public static final String PRIVACY_ALREADY_SHOWN = "privacy_already_shown";
    public static final String PRIVACY_DEFINED = "privacy_defined";
}
