/*
 * Stores and reads a consent status for each privacy regime in a private SharedPreferences file,
 * as one int entry per regime keyed by its lowercase name and holding the status ordinal. The two
 * FromOrdinal helpers turn ints coming from outside back into enum values. Saving any GDPR status
 * other than accepted first runs InitHelper.init and shows the privacy policy, then writes the
 * value.
 */
package com.ms.sdk.privacy;

import privacy.policy.support.PrivacyPolicyHelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.sdk.string.AdsStrTable;
import com.peldetro.common.core.util.InitHelper;

public class PrivacyManager {

    /**
     * 隐私信息类型 枚举，可以根据不同隐私政策 项目逐渐做增加
     */
    public enum AccessPrivacyNameEnum {
        GDPR("gdpr"),
        CPPA("cppa"),
        COPPA("coppa");

        /**
         * Used as the SharedPreferences key, so changing this string makes values stored under the
         * old key unreadable.
         */
        private String privacyName;

        AccessPrivacyNameEnum(String name) {
            privacyName = name;
        }

        public String getPrivacyName() {
            return privacyName;
        }
    }

    /**
     * The ordinals 0, 1 and 2 are what gets persisted and passed in from outside, so reordering
     * these constants changes the meaning of stored data.
     */
    public enum AccessPrivacyInfoStatusEnum {
        AccessPrivacyInfoStatusUnkown,
        AccessPrivacyInfoStatusAccepted,
        AccessPrivacyInfoStatusDenied
    }


    /**
     * Any int other than the accepted or denied ordinal, negatives included, maps to unknown; for
     * example 5 gives AccessPrivacyInfoStatusUnkown.
     */
    public static  AccessPrivacyInfoStatusEnum statusFromOrdinal(int status){
        if (status == AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted.ordinal()){
            // 接受
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
        } else if (status == AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied.ordinal()){
            // 拒绝
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
        } else {
            // 未知
            return AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }
    }

    /**
     * Returns null for any ordinal outside 0 to 2, so callers receive no regime for an
     * unrecognized value.
     */
    public static AccessPrivacyNameEnum privacyNameFromOrdinal(int ordinal){
        if (ordinal == AccessPrivacyNameEnum.GDPR.ordinal()){
            return AccessPrivacyNameEnum.GDPR;
        } else if (ordinal == AccessPrivacyNameEnum.CPPA.ordinal()){
            return AccessPrivacyNameEnum.CPPA;
        } else if (ordinal == AccessPrivacyNameEnum.COPPA.ordinal()){
            return AccessPrivacyNameEnum.COPPA;
        } else {
            // 未知的隐私政策
            return null;
        }
    }


    public static void savePrivacyStatus(Context context, PrivacyManager.AccessPrivacyNameEnum info, PrivacyManager.AccessPrivacyInfoStatusEnum status) {
        // With a null context nothing happens: no policy is shown and no status is stored.
        if (context == null) return;

        if (info == PrivacyManager.AccessPrivacyNameEnum.GDPR) {

            // Both denied and unknown count here, so only an explicit accept skips showing the
            // policy.
            if (status != PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted) {
                InitHelper.init();
                PrivacyPolicyHelper.showPrivacyPolicy();
            }
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(AdsStrTable.SP_PRIVACY_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(info.getPrivacyName(), status.ordinal());
        // apply writes to disk asynchronously, while later reads through SharedPreferences already
        // see the new value.
        editor.apply();
    }


    public static PrivacyManager.AccessPrivacyInfoStatusEnum loadPrivacyStatus(Context context, PrivacyManager.AccessPrivacyNameEnum info) {
        if (context == null)
            return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;

        SharedPreferences sharedPreferences = context.getSharedPreferences(AdsStrTable.SP_PRIVACY_FILE_NAME, Context.MODE_PRIVATE);
        // A missing entry defaults to 0, which the switch treats as unknown; cases 1 and 2 match
        // the accepted and denied ordinals.
        int ordinal = sharedPreferences.getInt(info.getPrivacyName(), 0);
        switch (ordinal) {
            case 1:
                return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
            case 2:
                return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
            default:
                return PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
        }

    }
}
