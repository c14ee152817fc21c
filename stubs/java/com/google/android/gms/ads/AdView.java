/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

/** The banner: a plain view naming the SDK. */
public class AdView extends TextView {
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setText("AdMob banner");
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public void setAdSize(AdSize size) {}
    public void setAdListener(AdListener listener) { this.listener = listener; }
    /** Loads the banner. */
    public void loadAd(AdRequest request) { request.deliver(adUnitId, listener, () -> {}); }
    /** Destroy, pause and resume: the plain view holds nothing to release. */
    public void destroy() {}
    public void pause() {}
    public void resume() {}
}
