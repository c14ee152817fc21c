/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A native ad: the given layout, its title naming the SDK. */
public class CaulyNativeAdView extends FrameLayout {
    private CaulyAdInfo info;
    private CaulyNativeAdViewListener listener;

    public CaulyNativeAdView(Context context) { super(context); }

    public void setAdInfo(CaulyAdInfo info) { this.info = info; }
    public void setAdViewListener(CaulyNativeAdViewListener listener) { this.listener = listener; }

    /** Answers on the main looper: received for an app code, a failure without one; a destroyed ad hears nothing. */
    public void request() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (info.appCode.isEmpty()) listener.onFailedToReceiveNativeAd(this, -100, "No app code");
            else listener.onReceiveNativeAd(this, true);
        });
    }

    public void attachToView(ViewGroup container) {
        if (getChildCount() == 0) {
            inflate(getContext(), info.layoutId, this);
            TextView title = findViewById(info.titleId);
            if (title != null) title.setText("Cauly native ad");
        }
        container.addView(this);
    }

    public void destroy() { listener = null; }
}
