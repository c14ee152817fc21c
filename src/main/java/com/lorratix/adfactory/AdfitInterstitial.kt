/*
 * Shows an AdFit banner full screen as an interstitial. A caller gets startAction from
 * getStartAction and invokes it; that starts this activity and then stores the banner, listener
 * and timeout handler in companion fields. onCreate runs after that call returns and reads those
 * fields. onDestroy destroys the banner, runs the registered destroy action and clears the fields.
 */
package com.lorratix.adfactory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.kakao.adfit.ads.ba.BannerAdView
import com.lorratix.adfactory.listener.FullScreenListener

class AdfitInterstitial : AppCompatActivity() {
    companion object {
        /**
         * Shared static state that holds one interstitial at a time; a second start overwrites
         * these values.
         */
        private var banner: BannerAdView? = null
        private var interstitialListener : FullScreenListener? = null
        private var clearHandler: TimeoutHandler? = null
        /**
         * Not reset in onDestroy, so the action stays registered for later interstitials.
         */
        private var onDestroyAction: () -> Unit = {}

        // Opens this activity and hands it the banner, listener and timeout handler to use
        private val startAction: (Activity, BannerAdView, FullScreenListener?, TimeoutHandler?) -> Unit =
            { activity, bannerAdView, listener, handler ->
                val intent = Intent(activity, AdfitInterstitial::class.java)
                intent.putExtra("EXTRA_ACTIVITY", activity::class.java)
                activity.startActivity(intent)
                activity.overridePendingTransition(0, 0)

                banner = bannerAdView
                interstitialListener = listener
                clearHandler = handler
            }

        fun getStartAction() = startAction

        fun setOnDestroyAction(action: () -> Unit) {
            onDestroyAction = action
        }
    }

    private val container by lazy { findViewById<LinearLayout>(R.id.container)!! }
    private val closeBtn by lazy { findViewById<LinearLayout>(R.id.closeBtn)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.interstitial)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        banner?.let { banner ->
            banner.parent?.let { (it as ViewGroup).removeAllViews() }
            container.addView(banner)
        }

        println("XwAds_AdFit : interstitial is Open")
        // The impression is reported and the timeout started as soon as the activity is created.
        interstitialListener?.onImpression()
        clearHandler?.startTimeout()

        closeBtn.setOnClickListener {
            finish()
            println("Xwads_Adfit : Interstitial is Closed")
            interstitialListener?.onClosed()
        }

    }
    override fun onDestroy() {
        super.onDestroy()
        banner?.destroy()
        onDestroyAction.invoke()

        banner = null
        interstitialListener = null
        clearHandler = null
    }

    /**
     * Skips super and closes directly, reporting onClosed just as the close button does.
     */
    override fun onBackPressed() {
        finish()
        interstitialListener?.onClosed()
    }

    override fun onPause() {
        super.onPause()
        banner?.pause()
    }

    override fun onResume() {
        super.onResume()
        banner?.resume()
    }

}
