/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/** A native ad whose assets name the SDK. */
public class NativeAd {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) { this.placementId = placementId; }

    public void setAdListener(NativeAdListener listener) { this.listener = listener; }

    /** Answers on the main looper: loaded for a placement id, an error without one; a destroyed ad hears nothing. */
    public void loadAd(NativeAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId.isEmpty()) listener.onError(this, new AppnextError("No Ads"));
            else listener.onAdLoaded(this, AppnextAdCreativeType.STATIC);
        });
    }

    public void destroy() { listener = null; }

    /** Fetches nothing: the icon is a plain colour. */
    public void downloadAndDisplayImage(ImageView view, String url) {
        if (view != null) view.setImageDrawable(new ColorDrawable(Color.rgb(255, 102, 0)));
    }

    public String getIconURL() { return ""; }
    public String getAdTitle() { return "Appnext native ad"; }
    public String getAdDescription() { return "Appnext"; }
    public String getStoreRating() { return "4.0"; }
    public void setMediaView(MediaView mediaView) {}
    /**
     * These three do nothing here, so no view is ever tracked for clicks or impressions, as the
     * Appnext SDK's versions do.
     */
    public void registerClickableViews(View view) {}
    public void setNativeAdView(NativeAdView view) {}
}
