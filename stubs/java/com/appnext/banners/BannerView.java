/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

/** The banner: a plain view naming the SDK. */
public class BannerView extends TextView {
    private String placementId = "";
    private BannerListener listener;

    public BannerView(Context context) {
        super(context);
        setText("Appnext banner");
    }

    public void setPlacementId(String placementId) { this.placementId = placementId; }
    /**
     * The size is ignored here, whereas the Appnext SDK lays out the banner by it.
     */
    public void setBannerSize(BannerSize size) {}
    public void setBannerListener(BannerListener listener) { this.listener = listener; }

    /** Answers on the main looper, to the listener set by then: loaded for a placement id, an error without one. */
    public void loadAd(BannerAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId.isEmpty()) listener.onError(new AppnextError("No Ads"));
            else listener.onAdLoaded(placementId, AppnextAdCreativeType.STATIC);
        });
    }

    public void destroy() { listener = null; }
}
