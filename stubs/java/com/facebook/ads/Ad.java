/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public interface Ad {
    /** What a load reports to. */
    class LoadConfig {
        AdListener listener;

        public LoadConfig withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() { return this; }
    }

    /** Answers a load on the main looper, as the SDK does: loaded for a placement id, an error without one. */
    static void deliver(Ad ad, String placementId, LoadConfig config, Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId.isEmpty()) {
                config.listener.onError(ad, new AdError(1001, "No fill"));
            } else {
                onLoaded.run();
                config.listener.onAdLoaded(ad);
            }
        });
    }
}
