/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    /** Answers a load on the main looper, as the SDK does: loaded for an ad unit id, error 1 (invalid request) without one. */
    void deliver(String adUnitId, AdListener listener, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.a(1);
            } else {
                onLoaded.run();
                listener.d();
            }
        });
    }

    public static class Builder {
        /** Adds a test device. */
        public Builder b(String testDeviceId) { return this; }
        /** Builds the request. */
        public AdRequest a() { return new AdRequest(); }
    }
}
