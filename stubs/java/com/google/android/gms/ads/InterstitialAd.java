/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdListener(AdListener listener) { this.listener = listener; }
    public void loadAd(AdRequest request) {
        loaded = false;
        request.deliver(adUnitId, listener, () -> loaded = true);
    }
    /** Whether an ad is loaded. */
    public boolean isLoaded() { return loaded; }
    /** Shows the ad: it opens, and is closed as a user would close it. */
    public void show() {
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onAdOpened());
        main.post(() -> listener.onAdClosed());
    }
}
