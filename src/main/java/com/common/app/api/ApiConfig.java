/*
 * The constructor picks the endpoint by kind and fills in the common fields. Callers may add more
 * fields with addParam before execute, and the reply reaches the callback. The static helpers
 * build the list POST and the heartbeat and hit GET URLs, all keyed by the stored user key.
 */
package com.common.app.api;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import app.settings.AppUtils;
import app.settings.FlagStore;
import app.settings.ServerUrls;

import com.cydatra.classic.xwlib.HttpUtil;

/**
 * One request to the app's server: a form POST run off the UI thread, its reply body handed to
 * the callback on the UI thread (null when the request failed). Kind 1 is the device report,
 * kind 3 the notice.
 */
public class ApiConfig extends AsyncTask<Void, Void, String> {
    public interface ApiCallback {
        void onResult(ApiConfig api, int reqKind, String body);
    }

    /** 토큰 등록 */
    public static final String tokenUrl = ServerUrls.loginUrl + "token";

    /**
     * Passed unchanged to the callback so one callback can tell its requests apart.
     */
    int kind;
    String url;
    ApiCallback callback;
    /**
     * ContentValues is keyed by name, so adding the same name twice keeps the last value.
     */
    ContentValues params = new ContentValues();

    ApiConfig(Context context, int kind, ApiCallback callback) {
        this.kind = kind;
        this.callback = callback;
        // Kind 1 alone goes to the login URL without user_key. Every other kind, not only 3, goes
        // to the notice endpoint with the user key.
        if (kind == 1) {
            url = ServerUrls.loginUrl;
        } else {
            url = ServerUrls.tubeUrl + "notice";
            addParam("user_key", FlagStore.readUserKey(context));
        }
        // app_ver is sent for every kind.
        addParam("app_ver", Integer.toString(AppUtils.getAppVersionCode(context)));
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    protected String doInBackground(Void... v) {
        // Uses a 10 s connect and read timeout. The result is null on any failure, and the
        // callback receives that null.
        return HttpUtil.post(url, params, 10000);
    }

    @Override
    protected void onPostExecute(String body) {
        // AsyncTask runs onCancelled instead of this method once a task is cancelled, so a
        // cancelled request never reaches its callback.
        if (callback != null) callback.onResult(this, kind, body);
    }

    /**
     * Asks whether the list changed since updateKey; blocks, so call it off the UI thread.
     */
    public static String fetchList(Context context, String updateKey) {
        ContentValues values = new ContentValues();
        values.put("user_key", FlagStore.readUserKey(context));
        // ukey carries the caller's updateKey next to user_key, the stored user key.
        values.put("ukey", updateKey);
        values.put("app_ver", Integer.toString(AppUtils.getAppVersionCode(context)));
        // Returns the reply body, or null when the request fails.
        return HttpUtil.post(ServerUrls.tubeUrl + "list", values, 10000);
    }

    /** 하트비트 (GET) */
    public static String buildHeartbeatUrl(Context context) {
        // appendQueryParameter encodes each value, so the key and version are safe in the query
        // string.
        return Uri.parse(ServerUrls.tubeUrl + "heartbeat").buildUpon()
                .appendQueryParameter("user_key", FlagStore.readUserKey(context))
                .appendQueryParameter("app_ver", Integer.toString(AppUtils.getAppVersionCode(context)))
                .build().toString();
    }

    /** 재생 hit (GET) */
    public static String buildHitUrl(Context context, int id, int sub) {
        // Unlike the heartbeat URL, this carries id and sub but no app_ver.
        return Uri.parse(ServerUrls.tubeUrl + "hit").buildUpon()
                .appendQueryParameter("user_key", FlagStore.readUserKey(context))
                .appendQueryParameter("id", Integer.toString(id))
                .appendQueryParameter("sub", Integer.toString(sub))
                .build().toString();
    }
}
