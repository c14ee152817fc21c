/*
 * Turns an integer type code into a ready provider and runs that provider's setup step before
 * returning it. Two process-wide flags in the object decide whether the Admob and Appnext setup
 * runs. Cauly and Facebook setup run on every call, Unity only receives the app id, AdFit gets
 * just the activity, and unknown codes fall back to NoAd.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.view.ViewGroup
import com.appnext.base.Appnext
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener

object AdFactory {

    /**
     * These live for the whole process because AdFactory is a singleton; this code never sets them
     * back to false.
     */
    private var admobInitialized = false
    private var appnextInitialized = false


    /**
     * Codes map as 2 Admob, 5 Unity, 6 Appnext, 7 AdFit, 8 Cauly and 9 Facebook. Any other value,
     * such as 3, returns NoAd, and appId is not used for 6, 7 or 9.
     */
    fun createAd(type: Int, activity: Activity, appId: String): AdBase {

        return when (type) {
            2 -> {
                val admobprovider = AdmobProvider(activity)
                if(!admobInitialized) {
                    admobprovider.initialize(appId)
                }
                admobprovider
            }
            5 -> {
                val unityprovider = UnityAdProvider(activity)
                unityprovider.setAppId(appId)
                unityprovider
            }
            7 -> {
                AdfitAdProvider(activity)
            }
            6 -> {
                val appnextcontroller = AppnextAdController(activity)
                if(!appnextInitialized) {
                    // Runs only on the first type 6 request, because the flag is set right after;
                    // later requests with another activity skip it.
                    Appnext.init(activity)
                    appnextInitialized = true
                }
                appnextcontroller
            }
            8 -> {
                val caulyprovider = CaulyAdProvider(activity)
                caulyprovider.initialize(appId)
                caulyprovider
            }
            9 -> {
                val facebookprovider = FacebookAdProvider(activity)
                facebookprovider.initializeAudienceNetwork()
                facebookprovider
            }
            else -> {
                NoAd()
            }
        }
    }

    /**
     * Fallback for an unknown type. Every request reports "No Ads" through its listener instead of
     * throwing, so callers handle it like a failed load. showInterstitial always returns false.
     */
    class NoAd : AdBase() {
        override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
            // Logging is forced on here, so this line always prints with the XwAds_None prefix.
            logger(true,"No Ads" + ", check the adType of getAds")

            listener?.let {
                listener?.onFailed( "No Ads")
            }
        }

        override fun loadInterstitial(
            interstitialId: String,
            option: AdOption,
            listener: FullScreenListener?,
        ) {
            listener?.onFailed( "No Ads")
            return
        }

        override fun loadNativeList(listNativeId: String, listNativeAdsListener: BannerListener2) {
            listNativeAdsListener.onFailed("No Ads")
        }

        override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
            listener?.onFailed("No Ads")
        }

        override fun onResume() {}
        override fun onPause() {}
        override fun onDestroy() {}
        override fun showInterstitial(): Boolean {
            return false
        }
    }
}
