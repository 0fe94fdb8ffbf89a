package com.ms.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ms.sdk.core.manager.AdManager;
import com.ms.sdk.listener.MsSdkInitializationListener;
import com.ms.sdk.managerad.config.MsConfigManager;
import com.ms.sdk.managerad.config.OnlineConfig;
import com.ms.sdk.privacy.PrivacyManager;
import com.peldetro.common.DebugSwitch;
import com.peldetro.common.core.util.InitHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.impl.settings.SettingsReader;
import com.peldetro.common.tool.AccessPrivacyInfoManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * desc: SDK 入口
 */
public class MsSDK {

    /**
     * Set once the online config has loaded and the ads have started.
     */
    public static final AtomicBoolean sInited = new AtomicBoolean(false);

    private static volatile Context sContext;

    public static void init(Activity activity) {
        init(activity, null);
    }

    /**
     * The first call keeps the application context and starts the SDK (privacy settings, bid
     * adapters, then the online config). Later calls only replace the listener, when one is given,
     * and tell it at once if init has already finished.
     */
    public static synchronized void init(Activity activity, MsSdkInitializationListener listener) {
        if (listener != null) {
            AdManager.setInitListener(listener);
        }
        if (sContext != null) {
            if (listener != null && sInited.get()) {
                listener.onInitializationFinished();
            }
            return;
        }
        sContext = activity.getApplicationContext();
        AccessPrivacyInfoManager.init(sContext);
        MsConfigManager.getInstance().initBidAdapters();
    }

    /**
     * The application context, null before init.
     */
    public static Context getContext() {
        return sContext;
    }

    public static void setDebuggable(boolean debuggable) {
        DebugSwitch.setDebug(debuggable);
    }

    public static boolean isLogOpened() {
        return DebugSwitch.isDebug();
    }

    /**
     * Saves nothing for a null type. The privacy helpers get the context first, so the privacy
     * policy page opens also before init.
     */
    public static void setAccessPrivacyInfoStatus(Context context, PrivacyManager.AccessPrivacyNameEnum name,
                                                  PrivacyManager.AccessPrivacyInfoStatusEnum status) {
        if (context == null || name == null) {
            return;
        }
        AccessPrivacyInfoManager.init(context);
        PrivacyManager.savePrivacyStatus(context, name, status);
    }

    /**
     * Unkown for a null type.
     */
    public static PrivacyManager.AccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context,
                                                                                        PrivacyManager.AccessPrivacyNameEnum name) {
        if (name == null) {
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
        return PrivacyManager.loadPrivacyStatus(context, name);
    }

    /**
     * Nothing to do: the SDK starts in init.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onResume(Activity activity) {
        OnlineConfig.getInstance().setAppForeground(true);
    }

    public static void onPause(Activity activity) {
        OnlineConfig.getInstance().setAppForeground(false);
    }

    /**
     * Nothing to do: the SDK lives as long as the process.
     */
    public static void onDestroy(Activity activity) {
    }

    /**
     * EU member states and the other EEA countries, as ISO 3166 country codes.
     */
    private static final Set<String> EU_EEA_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO"));

    /**
     * Global param that holds the values given to initAbtConfigJson.
     */
    private static final String ABT_CONFIG = "abt_config";

    public interface UPEuropeanUnionUserCheckCallBack {
        void isEuropeanUnionUser(boolean isEuropean);
    }

    public interface UPAccessPrivacyInfoStatusCallBack {
        void onAccessPrivacyInfoAccepted();

        void onAccessPrivacyInfoDefined();
    }

    /**
     * The stored privacy status; Unkown until the user has answered.
     */
    public static AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum getAccessPrivacyInfoStatus(Context context) {
        return AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.valueOf(SettingsReader.getInt(context, PrivacyPrefKeys.PRIVACY_STATUS));
    }

    /**
     * Tells the callback at once whether the device's country (the SIM's, else the locale's) is in
     * the EU or EEA.
     */
    public static void isEuropeanUnionUser(Activity activity, UPEuropeanUnionUserCheckCallBack callBack) {
        String country = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        callBack.isEuropeanUnionUser(EU_EEA_COUNTRIES.contains(country.toUpperCase(Locale.ROOT)));
    }

    /**
     * Asks the user in a consent dialog, stores the answer where AccessPrivacyInfoManager reads it
     * and then tells the callback.
     */
    public static void notifyAccessPrivacyInfoStatus(Activity activity, UPAccessPrivacyInfoStatusCallBack callBack) {
        SettingsReader.putBoolean(activity, PrivacyPrefKeys.PRIVACY_ALREADY_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("This game shows ads. May our ad partners use data from this device to choose them?")
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> {
                    savePrivacyAnswer(activity, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted);
                    callBack.onAccessPrivacyInfoAccepted();
                })
                .setNegativeButton("Decline", (dialog, which) -> {
                    savePrivacyAnswer(activity, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined);
                    callBack.onAccessPrivacyInfoDefined();
                })
                .show();
    }

    private static void savePrivacyAnswer(Context context, AccessPrivacyInfoManager.UPAccessPrivacyInfoStatusEnum status) {
        SettingsReader.putInt(context, PrivacyPrefKeys.PRIVACY_STATUS, status.ordinal());
        SettingsReader.putInt(context, PrivacyPrefKeys.PRIVACY_DEFINED, status.ordinal());
    }

    /**
     * Keeps the game's A/B test values as one JSON object among the global params that every
     * event carries.
     */
    public static void initAbtConfigJson(String userId, boolean flag, int level, String channel, String group,
                                         int value, Object extra) {
        Map<String, Object> abt = new LinkedHashMap<>();
        abt.put("user_id", userId);
        abt.put("flag", flag);
        abt.put("level", level);
        abt.put("channel", channel);
        abt.put("group", group);
        abt.put("value", value);
        abt.put("extra", extra);
        InitHelper.putParam(ABT_CONFIG, new JSONObject(abt).toString());
    }
}
