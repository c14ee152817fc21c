/*
 * Wraps the AdFit SDK behind the AdBase contract, keeping a separate BannerAdView for the banner,
 * interstitial, native and list-native slots. Each load method destroys that slot's previous view,
 * then creates, configures and loads a new one, and reports the result to the caller's listener.
 * For interstitials, the load callback sets the loaded and loading flags and showInterstitial
 * consumes them. Under auto-load, the stored ID, option and listener let reloadAction repeat the
 * last load. onPause, onResume and onDestroy pass lifecycle calls on to the views held at that
 * moment.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.kakao.adfit.ads.AdListener
import com.kakao.adfit.ads.ba.BannerAdView
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener

internal class AdfitAdProvider
constructor(private val activity: Activity) : AdBase() {
    // Each new view gets this value through setTestMode, and logMessage passes it to logger as the
    // first argument.
    private var testMode = false
    private var bannerView: BannerAdView? = null
    private var interstitialView: BannerAdView? = null
    private var nativeView: BannerAdView? = null
    private var listNativeView: BannerAdView? = null
    private var listContainer: ViewGroup? = null
    // Each hand-off to AdfitInterstitial first checks whether this is initialized, and passes null
    // in its place when it is not.
    private lateinit var clearHandler: TimeoutHandler
    private var interstitialListener: FullScreenListener? = null
    // interstitialId and option are kept so that reloadAction can repeat the last load with the
    // same settings.
    private var interstitialId: String = ""
    private var option: AdOption = AdOption.OPTION_AUTO_NONE
    // interstitialLoaded is set by the load callback and cleared once the ad is started, so each
    // load allows at most one show. interstitialLoading blocks auto-reload while a request is
    // still pending.
    private var interstitialLoaded = false
    private var interstitialLoading = false
    override val logger: (Boolean, String) -> Unit = super.logger
    protected val logMessage = fun(msg:String) = logger(testMode, msg)

    // Each view is destroyed and its reference dropped, so a later onPause or onResume finds
    // nothing to pass the call to.
    override fun onDestroy() {
        if (bannerView != null) {
            bannerView?.destroy()
            bannerView = null
        }

        if (interstitialView != null) {
            interstitialView?.destroy()
            interstitialView = null
        }

        if (nativeView != null) {
            nativeView?.destroy()
            nativeView = null
        }

        if (listNativeView != null) {
            listNativeView?.destroy()
            listNativeView = null
        }
    }

    override fun onPause() {
        bannerView?.pause()
        interstitialView?.pause()
        nativeView?.pause()
    }

    override fun onResume() {
        bannerView?.resume()
        interstitialView?.resume()
        nativeView?.resume()
    }

    // A show needs a loaded ad and an activity that is neither finishing nor destroyed. The view
    // is copied into a local so the null check and the start call use the same instance.
    override fun showInterstitial():Boolean {
        logMessage("showInterstitial() Call")
        val view = interstitialView
        if (interstitialLoaded && view != null && !activity.isFinishing && !activity.isDestroyed) {
            if (::clearHandler.isInitialized) {
                AdfitInterstitial.getStartAction()(activity, view, interstitialListener, clearHandler)
            } else {
                AdfitInterstitial.getStartAction()(activity, view, interstitialListener, null)
            }
            // Once this flag is cleared, a second call made without a new load returns false.
            interstitialLoaded = false
            return true
        } else {
            logMessage("interstitial is not loaded")
            // With auto-load, an unsuccessful show request starts a fresh interstitial load so
            // that a later call can succeed, unless a load is still pending.
            if (option == AdOption.OPTION_AUTO_LOAD && !interstitialLoading) reloadAction()
            return false
        }
    }

    // An empty ID returns without notifying the listener. Both branches build the same new view,
    // and only the else branch destroys the old one first.
    override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
        logMessage("loadBanner() Call")
        if (bannerId.isEmpty()) {
            logMessage("Banner ID Is Empty")
            return
        }

        val adListener = object : AdListener {
            override fun onAdFailed(errorCode: Int) {
                val error = errorCode.toErrorMessage()
                logMessage("banner Failed to Load, ${error}")
                listener?.onFailed(error)
            }

            override fun onAdLoaded() {
                listener?.onLoaded()
            }

            override fun onAdClicked() {
            }
        }
        if (bannerView == null) {
            bannerView = BannerAdView(activity)
            bannerView?.setClientId(bannerId)
            bannerView?.setTestMode(testMode)
            bannerView?.setAdListener(adListener)
            bannerView?.loadAd()
            // The container is emptied and the view is added right after loadAd, before any load
            // callback arrives.
            container.removeAllViews()
            container.addView(bannerView)
        } else {
            bannerView?.destroy()
            bannerView = BannerAdView(activity)
            bannerView?.setClientId(bannerId)
            bannerView?.setTestMode(testMode)
            bannerView?.setAdListener(adListener)
            bannerView?.loadAd()
            container.removeAllViews()
            container.addView(bannerView)
        }
    }

    // A null listener keeps the one stored earlier, so reloads still report to it. An empty ID is
    // reported only to the listener passed in this call.
    override fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?) {
        logMessage("loadInterstitial() Call")

        if (interstitialId.isEmpty()) {
            logMessage("Interstitial ID is Empty")
            listener?.onFailed("Interstitial ID is Empty")
            return
        }

        listener?.let {
            interstitialListener = it
        }
        this.interstitialId = interstitialId
        this.option = option

        interstitialView?.destroy()
        interstitialView = null
        interstitialView = BannerAdView(activity)
        // The flag stays true until onAdLoaded or onAdFailed clears it, and showInterstitial
        // checks it before starting a reload.
        interstitialLoading = true
        interstitialView?.let { view ->
            view.setTestMode(testMode)
            view.setClientId(interstitialId)
            view.setAdListener(object : AdListener {

                override fun onAdLoaded() {
                    interstitialLoaded = true
                    interstitialLoading = false
                    logMessage("Interstitial is Loaded")
                    interstitialListener?.onLoaded()
                    // Under auto-load, reloadAction is handed to AdfitInterstitial as its destroy
                    // action. Under auto-show, the ad is started at once if the activity is still
                    // alive, and the loaded flag is cleared again.
                    if (option == AdOption.OPTION_AUTO_LOAD) AdfitInterstitial.setOnDestroyAction(reloadAction)
                    else if (option == AdOption.OPTION_AUTO_SHOW && !activity.isFinishing && !activity.isDestroyed) {
                        if (::clearHandler.isInitialized) {
                            AdfitInterstitial.getStartAction()(activity, view, interstitialListener, clearHandler)
                        } else {
                            AdfitInterstitial.getStartAction()(activity, view, interstitialListener, null)
                        }
                        interstitialLoaded = false
                    }
                }

                override fun onAdFailed(errorCode: Int) {
                    // Only the loading flag is cleared here, so a later show request under
                    // auto-load can start a new load.
                    interstitialLoading = false
                    val error = errorCode.toErrorMessage()
                    logMessage("Interstitial Failed to Load, $error")
                    interstitialListener?.onFailed(error)
                }

                override fun onAdClicked() {
                }
            })
            view.loadAd()
        }
    }

    // Works like loadAdView, except that the earlier view is always destroyed and the view is
    // added to the container before the load finishes.
    override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
        logMessage("loadNative() Call")
        if (nativeId.isEmpty()) {
            logMessage("nativeId is Empty")
            return
        }

        nativeView?.destroy()
        nativeView = BannerAdView(activity)
        nativeView?.setTestMode(testMode)
        nativeView?.setClientId(nativeId)
        nativeView?.setAdListener(object : AdListener {
            override fun onAdLoaded() {
                logMessage("Native is Loaded")
                listener?.onLoaded()
            }

            override fun onAdFailed(errorCode: Int) {
                val error = errorCode.toErrorMessage()
                logMessage("Native Failed to Load, $error")
                listener?.onFailed(error)

            }

            override fun onAdClicked() {
            }
        })
        nativeView?.loadAd()
        container.removeAllViews()
        container.addView(nativeView)
    }

    // The list container is inflated once from ad_list_native and then reused, with later calls
    // emptying it first. This step runs even when the ID turns out to be empty.
    override fun loadNativeList(listNativeId: String, listener: BannerListener2) {
        logMessage("loadListNative() Call")
        if (listContainer == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listContainer = inflater.inflate(R.layout.ad_list_native, null) as ViewGroup
        } else {
            listContainer?.removeAllViews()
        }

        if (listNativeId.isEmpty()) {
            logMessage("list NativeId is Empty")
            return
        }

        listNativeView?.destroy()
        listNativeView = BannerAdView(activity)
        listNativeView?.setTestMode(testMode)
        listNativeView?.setClientId(listNativeId)
        listNativeView?.setAdListener(object : AdListener {
            override fun onAdLoaded() {
                logMessage("List Native is Loaded")
                // The container is handed to listener.show only on a successful load, although the
                // view is placed inside it right away.
                listContainer?.let { listener.show(it) }
            }

            override fun onAdClicked() {
            }

            override fun onAdFailed(errorCode: Int) {
                val error =errorCode.toErrorMessage()
                logMessage("List Native Failed to Load, $error")
                listener.onFailed(error)
            }
        })
        listNativeView?.loadAd()

        listContainer?.removeAllViews()
        listContainer?.addView(listNativeView)
    }

    // Drops the current interstitial view and calls loadInterstitial again with the stored ID,
    // option and listener. It is used both for show requests that fail and as AdfitInterstitial's
    // destroy action.
    private val reloadAction = {
        interstitialView?.destroy()
        interstitialView = null

        loadInterstitial(interstitialId, option, interstitialListener)
    }

    /** Maps an AdFit error code to a readable message. */
    fun Int.toErrorMessage(): String = when (this) {
        // The mapped text is what listeners receive in onFailed, and any code not listed here
        // becomes Unknown ERROR.
        202 -> "network error"
        501 -> "AD load Fail ERROR"
        601 -> "ADFIT SDK ERROR"
        301 -> "Error that occurs when you receive an invalid ad response"
        302 -> "NO_AD ERROR"
        else -> "Unknown ERROR"
    }
}
