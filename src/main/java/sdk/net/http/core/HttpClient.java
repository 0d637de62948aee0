/*
 * One shared client for JSON requests. post builds the URL at once. Then, on a pooled daemon
 * thread, it wraps the body, sends it with HttpURLConnection and parses the reply as a JSON
 * object. Every failure goes to onError with the same fixed message, whether it is a network
 * error, a non-200 status or a reply that does not parse, so callers cannot tell these apart.
 */
package sdk.net.http.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.module.module.config.UrlConfig;
import sdk.net.http.core.api.ApiCallbacks;

/**
 * Posts {"appid":..,"data":body} as JSON to the base URL + path off the main thread, and hands
 * the answer, or an error text, to the callback on the main thread.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();
    /**
     * Daemon threads do not keep the process alive. The cached pool creates threads on demand and
     * reuses idle ones, so many posts at once each get a thread.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpClient");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(String appId, String path, JSONObject body, ApiCallbacks.Callback callback) {
        // The base URL is read on the calling thread, so a request uses the setting in force when
        // post was called, even if the setting changes before the send.
        String url = UrlConfig.getBaseUrl() + path;
        executor.execute(() -> {
            try {
                // A null body is sent as an empty object, so the request always has a data field.
                JSONObject request = new JSONObject().put("appid", appId).put("data", body == null ? new JSONObject() : body);
                JSONObject answer = new JSONObject(send(url, request.toString()));
                // Parsing finishes before the post to the main thread, so onSuccess only ever
                // receives a complete object.
                mainHandler.post(() -> callback.onSuccess(answer));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError("网络请求失败，请稍后重试"));
            }
        });
    }

    private static String send(String url, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // Any code other than 200, including other 2xx codes, is turned into an exception so
            // that it reaches onError. The exception's type matters only for leaving through the
            // catch.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new JSONException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] chunk = new byte[8192];
                // The body is read in 8 KB chunks until read returns -1.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buf.write(chunk, 0, n);
                }
            }
            // The whole body is decoded as UTF-8, whatever charset the reply declares.
            return buf.toString(StandardCharsets.UTF_8.name());
        } finally {
            // Runs on every path, including the non-200 throw, so each connection is released.
            conn.disconnect();
        }
    }
}
