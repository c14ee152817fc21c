/*
 * Wraps the Appnext SDK behind the AdBase overrides for one Activity, covering a banner, an
 * interstitial, a single native ad and a list native ad. Each load method destroys the previous ad
 * of its kind, builds a new SDK object, and wires callbacks that report to the caller's listener
 * and log through logMessage. The two native paths first inflate a layout and walk its view tree
 * to record view ids by resource entry name in an AppnextNativeModel. When the ad loads,
 * bindNativeAdViews uses that model to fill the views. For the interstitial, the AdOption decides
 * whether it shows on load or reloads on close, and a failed OPTION_AUTO_LOAD request is stored so
 * that showInterstitial can retry it.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.appnext.ads.interstitial.Interstitial
import com.appnext.banners.BannerListener
import com.appnext.banners.BannerSize
import com.appnext.core.AppnextAdCreativeType
import com.appnext.core.AppnextError
import com.appnext.core.callbacks.OnAdOpened
import com.appnext.nativeads.MediaView
import com.appnext.nativeads.NativeAd
import com.appnext.nativeads.NativeAdListener
import com.appnext.nativeads.NativeAdRequest
import com.appnext.nativeads.NativeAdView
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener
import com.lorratix.adfactory.nativead.AppnextNativeModel

/**
 * Holds at most one SDK object of each ad kind at a time. The Activity is the context for every
 * SDK object, for layout inflation and for resolving resource entry names.
 */
internal class AppnextAdController(private val mActivity: Activity) : AdBase() {
    /**
     * Passed as the flag argument to logger on every logMessage call.
     */
    private var loggerEnabled: Boolean = false
    private var bannerView: com.appnext.banners.BannerView? = null
    private var interstitialAd: Interstitial? = null
    private var nativeAd: NativeAd? = null
    private var nativeContainer: ViewGroup? = null
    /**
     * Created by the first fillNativeModel call using that call's layout id, then reused across
     * loads. Later walks only overwrite the view ids they find, so ids from an earlier layout stay
     * unless they are replaced.
     */
    private lateinit var appnextNativeModel: AppnextNativeModel
    /**
     * Its timeout starts when an interstitial opens, but only if the field has been assigned,
     * which the isInitialized check guards.
     */
    private lateinit var clearHandler: TimeoutHandler
    private lateinit var baseLogger: (Boolean, String) -> Unit
    /**
     * The list native ad keeps its own ad, container and model, so it can be loaded and bound
     * without touching the single native ad.
     */
    private var listNativeAd: NativeAd? = null
    private var listNativeContainer: ViewGroup? = null
    private lateinit var appnextListNativeModel: AppnextNativeModel

    init {
        // Keeps the base class logger, so the logger override returns it and does not call
        // itself.
        baseLogger = super.logger
    }

    // Logs a message, with loggerEnabled as the logger's flag.
    protected val logMessage: (String) -> Unit
        get() = { message: String -> logger(loggerEnabled, message) }

    /**
     * Returns the base logger saved in init rather than reading super.logger each time.
     */
    override val logger: (Boolean, String) -> Unit get() {
        return baseLogger
    }

    /**
     * Banner, interstitial and both native ads are destroyed and cleared here, so they must be
     * loaded again afterwards.
     */
    override fun onDestroy() {
        if (bannerView != null)
            bannerView!!.destroy()

        bannerView = null

        if (interstitialAd != null)
            interstitialAd!!.destroy()

        interstitialAd = null

        if (nativeAd != null)
            nativeAd!!.destroy()

        nativeAd = null

        if (listNativeAd != null)
            listNativeAd!!.destroy()

        listNativeAd = null
    }

    override fun onPause() {

    }

    override fun onResume() {

    }

    /**
     * Shows the interstitial when it has loaded and returns true only in
     * that case. When the ad exists but is not loaded, it reloads only if an earlier auto-load
     * request failed and was remembered; the return value stays false either way.
     */
    override fun showInterstitial(): Boolean {
        logMessage("showInterstitial() Call")
        // Returns false without loading anything when loadInterstitial has never created an ad, or
        // when the ad was cleared by onDestroy.
        return when {
            interstitialAd != null ->
                when {
                    interstitialAd!!.isAdLoaded -> {
                        interstitialAd!!.showAd()
                        true
                    }
                    else -> {
                        logMessage("Interstitial is Not loading")

                        // These fields are set only by the error callback of an OPTION_AUTO_LOAD
                        // request and cleared by the next load, so other options never reload
                        // from here.
                        if (interstitialId != null && interstitialOption != null)
                            loadInterstitial(interstitialId!!, interstitialOption!!, interstitialListener)
                        false
                    }
                }
            else -> {
                logMessage("call showInterstitial after loadInterstitial")
                false
            }
        }
    }

    /**
     * The argument is passed to inflate as a layout resource id. If inflation fails, the error is
     * printed and nativeContainer keeps its previous value.
     */
    private fun inflateNativeLayout(layoutId: Int) {
        try {
            val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflates with a null root, so the view has no parent yet and can be added to a
            // container later. If the root view is not a ViewGroup, the cast throws, and the
            // exception is caught below.
            nativeContainer = inflater.inflate(layoutId, null) as ViewGroup
            fillNativeModel(nativeContainer!!, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The banner replaces the container's content only after it loads, so a failed load leaves the
     * container as it was.
     */
    override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
        logMessage("loadBanner() Call")
        if (bannerView != null)
            bannerView!!.destroy()

        bannerView = null

        // The old banner is destroyed before the new one is built, so only one BannerView is held
        // at a time.
        bannerView = com.appnext.banners.BannerView(mActivity)

        bannerView!!.setPlacementId(bannerId)

        bannerView!!.setBannerSize(BannerSize.BANNER)

        bannerView!!.loadAd(com.appnext.banners.BannerAdRequest())

        bannerView!!.setBannerListener(object : BannerListener() {
            override fun onError(error: AppnextError?) {
                super.onError(error)
                logMessage("Banner is Loaded")
                logMessage("Banner Failed to Load, errorCode = " + error?.errorMessage)

                listener?.onFailed(error?.errorMessage.toString())
            }

            override fun onAdLoaded(id: String?, type: AppnextAdCreativeType?) {
                super.onAdLoaded(id, type)
                logMessage("Banner is Loaded")
                listener?.onLoaded()
                // Clears the container before adding the banner, so repeated loads into the same
                // container never stack views.
                container.removeAllViews()
                container.addView(bannerView)

            }
        })

    }

    // Collects the ids of the list native ad views by their resource entry names.
    private fun fillListNativeModel(container: ViewGroup, layoutId: Int) {
        // The model is created once, so its layout id comes from the first walk even if later
        // calls pass another layout.
        if (!this::appnextListNativeModel.isInitialized)
            appnextListNativeModel = AppnextNativeModel(layoutId)

        // The loop below only inspects children, so the starting view is checked here for the root
        // and media ids.
        if (container is NativeAdView || container is MediaView) {
            // Ids of zero or less are skipped because getResourceEntryName throws for ids with no
            // resource, such as View.NO_ID.
            if (container.id > 0) {
                val entryName = mActivity.resources.getResourceEntryName(container.id)
                when (entryName) {
                    "an_root" ->
                        appnextListNativeModel = appnextListNativeModel.copy(rootLayoutId = container.id)
                    "an_media" ->
                        appnextListNativeModel = appnextListNativeModel.copy(mediaViewId = container.id)
                }
            }
        }

        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)

            if (child is ViewGroup) {

                // The recursive call below repeats this check with the same view as its container,
                // so the same id is written a second time.
                if (child is NativeAdView || child is MediaView) {
                    if (child.id > 0) {
                        val entryName = mActivity.resources.getResourceEntryName(child.id)
                        when (entryName) {
                            "an_root" -> appnextListNativeModel = appnextListNativeModel.copy(rootLayoutId = child.id)
                            "an_media" -> appnextListNativeModel = appnextListNativeModel.copy(mediaViewId = child.id)
                        }
                    }
                }

                // The walk is depth-first, so when two views carry the same entry name, the one
                // reached last sets the id.
                fillListNativeModel(child, layoutId)
            } else if (child.id > 0) {
                // Only views that are not ViewGroups are matched to the icon, rating, headline and
                // body names, so a ViewGroup with one of these names is ignored.
                val entryName = mActivity.resources.getResourceEntryName(container.getChildAt(i).id)
                when (entryName) {
                    "an_app_icon" ->
                        appnextListNativeModel = appnextListNativeModel.copy(iconViewId = container.getChildAt(i).id)
                    "an_rating" ->
                        appnextListNativeModel = appnextListNativeModel.copy(ratingViewId = container.getChildAt(i).id)
                    "an_headline" ->
                        appnextListNativeModel = appnextListNativeModel.copy(headlineViewId = container.getChildAt(i).id)
                    "an_body" ->
                        appnextListNativeModel = appnextListNativeModel.copy(bodyViewId = container.getChildAt(i).id)
                }
            }
        }
    }

    /**
     * Retry state, set only by the error callback of an OPTION_AUTO_LOAD request and read by
     * showInterstitial.
     */
    private var interstitialId: String? = null
    private var interstitialOption: AdOption? = null
    private var interstitialListener: FullScreenListener? = null
    override fun loadInterstitial(interstitialId: String, option: AdOption, listener: FullScreenListener?) {
        logMessage("loadInterstitial() Call")

        // An empty id fails at once, and no SDK object is created or destroyed.
        if (interstitialId.isEmpty()) {
            logMessage("Interstitial ID is Empty")
            listener?.onFailed("Interstitial ID is Empty")
            return
        }

        if (interstitialAd != null)
            interstitialAd?.destroy()

        interstitialAd = null
        // Only the option is cleared here, but showInterstitial needs both the id and the option
        // to be non-null, so clearing the option is enough to stop a stale retry.
        interstitialOption = null

        interstitialAd = Interstitial(mActivity, interstitialId)
        // The callbacks capture this local value, so each one acts on the instance it was
        // registered on even after a later load replaces the field.
        val interstitial = interstitialAd!!
        interstitialAd?.setMute(true)
        interstitialAd?.setOnAdLoadedCallback { _, _ ->
            when (option) {
                // With OPTION_AUTO_SHOW the ad shows as soon as it loads. Other options wait for
                // showInterstitial.
                AdOption.OPTION_AUTO_SHOW ->
                    interstitial.showAd()
                else -> {
                }
            }

            listener?.onLoaded()

            logMessage("interstitial is Loaded")
        }
        interstitialAd?.setOnAdErrorCallback { error ->
            listener?.onFailed(error)

            logMessage("interstitial Failed To Load, ${error}")

            // Remember the request so that a later show call can load it again
            if (option == AdOption.OPTION_AUTO_LOAD) {
                this@AppnextAdController.interstitialId = interstitialId
                this@AppnextAdController.interstitialOption = option
                interstitialListener = listener
            }
        }
        interstitialAd?.setOnAdClosedCallback {
            // With OPTION_AUTO_LOAD the same instance reloads after closing, so the next
            // showInterstitial call can show it again.
            when (option) {
                AdOption.OPTION_AUTO_LOAD ->
                    interstitial.loadAd()
                else -> {
                }
            }

            listener?.onClosed()

            logMessage("interstitial is Closed")
        }
        interstitialAd?.setOnAdOpenedCallback(object : OnAdOpened {
            override fun adOpened() {
                listener?.onImpression()
                logMessage("interstitial is Open")

                // Guarded because the lateinit handler may never be assigned, and reading it
                // unassigned would throw.
                if (this@AppnextAdController::clearHandler.isInitialized)
                    clearHandler.startTimeout()
            }
        })
        // Loading starts only after every callback is registered.
        interstitialAd?.loadAd()
    }

    override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
        logMessage("loadNative() call")
        if (nativeAd != null)
            nativeAd!!.destroy()

        nativeAd = null

        // appnextNativeLayoutId is used here as the layout resource to inflate for the native ad.
        inflateNativeLayout(appnextNativeLayoutId)

        // The new NativeAd is created after inflation, so onAdLoaded binds whichever
        // nativeContainer is current when the callback runs.
        nativeAd = NativeAd(mActivity, nativeId)
        nativeAd?.setAdListener(object : NativeAdListener() {
            override fun onAdLoaded(ad: NativeAd?, type: AppnextAdCreativeType?) {
                super.onAdLoaded(ad, type)
                listener?.onLoaded()
                logMessage("Native is Loaded")
                // The views are bound before the container is attached, so the ad appears already
                // filled in.
                bindNativeAdViews(ad, appnextNativeModel, nativeContainer)
                container.removeAllViews()
                // The container's old content is removed first, so each successful load shows
                // exactly one native view.
                container.addView(nativeContainer)
            }

            override fun onError(ad: NativeAd?, error: AppnextError?) {
                super.onError(ad, error)
                logMessage("Native failed to Load, errorMsg = " + error?.errorMessage)
                listener?.onFailed(error?.errorMessage.toString())
            }
        })
        // The request is limited to static creatives with a static caching policy.
        nativeAd?.loadAd(NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
        )
    }

    override fun loadNativeList(nativeId: String, listNativeAdsListener: BannerListener2) {
        logMessage("loadListNative() call")

        if (listNativeAd != null)
            listNativeAd!!.destroy()

        listNativeAd = null

        // appnextListLayoutId is used here as the layout resource to inflate for the list native ad.
        inflateListNativeLayout(appnextListLayoutId)

        listNativeAd = NativeAd(mActivity, nativeId)
        listNativeAd?.setAdListener(object : NativeAdListener() {
            override fun onAdLoaded(ad: NativeAd?, type: AppnextAdCreativeType?) {
                super.onAdLoaded(ad, type)
                logMessage("List Native is Loaded")
                // Binds the list model's ids to the list container, which are kept apart from the
                // single native ad's model.
                bindNativeAdViews(ad, appnextListNativeModel, listNativeContainer)

                // A failed inflation keeps the previous container, so this is null only when no
                // list layout has ever been inflated. In that case neither show nor onFailed is
                // called.
                if (listNativeContainer != null)
                    listNativeAdsListener.show(listNativeContainer!!)
            }

            override fun onError(ad: NativeAd?, error: AppnextError?) {
                super.onError(ad, error)
                logMessage("ListNative failed to Load, errorMsg = " + error?.errorMessage)
                listNativeAdsListener.onFailed(error?.errorMessage.toString())
            }
        })
        listNativeAd?.loadAd(NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY)
        )
    }

    /**
     * Works like inflateNativeLayout, but stores its result in listNativeContainer and fills the
     * list model.
     */
    private fun inflateListNativeLayout(layoutId: Int) {
        try {
            val inflater = mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listNativeContainer = inflater.inflate(layoutId, null) as ViewGroup
            fillListNativeModel(listNativeContainer!!, layoutId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Collects the ids of the native ad views by their resource entry names.
    private fun fillNativeModel(container: ViewGroup, layoutId: Int) {
        // Runs the same walk as fillListNativeModel, but writes to appnextNativeModel instead.
        if (!this::appnextNativeModel.isInitialized)
            appnextNativeModel = AppnextNativeModel(layoutId)

        if (container is NativeAdView || container is MediaView) {
            if (container.id > 0) {
                val entryName = mActivity.resources.getResourceEntryName(container.id)
                when (entryName) {
                    "an_root" ->
                        appnextNativeModel = appnextNativeModel.copy(rootLayoutId = container.id)
                    "an_media" ->
                        appnextNativeModel = appnextNativeModel.copy(mediaViewId = container.id)
                }
            }
        }

        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)

            if (child is ViewGroup) {
                if (child is NativeAdView || child is MediaView) {
                    if (child.id > 0) {
                        val entryName = mActivity.resources.getResourceEntryName(child.id)
                        when (entryName) {
                            "an_root" -> appnextNativeModel = appnextNativeModel.copy(rootLayoutId = child.id)
                            "an_media" -> appnextNativeModel = appnextNativeModel.copy(mediaViewId = child.id)
                        }
                    }
                }

                fillNativeModel(child, layoutId)

            } else if (child.id > 0) {
                val entryName = mActivity.resources.getResourceEntryName(container.getChildAt(i).id)
                when (entryName) {
                    "an_app_icon" ->
                        appnextNativeModel = appnextNativeModel.copy(iconViewId = container.getChildAt(i).id)
                    "an_rating" ->
                        appnextNativeModel = appnextNativeModel.copy(ratingViewId = container.getChildAt(i).id)
                    "an_headline" ->
                        appnextNativeModel = appnextNativeModel.copy(headlineViewId = container.getChildAt(i).id)
                    "an_body" ->
                        appnextNativeModel = appnextNativeModel.copy(bodyViewId = container.getChildAt(i).id)
                }
            }
        }
    }

    /**
     * Each view id that is null in the model is skipped, and findViewById searches the container
     * and all its descendants. Because every call is null-safe, a null ad or container makes each
     * step do nothing. For example, a model with only headlineViewId set leaves the other views
     * untouched and only sets the headline text.
     */
    private fun bindNativeAdViews(ad: NativeAd?, nativeModel: AppnextNativeModel, container: ViewGroup?) {
        nativeModel.iconViewId?.let {
            val adIcon: ImageView? = container?.findViewById(it)
            // The SDK downloads the icon from iconURL and displays it in adIcon.
            ad?.downloadAndDisplayImage(adIcon, ad.iconURL)
        }

        nativeModel.headlineViewId?.let {
            val headline: TextView? = container?.findViewById(it)
            headline?.text = ad?.adTitle
        }

        nativeModel.mediaViewId?.let {
            val media: MediaView? = container?.findViewById(it)
            ad?.setMediaView(media)
            // Media is muted and does not play on its own, which matches the muted interstitial.
            media?.setMute(true)
            media?.setAutoPLay(false)
        }

        nativeModel.ratingViewId?.let {
            val stars: TextView? = container?.findViewById(it)
            stars?.text = ad?.storeRating
        }

        nativeModel.bodyViewId?.let {
            val body: TextView? = container?.findViewById(it)
            body?.text = ad?.adDescription
        }

        // The root is registered last, after all content views are filled, so the SDK gets a
        // complete NativeAdView for clicks and tracking.
        nativeModel.rootLayoutId?.let {
            val nativeAdView: NativeAdView? = container?.findViewById(it)
            ad?.registerClickableViews(nativeAdView)
            ad?.setNativeAdView(nativeAdView)
        }
    }
}
