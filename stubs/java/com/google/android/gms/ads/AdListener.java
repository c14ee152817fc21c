/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

/** Ad events: a() closed, a(int) failed with an error code, d() loaded, e() opened. */
public abstract class AdListener {
    public void a() {}
    public void a(int errorCode) {}
    public void d() {}
    public void e() {}
}
