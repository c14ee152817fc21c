/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

public class AdSize {
    public AdSize(int width, int height) {}
}
