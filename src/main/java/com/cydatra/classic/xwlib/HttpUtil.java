/*
 * Posts ContentValues as a URL-encoded form. Each call derives a client with its own connect and
 * read timeout from the one shared client. A client made with newBuilder shares the base client's
 * connection pool and dispatcher, so per-call timeouts do not open new pools.
 */
package com.cydatra.classic.xwlib;

import android.content.ContentValues;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTP POST (form fields, UTF-8)
 */
public class HttpUtil {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the reply body, or null when the request fails.
     */
    public static String post(String url, ContentValues values, int timeoutMs) {
        try {
            FormBody.Builder form = new FormBody.Builder();
            for (String key : values.keySet()) {
                String value = values.getAsString(key);
                // A null value is sent as an empty field rather than passed to FormBody.add.
                form.add(key, value == null ? "" : value);
            }
            OkHttpClient timed = client.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
            Response response = timed.newCall(new Request.Builder().url(url).post(form.build()).build()).execute();
            // The body is returned for any status, error codes included. Only an exception gives
            // null.
            return response.body().string();
        } catch (Exception e) {
            LogUtil.logError("HttpUtil", url + " : " + e.getMessage());
            return null;
        }
    }
}
