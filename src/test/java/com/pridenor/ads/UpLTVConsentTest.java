/*
 * Checks consent for an EU user whose status is unknown: the SIM country "de" makes both
 * ADManager.Init and UpLTV.Init show a consent dialog. InitSDK_Success is sent only after it is
 * answered, whatever the answer. Accepting stores an accepted status; declining stores a defined
 * but not accepted one.
 */
package com.pridenor.ads;

import static android.os.Looper.getMainLooper;
import static com.pridenor.ads.UpLTVTest.sent;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.peldetro.common.tool.AccessPrivacyInfoManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An EU user of unknown status: the ads start after the consent dialog, whatever the answer. */
@RunWith(RobolectricTestRunner.class)
public class UpLTVConsentTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void accepted() {
        ADManager.Init(euUser(), "[{\"sdk\":\"upltv\"}]");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
    }

    @Test
    public void declined() throws Exception {
        // UpLTV is started directly, with no options, and still shows the dialog.
        new UpLTV().Init(euUser(), new JSONObject("{}"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoDefined(activity));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(activity));
    }

    private Activity euUser() {
        // The SIM country is what marks this user as being in the EU.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("de");
        return activity;
    }

    private static void answer(int button) {
        // Nothing is sent while the dialog is still open.
        assertFalse(sent("InitSDK_Success"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted, which sends InitSDK_Success.
        shadowOf(getMainLooper()).idle();
        assertTrue(sent("InitSDK_Success"));
    }
}
