/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.view.View;

/** A native ad whose assets name the SDK. */
public abstract class NativeAdBase implements Ad {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        public static void tagView(View view, NativeComponentTag tag) {}
    }

    private final String placementId;

    NativeAdBase(String placementId) { this.placementId = placementId; }

    public LoadConfig buildLoadAdConfig() { return new LoadConfig(); }
    public void loadAd(LoadConfig config) { Ad.deliver(this, placementId, config, () -> {}); }
    public void unregisterView() {}
    public void destroy() {}

    public String getAdvertiserName() { return "Audience Network native ad"; }
    public String getAdBodyText() { return "Facebook"; }
    public String getAdSocialContext() { return "Audience Network"; }
    public String getAdCallToAction() { return "Install"; }
    public boolean hasCallToAction() { return true; }
}
