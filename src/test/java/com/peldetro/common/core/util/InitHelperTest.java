/*
 * Checks that an InitHelper event reaches the test server carrying its own params and the global
 * params, and that nothing is sent when the server address is missing from the app's meta-data.
 * Each test starts its own server and initialises AccessPrivacyInfoManager, and the server is
 * stopped afterwards.
 */
package com.peldetro.common.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ms.sdk.TestSupport;
import com.ms.server.SdkServer;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.tool.AccessPrivacyInfoManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SdkServer server;

    @Before
    public void startServerAndInitLikeMsSdk() {
        // A fresh server per test, so its recorded events cover only this test.
        server = TestSupport.startServer(TestSupport.CONFIG);
        AccessPrivacyInfoManager.init(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eventReachesServerWithParamsAndGlobalParams() throws Exception {
        // putParam stores a global param, which is sent with events under "global".
        InitHelper.putParam("__config_ver", "3");
        HashMap<String, String> params = new HashMap<>();
        params.put("__count", "2");
        InitHelper.getInstance().newEvent().name("_NEW_CFG_DLD").params(params).send();

        TestSupport.waitFor(() -> TestSupport.hasEvent(server, "_NEW_CFG_DLD"));
        // The first recorded body is parsed as this event's JSON.
        JSONObject event = new JSONObject(server.events().get(0));
        assertEquals("2", event.getJSONObject("params").getString("__count"));
        JSONObject global = event.getJSONObject("global");
        assertEquals("3", global.getString("__config_ver"));
        // The package name under CONFIG_KEY also travels as a global param.
        assertEquals(app.getPackageName(), global.getString(PrivacyPrefKeys.CONFIG_KEY));
    }

    @Test
    public void withoutServerAddressNothingIsSent() {
        // Removing this meta-data entry leaves InitHelper with no server address.
        app.getApplicationInfo().metaData.remove("ms_server_url");
        InitHelper.getInstance().newEvent().name("_NEW_SDK_INIT").send();

        AtomicBoolean drained = new AtomicBoolean();
        // A marker task on ThreadHelper. The test relies on it running after the send's work, so
        // an empty server list then means nothing was sent.
        ThreadHelper.execute(() -> drained.set(true));
        TestSupport.waitFor(drained::get);
        assertTrue(server.events().isEmpty());
    }
}
