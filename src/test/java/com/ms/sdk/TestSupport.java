package com.ms.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ms.server.SdkServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the server stand-in with ms_server_url pointing at it, and waiting for
 * posted and background work.
 */
public final class TestSupport {

    /** A config like stubs/com/ms/server/config.json. */
    public static final String CONFIG = "{\"log_level\": 1, \"ver\": \"3\", \"retry_times\": {\"times\": 2, \"limit\": [5, 20]},"
            + " \"ads_config\": {"
            + " \"rewarded_video\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"rv-unit-1\"}]},"
            + " \"interstitial\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"il-unit-1\"}]},"
            + " \"banner\": {\"affs\": [{\"aff_name\": \"mopub\", \"aff_key\": \"ba-unit-1\"}]}}}";

    private TestSupport() {
    }

    /** Starts the server on a free port with this config and sets the app's ms_server_url to it. */
    public static SdkServer startServer(String configJson) {
        try {
            Path file = Files.createTempFile("ms-config", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, configJson.getBytes(StandardCharsets.UTF_8));
            SdkServer server = new SdkServer(0, file);
            server.start();
            ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
            if (info.metaData == null) {
                info.metaData = new Bundle();
            }
            info.metaData.putString("ms_server_url", "http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper's due work until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether the server received an event of this name. */
    public static boolean hasEvent(SdkServer server, String name) {
        for (String body : server.events()) {
            try {
                if (name.equals(new JSONObject(body).optString("name"))) {
                    return true;
                }
            } catch (JSONException e) {
                throw new AssertionError(body, e);
            }
        }
        return false;
    }
}
