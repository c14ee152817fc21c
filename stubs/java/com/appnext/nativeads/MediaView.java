/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Both setters are ignored here; the Appnext SDK applies them to video playback.
     */
    public void setMute(boolean mute) {}
    public void setAutoPLay(boolean autoPlay) {}
}
