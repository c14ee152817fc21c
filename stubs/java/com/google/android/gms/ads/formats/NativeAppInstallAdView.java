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

    public void setMediaView(MediaView mediaView) {}
    public void setNativeAd(NativeAppInstallAd ad) {}
    public void setBodyView(View view) { body = view; }
    public View getBodyView() { return body; }
    public void setCallToActionView(View view) { callToAction = view; }
    public View getCallToActionView() { return callToAction; }
    public void setHeadlineView(View view) { headline = view; }
    public View getHeadlineView() { return headline; }
    public void setIconView(View view) { icon = view; }
    public View getIconView() { return icon; }
    public void setPriceView(View view) { price = view; }
    public View getPriceView() { return price; }
    public void setStarRatingView(View view) { stars = view; }
    public View getStarRatingView() { return stars; }
    public void setStoreView(View view) { store = view; }
    public View getStoreView() { return store; }
}
