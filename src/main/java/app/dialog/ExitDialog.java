/*
 * Shows the exit confirmation, optionally with an ad in adLayout and a wait panel until ad results
 * arrive. The constructor hides the OK, cancel and message views, then starts loadAds. loadAds
 * reads the ad settings from ConfigStore and may request a native ad through AdFactory and a pog
 * ad through AdManager. Callbacks from both sources set adReady, which showDialog, called later by
 * the owner, uses to choose between the ad layout and the plain message layout. onAdResult reveals
 * the buttons once the pog ad answers, and back destroys the native ad before cancelling.
 */
package app.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.settings.ConfigStore;
import com.lorratix.adfactory.AdBase;
import com.lorratix.adfactory.AdFactory;
import com.lorratix.adfactory.listener.ClickListener;

import com.cydatra.classic.R;

public class ExitDialog extends BaseDialog implements AdManager.AdListener2 {

    Button okButton, cancelButton;
    TextView messageView;
    LinearLayout adLayout;
    LinearLayout contentLayout;
    LinearLayout buttonLayout;
    FrameLayout rootLayout;
    LinearLayout waitLayout;

    AdBase nativeAd;
    AdManager adLoader;  // POG
    /**
     * Set by onAdResult whatever its outcome and cleared by releaseAndCancel; openPogAd reports a
     * hit only while it is true.
     */
    boolean adLoaded = false;

    /**
     * Read by showDialog to decide whether the ad area stays visible; false until a native or pog
     * callback arrives.
     */
    Boolean adReady = false;
    Boolean hasAdPending = false;
    Boolean pogLoaded = false;

    /**
     * Native ad callbacks: a failure clears adReady, a load or a click sets it.
     */
    ClickListener adListener = new ClickListener() {
        @Override
        public void onFailed(String error) {
            adReady = false;
        }

        @Override
        public void onClicked() {
            adReady = true;
        }

        @Override
        public void onLoaded() {
            adReady = true;
        }
    };


    /**
     * OK reports code 1, cancel reports code 2, and a tap on the ad image goes to openPogAd.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnOK:
                    dismissWithResult(1, 0);
                    break;

                case R.id.btnCancel:
                    dismissWithResult(2, 0);
                    break;

                case R.id.ivImage:
                    openPogAd();
                    break;
            }
        }
    };

    public ExitDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_exit);

        okButton = findViewById(R.id.btnOK);
        okButton.setOnClickListener(clickListener);
        // The buttons and the message stay hidden until loadAds, an ad result or showDialog
        // reveals them.
        okButton.setVisibility(View.GONE);

        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);
        cancelButton.setVisibility(View.GONE);

        waitLayout = findViewById(R.id.liWait);
        contentLayout = findViewById(R.id.liContent);
        adLayout = findViewById(R.id.liAd);
        buttonLayout = findViewById(R.id.liButton);
        rootLayout = findViewById(R.id.flExitRoot);

        setCancelable(false);

        messageView = findViewById(R.id.tvExitMsg);
        messageView.setVisibility(View.GONE);

        findViewById(R.id.ivImage).setOnClickListener(clickListener);

        loadAds();
    }


    void loadAds() {
        int adType = ConfigStore.readNewAdtype(getContext());
        String pog_key = ConfigStore.readPogKey(getContext());
        String app_id = ConfigStore.readNewAppId(getContext());
        String nat_id = ConfigStore.readNewExitNative(getContext());

        boolean nativeRequested = false;
        boolean pogRequested = false;

        // Type 1 requests no ad, so both flags stay false and the plain layout below is shown at
        // once.
        if (adType == 1) {
            nativeRequested = false;
            pogRequested = false;
        } else {
            if (activity != null) {
                nativeAd = AdFactory.INSTANCE.createAd(adType, activity, app_id);
                nativeAd.setNativeLayouts(R.layout.ad_native_admob_large, R.layout.ad_native_cauly_large, R.layout.ad_native_facebook_large, R.layout.ad_native_appnext_large);
                nativeAd.loadNativeAd(adLayout, nat_id, adListener);

                nativeRequested = true;
            }

            if (!pog_key.isEmpty())
                pogRequested = true;
        }


        // With nothing requested the message and buttons show now. A native-only request changes
        // nothing here, leaving the views as the constructor set them until showDialog runs.
        if (!nativeRequested && !pogRequested) {
            waitLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        } else if (pogRequested) {
            // Registering this dialog as listener means onAdResult later hides the wait panel.
            adLoader = new AdManager(getContext(), "DA070", pog_key);
            adLoader.bindViews(adLayout, R.id.ivImage, 0, 0);
            adLoader.setListener(this);
            adLoader.loadAds();

            waitLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing adLoaded stops openPogAd from reporting hits after the dialog closes.
     */
    public void releaseAndCancel() {
        if (nativeAd != null)
            nativeAd.onDestroy();

        adLoaded = false;

        cancel();
    }

    void openPogAd() {
        if (adLoaded)
            adLoader.reportHit(getContext(), ConfigStore.readPogKey(getContext()));
    }

    public void showDialog() {
        // There are three layouts. Ready with a pending ad keeps adLayout unless the pog load
        // failed. Ready without one shows the message and the ad with 10 dp side padding. Not
        // ready shows only the message and the buttons.
        if (adReady) {
            int adType = ConfigStore.readNewAdtype(activity);
            // Ad type 5 shrinks the root to wrap its content instead of keeping its layout size.
            if (adType == 5) {
                ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                rootLayout.setLayoutParams(lp);
            }

            if (hasAdPending) {
                waitLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                // A failed pog ad load hides the ad area and shows the message in its place.
                if (!pogLoaded) {
                    messageView.setVisibility(View.VISIBLE);
                    adLayout.setVisibility(View.GONE);
                }
            } else {
                waitLayout.setVisibility(View.GONE);
                okButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.VISIBLE);

                int padding = (int) dpToPx(getContext(), 10);
                adLayout.setPadding(padding, 0, padding, 0);
            }

        } else {
            waitLayout.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        }

        show();
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
        // becomes 30 px.
        float density = context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return dp * density;
    }

    @Override
    public void onBackPressed() {
        // The base reports code 2 to the listener first; then the native ad is destroyed and the
        // dialog cancelled.
        super.onBackPressed();
        releaseAndCancel();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onAdResult(boolean success, AdManager manager) {
        // Runs whether or not the load succeeded, so the buttons always appear; on failure the
        // message replaces the ad area.
        adReady = true;
        waitLayout.setVisibility(View.GONE);
        okButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        adLoaded = true;

        pogLoaded = success;

        if (!pogLoaded) {
            messageView.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        }
    }
}
