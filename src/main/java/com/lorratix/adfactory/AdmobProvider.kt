/*
 * Wraps the Google Mobile Ads SDK behind the AdBase contract for one Activity, loading banners,
 * interstitials and app-install native ads. Every load method first checks initialized, which only
 * initialize sets. Each load then uses either the caller's unit id or a fixed test unit id,
 * depending on testDeviceId and isTestMode. Native loads scan the configured layout to build an
 * AdmobNativeModel of child view ids; when an ad arrives they inflate that layout again and fill
 * it through populateNativeAdView. onPause, onResume and onDestroy pass the activity's lifecycle
 * on to the held ads, and onDestroy's isDestroyed flag makes later native callbacks drop their
 * ads.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAppInstallAd
import com.google.android.gms.ads.formats.NativeAppInstallAdView
import com.lorratix.adfactory.listener.BannerListener2
import com.lorratix.adfactory.listener.ClickListener
import com.lorratix.adfactory.listener.FullScreenListener
import com.lorratix.adfactory.listener.LoadListener
import com.lorratix.adfactory.nativead.AdmobNativeModel

internal class AdmobProvider : AdBase {

    /**
     * Listener saved together with the id and option after an OPTION_AUTO_LOAD interstitial
     * failure; showInterstitial hands it to the retry load.
     */
    private var interstitialListener : FullScreenListener? = null

    /**
     * The Activity is kept for the life of the provider and serves as the context for the SDK, for
     * inflation and for resource lookups; most methods dereference it with !!, so it must stay
     * non-null.
     */
    constructor(mActivity: Activity) : super() {
        this.activity = mActivity
    }

    /**
     * Returns the base class logger unchanged.
     */
    protected override val logger: (Boolean, String) -> Unit
        get () {
            return super.logger
        }

    /**
     * Built anew on every access, so it follows the current testDeviceId: messages reach logger
     * with enabled true only while a test device id is set.
     */
    protected val logCallback : (String)-> Unit
        get () {
            val loggerEnable = testDeviceId != null
            return { s -> logger(loggerEnable, s) }
        }

    private var activity : Activity? = null
    private var bannerView : AdView? = null
    private var interstitialAd : InterstitialAd? = null
    /**
     * nativeAd and listNativeAd hold the latest ad placed by loadNativeAd and loadNativeList, so
     * onDestroy can destroy them.
     */
    private var nativeAd : NativeAppInstallAd? = null
    private var listNativeAd: NativeAppInstallAd? = null
    private var listContainer: ViewGroup? = null
    /**
     * A non-null testDeviceId turns on logCallback output, lets an empty unit id pass the checks
     * and adds the device to each AdRequest; together with isTestMode it also swaps in the test
     * unit ids.
     */
    private var testDeviceId : String? = null
    /**
     * Ids found in the native layout's views; the model is rebuilt only when the layout id changes
     * and is otherwise refilled in place by each scan.
     */
    private var admobNativeModel: AdmobNativeModel? = null
    private var admobListNativeModel: AdmobNativeModel? = null
    /**
     * When set, its timeout is started each time an interstitial opens.
     */
    private var clearHandler : TimeoutHandler? = null

    /**
     * Read by both native load callbacks; once true, an arriving ad is neither stored nor shown.
     */
    private var isDestroyed = false
    private var isTestMode = true

    /**
     * The banner is destroyed and dropped. Each held native ad is destroyed and sets isDestroyed,
     * so native loads still in flight are discarded when they finish.
     */
    override fun onDestroy() {
        this.bannerView?.let {
            it.destroy()
            this.bannerView = null
        }

        this.nativeAd?.let {
            isDestroyed = true
            it.destroy()
        }

        this.listNativeAd?.let {
            isDestroyed = true
            it.destroy()
        }

        this.nativeAd = null
        this.listNativeAd = null
    }

    /**
     * Only the banner follows pause and resume; interstitials and native ads are left as they are.
     */
    override fun onPause() {
        this.bannerView?.pause()
    }

    override fun onResume() {
        this.bannerView?.resume()
    }

    /**
     * Test unit id used by both native loaders when a test device is set and isTestMode is true.
     */
    private val nativeTestId = "ca-app-pub-3940256099942544/2247696110"

    /**
     * Returns true only when the ad was actually shown. false covers four cases: not initialized,
     * no loadInterstitial yet, ad not loaded, or activity finishing or destroyed.
     */
    override fun showInterstitial(): Boolean {
        logCallback("showInterstitial() Call")
        if (!initialized) {
            logCallback("is not initialize")
            return false
        }
        else {
            if (this.interstitialAd != null) {
                // The ad is shown only when isLoaded is true and the activity is still alive. Otherwise
                // a reload is attempted, but only if an earlier auto-load failure saved an id and
                // option.
                if (this.interstitialAd!!.isLoaded && !this.activity!!.isFinishing && !this.activity!!.isDestroyed) {
                    this.interstitialAd!!.show()
                    return true
                } else {
                    logCallback("interstitial is not loaded")
                    interstitialUnitId?.let { unitId ->
                        interstitialOption?.let { option -> loadInterstitial(unitId, option, this.interstitialListener) }
                    }
                    return false
                }
            } else {
                logCallback("call showInterstitial after loadInterstitial")
                return false
            }
        }
    }

    /**
     * Inflates the layout only to scan its ids into admobNativeModel and then drops the view.
     * onAppInstallAdLoaded inflates the same layout again, so the ids found here match the views
     * there. An exception during inflation or the scan is printed, and whatever model is current
     * is returned.
     */
    private fun buildAdmobNativeModel(layout: Int): AdmobNativeModel {
        try {
            val inflater = this.activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val adView = inflater.inflate(layout, null) as ViewGroup
            fillNativeModel(adView, layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return admobNativeModel!!;
    }

    /**
     * Same steps as buildAdmobNativeModel, but the ids go into admobListNativeModel for list ads.
     */
    private fun buildAdmobListNativeModel(layout: Int): AdmobNativeModel {
        try {
            val inflater = this.activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val adView = inflater.inflate(layout, null) as ViewGroup
            fillListNativeModel(adView, layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return admobListNativeModel!!;
    }

    /**
     * An empty appId is logged with logging forced on and leaves initialized false; otherwise the
     * SDK is started with the activity as context.
     */
    fun initialize(appId: String) {
        if (appId.isEmpty()) {
            logger(true, "App Id is Empty")
            return
        }
        // initialized becomes true only here, after a non-empty app id. Until then every load method
        // logs and returns early.
        MobileAds.initialize(activity!!, appId)
        // Mutes ad audio app-wide before any load can run.
        MobileAds.setAppMuted(true)
        this.initialized = true
    }

    private val bannerTestId = "ca-app-pub-3940256099942544/6300978111"
    /**
     * Replaces the content of container with a new banner and starts its load; listener hears
     * onLoaded, or onFailed with the text from getErrorMessage. The early returns tell listener
     * nothing.
     */
    override fun loadAdView(container: ViewGroup, bannerId: String, listener: LoadListener?) {
        logCallback("loadBanner() Call")
        if (!initialized) {
            logCallback("is not initialize")
            return
        }

        // An empty bannerId passes only when a test device id is set; if isTestMode is then false,
        // the empty id goes to the AdView as it is.
        if (bannerId.isEmpty() && testDeviceId == null) {
            logCallback("Banner Id is Empty")
            return
        }

        val lp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val adView = AdView(activity)
        if (testDeviceId != null && isTestMode) {
            adView.setAdUnitId(bannerTestId)
        } else {
            adView.setAdUnitId(bannerId)
        }

        // ViewGroup.LayoutParams.MATCH_PARENT is -1, the value AdSize uses for full width, so the
        // banner spans its parent at a height of 50.
        adView.setAdSize(AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 50))
        val builder = AdRequest.Builder()
        if (testDeviceId != null) {
            builder.addTestDevice(testDeviceId!!)
        }
        val adRequest = builder.build()
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                val message = getErrorMessage(errorCode)
                logCallback("Banner Failed to Load, errorCode = $message")
                listener?.onFailed(message)
            }
            override fun onAdLoaded() {
                listener?.onLoaded()
                logCallback("Banner is Loaded")
            }
        })

        // Any banner kept from an earlier call gets destroy() and is dropped before the new one is
        // stored, so this provider holds at most one banner reference at a time.
        this.bannerView?.let {
            it.destroy()
            this.bannerView = null
        }

        this.bannerView = adView
        this.bannerView!!.loadAd(adRequest)
        // The container is cleared and given the banner right after loadAd starts, so it holds the
        // banner while it is still loading and drops any earlier children.
        container.removeAllViews()
        container.addView(adView, lp)
    }

    /**
     * Set only on an OPTION_AUTO_LOAD failure; showInterstitial needs both this and
     * interstitialOption to retry.
     */
    private var interstitialUnitId : String? = null
    private var interstitialOption : AdOption? = null
    private val interstitialTestId = "ca-app-pub-3940256099942544/1033173712"
    /**
     * Each call builds a new InterstitialAd and starts loading it; unlike loadAdView, failed early
     * checks are also reported to listener. OPTION_AUTO_SHOW shows the ad as soon as it loads, and
     * OPTION_AUTO_LOAD reloads after close and saves state for a retry after a failure.
     */
    override fun loadInterstitial(interstitialId : String, option: AdOption, listener: FullScreenListener?) {
        logCallback("loadInterstitial() Call")

        if (!initialized) {
            logCallback("is not initialize")
            listener?.onFailed("is not initialize")
            return
        }

        if (interstitialId.isEmpty() && testDeviceId == null) {
            logCallback("Interstitial ID is Empty")
            listener?.onFailed("Interstitial ID is Empty")
            return
        }

        // Clearing interstitialOption keeps showInterstitial from retrying until this new load
        // fails under OPTION_AUTO_LOAD, while interstitialUnitId and interstitialListener keep
        // their old values. Example: an AUTO_LOAD load fails and both are saved; showInterstitial
        // calls this method again, which sets the option to null; if the retry fails as well, the
        // values are saved once more.
        this.interstitialAd = null
        this.interstitialOption = null
        this.interstitialAd = InterstitialAd(this.activity!!)
        if (testDeviceId != null && isTestMode) {
            this.interstitialAd!!.setAdUnitId(interstitialTestId)
        } else
        {
            this.interstitialAd!!.setAdUnitId(interstitialId)
        }

        var builder = AdRequest.Builder()

        if (testDeviceId != null) {
            builder = builder.addTestDevice(testDeviceId!!)
        }

        val adRequest = builder.build()
        this.interstitialAd!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                // Auto-show happens only while the activity is neither finishing nor destroyed.
                // onLoaded is reported on every load, whether or not the ad was shown.
                if (option == AdOption.OPTION_AUTO_SHOW) {
                    if (!activity!!.isFinishing && !activity!!.isDestroyed) {
                        interstitialAd?.show()
                    }
                }
                listener?.onLoaded()
                logCallback("Interstitial is Loaded")
            }

            // Opening the ad counts as the impression reported to listener.
            override fun onAdOpened() {
                clearHandler?.startTimeout()
                logCallback("interstitial is Open")
                listener?.onImpression()
            }

            // Only OPTION_AUTO_LOAD failures save the id, option and listener. These saved values
            // are what showInterstitial uses to retry, and the next load clears them.
            override fun onAdFailedToLoad(errorCode: Int) {
                val message = getErrorMessage(errorCode)
                logCallback("Interstitial failed to Load, errorCode = $message")
                listener?.onFailed(message)
                if (option == AdOption.OPTION_AUTO_LOAD) {
                    this@AdmobProvider.interstitialUnitId = interstitialId
                    this@AdmobProvider.interstitialOption = option
                    this@AdmobProvider.interstitialListener = listener
                }
            }

            override fun onAdClosed() {
                // Reuses the same AdRequest to load the next ad into this same InterstitialAd, so
                // a later showInterstitial can show it without a new loadInterstitial.
                if (option == AdOption.OPTION_AUTO_LOAD) {
                    interstitialAd?.loadAd(adRequest)
                }
                listener?.onClosed()
                logCallback("Interstitial is Closed")
            }
        })

        this.interstitialAd!!.loadAd(adRequest)
    }

    // Collects the ids of the ad's child views by their resource entry names
    private fun fillNativeModel(adView: ViewGroup, layout: Int) {
        // A new layout starts a new model, so no id of an earlier layout stays. The nested calls
        // scan the same layout and keep filling this model.
        if (admobNativeModel?.rootLayout != layout) {
            admobNativeModel = AdmobNativeModel(layout)
        }

        // A child that is a ViewGroup, other than a MediaView, is searched in turn. A MediaView is
        // itself a ViewGroup but is treated as a leaf, so its own id can match ad_media.
        val childCount = adView.childCount
        for (i in 0 until childCount) {
            val v = adView.getChildAt(i)
            if (v is ViewGroup && v !is MediaView) {
                fillNativeModel(v, layout)
            } else {
                // Views without an id have View.NO_ID, -1, and are skipped. Example: a TextView
                // whose id entry name is ad_headline yields a copy of the model with
                // headlineViewId set to that id; unlisted names are ignored, and a later view with
                // the same name overwrites the earlier id.
                if (v.id > 0) {
                    val resName = activity!!.resources.getResourceEntryName(v.id)
                    if (resName != null) {
                        when (resName) {
                            "ad_headline" -> admobNativeModel = admobNativeModel!!.copy(headlineViewId = v.id)
                            "ad_media" -> admobNativeModel = admobNativeModel!!.copy(mediaViewId = v.id)
                            "ad_price" -> admobNativeModel = admobNativeModel!!.copy(priceViewId = v.id)
                            "ad_stars" -> admobNativeModel = admobNativeModel!!.copy(starRatingViewId = v.id)
                            "ad_store" -> admobNativeModel = admobNativeModel!!.copy(storeViewId = v.id)
                            "ad_body" -> admobNativeModel = admobNativeModel!!.copy(bodyViewId = v.id)
                            "ad_call_to_action" -> admobNativeModel = admobNativeModel!!.copy(callToActionViewId = v.id)
                            "ad_app_icon" -> admobNativeModel = admobNativeModel!!.copy(iconViewId = v.id)
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun fillListNativeModel(adView: ViewGroup, layout: Int) {
        // Same scan as fillNativeModel, but into the separate list model, which also starts anew
        // for a new layout.
        if (admobListNativeModel?.rootLayout != layout) {
            admobListNativeModel = AdmobNativeModel(layout)
        }

        val childCount = adView.childCount
        for (i in 0 until childCount) {
            val v = adView.getChildAt(i)
            if (v is ViewGroup && v !is MediaView) {
                fillListNativeModel(v, layout)
            } else {
                if (v.id > 0) {
                    val resName = activity!!.resources.getResourceEntryName(v.id)
                    if (resName != null) {
                        when (resName) {
                            "ad_headline" -> admobListNativeModel = admobListNativeModel!!.copy(headlineViewId = v.id)
                            "ad_media" -> admobListNativeModel = admobListNativeModel!!.copy(mediaViewId = v.id)
                            "ad_price" -> admobListNativeModel = admobListNativeModel!!.copy(priceViewId = v.id)
                            "ad_stars" -> admobListNativeModel = admobListNativeModel!!.copy(starRatingViewId = v.id)
                            "ad_store" -> admobListNativeModel = admobListNativeModel!!.copy(storeViewId = v.id)
                            "ad_body" -> admobListNativeModel = admobListNativeModel!!.copy(bodyViewId = v.id)
                            "ad_call_to_action" -> admobListNativeModel = admobListNativeModel!!.copy(callToActionViewId = v.id)
                            "ad_app_icon" -> admobListNativeModel = admobListNativeModel!!.copy(iconViewId = v.id)
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one app-install native ad into container. When the ad arrives, a view inflated from
     * admobNativeModel.rootLayout replaces the container's children. listener gets onLoaded or
     * onFailed from the AdLoader listener, apart from the view work done in onAppInstallAdLoaded.
     */
    override fun loadNativeAd(container: ViewGroup, nativeId: String, listener: ClickListener?) {
        logCallback("loadNative() Call")
        if (!initialized) {
            logCallback("is not initialize")
            return
        }

        if (nativeId.isEmpty() && testDeviceId == null) {
            logCallback("Native ID is Empty")
            return
        }

        // A negative admobNativeLayoutId stops the load; any other value is passed on as the layout to
        // inflate.
        if (admobNativeLayoutId < 0) {
            logCallback("Native layoutId is Empty")
            return
        }

        // Must run before the loader is built, because the load callback reads admobNativeModel!!
        // and its rootLayout.
        buildAdmobNativeModel(admobNativeLayoutId)

        var builder: AdLoader.Builder
        if (testDeviceId != null && isTestMode) {
            builder = AdLoader.Builder(this.activity!!, nativeTestId)
        } else {
            builder = AdLoader.Builder(this.activity!!, nativeId)
        }

        builder.forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
            override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
                if (isDestroyed) {
                    return
                }
                this@AdmobProvider.nativeAd = ad
                val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // The layout's root must be a NativeAppInstallAdView, or this cast fails.
                val adView = inflater.inflate(admobNativeModel!!.rootLayout, null) as NativeAppInstallAdView
                populateNativeAdView(ad, adView, admobNativeModel!!)
                container.removeAllViews()
                container.addView(adView)
            }
        })

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                val message = getErrorMessage(errorCode)
                logCallback("Native failed to Load, errorCode = $message")
                listener?.onFailed(message)
            }
            override fun onAdLoaded() {
                listener?.onLoaded()
                logCallback("Native is Loaded")
            }
            override fun onAdClosed() {}
        }).build()

        var requestBuilder = AdRequest.Builder()
        if (testDeviceId != null) {
            requestBuilder.addTestDevice(testDeviceId!!)
        }

        // The request adds the test device whenever one is set, whatever isTestMode is.
        adLoader.loadAd(requestBuilder.build())
    }

    /**
     * Works like loadNativeAd, but the ad goes into the shared listContainer, which the caller
     * receives through show once the load succeeds; failures go to onFailed, and the early returns
     * tell listNativeAdsListener nothing.
     */
    override fun loadNativeList(listNativeId: String, listNativeAdsListener: BannerListener2) {
        // The list container is inflated once from R.layout.ad_list_native and reused. This happens
        // before the initialized check, so the container exists even when the load then stops.
        if (listContainer == null) {
            val inflater = this.activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            listContainer = inflater.inflate(R.layout.ad_list_native, null) as ViewGroup
        }

        logCallback("loadListNative() Call")
        if (!initialized) {
            logCallback("is not initialize")
            return
        }

        if (listNativeId.isEmpty() && testDeviceId == null) {
            logCallback("loadListNative ID is Empty")
            return
        }

        // A negative admobListLayoutId stops the load; any other value is passed on as the layout to inflate.
        if (admobListLayoutId < 0) {
            logCallback("loadListNative layoutId is Empty")
            return
        }

        buildAdmobListNativeModel(admobListLayoutId)

        var builder: AdLoader.Builder
        if (testDeviceId != null && isTestMode) {
            builder = AdLoader.Builder(activity!!, nativeTestId)
        } else {
            builder = AdLoader.Builder(activity!!, listNativeId)
        }

        builder.forAppInstallAd(object : NativeAppInstallAd.OnAppInstallAdLoadedListener {
            override fun onAppInstallAdLoaded(ad: NativeAppInstallAd) {
                if (isDestroyed) {
                    return
                }
                // Kept in listNativeAd so onDestroy can destroy it.
                listNativeAd = ad
                val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val adView = inflater.inflate(admobListNativeModel!!.rootLayout, null) as NativeAppInstallAdView
                populateNativeAdView(ad, adView, admobListNativeModel!!)
                listContainer?.removeAllViews()
                listContainer?.addView(adView)
            }
        })

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                val message = getErrorMessage(errorCode)
                logCallback("List Native failed to Load, errorCode = $message")
                listNativeAdsListener.onFailed(message)
            }

            // Every successful load passes the same container object to show; onAppInstallAdLoaded
            // replaces its content each time.
            override fun onAdLoaded() {
                listContainer?.let { listNativeAdsListener.show(it) }
                logCallback("List Native is Loaded")
            }

            override fun onAdClosed() {}
        }).build()

        var requestBuilder = AdRequest.Builder()
        if (testDeviceId != null) {
            requestBuilder.addTestDevice(testDeviceId!!)
        }

        adLoader.loadAd(requestBuilder.build())
    }

    /**
     * An asset view is wired only when its id was found in the layout. Each view is registered
     * with adView before it is filled, and null or empty assets set their view to GONE. The casts
     * expect the headline, body, call-to-action, price and store views to be TextViews, the icon
     * an ImageView and the stars a RatingBar.
     */
    private fun populateNativeAdView(nativeAppInstallAd: NativeAppInstallAd, adView: NativeAppInstallAdView, model: AdmobNativeModel) {
        if (model.mediaViewId != null) {
            val mediaView = adView.findViewById<MediaView>(model.mediaViewId!!)
            adView.setMediaView(mediaView)
        }

        if (model.headlineViewId != null) {
            adView.setHeadlineView(adView.findViewById(model.headlineViewId!!))
            (adView.headlineView as TextView).text = nativeAppInstallAd.headline
        }

        if (model.bodyViewId != null) {
            adView.setBodyView(adView.findViewById<View>(model.bodyViewId!!))
            if (nativeAppInstallAd.body != null && nativeAppInstallAd.body.isNotEmpty()) {
                adView.bodyView?.let {
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                    (it as TextView).text = nativeAppInstallAd.body
                }
            } else {
                adView.bodyView!!.visibility = View.GONE
            }
        }

        if (model.callToActionViewId != null) {
            adView.setCallToActionView(adView.findViewById(model.callToActionViewId!!))
            if (nativeAppInstallAd.callToAction == null) {
                adView.callToActionView!!.visibility = View.GONE
            } else {
                adView.callToActionView?.let {
                    (it as TextView).text = nativeAppInstallAd.callToAction
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }

        if (model.iconViewId != null) {
            adView.setIconView(adView.findViewById(model.iconViewId!!))
            if (nativeAppInstallAd.icon == null) {
                adView.iconView!!.visibility = View.GONE
            } else {
                adView.iconView?.let {
                    (it as ImageView).setImageDrawable(nativeAppInstallAd.icon.drawable)
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }

        if (model.priceViewId != null) {
            adView.setPriceView(adView.findViewById(model.priceViewId!!))
            if (nativeAppInstallAd.price != null && nativeAppInstallAd.price.isNotEmpty()) {
                adView.priceView?.let {
                    (it as TextView).text = nativeAppInstallAd.price;
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                }
            } else {
                adView.priceView!!.visibility = View.GONE
            }
        }

        if (model.starRatingViewId != null) {
            adView.setStarRatingView(adView.findViewById(model.starRatingViewId!!))
            if (nativeAppInstallAd.starRating == null) {
                adView.starRatingView!!.visibility = View.GONE
            } else {
                adView.starRatingView?.let {
                    (it as RatingBar).rating = nativeAppInstallAd.starRating.toFloat()
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                    // A rating of 0 or below hides the bar even when a value was given.
                    if (nativeAppInstallAd.starRating.toFloat() <= 0) it.visibility = View.GONE
                }
            }
        }

        if (model.storeViewId != null) {
            adView.setStoreView(adView.findViewById(model.storeViewId!!))
            if (nativeAppInstallAd.store != null && nativeAppInstallAd.store.isNotEmpty()) {
                adView.storeView?.let {
                    (it as TextView).text = nativeAppInstallAd.store;
                    if (it.visibility == View.VISIBLE) {
                        it.visibility = View.VISIBLE
                    }
                }
            } else {
                adView.storeView!!.visibility = View.GONE
            }
        }

        // Called last, after every asset view is registered and filled, to attach the ad to the
        // view.
        adView.setNativeAd(nativeAppInstallAd)
    }

    /**
     * Codes 0, 1, 2, 3 and 8 map to fixed descriptions, and any other code, such as 5, yields
     * "Unknown ErrorCode". The text is both logged and passed to the listeners.
     */
    private fun getErrorMessage(errorCode: Int): String {
        val message: String
        when (errorCode) {
            0 -> message = "Something happened internally; for instance, an invalid response was received from the ad server."
            1 -> message = "The ad request was invalid; for instance, the ad unit ID was incorrect."
            2 -> message = "The ad request was unsuccessful due to network connectivity."
            3 -> message = "The ad request was successful, but no ad was returned due to lack of ad inventory."
            8 -> message = "The ad request was not made due to a missing app ID."
            else -> message = "Unknown ErrorCode"
        }
        return message
    }
}
