package com.peldetro.common.core.util;

import android.content.Context;

import com.ms.sdk.BuildConfig;
import com.peldetro.common.core.helper.ThreadHelper;
import com.peldetro.common.impl.keys.PrivacyPrefKeys;
import com.peldetro.common.impl.settings.ContextInitializer;
import com.peldetro.common.tool.LogUtil;

import common.network.util.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The global params that go with every event, and the events: send() POSTs
 * {"name":..., "params":{...}, "global":{...}} to &lt;ms_server_url&gt;/event on the background
 * thread.
 */
public class InitHelper {

    public static final Map<String, String> globalParams = new ConcurrentHashMap<>();

    private static final String SDK_VERSION = "__sdk_ver";
    private static final InitHelper instance = new InitHelper();

    public static InitHelper getInstance() {
        return instance;
    }

    public static void putParam(String key, String value) {
        globalParams.put(key, value);
    }

    /**
     * Puts the SDK version and, once ContextInitializer holds a context, the app's package name
     * under CONFIG_KEY. Running it again puts the same values.
     */
    public static void init() {
        globalParams.put(SDK_VERSION, BuildConfig.VERSION_NAME);
        Context context = ContextInitializer.getContext();
        if (context != null) {
            globalParams.put(PrivacyPrefKeys.CONFIG_KEY, context.getPackageName());
        }
    }

    public Event newEvent() {
        return new Event();
    }

    public static class Event {
        private String name;
        private Map<String, String> params = new HashMap<>();

        public Event name(String name) {
            this.name = name;
            return this;
        }

        public Event params(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * The body is made at once, with the global params as they are now. Without the
         * ms_server_url setting the event is only logged.
         */
        public void send() {
            Map<String, Object> event = new HashMap<>();
            event.put("name", name);
            event.put("params", params);
            event.put("global", globalParams);
            final String body = new JSONObject(event).toString();
            Context context = ContextInitializer.getContext();
            String server = context == null ? null : NetworkUtil.serverUrl(context);
            if (server == null) {
                LogUtil.w("no ms_server_url, event not sent: " + body);
                return;
            }
            final String url = server + "/event";
            ThreadHelper.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        NetworkUtil.http("POST", url, body);
                    } catch (IOException e) {
                        LogUtil.w("event " + name + " not sent: " + e);
                    }
                }
            });
        }
    }
}
