/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** A native app install ad whose assets name the SDK. */
public class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** An ad image, with its drawable. */
    public static class Image {
        public Drawable getDrawable() { return new ColorDrawable(Color.rgb(66, 133, 244)); }
    }

    /** Destroy: nothing to release. */
    public void destroy() {}
    /** Headline, body, call to action, icon, price, star rating, store. */
    public String getHeadline() { return "AdMob native ad"; }
    public String getBody() { return "AdMob"; }
    public String getCallToAction() { return "Install"; }
    public Image getIcon() { return new Image(); }
    public String getPrice() { return "Free"; }
    public Double getStarRating() { return 4.0; }
    public String getStore() { return "Google Play"; }
}
