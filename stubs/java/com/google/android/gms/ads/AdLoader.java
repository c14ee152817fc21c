/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

/** Loads native app install ads. */
public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) { this.builder = builder; }

    public void loadAd(AdRequest request) {
        request.deliver(builder.adUnitId, builder.listener, () -> builder.adLoadedListener.onAppInstallAdLoaded(new NativeAppInstallAd()));
    }

    public static class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener adLoadedListener;
        AdListener listener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener adLoadedListener) {
            this.adLoadedListener = adLoadedListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
