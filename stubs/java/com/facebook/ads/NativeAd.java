/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) { super(placementId); }

    public void registerViewForInteraction(View container, MediaView mediaView, MediaView iconView, List<View> clickableViews) {}
}
