/*
 * Checks, under Robolectric, that PrivacyManager keeps a separate consent status for each privacy
 * law (GDPR, CPPA, COPPA) in app preferences and reads it back. It also checks that saving a GDPR
 * status other than accepted starts a view intent for the policy page. Separately, it checks that
 * AccessPrivacyInfoManager's yes/no queries follow values written through SettingsReader.
 */
package com.ms.sdk.privacy;

import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusAccepted;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusDenied;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyInfoStatusEnum.AccessPrivacyInfoStatusUnkown;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum.COPPA;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum.CPPA;
import static com.ms.sdk.privacy.PrivacyManager.AccessPrivacyNameEnum.GDPR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.peldetro.common.core.util.InitHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.impl.settings.SettingsReader;
import com.peldetro.common.tool.AccessPrivacyInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initLikeMsSdk() {
        // Runs before each test, as the SDK does at start, so every save and query below works on
        // an initialised manager.
        AccessPrivacyInfoManager.init(app);
    }

    @Test
    public void savesEachTypeAndOpensPolicyUnlessGdprAccepted() {
        PrivacyManager.savePrivacyStatus(app, GDPR, AccessPrivacyInfoStatusAccepted);
        // An accepted GDPR status starts no activity, so the shadow's queue of started activities
        // stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        PrivacyManager.savePrivacyStatus(app, GDPR, AccessPrivacyInfoStatusDenied);
        // A denied status starts the policy page. getNextStartedActivity also removes the intent
        // from the queue, so a later check would not see it again.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.adsdk.example/policy", page.getDataString());
        // After these saves, the global event params hold the app's package name under CONFIG_KEY.
        assertEquals(app.getPackageName(), InitHelper.globalParams.get(PrivacyPrefKeys.CONFIG_KEY));

        PrivacyManager.savePrivacyStatus(app, CPPA, AccessPrivacyInfoStatusAccepted);
        // Saving CPPA left GDPR at Denied, so each law is stored under its own entry.
        assertEquals(AccessPrivacyInfoStatusDenied, PrivacyManager.loadPrivacyStatus(app, GDPR));
        assertEquals(AccessPrivacyInfoStatusAccepted, PrivacyManager.loadPrivacyStatus(app, CPPA));
        // COPPA was never saved, so it reads as Unkown.
        assertEquals(AccessPrivacyInfoStatusUnkown, PrivacyManager.loadPrivacyStatus(app, COPPA));
        // a stored value that is no status reads as Unkown
        app.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putInt("gdpr", 7).commit();
        // The raw int 7 was written straight into the "privacy" file under "gdpr", bypassing
        // savePrivacyStatus. commit() writes it synchronously, so the load sees it.
        assertEquals(AccessPrivacyInfoStatusUnkown, PrivacyManager.loadPrivacyStatus(app, GDPR));
    }

    @Test
    public void accessPrivacyQueriesAnswerFromStoredSettings() {
        // With nothing stored yet, GAID is allowed, privacy counts as accepted and no prompt is
        // needed.
        assertTrue(AccessPrivacyInfoManager.isGetGaidAllowed(app));
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(app));

        // Marking the prompt as already shown, with no status stored, flips both answers: not
        // accepted, and the prompt is needed.
        SettingsReader.putBoolean(app, PrivacyPrefKeys.PRIVACY_ALREADY_SHOWN, true);
        assertFalse(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoNeedAsk(app));

        SettingsReader.putInt(app, PrivacyPrefKeys.PRIVACY_STATUS, 1);
        SettingsReader.putBoolean(app, PrivacyPrefKeys.GAID_ALLOWED, false);
        SettingsReader.putInt(app, PrivacyPrefKeys.PRIVACY_DEFINED, 2);
        // With these three values stored, privacy is accepted and defined while GAID access is
        // refused.
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoAccepted(app));
        assertFalse(AccessPrivacyInfoManager.isGetGaidAllowed(app));
        assertTrue(AccessPrivacyInfoManager.isPrivacyInfoDefined(app));
    }
}
