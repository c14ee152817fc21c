/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** The banner: a plain view naming the SDK; it requests its ad once it has its ad info. */
public class CaulyAdView extends TextView {
    private CaulyAdViewListener listener;

    public CaulyAdView(Context context) {
        super(context);
        setText("Cauly banner");
    }

    /** Answers on the main looper: received for an app code, a failure without one; a destroyed banner hears nothing. */
    public void setAdInfo(CaulyAdInfo info) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (info.appCode.isEmpty()) listener.onFailedToReceiveAd(this, -100, "No app code");
            else listener.onReceiveAd(this, true);
        });
    }

    public void setAdViewListener(CaulyAdViewListener listener) { this.listener = listener; }
    public void destroy() { listener = null; }
    public void pause() {}
    public void resume() {}
}
