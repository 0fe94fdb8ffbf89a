package com.ms.sdk.remote;

import com.ms.sdk.MsSDK;
import com.ms.sdk.request.callback.Callback;
import com.peldetro.common.core.helper.ThreadHelper;

import common.network.util.NetworkUtil;

import java.io.IOException;

/**
 * Downloads the online config: GET &lt;ms_server_url&gt;/config on the background thread.
 */
public class ConfigRequest {

    /**
     * onSuccess gets the body of an HTTP 200 answer; any other answer, an I/O error or a missing
     * ms_server_url setting goes to onFailed. Both run on the background thread.
     */
    public static void request(final Callback<String> callback) {
        ThreadHelper.execute(new Runnable() {
            @Override
            public void run() {
                String url = NetworkUtil.serverUrl(MsSDK.getContext());
                if (url == null) {
                    callback.onFailed(new IOException("ms_server_url is not set"));
                    return;
                }
                String body;
                try {
                    body = NetworkUtil.http("GET", url + "/config", null);
                } catch (IOException e) {
                    callback.onFailed(e);
                    return;
                }
                callback.onSuccess(body);
            }
        });
    }
}
