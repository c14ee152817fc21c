/* Stand-in for the Kakao AdFit SDK (not served by any registry): only the members AdfitAdProvider
 * and AdfitInterstitial call. */
package com.kakao.adfit.ads;

public interface AdListener {
    void onAdLoaded();
    void onAdFailed(int errorCode);
    void onAdClicked();
}
