/*
 * Sends the device's Firebase token to the server whenever it is refreshed. onTokenRefresh fetches
 * the new token and passes it to sendTokenToServer, which posts it as a form with the app key, the
 * stored user key and the app version code to ApiConfig.tokenUrl.
 */
package com.cydatra.classic.system;

import android.content.Context;
import android.util.Log;

import app.settings.AppUtils;
import app.settings.FlagStore;

import com.common.app.api.ApiConfig;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;

public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        sendTokenToServer(refreshedToken);
    }

    private void sendTokenToServer(String token) {
        Context context = getApplicationContext();
        final OkHttpClient client = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        // The two keys go through AppUtils.encodeParam; version and token are sent as they are.
        formBuilder.add("app_key", AppUtils.encodeParam("YOUR_APP_KEY"));
        formBuilder.add("user_key", AppUtils.encodeParam(FlagStore.readUserKey(context)));
        formBuilder.add("version", Integer.toString(AppUtils.getAppVersionCode(context)));
        formBuilder.add("token", token);

        FormBody formBody = formBuilder.build();

        Request.Builder builder = new Request.Builder();
        builder.url(ApiConfig.tokenUrl);

        builder.post(formBody);
        Request request = builder.build();

        try {
            Call call = client.newCall(request);
            // execute is synchronous, so this blocks until the server answers; the response is
            // closed unread, and an IOException is only printed, so a failed upload is not retried
            // here.
            call.execute().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
