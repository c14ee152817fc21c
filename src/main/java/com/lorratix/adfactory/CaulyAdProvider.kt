/*
 * Adapts the Cauly ad SDK to the AdBase interface for one Activity, serving banners,
 * interstitials, a single native ad and a list-style native ad. initialize must run first: it
 * builds the shared CaulyAdInfo and stores the app id, and every load method stops early while
 * adInfo is null. Each load replaces the SDK object held in its field, and the SDK callbacks are
 * turned into events on the caller's listener. For native ads, a layout is inflated only to
 * collect child view ids by resource entry name, and those ids tell the SDK which views to fill.
 * onPause and onResume reach only the banner, while onDestroy releases the banner and both native
 * views.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.fsn.cauly.CaulyAdInfo
import com.fsn.cauly.CaulyAdInfoBuilder
import com.fsn.cauly.CaulyAdView
import com.fsn.cauly.CaulyAdViewListener
import com.fsn.cauly.CaulyInterstitialAd
import com.fsn.cauly.CaulyInterstitialAdListener
import com.fsn.cauly.CaulyNativeAdInfoBuilder
import com.fsn.cauly.CaulyNativeAdView
import com.fsn.cauly.CaulyNativeAdViewListener
import com.lorratix.adfactory.listener.LoadListener
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.nativead.CaulyNativeModel

class CaulyAdProvider(private val activity: Activity) : AdBase() {
    /**
     * Replaced on every loadInterstitial; while it is still null, showInterstitial reports the ad
     * as not initialized.
     */
    private var interstitialAd: CaulyInterstitialAd? = null
    private var loggerEnabled = false
    /**
     * Set true only by the receive callback, and cleared on failure, click-through, close and at
     * the start of each load; it is what allows show().
     */
    private var interstitialLoaded = false
    /**
     * Set only when an OPTION_AUTO_LOAD request fails and cleared when each load starts; together
     * with interstitialOption and interstitialListener it lets showInterstitial retry that load.
     */
    private var pendingInterstitialId: String? = null
    private var interstitialOption: AdOption? = null
    private var interstitialListener: FullScreenListener? = null
    private var bannerView: CaulyAdView? = null
    private var adInfo: CaulyAdInfo? = null
    /**
     * Created on the first scan with that scan's layout id, then updated one field at a time
     * through copy(); it is never reset, so ids from an earlier scan stay unless a later scan
     * overwrites them.
     */
    private var nativeModel: CaulyNativeModel? = null
    private var nativeAdView: CaulyNativeAdView? = null
    /**
     * Inflated once from ad_list_native and reused by every list load as the parent that the list
     * native ad is attached to.
     */
    private var listContainer: ViewGroup? = null
    private var listNativeAdView: CaulyNativeAdView? = null
    private var listNativeModel: CaulyNativeModel? = null
    /**
     * Set in the same call that builds adInfo, so the adInfo null checks in the native loads come
     * before the appId!! reads.
     */
    private var appId: String? = null

    override val logger: (Boolean, String) -> Unit = super.logger

    /**
     * Binds the current loggerEnabled flag, so call sites pass only the message.
     */
    protected val logMessage: (s: String) -> Unit =
        { s -> logger(loggerEnabled, s) }

    /**
     * Only the banner and the two native views are destroyed and dropped here.
     */
    override fun onDestroy() {
        bannerView?.destroy()
        bannerView = null
        nativeAdView?.destroy()
        nativeAdView = null
        listNativeAdView?.destroy()
        listNativeAdView = null
    }

    override fun onPause() {
        bannerView?.pause()
    }

    override fun onResume() {
        bannerView?.resume()
    }

    /**
     * Returns true only when a loaded ad is shown on a live activity. Otherwise it returns false,
     * and if an earlier auto-load failed it starts a new load with the saved id, option and
     * listener; that retried ad is not shown by this call.
     */
    override fun showInterstitial(): Boolean {
        logMessage("showInterstitial() Call")
        val ad = interstitialAd
        if (ad == null) {
            logMessage("is not initialize")
            return false
        }
        // interstitialLoaded stays true after show() and is cleared only when the ad is closed or
        // left, so a second call before closing would call show() again.
        if (interstitialLoaded && !activity.isFinishing && !activity.isDestroyed()) {
            ad.show()
            return true
        }
        logMessage("interstitial is not loaded")
        // Retry a previously failed auto-load request
        pendingInterstitialId?.let { id ->
            interstitialOption?.let { option -> loadInterstitial(id, option, interstitialListener) }
        }
        return false
    }

    /**
     * An empty id is logged with logging forced on and leaves any earlier adInfo and appId in
     * place. A valid id builds info with no effect, a fixed banner height and a hidden status bar.
     */
    fun initialize(mAppId: String) {
        if (mAppId.isEmpty()) {
            logger(true, "App Id is Empty")
            return
        }
        adInfo = null
        adInfo = CaulyAdInfoBuilder(mAppId)
            .effect("None")
            .bannerHeight("Fixed")
            .statusbarHide(true)
            .build()
        appId = mAppId
    }


    /**
     * Inflated with no parent only to read the view ids; the tree is then thrown away. Any
     * exception is printed and swallowed, which leaves nativeModel as it was.
     */
    private fun inflateNativeLayout(layoutId: Int) {
        try {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val root = inflater.inflate(layoutId, null) as ViewGroup
            mapNativeViews(root, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same as inflateNativeLayout, but it fills listNativeModel for the list ad.
     */
    private fun inflateListNativeLayout(layoutId: Int) {
        try {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val root = inflater.inflate(layoutId, null) as ViewGroup
            mapListNativeViews(root, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Collects the view ids of the layout by their resource entry names
    private fun mapListNativeViews(viewGroup: ViewGroup, layoutId: Int) {
        // Leaf views are matched depth-first by resource entry name, and a later match of the same
        // name overwrites an earlier one. Only ids above zero are looked up, because View.NO_ID is
        // -1; an id with no resource entry throws, and inflateListNativeLayout catches that.
        if (listNativeModel == null) listNativeModel = CaulyNativeModel(rootLayout = layoutId)
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                if (viewGroup.id > 0 && activity.resources.getResourceEntryName(viewGroup.id) == "ca_call_to_action") {
                    listNativeModel = listNativeModel!!.copy(callToActionViewId = viewGroup.id)
                }
                mapListNativeViews(child, layoutId)
            } else if (child.id > 0) {
                when (activity.resources.getResourceEntryName(child.id)) {
                    "ca_media" -> listNativeModel = listNativeModel!!.copy(mediaViewId = child.id)
                    "ca_headline" -> listNativeModel = listNativeModel!!.copy(headlineViewId = child.id)
                    "ca_subtitle" -> listNativeModel = listNativeModel!!.copy(subtitleViewId = child.id)
                    "ca_body" -> listNativeModel = listNativeModel!!.copy(bodyViewId = child.id)
                    "ca_call_to_action" -> listNativeModel = listNativeModel!!.copy(callToActionViewId = child.id)
                    "ca_app_icon" -> listNativeModel = listNativeModel!!.copy(iconViewId = child.id)
                }
            }
        }
    }

    // Collects the view ids of the layout by their resource entry names
    private fun mapNativeViews(viewGroup: ViewGroup, layoutId: Int) {
        // Same walk as mapListNativeViews, but it writes into nativeModel.
        if (nativeModel == null) nativeModel = CaulyNativeModel(rootLayout = layoutId)
        val childCount = viewGroup.childCount
        for (i in 0 until childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is ViewGroup) {
                if (viewGroup.id > 0 && activity.resources.getResourceEntryName(viewGroup.id) == "ca_call_to_action") {
                    nativeModel = nativeModel!!.copy(callToActionViewId = viewGroup.id)
                }
                mapNativeViews(child, layoutId)
            } else if (child.id > 0) {
                when (activity.resources.getResourceEntryName(child.id)) {
                    "ca_media" -> nativeModel = nativeModel!!.copy(mediaViewId = child.id)
                    "ca_headline" -> nativeModel = nativeModel!!.copy(headlineViewId = child.id)
                    "ca_subtitle" -> nativeModel = nativeModel!!.copy(subtitleViewId = child.id)
                    "ca_body" -> nativeModel = nativeModel!!.copy(bodyViewId = child.id)
                    "ca_call_to_action" -> nativeModel = nativeModel!!.copy(callToActionViewId = child.id)
                    "ca_app_icon" -> nativeModel = nativeModel!!.copy(iconViewId = child.id)
                }
            }
        }
    }

    /**
     * If not initialized, it returns without notifying the listener. The old banner is destroyed
     * before the new one is built, and the new view is added to the container at once, before any
     * ad arrives.
     */
    override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
        logMessage("loadBanner() Call")
        val info = adInfo
        if (info == null) {
            logMessage("is not initialize")
            return
        }
        bannerView?.destroy()
        bannerView = null
        bannerView = CaulyAdView(activity).apply {
            setAdInfo(info)
            setAdViewListener(object : CaulyAdViewListener {
                override fun onReceiveAd(adView: CaulyAdView, showScreen: Boolean) {
                    listener?.onLoaded()
                    logMessage("Banner is Loaded")
                }

                override fun onFailedToReceiveAd(adView: CaulyAdView, errorCode: Int, errorMsg: String?) {
                    // A null errorMsg reaches the listener as the text "null", because Kotlin's
                    // toString on a nullable value does that.
                    listener?.onFailed(errorMsg.toString())
                    // A failed banner is removed, so the container is left empty instead of
                    // holding a blank view.
                    container.removeAllViews()
                    logMessage("Banner Failed to Load, errorCode = $errorMsg")
                }

                override fun onCloseLandingScreen(adView: CaulyAdView) {}
                override fun onShowLandingScreen(adView: CaulyAdView) {}
            })
        }
        container.removeAllViews()
        container.addView(bannerView)
    }

    /**
     * Each call resets the loaded and retry state and builds a new ad object. Its callbacks
     * capture this call's option and listener, so later events from that ad report to this
     * listener.
     */
    override fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?) {
        logMessage("loadInterstitial() Call")
        val info = adInfo
        if (info == null) {
            logMessage("is not initialize")
            listener?.onFailed("no init")
            return
        }
        interstitialAd = null
        interstitialLoaded = false
        pendingInterstitialId = null
        interstitialAd = CaulyInterstitialAd().apply {
            setAdInfo(info)
            setInterstialAdListener(object : CaulyInterstitialAdListener {
                override fun onReceiveInterstitialAd(ad: CaulyInterstitialAd, isChargeable: Boolean) {
                    interstitialLoaded = true
                    logMessage("Interstitial is Loaded")
                    listener?.onLoaded()
                    // With auto-show, the ad is shown as soon as it arrives on a live activity,
                    // and onImpression is reported right after show() is called.
                    if (option == AdOption.OPTION_AUTO_SHOW && !activity.isFinishing && !activity.isDestroyed()) {
                        interstitialAd?.show()
                        listener?.onImpression()
                    }
                }

                override fun onFailedToReceiveInterstitialAd(ad: CaulyInterstitialAd, errorCode: Int, errorMsg: String?) {
                    interstitialLoaded = false
                    logMessage("interstitial Failed to Load errorCode = $errorCode, errorMsg = $errorMsg")
                    listener?.onFailed(errorMsg.toString())
                    // Only auto-load failures are saved for the retry in showInterstitial; other
                    // options just report the failure.
                    if (option == AdOption.OPTION_AUTO_LOAD) {
                        pendingInterstitialId = interstitialId
                        interstitialOption = option
                        interstitialListener = listener
                    }
                }

                override fun onLeaveInterstitialAd(ad: CaulyInterstitialAd) {
                    interstitialLoaded = false
                    listener?.onClicked()
                }

                override fun onClosedInterstitialAd(ad: CaulyInterstitialAd) {
                    interstitialLoaded = false
                    logMessage("Interstitial is Closed")
                    // With auto-load, closing the ad requests the next one on the same object, and
                    // it keeps the same callbacks and listener.
                    if (option == AdOption.OPTION_AUTO_LOAD && !activity.isFinishing && !activity.isDestroyed()) {
                        interstitialAd?.requestInterstitialAd(activity)
                    }
                    listener?.onClosed()
                }
            })
        }
        interstitialAd?.requestInterstitialAd(activity)
    }

    /**
     * Not being initialized is reported as "no init". A negative layout id returns without telling
     * the listener.
     */
    override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
        logMessage("loadNative() Call")
        if (adInfo == null) {
            logMessage("is not initialize")
            listener?.onFailed("no init")
            return
        }
        if (caulyNativeLayoutId < 0) {
            logMessage("Native layoutId is Empty")
            return
        }
        inflateNativeLayout(caulyNativeLayoutId)
        // The old view is destroyed, and the container cleared, only when an earlier native view
        // exists.
        if (nativeAdView != null) {
            nativeAdView?.destroy()
            container.removeAllViews()
        }
        // The SDK gets only the slots the scan found, and a missing id skips that setter. The
        // sponsor mark is hidden and the ad ratio is set to 480x480.
        val builder = CaulyNativeAdInfoBuilder(appId!!)
            .layoutID(nativeModel!!.rootLayout)
            .sponsorVisible(false)
            .adRatio("480x480")
        nativeModel!!.mediaViewId?.let { builder.mainImageID(it) }
        nativeModel!!.headlineViewId?.let { builder.titleID(it)  }
        nativeModel!!.subtitleViewId?.let { builder.subtitleID(it)  }
        nativeModel!!.bodyViewId?.let { builder.textID(it)  }
        nativeModel!!.callToActionViewId?.let { builder.clickingView(it)  }
        nativeModel!!.iconViewId?.let { builder.iconImageID(it)  }
        val nativeAdInfo = builder.build()
        nativeAdView = CaulyNativeAdView(activity)
        nativeAdView?.setAdInfo(nativeAdInfo)
        nativeAdView?.setAdViewListener(object : CaulyNativeAdViewListener {
            override fun onReceiveNativeAd(adView: CaulyNativeAdView, isChargeable: Boolean) {
                // The container is cleared only once the new ad has arrived, so a failed request
                // leaves the container as it was.
                container.removeAllViews()
                adView.attachToView(container)
                listener?.onLoaded()
                logMessage("Native is Loaded")
            }

            override fun onFailedToReceiveNativeAd(adView: CaulyNativeAdView, errorCode: Int, errorMsg: String?) {
                logMessage("Native failed to Load, errorMsg = $errorMsg")
                listener?.onFailed(errorMsg.toString())
            }
        })
        nativeAdView?.request()
    }

    override fun loadNativeList(listNativeId: String, listener: BannerListener2) {
        // The shared container is inflated before the init check, so it exists even when the load
        // then fails with "no init".
        if (listContainer == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listContainer = inflater.inflate(R.layout.ad_list_native, null) as ViewGroup
        }
        logMessage("loadListNative() Call")
        if (adInfo == null) {
            logMessage("is not initialize")
            listener.onFailed("no init")
            return
        }
        // A negative list layout id returns without calling listener.onFailed.
        if (caulyListLayoutId < 0) {
            logMessage("List Native layoutId is Empty")
            return
        }
        inflateListNativeLayout(caulyListLayoutId)
        // The old list view is destroyed, but listContainer keeps its children until the next ad
        // arrives and clears it.
        if (listNativeAdView != null) {
            listNativeAdView?.destroy()
        }
        val builder = CaulyNativeAdInfoBuilder(appId!!)
            .layoutID(listNativeModel!!.rootLayout)
            .sponsorVisible(false)
            .adRatio("480x480")
        listNativeModel!!.mediaViewId?.let { builder.mainImageID(it) }
        listNativeModel!!.headlineViewId?.let { builder.titleID(it)  }
        listNativeModel!!.subtitleViewId?.let { builder.subtitleID(it)  }
        listNativeModel!!.bodyViewId?.let { builder.textID(it)  }
        listNativeModel!!.callToActionViewId?.let { builder.clickingView(it)  }
        listNativeModel!!.iconViewId?.let { builder.iconImageID(it)  }
        val nativeAdInfo = builder.build()
        listNativeAdView = CaulyNativeAdView(activity)
        listNativeAdView?.setAdInfo(nativeAdInfo)
        listNativeAdView?.setAdViewListener(object : CaulyNativeAdViewListener {
            override fun onReceiveNativeAd(adView: CaulyNativeAdView, isChargeable: Boolean) {
                listContainer?.removeAllViews()
                adView.attachToView(listContainer)
                // The filled container is handed to the listener, and the listener decides where
                // to place it.
                listContainer?.let { listener.show(container = it) }
                logMessage("List Native is Loaded")
            }

            override fun onFailedToReceiveNativeAd(adView: CaulyNativeAdView, errorCode: Int, errorMsg: String?) {
                logMessage("List Native failed to Load, errorMsg = $errorMsg")
                listener.onFailed(errorMsg.toString())
            }
        })
        listNativeAdView?.request()
    }
}
