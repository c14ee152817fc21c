/* Stand-in for the Cauly SDK (not served by any registry): only the members CaulyAdProvider
 * calls. */
package com.fsn.cauly;

public interface CaulyNativeAdViewListener {
    void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd);
    void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg);
}
