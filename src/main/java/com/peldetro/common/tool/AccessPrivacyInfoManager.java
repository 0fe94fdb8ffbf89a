/*
 * Reads privacy consent settings stored as integer status codes and turns them into yes/no
 * answers; init passes the application context to the settings layer before InitHelper runs. The
 * stored status is an ordinal of the nested enum: 0 is unknown, 1 is accepted and 2 is defined.
 * The answers also depend on whether the privacy prompt has already been shown.
 */
package com.peldetro.common.tool;

import android.content.Context;

import com.peldetro.common.core.util.InitHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.impl.settings.ContextInitializer;
import com.peldetro.common.impl.settings.SettingsReader;
import com.peldetro.sdk.utils.OpenTextHandle;

public class AccessPrivacyInfoManager {

    public static void init(Context c) {
        ContextInitializer.init(c.getApplicationContext());
        OpenTextHandle.init(c.getApplicationContext());
        InitHelper.init();
    }

    /**
     * 是否可以访问GAID, 默认true
     */
    public static boolean isGetGaidAllowed(Context context) {
        return SettingsReader.getBoolean(context, PrivacyPrefKeys.GAID_ALLOWED, true);
    }

    /**
     * 隐私协议是否已同意
     */
    public static boolean isPrivacyInfoAccepted(Context context) {
        if (context == null) {
            return false;
        }
        int status = SettingsReader.getInt(context, PrivacyPrefKeys.PRIVACY_STATUS);
        // Worked example: status 0 with the shown flag false gives true, and once the flag is true
        // the same status gives false. Status 2, or any code other than 0 to 2, gives false.
        if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal()) {
            return false;
        } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusAccepted.ordinal()) {
            // 用户已同意
            return true;
        } else if (status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal()) {
            // 用户状态待确认
            boolean alreadyShow = SettingsReader.getBoolean(context, PrivacyPrefKeys.PRIVACY_ALREADY_SHOWN, false);
            return !alreadyShow;
        } else {
            return false;
        }
    }

    public static boolean isPrivacyInfoNeedAsk(Context context) {
        if (context == null)
            return false;

        boolean alreadyShow = SettingsReader.getBoolean(context, PrivacyPrefKeys.PRIVACY_ALREADY_SHOWN, false);
        int status = SettingsReader.getInt(context, PrivacyPrefKeys.PRIVACY_STATUS);
        // True only for status 0 after the prompt was shown, which is exactly the case where
        // isPrivacyInfoAccepted's unknown branch turns false.
        return alreadyShow && status == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusUnkown.ordinal();

    }

    public static boolean isPrivacyInfoDefined(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the separate PRIVACY_DEFINED key rather than PRIVACY_STATUS, and tests it against
        // ordinal 2.
        return SettingsReader.getInt(context, PrivacyPrefKeys.PRIVACY_DEFINED) == UPAccessPrivacyInfoStatusEnum.UPAccessPrivacyInfoStatusDefined.ordinal();

    }

    public enum UPAccessPrivacyInfoStatusEnum {
        UPAccessPrivacyInfoStatusUnkown,     //未确认
        UPAccessPrivacyInfoStatusAccepted,   //用户已同意
        UPAccessPrivacyInfoStatusDefined;


        public static UPAccessPrivacyInfoStatusEnum valueOf(int x) {
            // An int overload beside the built-in valueOf(String): an index outside 0 to 2, such
            // as 5 or -1, throws when indexing values() and falls back to unknown.
            try {
                UPAccessPrivacyInfoStatusEnum[] statuses = values();
                return statuses[x];
            } catch (Throwable e) {
            }
            return UPAccessPrivacyInfoStatusUnkown;
        }
    }

}
