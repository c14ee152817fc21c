/* Stand-in for the Kakao AdFit SDK (not served by any registry): only the members AdfitAdProvider
 * and AdfitInterstitial call. */
package com.kakao.adfit.ads.ba;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.kakao.adfit.ads.AdListener;

/** The ad: a plain view naming the SDK. */
public class BannerAdView extends TextView {
    private String clientId = "";
    private AdListener listener;

    public BannerAdView(Context context) {
        super(context);
        setText("Kakao AdFit ad");
    }

    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setTestMode(boolean testMode) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }

    /** Answers on the main looper: loaded for a client id, error 601 without one; a destroyed view hears nothing. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (clientId.isEmpty()) listener.onAdFailed(601);
            else listener.onAdLoaded();
        });
    }

    public void destroy() { listener = null; }
    public void pause() {}
    public void resume() {}
}
