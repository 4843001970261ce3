/*
 * Sends form POSTs or GETs through one shared OkHttpClient, starting a new thread for each call.
 * The parsed body is delivered to runOnUiThread, which callers override in a subclass.
 */
package com.qualelio.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Requests to the SDK's servers on a worker thread. The answer's body is parsed as JSON and handed to
 * runOnUiThread on the main looper: the JSON, or the error that stopped the request.
 */
public class UrlRequestUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Override to read the answer. Runs on the main looper; exactly one of the two is non-null.
     */
    public void runOnUiThread(JSONObject jsonObject, Exception err) {
    }

    // 表单 POST
    public void postAsyncRequest(String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> kv : params.entrySet()) {
            // Entries with null values are skipped rather than sent as empty fields.
            if (kv.getValue() != null) {
                form.add(kv.getKey(), kv.getValue());
            }
        }
        request(new Request.Builder().url(url).post(form.build()).build());
    }

    public void getRequest(String url) {
        request(new Request.Builder().url(url).build());
    }

    /**
     * The call blocks only its own thread. The HTTP status is not checked: any body that parses as
     * JSON arrives as json, and one that does not parse arrives as err.
     */
    private void request(Request request) {
        new Thread(() -> {
            JSONObject json = null;
            Exception err = null;
            try (Response response = client.newCall(request).execute()) {
                json = new JSONObject(response.body().string());
            } catch (Exception e) {
                LogUtil.d("request " + request.url() + " failed: " + e);
                err = e;
            }
            // The results are copied into final locals because the posted lambda can capture only
            // effectively final variables.
            final JSONObject result = json;
            final Exception error = err;
            // Posting to the main looper is what puts the callback on the UI thread; the worker
            // thread then ends.
            new Handler(Looper.getMainLooper()).post(() -> runOnUiThread(result, error));
        }).start();
    }
}
