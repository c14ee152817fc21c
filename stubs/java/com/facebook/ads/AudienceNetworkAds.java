/* Stand-in for Facebook Audience Network, not rebuilt: its served build cannot load its own ad code
 * (a dex) in a JVM, so every load fails. Only the members FacebookAdProvider calls. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /** Nothing to set up here. */
    public static void initialize(Context context) {}
}
