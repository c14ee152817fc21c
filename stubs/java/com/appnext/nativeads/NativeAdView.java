/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root of a native ad layout. */
public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) { super(context, attrs); }
}
