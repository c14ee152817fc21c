/*
 * Wraps Unity Ads behind the AdBase contract. Banners and native slots use BannerView instances,
 * while interstitials go through the global UnityAds placement calls. Every load first calls
 * initAds, which needs an app ID from setAppId and initializes the SDK only if it is not already
 * initialized. A banner or native view is added to its container only when its load callback
 * fires, and the previous view is destroyed before a new one is built. Interstitial readiness is
 * kept by the SDK: showInterstitial asks UnityAds about the placement ID that loadInterstitial
 * stored.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.view.ViewGroup
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

/**
 * UnityAd Wrapper Class
 */
internal class UnityAdProvider
constructor(private val activity: Activity) : AdBase() {
    private var bannerView: BannerView? = null
    // Set by setAppId only while still uninitialized, so the first non-empty ID stays and later
    // IDs are ignored.
    private lateinit var mAppId: String
    private lateinit var interstitialId: String
    private var nativeView: BannerView? = null
    // When initialized, its timeout is started each time an interstitial opens.
    private lateinit var clearHandler: TimeoutHandler
    private var testMode = false
    override val logger: (Boolean, String) -> Unit = super.logger
    protected val logMessage = fun(msg:String) = logger(testMode, msg)

    // Destroys both banner views but keeps their references.
    override fun onDestroy() {
        bannerView?.destroy()
        nativeView?.destroy()
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    override fun showInterstitial(): Boolean {
        logMessage("showInterstitial() Call")
        // The lateinit ID may only be read after loadInterstitial has set it, so the
        // initialization check comes first.
        if (::interstitialId.isInitialized) {
            if (UnityAds.isReady(interstitialId)) {
                UnityAds.show(activity, interstitialId)
                return true
            } else {
                logMessage("interstitial is not loaded")
                return false
            }
        }
        logMessage("call showInterstitial after loadInterstitial")
        return false
    }

    // Without an app ID, the message is logged with logging forced on and the SDK stays
    // uninitialized. The isInitialized check stops repeated loads from initializing again.
    internal fun initAds() {
        if (!::mAppId.isInitialized) {
            logger(true, "AppId is Empty")
            return
        }
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize(
                activity,
                mAppId,
                testMode,
                false
            )
        }
    }

    fun setAppId(appId: String) {
        if (appId.isEmpty()) {
            logger(true, "AppId is Empty")
            return
        }
        if (appId.isNotEmpty() && !::mAppId.isInitialized) {
            this.mAppId = appId
        }
    }

    // No empty-ID check is made here. The new view is stored only after load() is called, and it
    // joins the container only in onBannerLoaded, which first empties the container.
    override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
        logMessage("loadBanner() Call")
        initAds()
        bannerView?.destroy()
        bannerView = null
        val view = BannerView(activity, bannerId, UnityBannerSize(320, 50))
        view.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView?) {
                container.removeAllViews()
                container.addView(view)
                listener?.onLoaded()
                logMessage("Banner Is Loaded")
            }

            override fun onBannerClick(bannerAdView: BannerView?) {

            }

            override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo?) {
                // If errorInfo or its message is null, toString() passes the text "null" to the
                // listener.
                listener?.onFailed(errorInfo?.errorMessage.toString())
                logMessage("Banner Failed To Loaded, ${errorInfo?.errorMessage}")
            }

            override fun onBannerLeftApplication(bannerView: BannerView?) {

            }
        }
        view.load()
        bannerView = view
    }

    // Each call registers a new SDK listener that captures this call's option, listener and
    // placement ID.
    override fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?) {
        logMessage("loadInterstitial() Call")
        if (interstitialId.isEmpty()) {
            logMessage("Interstitial ID is Empty")
            listener?.onFailed("Interstitial ID is Empty")
            return
        }
        this.interstitialId = interstitialId
        // The listener callback and the check below share this counter, so auto-show displays the
        // ad at most once per loadInterstitial call, whichever path sees readiness first.
        var shown = 0
        initAds()
        UnityAds.setListener(object : IUnityAdsListener {
            // The ready callback can arrive for any placement, so showing and reporting are
            // limited to this call's ID.
            override fun onUnityAdsReady(placementId: String?) {
                if (option == AdOption.OPTION_AUTO_SHOW) {
                    if (placementId == interstitialId && !activity.isFinishing && !activity.isDestroyed && UnityAds.isReady(interstitialId)) {
                        if (shown == 0) {
                            UnityAds.show(activity, interstitialId)
                            shown += 1
                        }
                    }
                }
                if (placementId == interstitialId) {
                    logMessage("Interstitial is Loaded $placementId")
                }
                if (placementId == interstitialId) listener?.onLoaded()
            }

            // Start, finish and error callbacks are not filtered by placement, so every
            // placement's events reach this listener.
            override fun onUnityAdsStart(placementId: String?) {
                logMessage("interstitial is Open")
                listener?.onImpression()
                if (::clearHandler.isInitialized) {
                    clearHandler.startTimeout()
                }
            }

            override fun onUnityAdsFinish(placementId: String?, result: UnityAds.FinishState?) {
                logMessage("Interstitial is Closed")
                listener?.onClosed()
            }

            override fun onUnityAdsError(error: UnityAds.UnityAdsError?, message: String?) {
                logMessage("Interstitial Failed To Loaded, $message?")
                listener?.onFailed(message.toString())
            }
        })
        // If the placement is already ready, the load is reported immediately, in addition
        // to any later ready callback.
        if (UnityAds.isReady(interstitialId)) {
            logMessage("Interstitial is Loaded $interstitialId")
            listener?.onLoaded()
        }
        // The ready state, the counter and the activity state are all checked, so auto-show does
        // nothing if the ad is not ready yet or the ready callback has already shown it.
        if (option == AdOption.OPTION_AUTO_SHOW) {
            System.out.println("option == PopUpOption.OPTION_AUTO_SHOW = true")
            if (UnityAds.isReady(interstitialId) && shown == 0 && !activity.isFinishing && !activity.isDestroyed) {
                UnityAds.show(activity, interstitialId)
                shown += 1
            }
        }
    }

    // Follows the same flow as loadAdView, but without the call log message or an ID check.
    override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
        initAds()
        nativeView?.destroy()
        nativeView = null
        val view = BannerView(activity, nativeId, UnityBannerSize(320, 50))
        view.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerAdView: BannerView?) {
                container.removeAllViews()
                container.addView(view)
                listener?.onLoaded()
                logMessage("Native Is Loaded")
            }

            override fun onBannerClick(bannerAdView: BannerView?) {

            }

            override fun onBannerFailedToLoad(bannerAdView: BannerView?, errorInfo: BannerErrorInfo?) {
                listener?.onFailed(errorInfo?.errorMessage.toString())
                logMessage("Native Failed To Loaded, ${errorInfo?.errorMessage}")
            }

            override fun onBannerLeftApplication(bannerView: BannerView?) {

            }
        }
        view.load()
        nativeView = view
    }

}
