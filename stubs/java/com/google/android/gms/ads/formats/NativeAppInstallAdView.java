/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root of a native ad layout; it holds the view of each asset. */
public class NativeAppInstallAdView extends FrameLayout {
    private View body, callToAction, headline, icon, price, stars, store;

    public NativeAppInstallAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void a(MediaView mediaView) {}
    public void a(NativeAppInstallAd ad) {}
    public void a(View view) { body = view; }
    public View a() { return body; }
    public void b(View view) { callToAction = view; }
    public View b() { return callToAction; }
    public void c(View view) { headline = view; }
    public View c() { return headline; }
    public void d(View view) { icon = view; }
    public View d() { return icon; }
    public void e(View view) { price = view; }
    public View e() { return price; }
    public void f(View view) { stars = view; }
    public View f() { return stars; }
    public void g(View view) { store = view; }
    public View g() { return store; }
}
