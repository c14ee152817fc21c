/* Stand-in for the Google Mobile Ads SDK (AdMob), not rebuilt: its served build needs Google Play
 * services and Google's servers. Only the members AdmobProvider calls, under the names it calls. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Initialize with the app id, and mute the app's ads: nothing to set up here. */
    public static void initialize(Context context, String appId) {}
    public static void setAppMuted(boolean muted) {}
}
