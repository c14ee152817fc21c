/* Stand-in for the Appnext SDK (not served by any registry): only the members AppnextAdController
 * and AdFactory call. */
package com.appnext.banners;

import com.appnext.core.AppnextAdCreativeType;
import com.appnext.core.AppnextError;

public class BannerListener {
    public void onError(AppnextError error) {}
    public void onAdLoaded(String placementId, AppnextAdCreativeType type) {}
}
