/* Stand-in for the Unity Ads SDK (not served by any registry): only the members UnityAdProvider
 * calls. */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** The banner: a plain view naming the SDK. */
public class BannerView extends TextView {
    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);
        void onBannerClick(BannerView bannerAdView);
        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView bannerView);
    }

    private final String placementId;
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        setText("Unity Ads banner");
    }

    public IListener getListener() { return listener; }
    public void setListener(IListener listener) { this.listener = listener; }

    /** Answers on the main looper: loaded for a placement id, a failure without one; a destroyed banner hears nothing. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (placementId.isEmpty()) listener.onBannerFailedToLoad(this, new BannerErrorInfo("No placement id"));
            else listener.onBannerLoaded(this);
        });
    }

    public void destroy() { listener = null; }
}
