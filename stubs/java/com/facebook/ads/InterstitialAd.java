/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    public static class InterstitialLoadAdConfig extends LoadConfig {
        @Override
        public InterstitialLoadAdConfig withAdListener(AdListener listener) {
            super.withAdListener(listener);
            return this;
        }

        public InterstitialLoadAdConfig withCacheFlags(CacheFlag flags) { return this; }

        @Override
        public InterstitialLoadAdConfig build() { return this; }
    }

    private final String placementId;
    private InterstitialLoadAdConfig config;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    public InterstitialLoadAdConfig buildLoadAdConfig() { return new InterstitialLoadAdConfig(); }

    public void loadAd(InterstitialLoadAdConfig config) {
        this.config = config;
        loaded = false;
        Ad.deliver(this, placementId, config, () -> loaded = true);
    }

    public boolean isAdLoaded() { return loaded; }

    /** Shows the ad: it is displayed, and dismissed as a user would dismiss it. */
    public void show() {
        loaded = false;
        InterstitialAdListener listener = (InterstitialAdListener) config.listener;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onInterstitialDisplayed(this));
        main.post(() -> listener.onInterstitialDismissed(this));
    }

    public void destroy() {}
}
