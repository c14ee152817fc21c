/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class CaulyInterstitialAd {
    private CaulyAdInfo info;
    private CaulyInterstitialAdListener listener;

    public void setAdInfo(CaulyAdInfo info) { this.info = info; }
    public void setInterstialAdListener(CaulyInterstitialAdListener listener) { this.listener = listener; }

    /** Answers on the main looper: received for an app code, a failure without one. */
    public void requestInterstitialAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (info.appCode.isEmpty()) listener.onFailedToReceiveInterstitialAd(this, -100, "No app code");
            else listener.onReceiveInterstitialAd(this, true);
        });
    }

    /** Shows the ad, which is closed as a user would close it. */
    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onClosedInterstitialAd(this));
    }
}
