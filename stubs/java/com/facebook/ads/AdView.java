/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The banner: a plain view naming the SDK. */
public class AdView extends TextView implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setText("Audience Network banner");
    }

    public LoadConfig buildLoadAdConfig() { return new LoadConfig(); }
    public void loadAd(LoadConfig config) { Ad.deliver(this, placementId, config, () -> {}); }
    public void destroy() {}
}
