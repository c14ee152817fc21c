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
                listener.onAdFailedToLoad(1);
            } else {
                onLoaded.run();
                listener.onAdLoaded();
            }
        });
    }

    public static class Builder {
        /** Adds a test device. */
        public Builder addTestDevice(String testDeviceId) { return this; }
        /** Builds the request. */
        public AdRequest build() { return new AdRequest(); }
    }
}
