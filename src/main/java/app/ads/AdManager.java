/*
 * Fetches a list of ads from a remote endpoint, filters them for this device, picks one at random
 * by weight and shows it in caller-bound views. loadAds clears the list and starts FetchAdsTask,
 * which posts in the background and fills ads through parseAds, then hands control back to
 * onAdsLoaded on the UI thread. onAdsLoaded tells the listener and refreshes the views.
 * getCurrentAd picks once and caches the choice in currentAd, and reportHit opens that ad's click
 * URL and posts a hit for it. Call bindViews before the load finishes if the views should be
 * filled automatically.
 */
package app.ads;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import app.settings.AppUtils;

import com.cydatra.classic.xwlib.HttpUtil;
import com.cydatra.classic.xwlib.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    static final private String logTag = "AdManager";
    ArrayList<AdManager.AdItem> ads;
    AdListener2 listener;
    Context context;
    String appKey;
    String group;
    /**
     * Set only by getCurrentAd; loadAds clears ads but leaves this field alone, so an ad chosen
     * earlier keeps being returned.
     */
    AdItem currentAd;
    FetchAdsTask loadTask;
    View containerView;
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;

    public static long now() {
        return System.currentTimeMillis();
    }

    public AdManager(Context context, String appKey, String group) {
        this.ads = new ArrayList<>();
        this.listener = null;
        this.context = context;
        this.appKey = appKey;
        this.group = group;
        // Only the last level of the path is created, and any failure is ignored, so the directory
        // may still be absent afterwards.
        String path = getIconDirectory(context);

        try {
            File dir = new File(path);
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
        } catch (Exception ignored) {}
    }

    static public class AdItem {
        public int seq = 0;
        public String title = "";
        public String subtitle = "";
        public String imageUrl = "";
        public String clickUrl = "";
        public String packageName = "";
        public int minOs = 0;
        public int minVersion = 0;
        public int maxVersion = 0;
        public int weight = 0;

        public AdItem() {
        }
    }

    static public String getIconDirectory(Context context) {
        return context.getFilesDir().getPath() + "/" + "AdIcon";
    }

    // Picks a random ad index, each ad weighted by its "weight" value.
    public int selectWeightedIndex() {
        if (this.ads.size() == 0) {
            return -1;
        } else {
            int weightSum = 0;

            int i;
            for (i = 0; i < this.ads.size(); ++i) {
                weightSum += this.ads.get(i).weight;
            }

            if (weightSum <= 0) {
                return -1;
            }

            // The draw is reused from the summing loop's counter and must stay below weightSum,
            // which is why the sum is checked first.
            i = (new Random(System.currentTimeMillis())).nextInt(weightSum);
            int accum = 0;

            for (int k = 0; k < this.ads.size(); ++k) {
                accum += this.ads.get(k).weight;
                if (i < accum) {
                    LogUtil.info(logTag, "best index : " + k);
                    return k;
                }
            }

            return -1;
        }
    }

    /**
     * The list is emptied right away, so getCurrentAd finds nothing to choose until the task has
     * filled it again.
     */
    public void loadAds() {
        this.ads.clear();
        this.loadTask = new FetchAdsTask(this.context);
        this.loadTask.execute(new Void[0]);
    }

    /**
     * Does nothing when no ad can be chosen or no container is bound; the icon loads through
     * Glide, and any failure is only logged.
     */
    void refreshControls() {
        AdItem ad = this.getCurrentAd();

        if ( ad != null ) {
            try {
                if (this.containerView != null) {
                    if (ad != null) {
                        Glide.with(this.containerView.getContext())
                                .load(ad.imageUrl).into(this.iconView);
                    }

                    if (this.titleView != null) {
                        this.titleView.setText(ad.title);
                    }

                    if ( this.subtitleView != null ) {
                        this.subtitleView.setText(ad.subtitle);
                    }
                }
            }
            catch ( Exception e ) {
                LogUtil.info( logTag, "reloadControls() exception : " + e.getMessage() );
            }
        }
    }

    /**
     * A subtitle id of zero or less skips the lookup and leaves subtitleView as it was.
     */
    public void bindViews(View view, int iconImageViewId, int titleViewId, int subtitleViewId) {
        this.containerView = view;
        this.iconView = (ImageView)containerView.findViewById(iconImageViewId);
        this.titleView = (TextView)containerView.findViewById(titleViewId);

        if ( subtitleViewId > 0 ) {
            this.subtitleView = (TextView)containerView.findViewById(subtitleViewId);
        }
    }

    public interface AdListener2 {
        void onAdResult(boolean success, AdManager adManager);
    }

    /**
     * The constructor ignores its argument; the task reads appKey, group, context and ads from the
     * enclosing AdManager.
     */
    class FetchAdsTask extends AsyncTask<Void, Void, Boolean> {
        public FetchAdsTask(Context context) {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String response;
            ContentValues values = new ContentValues();
            values.put("app_key", AppUtils.encodeParam(appKey));
            values.put("grp", group);

            // Any network failure, including the 10000 timeout passed here, ends the task with
            // false.
            try {
                response = HttpUtil.post("http://api.example/sc/ad/get_ad.php", values, 10000);
            }
            catch ( Exception e ) {
                return false;
            }

            if ( this.isCancelled() ) {
                return false;
            } else {
                return this.parseAds(response) ? true : false;
            }
        }

        /**
         * Fills the outer ads list and returns true only when res_code is 0. A missing key in any
         * entry throws, so the result is false, but entries added before that point stay in the
         * list.
         */
        boolean parseAds(String ret) {
            try {
                JSONObject json = new JSONObject(ret);
                int code = json.getInt("res_code");
                // The value is unused, but getString throws when res_msg is missing, which makes
                // the whole parse fail.
                json.getString("res_msg");

                if ( code != 0 ) {
                    return false;
                }

                JSONArray ar = json.getJSONArray("list");
                for ( int i = 0; i < ar.length(); ++i ) {
                    JSONObject adJson = ar.getJSONObject(i);
                    AdItem item = new AdItem();

                    item.seq = adJson.getInt("seq");
                    item.title = adJson.getString("title");
                    item.subtitle = adJson.getString("stitle");
                    item.imageUrl = adJson.getString("img");
                    item.minOs = adJson.getInt("minos");
                    item.minVersion = adJson.getInt("minver");
                    item.maxVersion = adJson.getInt("maxver");
                    item.weight = adJson.getInt("weight");
                    item.clickUrl = adJson.getString("curl");
                    item.packageName = adJson.getString("pkg");

                    // Skip ads outside the supported OS and app version range
                    if ( item.minOs > 0 && item.minOs > AppUtils.getAndroidSdkInt() ) {
                        continue;
                    }

                    if ( item.minVersion > 0 && item.minVersion > 1 ) {
                        continue;
                    }

                    if ( item.maxVersion > 0 && item.maxVersion < 1 ) {
                        continue;
                    }

                    // An ad naming a package that is already installed on the device is skipped.
                    if ( item.packageName.length() > 0 ) {
                        if (AppUtils.isPackageInstalled(context, item.packageName)) {
                            LogUtil.info(logTag, "installed package : " + item.packageName);
                            continue;
                        }
                    }

                    LogUtil.info(logTag, "ad=" + item.title);
                    ads.add(item);
                }
            }
            catch ( Exception e ) {
                LogUtil.logError( logTag, "parse exception : " + e.getMessage() );
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled task never reaches onAdsLoaded, so the listener is not called for it.
            if (this.isCancelled()) {
                return;
            }

            onAdsLoaded( result );
        }
    }

    /**
     * Success is forced to false when no ad can be chosen, even if the request worked, for example
     * when every entry was filtered out. The listener runs before the views are refreshed, and
     * exceptions from either are swallowed.
     */
    void onAdsLoaded( boolean success ) {
        this.loadTask = null;

        try {
            if ( this.getCurrentAd() == null ) {
                success = false;
            }

            if ( listener != null ) {
                listener.onAdResult( success, this );
            }

            this.refreshControls();
        }
        catch ( Exception e ) {
        }
    }

    public void setListener(AdListener2 listener) {
        this.listener = listener;
    }

    /**
     * Chooses lazily: the first call with a usable list picks by weight and caches the result, and
     * later calls return that same ad.
     */
    public AdItem getCurrentAd() {
        if ( this.currentAd != null ) {
            return this.currentAd;
        }

        int adIndex = this.selectWeightedIndex();
        if (adIndex < 0) {
            return null;
        }

        this.currentAd = this.ads.get(adIndex);

        return this.currentAd;
    }

    /**
     * Does nothing unless an ad has already been chosen and has a click URL. The URL opens first,
     * then the hit is posted in the background; network errors are ignored.
     */
    public void reportHit( Context context, String appKey ) {
        if ( currentAd != null && !currentAd.clickUrl.isEmpty() ) {
            AppUtils.openUrl(context, currentAd.clickUrl);
        }
        else {
            return;
        }

        // The sequence number is copied before the task starts, so the hit reports the ad shown at
        // the time of the click.
        final int seq = this.currentAd.seq;

        AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ContentValues values = new ContentValues();
                values.put("app_key", AppUtils.encodeParam(appKey));
                values.put("version", AppUtils.getAppVersionCode(AdManager.this.context));
                values.put("ad_seq", seq);
                values.put("action", 2 );

                try {
                    HttpUtil.post("http://api.example/sc/ad/ad_hit.php", values, 10000);
                } catch (Exception e) {
                    return null;
                }

                return null;
            }
        };

        task.execute(new Void[0]);
    }
}
