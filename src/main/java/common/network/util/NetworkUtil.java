/*
 * Answers three network questions for the SDK: whether a network is connected, which server the
 * host app names in its manifest meta-data, and what one HTTP request returns. InitHelper's event
 * send joins serverUrl with "/event" and posts through http on a background thread.
 */
package common.network.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Connectivity, the server address and the one HTTP call the SDK makes.
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, so this returns false instead of throwing.
        return info != null && info.isConnected();
    }

    /**
     * The host app's manifest meta-data "ms_server_url", or null when it is not set.
     */
    public static String serverUrl(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data at all, and getString
            // returns null when only this key is missing, so both cases come back as null.
            return meta == null ? null : meta.getString("ms_server_url");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Sends the body (none when null) and returns the answer on HTTP 200; any other answer or a
     * failed connection throws.
     */
    public static String http(String method, String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod(method);
            // Connecting and reading each wait at most 10 s, so an unreachable server ends in an
            // IOException instead of blocking the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not gone out yet; only 200 counts as
            // success, so even 201 or 204 throws here.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + ": HTTP " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    answer.write(buf, 0, n);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            // Runs on success and after every throw, releasing the connection either way.
            conn.disconnect();
        }
    }
}
