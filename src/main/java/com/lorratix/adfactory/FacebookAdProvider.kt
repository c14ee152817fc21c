/*
 * Loads and shows Audience Network ads for one activity: a banner, an interstitial, a native ad
 * and a separate list native ad. Each load method first releases the ad it replaces, then builds a
 * fresh ad with a load config carrying a listener, and that listener's callbacks fill the caller's
 * container and notify the caller's listener. The two native paths inflate a layout and walk it to
 * collect child ids by resource entry name into a FacebookNativeModel. If the walk finds no
 * fa_media view they load a NativeBannerAd, otherwise a NativeAd, and on load they bind the ad's
 * texts and register the layout for clicks. The interstitial path shares retry state with
 * showInterstitial, and onDestroy releases every ad held in the fields.
 */
package com.lorratix.adfactory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener
import com.lorratix.adfactory.nativead.FacebookNativeModel

/**
 * Covers the inflate calls below that pass a null parent; with a null parent the layout_
 * attributes of the inflated root are not applied.
 */
@SuppressLint("InflateParams")
class FacebookAdProvider(private val activity: Activity) : AdBase() {

    override val logger: (Boolean, String) -> Unit = super.logger
    /**
     * Wraps the logger kept from AdBase so each call passes the current isTestDevices value as its
     * first argument.
     */
    protected val logMessage: (String) -> Unit = { msg ->
        logger(isTestDevices, msg)
    }

    /**
     * Each model is created anew by a mapping pass over a new layout, so no id of an earlier layout
     * stays set. rootLayout is the layout last mapped.
     */
    private lateinit var facebookNativeModel: FacebookNativeModel
    private lateinit var facebookListNativeModel: FacebookNativeModel
    /**
     * These three are saved only after an OPTION_AUTO_LOAD request fails. showInterstitial uses them to
     * retry that request.
     */
    private var interstitialId: String? = null
    private var interstitialOption: AdOption? = null
    private var interstitialListener: FullScreenListener? = null
    /**
     * Stays false, since nothing in this class assigns it after creation, so every logMessage call
     * passes false.
     */
    private var isTestDevices = false
    /**
     * Only one banner is held at a time; loadAdView destroys the previous one before it creates
     * the next.
     */
    private var bannerAdView: AdView? = null
    private var interstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null
    private var nativeBannerAd: NativeBannerAd? = null
    /**
     * Root of the layout inflated by the most recent loadNativeAd. The load callbacks read this
     * field when they run, not the layout that existed when the request was made, so a later call
     * changes what an earlier ad is bound to.
     */
    private var nativeLayout: ViewGroup? = null
    private var nativeAdOptions: AdOptionsView? = null
    private var nativeOptionsContainer: ViewGroup? = null
    private var listNativeAd: NativeAd? = null
    private var listNativeBannerAd: NativeBannerAd? = null
    private var listNativeLayout: ViewGroup? = null
    private var listNativeOptionsView: AdOptionsView? = null
    private var listOptionsContainer: ViewGroup? = null
    /**
     * Inflated once from R.layout.ad_list_native and reused for the provider's whole life. Each
     * list load refills it and passes the same instance to BannerListener2.show, and onDestroy
     * leaves it set.
     */
    private var listContainer: ViewGroup? = null
    /**
     * Stored in a field so onInterstitialDismissed can reload the current interstitialAd with the
     * same listener and cache flags.
     */
    private var interstitialLoadConfig: InterstitialAd.InterstitialLoadAdConfig? = null
    private lateinit var clearHandler: TimeoutHandler


    fun initializeAudienceNetwork() {
        AudienceNetworkAds.initialize(activity.applicationContext)
    }

    override fun onPause() {

    }

    /**
     * Releases every held ad and nulls the references, with native ads unregistered before they
     * are destroyed. After this, showInterstitial returns false without retrying until a new
     * interstitial load runs.
     */
    override fun onDestroy() {
        bannerAdView?.destroy()
        bannerAdView = null
        nativeAd?.unregisterView()
        nativeAd?.destroy()
        nativeAd = null
        nativeBannerAd?.unregisterView()
        nativeBannerAd?.destroy()
        nativeBannerAd = null
        listNativeAd?.unregisterView()
        listNativeAd?.destroy()
        listNativeAd = null
        listNativeBannerAd?.unregisterView()
        listNativeBannerAd?.destroy()
        listNativeBannerAd = null
        interstitialAd?.destroy()
        interstitialAd = null
        nativeLayout = null
        nativeAdOptions = null
    }

    override fun onResume() {

    }

    /**
     * Replaces the container's content with a 50-high banner once it loads, or empties the
     * container when loading fails. loadListener is told of the outcome before the container
     * changes.
     */
    override fun loadAdView(container: ViewGroup, bannerId: String, loadListener: LoadListener?) {
        logMessage("loadBanner() Call")


        // Any earlier banner is destroyed here even if it is still showing, so a repeat call never
        // leaves two live banners.
        bannerAdView?.destroy()
        bannerAdView = null
        // **********banner Ads initialization*********
        bannerAdView = AdView(activity, bannerId, AdSize.BANNER_HEIGHT_50)
        bannerAdView?.let { adView ->
            adView.loadAd(
                adView.buildLoadAdConfig().withAdListener(object : AdListener {
                    override fun onError(ad: Ad?, adError: AdError?) {
                        // Calling toString on a nullable value yields the text "null" when adError
                        // or its message is null, so the listener always gets a non-null string.
                        loadListener?.onFailed(adError?.errorMessage.toString())
                        container.removeAllViews()

                        logMessage("Banner Failed to Load, errorCode = " + adError?.errorMessage)
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        loadListener?.onLoaded()

                        logMessage("Banner is Loaded")

                        // The new adView has no parent yet, so after the container is cleared it
                        // can be added directly; the clearing drops any earlier banner or other
                        // content.
                        container.removeAllViews()
                        container.addView(adView)
                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }
                }).build()
            )
        }
    }

    /**
     * Returns true only when an interstitial object exists, reports loaded, and the activity is
     * neither finishing nor destroyed. In every other case it returns false and the ad is not
     * shown.
     */
    override fun showInterstitial(): Boolean {
        logMessage("showInterstitial() Call")

        if (interstitialAd == null) {
            logMessage("interstitial is not loaded")
            return false
        } else if (!interstitialAd!!.isAdLoaded || activity.isFinishing || activity.isDestroyed) {
            logMessage("interstitial is not loaded")
            if (interstitialId != null && interstitialOption != null) {
                // The saved id and option exist only after an OPTION_AUTO_LOAD failure that no
                // later loadInterstitial call has followed, because each load clears
                // interstitialOption.
                loadInterstitial(interstitialId!!, interstitialOption!!, interstitialListener)
            }
            return false
        } else {
            interstitialAd?.show()
            return true
        }
    }

    /**
     * Each call replaces the current interstitial with a new one for interstitialId. The option
     * decides the extra steps: OPTION_AUTO_SHOW shows the ad as soon as it loads, and
     * OPTION_AUTO_LOAD saves the arguments on failure and reloads after each dismissal.
     */
    override fun loadInterstitial(
        interstitialId: String,
        option: AdOption,
        listener: FullScreenListener?
    ) {
        logMessage("loadInterstitial() Call")

        // This return comes before the old ad is destroyed, so an interstitial that was loaded
        // earlier stays showable through showInterstitial.
        if (interstitialId.isEmpty()) {
            logMessage("Interstitial ID is Empty")
            listener?.onFailed("Interstitial ID is Empty")
            return
        }

        interstitialAd?.destroy()
        interstitialAd = null
        // Clearing only the option is enough to switch off the showInterstitial retry, because
        // that check needs both the id and the option; the id and listener keep their values from
        // the last failure.
        interstitialOption = null

        // *********load interstitial*************
        interstitialAd = InterstitialAd(activity, interstitialId)
        // The listener captures this call's option, id and listener, so the callbacks of each
        // request act on the arguments of that request.
        interstitialLoadConfig = interstitialAd?.buildLoadAdConfig()?.withAdListener(
            object : InterstitialAdListener {
                override fun onError(ad: Ad?, adError: AdError?) {
                    logMessage(
                        "interstitial Failed to Load errorCode = " + adError?.errorCode + ", errorMsg = " + adError?.errorMessage
                    )

                    listener?.onFailed(adError?.errorMessage.toString())

                    // Only auto-load requests keep their arguments for the retry in showInterstitial,
                    // until the next load.
                    if (option == AdOption.OPTION_AUTO_LOAD) {
                        // The qualified name is needed because the interstitialId parameter
                        // shadows the field of the same name.
                        this@FacebookAdProvider.interstitialId = interstitialId
                        this@FacebookAdProvider.interstitialOption = option
                        this@FacebookAdProvider.interstitialListener = listener
                    }
                }

                override fun onAdLoaded(ad: Ad?) {
                    logMessage("Interstitial is Loaded")

                    listener?.onLoaded()
                    // Auto-show is skipped while the activity is finishing or destroyed, and the
                    // ad then waits for showInterstitial.
                    if (option == AdOption.OPTION_AUTO_SHOW && !activity.isFinishing && !activity.isDestroyed) {
                        interstitialAd?.show()
                    }
                }

                override fun onAdClicked(ad: Ad?) {
                }

                override fun onInterstitialDisplayed(ad: Ad?) {
                    listener?.onImpression()

                    logMessage("interstitial is Open")
                    if (::clearHandler.isInitialized) {
                        clearHandler.startTimeout()
                    }
                }

                override fun onInterstitialDismissed(ad: Ad?) {
                    logMessage("Interstitial is Closed")

                    // The reload uses the interstitialAd and interstitialLoadConfig fields as they
                    // are now, so it reloads whichever interstitial is current. It runs before
                    // onClosed reaches the caller.
                    if (option == AdOption.OPTION_AUTO_LOAD && !activity.isFinishing && !activity.isDestroyed) {
                        interstitialAd?.loadAd(interstitialLoadConfig)
                    }
                    listener?.onClosed()
                }

                override fun onLoggingImpression(ad: Ad?) {
                }
            }
        )?.withCacheFlags(CacheFlag.ALL)?.build()
        // The result arrives only through the listener callbacks above; nothing is shown until
        // onAdLoaded runs.
        interstitialAd?.loadAd(interstitialLoadConfig)
    }

    /**
     * Inflates facebookNativeLayoutId, maps its views, and then picks the ad type from the map. A
     * layout with a fa_media view loads a NativeAd; any other layout loads a NativeBannerAd. On
     * load the layout becomes the container's only child and is bound to the ad. clickListener
     * receives onLoaded or onFailed.
     */
    override fun loadNativeAd(container: ViewGroup, nativeId: String, clickListener: ClickListener?) {
        logMessage("loadNative() Call")

        // A negative native layout id stops the load before any request is made, and clickListener
        // gets no callback.
        if (facebookNativeLayoutId < 0) {
            logMessage("Native layoutId is Empty")
            return
        }

        // This replaces nativeLayout and remaps facebookNativeModel before the request, so the
        // choice below reflects the layout that was just inflated.
        inflateNativeLayout(facebookNativeLayoutId)
        // Example: a layout holding fa_headline, fa_app_icon and fa_call_to_action but no fa_media
        // leaves mediaViewId null, so this branch loads a NativeBannerAd.
        if (facebookNativeModel.mediaViewId == null) {
            // Only the ad of the chosen kind is released here. A NativeAd from an earlier call
            // stays alive until a later NativeAd load or onDestroy.
            nativeBannerAd?.unregisterView()
            nativeBannerAd?.destroy()
            nativeBannerAd = null

            // *************load native*****************
            nativeBannerAd = NativeBannerAd(activity, nativeId)
            nativeBannerAd?.loadAd(
                nativeBannerAd!!.buildLoadAdConfig().withAdListener(
                    object : NativeAdListener {
                        override fun onError(ad: Ad?, error: AdError?) {
                            logMessage("Native failed to Load, errorMsg = " + error?.errorMessage)
                            clickListener?.onFailed(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // Drops callbacks from an ad that a later load has already replaced,
                            // so only the current request shows and binds views.
                            if (nativeBannerAd == null || nativeBannerAd != ad) {
                                return
                            }

                            // The layout can be null when every inflation so far has failed; in
                            // that case the ad loads but nothing is shown and no listener is
                            // called.
                            if (nativeLayout == null) {
                                return
                            }
                            container.removeAllViews()
                            container.addView(nativeLayout)

                            // The field is copied into a non-null local so the calls below do not
                            // need repeated null checks.
                            val nativBannerAd = nativeBannerAd ?: return

                            // Registering again requires that any earlier registration of this ad
                            // be undone first.
                            nativBannerAd.unregisterView()

                            //add optional view
                            facebookNativeModel.optionViewId?.let {
                                nativeOptionsContainer =
                                    nativeLayout!!.findViewById<ViewGroup>(it)
                            }
                            nativeOptionsContainer?.let {
                                // The cast needs the inflated root to be a NativeAdLayout; any
                                // other root throws here when an option container exists.
                                nativeAdOptions = AdOptionsView(
                                    activity,
                                    nativBannerAd,
                                    nativeLayout as NativeAdLayout,
                                    AdOptionsView.Orientation.HORIZONTAL,
                                    20
                                )
                                it.removeAllViews()
                                it.addView(nativeAdOptions)
                            }

                            // The whole layout is passed as the registered container, so the SDK
                            // tracks the complete ad view and not just the clickable children.
                            bindNativeBannerAdViews(nativBannerAd, nativeLayout!!, facebookNativeModel, nativeLayout!!)

                            // onLoaded fires only after the views are bound and registered, so the
                            // caller sees a ready ad.
                            clickListener?.onLoaded()

                            logMessage("Native is Loaded")
                        }

                        override fun onAdClicked(ad: Ad?) {

                        }

                        override fun onLoggingImpression(ad: Ad?) {

                        }

                        override fun onMediaDownloaded(ad: Ad?) {

                        }
                    }
                ).build()
            )
        } else {
            nativeAd?.unregisterView()
            nativeAd?.destroy()
            nativeAd = null
            // *************load native*****************
            nativeAd = NativeAd(activity, nativeId)
            nativeAd?.loadAd(
                nativeAd!!.buildLoadAdConfig().withAdListener(
                    object : NativeAdListener {
                        override fun onError(ad: Ad?, error: AdError?) {
                            logMessage("Native failed to Load, errorMsg = " + error?.errorMessage)
                            clickListener?.onFailed(error?.errorMessage.toString())
                        }

                        override fun onAdLoaded(ad: Ad?) {
                            // This is the same stale-callback guard as on the banner path, applied
                            // to nativeAd.
                            if (nativeAd == null || nativeAd != ad) {
                                return
                            }
                            if (nativeLayout == null) {
                                return
                            }
                            container.removeAllViews()
                            container.addView(nativeLayout)
                            val nativeAd = nativeAd ?: return

                            nativeAd.unregisterView()
                            //add optional view
                            facebookNativeModel.optionViewId?.let { nativeOptionsContainer = nativeLayout!!.findViewById<ViewGroup>(it) }
                            nativeOptionsContainer?.let {
                                // This constructor takes no orientation or size, unlike the
                                // NativeBannerAd path, and the cast accepts a null layout.
                                nativeAdOptions = AdOptionsView(
                                    activity,
                                    nativeAd,
                                    nativeLayout as NativeAdLayout?
                                )
                                it.removeAllViews()
                                it.addView(nativeAdOptions)
                            }

                            bindNativeAdViews(nativeAd, nativeLayout!!, facebookNativeModel, nativeLayout!!)


                            clickListener?.onLoaded()

                            logMessage("Native is Loaded")
                        }

                        override fun onAdClicked(ad: Ad?) {

                        }

                        override fun onLoggingImpression(ad: Ad?) {

                        }

                        override fun onMediaDownloaded(ad: Ad?) {

                        }
                    }
                ).build()
            )
        }
    }

    /**
     * Works like loadNativeAd but uses facebookListLayoutId, the list fields and
     * facebookListNativeModel. Instead of filling a caller's container, it fills the shared
     * listContainer and hands it to listNativeAdsListener.show.
     */
    override fun loadNativeList(listNativeId: String, listNativeAdsListener: BannerListener2) {
        logMessage("loadListNative() Call")

        // The wrapper is created before the layout id is checked, so it exists after the first
        // call even when that call stops early.
        if (listContainer == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listContainer = inflater.inflate(R.layout.ad_list_native, null) as ViewGroup
        }

        // A negative list layout id stops here without notifying listNativeAdsListener.
        if (facebookListLayoutId < 0) {
            logMessage("List Native layoutId is Empty")
            return
        }

        inflateListNativeLayout(facebookListLayoutId)
        // As in loadNativeAd, a missing fa_media view selects NativeBannerAd; only the ad of the
        // chosen kind is released.
        if (facebookListNativeModel.mediaViewId == null) {
            listNativeBannerAd?.unregisterView()
            listNativeBannerAd?.destroy()
            listNativeBannerAd = null

            listNativeBannerAd = NativeBannerAd(activity, listNativeId)

            listNativeBannerAd?.loadAd(
                listNativeBannerAd!!.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                    override fun onError(ad: Ad?, error: AdError?) {
                        logMessage("List Native failed to Load, errorMsg = " + error?.errorMessage)
                        listNativeAdsListener.onFailed(error?.errorMessage.toString())
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        // Unlike loadNativeAd, the container is refilled before the identity
                        // check. A callback from a replaced ad still puts the current
                        // listNativeLayout into listContainer, but then returns without binding it
                        // or calling show.
                        listContainer?.removeAllViews()
                        listContainer?.addView(listNativeLayout)

                        if (listNativeBannerAd == null || listNativeBannerAd != ad) {
                            return
                        }
                        if (listNativeLayout == null) {
                            return
                        }
                        val listNativeBannerAd = listNativeBannerAd ?: return

                        listNativeBannerAd.unregisterView()
                        //add optional view
                        facebookListNativeModel.optionViewId?.let { listOptionsContainer = listNativeLayout!!.findViewById<ViewGroup>(it) }
                        listOptionsContainer?.let {
                            listNativeOptionsView = AdOptionsView(
                                activity, listNativeBannerAd, listNativeLayout as NativeAdLayout?,
                                AdOptionsView.Orientation.HORIZONTAL, 20
                            )
                            it.removeAllViews()
                            it.addView(listNativeOptionsView)
                        }

                        bindNativeBannerAdViews(listNativeBannerAd, listNativeLayout!!, facebookListNativeModel, listNativeLayout!!)


                        // show receives listContainer and not listNativeLayout, so the caller
                        // places the wrapper, which holds the bound layout as its only child.
                        listContainer?.let { listNativeAdsListener.show(it) }

                        logMessage("List Native is Loaded")
                    }

                    override fun onAdClicked(ad: Ad?) {

                    }

                    override fun onLoggingImpression(ad: Ad?) {

                    }

                    override fun onMediaDownloaded(ad: Ad?) {

                    }
                }).build()
            )
        } else {
            listNativeAd?.unregisterView()
            listNativeAd?.destroy()
            listNativeAd = null

            listNativeAd = NativeAd(activity, listNativeId)

            listNativeAd?.loadAd(
                listNativeAd!!.buildLoadAdConfig().withAdListener(object : NativeAdListener {
                    override fun onError(ad: Ad?, error: AdError?) {
                        logMessage("List Native failed to Load, errorMsg = " + error?.errorMessage)
                        listNativeAdsListener.onFailed(error?.errorMessage.toString())
                    }

                    override fun onAdLoaded(ad: Ad?) {
                        listContainer?.removeAllViews()
                        listContainer?.addView(listNativeLayout)

                        if (listNativeAd == null || listNativeAd != ad) {
                            return
                        }
                        if (listNativeLayout == null) {
                            return
                        }
                        val listNativeAd = listNativeAd ?: return

                        listNativeAd.unregisterView()
                        //add optional view
                        facebookListNativeModel.optionViewId?.let { listOptionsContainer = listNativeLayout!!.findViewById<ViewGroup>(it) }
                        listOptionsContainer?.let {
                            listNativeOptionsView = AdOptionsView(
                                activity,
                                listNativeAd, listNativeLayout as NativeAdLayout?
                            )
                            it.removeAllViews()
                            it.addView(listNativeOptionsView)
                        }

                        bindNativeAdViews(listNativeAd, listNativeLayout!!, facebookListNativeModel, listNativeLayout!!)


                        listContainer?.let { listNativeAdsListener.show(it) }

                        logMessage("List Native is Loaded")
                    }

                    override fun onAdClicked(ad: Ad?) {
                    }

                    override fun onLoggingImpression(ad: Ad?) {
                    }

                    override fun onMediaDownloaded(ad: Ad?) {
                    }
                }).build()
            )
        }
    }

    /**
     * Any failure is only printed, for example a root that is not a ViewGroup or an id with no
     * resource entry. If inflation fails, the field and the model keep their earlier values. If
     * mapping fails, the new layout stays with a partly filled model.
     */
    private fun inflateNativeLayout(layoutId: Int) {
        try {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The field is set before mapping so the load callbacks use this layout even when
            // mapping stops partway.
            nativeLayout = inflater.inflate(layoutId, null) as ViewGroup
            mapNativeViews(nativeLayout!!, layoutId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun inflateListNativeLayout(layoutId: Int) {
        try {
            val inflater =
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listNativeLayout = inflater.inflate(layoutId, null) as ViewGroup
            mapListNativeViews(listNativeLayout!!, layoutId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * This walk matches mapNativeViews step for step, but it reads and writes
     * facebookListNativeModel.
     */
    private fun mapListNativeViews(nativeLayout: ViewGroup, layoutId: Int) {
        if (!::facebookListNativeModel.isInitialized || facebookListNativeModel.rootLayout != layoutId) {
            facebookListNativeModel = FacebookNativeModel(
                rootLayout = layoutId
            )
        }
        for (i in 0 until nativeLayout.childCount) {
            val view = nativeLayout.getChildAt(i)

            if (view is ViewGroup && view !is MediaView) {
                if (view.id > 0 && activity.resources
                        .getResourceEntryName(view.id) == "fa_option"
                ) {
                    facebookListNativeModel = facebookListNativeModel.copy(optionViewId = view.id)
                }
                mapListNativeViews(view, layoutId)
            } else {

                if (view.id > 0) {

                    when (activity.resources.getResourceEntryName(view.id)) {
                        "fa_headline" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(headlineViewId = view.id)
                        }
                        "fa_body" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(bodyViewId = view.id)
                        }
                        "fa_call_to_action" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(callToActionId = view.id)
                        }
                        "fa_media" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(mediaViewId = view.id)
                        }
                        "fa_app_icon" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(iconViewId = view.id)
                        }
                        "fa_subtitle" -> {
                            facebookListNativeModel = facebookListNativeModel.copy(subtitleViewId = view.id)
                        }

                    }
                }
            }
        }
    }

    /**
     * Walks the layout depth first and records in facebookNativeModel the id of each view whose
     * resource entry name it recognises. The recursive calls pass the same layoutId, so they add
     * to the model instead of resetting it.
     */
    private fun mapNativeViews(nativeLayout: ViewGroup, layoutId: Int) {
        // The model resets only when the layout id differs from the one last mapped. Mapping the
        // same layout again keeps the old model, and the pass writes the same ids back into the
        // same fields.
        if (!::facebookNativeModel.isInitialized || facebookNativeModel.rootLayout != layoutId) {
            facebookNativeModel = FacebookNativeModel(
                rootLayout = layoutId
            )
        }
        for (i in 0 until nativeLayout.childCount) {
            val view = nativeLayout.getChildAt(i)

            // A MediaView is a ViewGroup, but it is treated as a leaf so it can match fa_media or
            // fa_app_icon. Any other ViewGroup can only match fa_option, and then its children are
            // walked.
            if (view is ViewGroup && view !is MediaView) {
                if (view.id > 0 && activity.resources
                        .getResourceEntryName(view.id) == "fa_option"
                ) {
                    facebookNativeModel = facebookNativeModel.copy(optionViewId = view.id)
                }
                mapNativeViews(view, layoutId)
            } else {

                // A view without an id has the value -1, so this skips it. An id with no resource
                // entry throws in getResourceEntryName, and inflateNativeLayout catches that.
                if (view.id > 0) {

                    // When two views share an entry name, the one visited later in the walk wins.
                    // A fa_option that is not a ViewGroup matches none of these names and is
                    // ignored.
                    when (activity.resources.getResourceEntryName(view.id)) {
                        "fa_headline" -> {
                            facebookNativeModel = facebookNativeModel.copy(headlineViewId = view.id)
                        }
                        "fa_body" -> {
                            facebookNativeModel = facebookNativeModel.copy(bodyViewId = view.id)
                        }
                        "fa_call_to_action" -> {
                            facebookNativeModel = facebookNativeModel.copy(callToActionId = view.id)
                        }
                        "fa_media" -> {
                            facebookNativeModel = facebookNativeModel.copy(mediaViewId = view.id)
                        }
                        "fa_app_icon" -> {
                            facebookNativeModel = facebookNativeModel.copy(iconViewId = view.id)
                        }
                        "fa_subtitle" -> {
                            facebookNativeModel = facebookNativeModel.copy(subtitleViewId = view.id)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the mapped text views from the ad and collects the icon, the call-to-action button and
     * the media view as clickables. It then registers the container with the SDK. Headline, body
     * and subtitle are tagged but not made clickable.
     */
    private fun bindNativeAdViews(
        nativeAd: NativeAd,
        nativeLayout: View,
        nativeModel: FacebookNativeModel,
        container: ViewGroup
    ) {
        val clickableViews = ArrayList<View>()

        val facebookIcon: MediaView? = nativeModel.iconViewId?.let {
            // The icon, call to action and media views must exist once their ids are mapped; the
            // non-null assertion throws if the view is missing or of another type.
            val view = nativeLayout.findViewById<MediaView>(it)!!
            clickableViews.add(view)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_ICON)
            view
        }

        val facebookHeadline: TextView? = nativeModel.headlineViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_TITLE)
            view
        }

        val facebookBody: TextView? = nativeModel.bodyViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_BODY)
            view
        }

        val facebookSocialContext: TextView? = nativeModel.subtitleViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT)
            view
        }

        val facebookCallToAction: Button? = nativeModel.callToActionId?.let {
            val view = nativeLayout.findViewById<Button>(it)!!
            clickableViews.add(view)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION)
            view
        }

        val facebookMediaView: MediaView? = nativeModel.mediaViewId?.let {
            val view = nativeLayout.findViewById<MediaView>(it)!!
            clickableViews.add(view)
            view
        }

        facebookSocialContext?.text = nativeAd.adSocialContext

        facebookCallToAction?.text = nativeAd.adCallToAction
        // INVISIBLE hides the button but keeps its space in the layout.
        facebookCallToAction?.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        facebookHeadline?.text = nativeAd.advertiserName
        facebookBody?.text = nativeAd.adBodyText

        var facebookMedia: MediaView? = facebookMediaView
        // With no media view, the icon is used as the media view and is added to the clickables a
        // second time. If there is no icon either, this throws.
        if (facebookMediaView == null) {
            facebookMedia = facebookIcon ?: throw NullPointerException()
            clickableViews.add(facebookMedia)
        }

        // Arguments follow the SDK order: the container, the media view, the icon view and then
        // the clickables.
        nativeAd.registerViewForInteraction(
            container,
            facebookMedia,
            facebookIcon,
            clickableViews
        )
    }

    /**
     * Binds like bindNativeAdViews, but it registers only the icon, because the banner format
     * takes no media view.
     */
    private fun bindNativeBannerAdViews(
        nativeBannerAd: NativeBannerAd,
        nativeLayout: View,
        nativeModel: FacebookNativeModel,
        container: ViewGroup
    ) {
        val clickableViews = ArrayList<View>()

        val facebookIcon: MediaView? = nativeModel.iconViewId?.let {
            val view = nativeLayout.findViewById<MediaView>(it)!!
            clickableViews.add(view)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_ICON)
            view
        }

        val facebookHeadline: TextView? = nativeModel.headlineViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_TITLE)
            view
        }

        val facebookBody: TextView? = nativeModel.bodyViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_BODY)
            view
        }

        val facebookSocialContext: TextView? = nativeModel.subtitleViewId?.let {
            val view = nativeLayout.findViewById<TextView>(it)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT)
            view
        }

        val facebookCallToAction: Button? = nativeModel.callToActionId?.let {
            val view = nativeLayout.findViewById<Button>(it)!!
            clickableViews.add(view)
            NativeAdBase.NativeComponentTag.tagView(view, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION)
            view
        }

        val facebookMediaView: MediaView? = nativeModel.mediaViewId?.let {
            val view = nativeLayout.findViewById<MediaView>(it)!!
            clickableViews.add(view)
            view
        }

        facebookSocialContext?.text = nativeBannerAd.adSocialContext

        facebookCallToAction?.text = nativeBannerAd.adCallToAction
        facebookCallToAction?.visibility = if (nativeBannerAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        facebookHeadline?.text = nativeBannerAd.advertiserName
        facebookBody?.text = nativeBannerAd.adBodyText

        // On the banner paths, mediaViewId is null, because that is what chose NativeBannerAd. The
        // layout therefore needs a fa_app_icon MediaView, or this throws NullPointerException.
        if (facebookMediaView == null) {
            clickableViews.add(facebookIcon ?: throw NullPointerException())
        }

        // The container is registered with the icon and the clickables. The icon appears twice in
        // that list when the layout has no media view.
        nativeBannerAd.registerViewForInteraction(
            container,
            facebookIcon,
            clickableViews
        )
    }
}
