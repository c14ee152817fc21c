/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class Interstitial {
    private final String placementId;
    private OnAdLoaded onAdLoaded;
    private OnAdError onAdError;
    private OnAdClosed onAdClosed;
    private OnAdOpened onAdOpened;
    private boolean loaded;

    public Interstitial(Context context, String placementId) { this.placementId = placementId; }

    public void setMute(boolean mute) {}
    public void setOnAdLoadedCallback(OnAdLoaded callback) { onAdLoaded = callback; }
    public void setOnAdErrorCallback(OnAdError callback) { onAdError = callback; }
    public void setOnAdClosedCallback(OnAdClosed callback) { onAdClosed = callback; }
    public void setOnAdOpenedCallback(OnAdOpened callback) { onAdOpened = callback; }

    /** Answers on the main looper: loaded for a placement id, an error without one. */
    public void loadAd() {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId.isEmpty()) {
                onAdError.adError("No Ads");
            } else {
                loaded = true;
                onAdLoaded.adLoaded(placementId, AppnextAdCreativeType.STATIC);
            }
        });
    }

    public boolean isAdLoaded() { return loaded; }

    /** Shows the ad: it opens, and is closed as a user would close it. */
    public void showAd() {
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        // Unlike the Appnext SDK, which displays the ad until the user dismisses it, this stub
        // shows nothing and posts opened and then closed at once, whether or not a load succeeded.
        main.post(() -> onAdOpened.adOpened());
        main.post(() -> onAdClosed.onAdClosed());
    }

    public void destroy() {}
}
