package com.lorratix.adfactory

import android.view.ViewGroup
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener

/**
 * Common contract for every provider. Subclasses can read the layout and margin values but can
 * change them only through setLayout and setMargins.
 */
abstract class AdBase {

    /**
     * All layout values stay 0 until setLayout or setMargins is called. They are stored as passed,
     * with no unit conversion here.
     */
    protected var width = 0
        private set
    protected var height = 0
        private set
    protected open var loaded = false
    protected var paddingLeft = 0
        private set
    protected var paddingTop = 0
        private set
    protected var marginLeft = 0
        private set
    protected var marginTop = 0
        private set
    protected var marginRight = 0
        private set
    protected var marginBottom = 0
        private set

    fun setLayout(width: Int, height: Int, paddingLeft: Int, paddingTop: Int) {
        this.width = width
        this.height = height
        this.paddingLeft = paddingLeft
        this.paddingTop = paddingTop
    }

    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        marginLeft = left
        marginTop = top
        marginRight = right
        marginBottom = bottom
    }

    abstract fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?)
    abstract fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?)
    abstract fun onResume()
    abstract fun onPause()
    abstract fun onDestroy()
    abstract fun showInterstitial(): Boolean
    /**
     * Empty by default, so a provider that doesn't override it never calls the listener.
     */
    open fun loadNativeList(lostNativeId: String, listNativeAdsListener: BannerListener2) {
    }
    abstract fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?)

    /**
     * Adds a tag for the concrete provider type. A subclass not listed below prints nothing even
     * when enabled.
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
