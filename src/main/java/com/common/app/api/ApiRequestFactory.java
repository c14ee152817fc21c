/*
 * Each request made here stays in requests until cancelAll. cancelAll cancels every one,
 * interrupting any that are still running, and empties the list. Cancelling a task that already
 * finished has no effect, so calling cancelAll on a screen's close is harmless.
 */
package com.common.app.api;

import android.content.Context;

import java.util.ArrayList;

/**
 * Makes the requests of one screen and cancels those still pending when it closes.
 */
public class ApiRequestFactory {
    Context context;
    ArrayList<ApiConfig> requests = new ArrayList<>();

    public ApiRequestFactory(Context context) {
        this.context = context;
    }

    public ApiConfig createRequest(int kind, ApiConfig.ApiCallback callback) {
        ApiConfig request = new ApiConfig(context, kind, callback);
        requests.add(request);
        return request;
    }

    public void cancelAll() {
        for (ApiConfig request : requests) {
            request.cancel(true);
        }
        requests.clear();
    }
}
