/*
 * Defines the shared contract that every ad provider implements: loading a banner into a
 * container, loading and then showing an interstitial, loading native ads, and forwarding the
 * host's lifecycle calls. It also stores eight native layout ids, which two setters write four at
 * a time. It supplies a logger whose prefix depends on the concrete provider class.
 */
package com.lorratix.adfactory

import android.view.ViewGroup
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener

/**
 * Common contract for every provider. Subclasses can read the native layout ids but can change
 * them only through setListNativeLayouts and setNativeLayouts.
 */
abstract class AdBase {

    /**
     * Layout resource ids of the Admob, Cauly, Facebook and Appnext native ads. All stay 0 until
     * setListNativeLayouts or setNativeLayouts is called. They are stored as passed.
     */
    protected var admobListLayoutId = 0
        private set
    protected var caulyListLayoutId = 0
        private set
    /**
     * Open so a provider can override it; the base value is false and nothing in this class
     * changes it.
     */
    protected open var initialized = false
    protected var facebookListLayoutId = 0
        private set
    protected var appnextListLayoutId = 0
        private set
    protected var admobNativeLayoutId = 0
        private set
    protected var caulyNativeLayoutId = 0
        private set
    protected var facebookNativeLayoutId = 0
        private set
    protected var appnextNativeLayoutId = 0
        private set

    /**
     * Overwrites all four list ids in one call without checks, so passing 0 for a provider leaves
     * that id at 0.
     */
    fun setListNativeLayouts(admobListLayoutId: Int, caulyListLayoutId: Int, facebookListLayoutId: Int, appnextListLayoutId: Int) {
        this.admobListLayoutId = admobListLayoutId
        this.caulyListLayoutId = caulyListLayoutId
        this.facebookListLayoutId = facebookListLayoutId
        this.appnextListLayoutId = appnextListLayoutId
    }

    fun setNativeLayouts(admobLayoutId: Int, caulyLayoutId: Int, facebookLayoutId: Int, appnextLayoutId: Int) {
        admobNativeLayoutId = admobLayoutId
        caulyNativeLayoutId = caulyLayoutId
        facebookNativeLayoutId = facebookLayoutId
        appnextNativeLayoutId = appnextLayoutId
    }

    abstract fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?)
    abstract fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?)
    abstract fun onResume()
    abstract fun onPause()
    abstract fun onDestroy()
    abstract fun showInterstitial(): Boolean
    /**
     * The default body is empty, so a provider that does not override it never calls the listener.
     */
    open fun loadNativeList(listNativeId: String, listNativeAdsListener: BannerListener2) {
    }
    abstract fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?)

    /**
     * Prints only when loggerEnable is true and picks the prefix from the runtime type of this.
     * For example, an AdmobProvider given (true, "loaded") prints "XwAds_Admob : loaded". A
     * subclass that the when does not match prints nothing.
     */
    protected open val logger: (Boolean, String) ->  Unit= { loggerEnable, message ->
        if(loggerEnable) {
            when(this) {
                is AdmobProvider -> {
                    println("XwAds_Admob : $message")
                }
                is UnityAdProvider -> {
                    println("XwAds_Unity : $message")
                }
                is AdfitAdProvider -> {
                    println("XwAds_AdFit : $message")
                }
                is AppnextAdController -> {
                    println("XwAds_AppNext : $message")
                }
                is CaulyAdProvider -> {
                    println("XwAds_Cauly : $message")
                }
                is FacebookAdProvider -> {
                    println("XwAds_Facebook : $message")
                }
                is AdFactory.NoAd -> {
                    println("XwAds_None : $message")
                }
            }
        }
    }
}
