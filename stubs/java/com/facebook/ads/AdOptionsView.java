/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The ad choices mark: a plain view. */
public class AdOptionsView extends View {
    public enum Orientation { HORIZONTAL }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) { super(context); }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout, Orientation orientation, int iconSizeDp) {
        super(context);
    }
}
