/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads.formats;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/** A native app install ad whose assets name the SDK. */
public class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void a(NativeAppInstallAd ad);
    }

    /** An ad image; a() gives its drawable. */
    public static class Image {
        public Drawable a() { return new ColorDrawable(Color.rgb(66, 133, 244)); }
    }

    /** Destroy: nothing to release. */
    public void b() {}
    /** Headline, body, call to action, icon, price, star rating, store. */
    public String e() { return "AdMob native ad"; }
    public String c() { return "AdMob"; }
    public String d() { return "Install"; }
    public Image f() { return new Image(); }
    public String h() { return "Free"; }
    public Double i() { return 4.0; }
    public String j() { return "Google Play"; }
}
