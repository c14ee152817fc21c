/*
 * Runs the launch screen: it posts a 2-second timer, sends a request-kind-1 device report, and
 * parses the reply into the stored settings and ad IDs. It opens MainActivity only once both the
 * check (checkDone) and the wait (timerElapsed) are done. When the reply sets spType to 2 with an
 * ad type other than 1, a full-screen ad is loaded first, and its close or fail callback opens
 * MainActivity instead. Version replies can block this with a forced update dialog or insert an
 * optional new-version dialog. The `launched` flag makes sure MainActivity is started at most
 * once.
 */
package com.cydatra.classic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.lifecycle.LifecycleHelper;
import app.settings.AppUtils;
import app.settings.ConfigStore;
import app.settings.FlagStore;

import com.common.app.api.ApiConfig;
import com.common.app.api.ApiRequestFactory;

import com.cydatra.classic.R;
import com.cydatra.classic.xwlib.FileDownloader;
import com.lorratix.adfactory.AdBase;
import com.lorratix.adfactory.AdFactory;
import com.lorratix.adfactory.AdOption;
import com.lorratix.adfactory.listener.FullScreenListener;

import java.io.File;

import org.json.JSONObject;

/*
 * 스플래쉬 화면 및 초기 버전체크 기능 수행
 * 발생가능한 동작 :
 *  1. 버전업
 *  2. 팝업광고
 *  3. 배너광고는 존재하지 않음
 *  4. 에러 발생시 에러 메세지 표시
 */
@SuppressWarnings("deprecation")
public class SplashActivity extends Activity {
    Boolean adOption = false;

    /**
     * Starts at 1 and is replaced by the server's sp_sptype in handleResponse; only the value 2
     * makes the ad show first.
     */
    int spType = 1;
    boolean showAdFirst = false;
    /**
     * Kept in a field so the activity's pause, resume and destroy events can be passed on to the
     * ad.
     */
    AdBase startAd;
    /**
     * True while a full-screen ad is pending; onBackPressed ignores the back key in this state.
     */
    boolean adPending = false;
    /**
     * Set by the ad's onLoaded callback so that onRestart can treat a return to this screen as the
     * end of the ad.
     */
    boolean adReady = false;

    ImageView splashImage;

    /**
     * Fires 2 seconds after onCreate. If the server check is already done, it launches at once;
     * otherwise it records that the wait is over, and handleResponse launches when it finishes.
     */
    Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (checkDone) launchMain();
            else timerElapsed = true;
        }
    };

    /**
     * A tap on the splash image skips the rest of the 2-second wait. Before the check is done, the
     * tap only marks the wait as over. After the check, it launches unless an ad must show first,
     * in which case the tap does nothing.
     */
    View.OnClickListener splashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ivSplash) {
                if (checkDone) {
                    if (!showAdFirst) {
                        launchMain();
                    }
                }
                else timerElapsed = true;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key is blocked while an ad is pending, so the ad callbacks stay in charge of
        // leaving this screen.
        if (adPending) return;

        // Setting `launched` stops any later timer, tap or response from opening MainActivity
        // after the user has left.
        launched = true;
        timerHandler.removeMessages(0);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Unsupported devices finish before anything is registered or requested; startAd stays
        // null, which the lifecycle methods allow for.
        if (!AppUtils.isSupportedDevice(this)) {
            finish();
            Toast.makeText(this, getResources().getString(R.string.not_supported_device), Toast.LENGTH_LONG).show();
            return;
        }

        LifecycleHelper.register(this);
        requestFactory = new ApiRequestFactory(this);
        splashImage = (ImageView) findViewById(R.id.ivSplash);
        splashImage.setOnClickListener(splashClickListener);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

        if (0 == FlagStore.readLastReviewPopupTime(this))
            FlagStore.saveLiveTvUpdateKey(this, AppUtils.generateKey());

        // Message 0 is the minimum display time; launchMain and loadAd remove it so it cannot fire
        // after a launch or during an ad.
        timerHandler.sendEmptyMessageDelayed(0, 2000);

        //광고정보요청
        reportDeviceInfo();
    }

    /**
     * Set only after a successful reply that passed the version checks, either directly or through
     * the new-version dialog's close path.
     */
    boolean checkDone = false;
    boolean timerElapsed = false;

    boolean launched = false;

    /**
     * The `launched` guard is needed because the timer, a tap, the ad callbacks, onRestart and the
     * dialogs can each reach this method. The fade transition is applied before finish so that the
     * splash screen is not left on the back stack.
     */
    private void launchMain() {
        if (launched) return;

        timerHandler.removeMessages(0);
        launched = true;
        startActivity(new Intent(this, MainActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private ApiRequestFactory requestFactory;
    /**
     * Only replies to request kind 1, which reportDeviceInfo sends, go to handleResponse.
     */
    private ApiConfig.ApiCallback requestCallback = new ApiConfig.ApiCallback() {
        @Override
        public void onResult(ApiConfig api, int reqKind, String body) {
            if (reqKind == 1) {
                handleResponse(body);
            }
        }
    };

    Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    FullScreenListener adListener = new FullScreenListener() {
        @Override
        public void onImpression() {
        }

        @Override
        public void onClicked() {
        }

        // When the ad closes, the start-popup time is recorded and the app moves on to
        // MainActivity.
        @Override
        public void onClosed() {
            adPending = false;
            //시작 갱신시간 업데이트
            ConfigStore.saveLastStartPopupTime(SplashActivity.this, AppUtils.currentTime());
            launchMain();
        }

        @Override
        public void onLoaded() {
            adReady = true;
        }

        // A failed ad clears the pending state and launches anyway, so an ad error never leaves
        // the user stuck on the splash screen.
        @Override
        public void onFailed(String errMsg) {
            adPending = false;
            launchMain();
        }
    };

    /**
     * The dialog cannot be cancelled and has only an exit button, so any network or server error
     * ends the activity.
     */
    void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forced update: the dialog cannot be cancelled, so the user must update or exit. Update type
     * 2 downloads the APK inside the app. Any other type opens the stored market URL and finishes.
     */
    void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.low_version_msg));
        builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                if (FlagStore.readUpdateType(SplashActivity.this) == 2) {
                    downloadUpdate();
                } else {
                    AppUtils.openUrl(SplashActivity.this, FlagStore.readMarketUrl(SplashActivity.this));
                    finish();
                }
            }
        });

        builder.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                finish();
            }
        });

        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Cancels the timer so the minimum wait cannot launch MainActivity while the ad loads. The ad
     * type, app ID and start-popup ID come from values that handleResponse stored just before.
     */
    void loadAd() {
        timerHandler.removeMessages(0);

        int adt = ConfigStore.readNewAdtype(this);
        String appId = ConfigStore.readNewAppId(this);
        String spid = ConfigStore.readNewStartPop(this);

        startAd = AdFactory.INSTANCE.createAd(adt, this, appId);
        // With OPTION_AUTO_SHOW, the ad shows itself once it has loaded; the listener then reports
        // impression, close or failure.
        startAd.loadInterstitial(spid, AdOption.OPTION_AUTO_SHOW, adListener);
        if(adt != 1) {
            adPending = true;
        }
    }

    /**
     * Sends the device identity, locale and OS details as request kind 1. The reply arrives
     * through requestCallback.
     */
    void reportDeviceInfo() {
        ApiConfig request = requestFactory.createRequest(1, requestCallback);
        request.addParam("user_id", AppUtils.encodeParam(AppUtils.getDeviceId(this)));
        request.addParam("mac", AppUtils.getMacAddress(this));
        request.addParam("lang", AppUtils.getLanguage(this));
        request.addParam("country", AppUtils.getCountry(this));
        request.addParam("os_ver", AppUtils.getOsVersion());
        request.addParam("model", AppUtils.getModel());
        request.addParam("gaid", FlagStore.readGaid(this));

        request.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (startAd != null) {
            startAd.onDestroy();
        }
    }

    /**
     * Runs when the activity comes back to the foreground. After an ad has loaded, this is taken
     * as the user returning from the ad, so the activity does the same work as onClosed and resets
     * adReady so that it happens only once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (adReady) {
            adPending = false;
            //시작 갱신시간 업데이트
            ConfigStore.saveLastStartPopupTime(this, AppUtils.currentTime());

            launchMain();

            adReady = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (startAd != null) {
            startAd.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (startAd != null) {
            startAd.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Every key is read with getInt or getString, which throw when a key is missing or has the
     * wrong type. The catch block then shows the communication error, so a reply that lacks one
     * field stops the launch. An empty or null body means the network failed, and a nonzero
     * res_code shows the server's own message.
     */
    void handleResponse(String body) {
        boolean allUp = false;
        boolean review = false;

        try {
            if (body == null || body.length() == 0) {
                showErrorDialog(getResources().getString(R.string.err_network));
                return;
            }

            JSONObject json = new JSONObject(body);

            int resCode = json.getInt("res_code");
            String resMsg = json.getString("res_msg");

            if (resCode != 0) {
                showErrorDialog(resMsg);
                return;
            }

            String userKey = json.getString("user_key");
            int appVersionCode = json.getInt("app_ver_code");
            String appVersionName = json.getString("app_ver_name");
            int minVersionCode = json.getInt("min_ver_code");
            json.getInt("first_login");

            String marketUrl = json.getString("market_url");

            int rMode = json.getInt("rmode");

            boolean hitSend = (json.getInt("hit_send") ==1);

            String spTypeText = json.getString("sp_type");
            int sp_sptype = json.getInt("sp_sptype");
            String spExt = json.getString("sp_ext");

            String spAmId = json.getString("sp_am_id");
            String amban1 = json.getString("sp_am_ban1");
            String amban2 = json.getString("sp_am_ban2");
            String ampop1 = json.getString("sp_am_pop1");
            String ampop2 = json.getString("sp_am_pop2");
            String ampop3 = json.getString("sp_am_pop3");
            String amplaynat1 = json.getString("sp_am_nat1");
            String amplaynat2 = json.getString("sp_am_nat2");

            String anpop1 = json.getString("sp_an_pop1");
            String anpop2 = json.getString("sp_an_pop2");

            String bagkey = json.getString("sp_ba_gkey1");

            String popgkey = json.getString("sp_po_gkey1");

            String adt = AppUtils.normalize(json.getString("new_ad_type"));
            String appId = json.getString("ad_id");
            String mainid = json.getString("main_banner");
            String spid = json.getString("start_popup");
            String subid = json.getString("sub_popup");
            String appNativeId = json.getString("native");
            String etcNativeId = json.getString("etc_native");
            String exitNativeId = json.getString("exit_native");

            int adt_code = AppUtils.parseInt(adt);
            ConfigStore.saveNewAdtype(this, adt_code);

            // The server sends the interval in seconds; for example, a sp_pitv of 5 is stored as
            // 5000 ms.
            int pitv = json.getInt("sp_pitv") * 1000;

            allUp = (json.getInt("allup") == 1);
            review = (json.getInt("review") == 1);

            int utype = json.getInt("utype");
            int uptype = json.getInt("update_type");

            int dpMode = json.getInt("dpmode");

            boolean ugroup = (json.getInt("group") == 1);

            int spTypeInt = AppUtils.parseInt(spTypeText);
            int sp_ext = AppUtils.parseInt(spExt);

            String val1 = json.getString("val1");

            // All settings are saved before the version checks, so the stored values are current
            // even when an update dialog stops the launch.
            spType = sp_sptype;

            FlagStore.saveUserKey(this, AppUtils.normalize(userKey));
            FlagStore.saveAppVersionCode(this, appVersionCode);
            FlagStore.saveAppVersionName(this, appVersionName);
            FlagStore.saveMarketUrl(this, marketUrl);
            FlagStore.saveUserType(this, utype);
            FlagStore.saveUpdateType(this, uptype);
            FlagStore.saveUGroup(this, ugroup);

            ConfigStore.saveRMode(this, rMode);
            FlagStore.saveHitSend(this, hitSend);
            FlagStore.saveEnableReviewPopup(this, review);
            FlagStore.saveVal1(this, val1);
            FlagStore.saveDpMode(this, dpMode);

            //광고관련 Preferences 저장
            ConfigStore.saveAdType(this, spTypeInt);
            ConfigStore.saveExAdType(this, sp_ext);
            ConfigStore.saveStPopAdType(this, sp_sptype);

            ConfigStore.saveSpId(this, spAmId);
            ConfigStore.saveAmBan1(this, amban1);
            ConfigStore.saveAmBan2(this, amban2);
            ConfigStore.saveAmPop1(this, ampop1);
            ConfigStore.saveAmPop2(this, ampop2);
            ConfigStore.saveAmPop3(this, ampop3);
            ConfigStore.saveAmPlayNat1(this, amplaynat1);
            ConfigStore.saveAmPlayNat2(this, amplaynat2);
            ConfigStore.saveBagKey1(this, bagkey);
            ConfigStore.savePogKey(this, popgkey);
            ConfigStore.saveInAnPop1(this, anpop1);
            ConfigStore.saveInAnPop2(this, anpop2);

            //광고 ID 관련 Preferences 저장
            ConfigStore.saveNewAppId(this, appId);
            ConfigStore.saveNewMainBanner(this, mainid);
            ConfigStore.saveNewStartPop(this, spid);
            ConfigStore.saveNewSubPop(this, subid);
            ConfigStore.saveNewListNative(this, appNativeId);
            ConfigStore.saveNewEtcNative(this, etcNativeId);
            ConfigStore.saveNewExitNative(this, exitNativeId);

            ConfigStore.savePAdInterval(this, pitv);

            // This is decided before the version checks because the new-version dialog's close
            // path also reads showAdFirst.
            if (spType == 2 && adt_code != 1) {
                showAdFirst = true;
            }

            // When the app is below the minimum version code, the method returns before checkDone
            // is set, so neither the timer nor a tap can launch MainActivity.
            if (AppUtils.getAppVersionCode(this) < minVersionCode) {
                showUpdateDialog();
                return;
            }

            // When the app is below the latest version but at or above the minimum,
            // showNewVersionDialog takes over and sets checkDone on its own path.
            if (AppUtils.getAppVersionCode(this) < appVersionCode) {
                showNewVersionDialog(appVersionCode, allUp);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SplashActivity", "version exception");
            showErrorDialog(getResources().getString(R.string.err_comm));
            return;
        }

        checkDone = true;

        if (showAdFirst) {
            loadAd();
        } else {
            if (timerElapsed) {
                launchMain();
            }
        }
    }

    /**
     * The APK name is the text after the last '/' in the market URL; for example, ".../app.apk"
     * gives "app.apk". The file goes into the app's own Downloads folder. Any old copy is deleted
     * first so that the download starts from an empty file.
     */
    void downloadUpdate() {
        if (!hasStoragePermission()) return;

        String marketUrl = FlagStore.readMarketUrl(this);
        String apkName = marketUrl.substring(marketUrl.lastIndexOf('/') + 1, marketUrl.length());

        File downFolder = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String localFile = downFolder.getAbsolutePath() + "/" + apkName;

        File file = new File(localFile);
        if (file.exists()) {
            file.delete();
        }

        new UpdateDownloadTask().execute(marketUrl, localFile);
    }

    boolean hasStoragePermission() {
        return true;
    }

    /**
     * The reminder shows when `allup` is set, when the version differs from the last one shown, or
     * when the last reminder is more than a week old. For example, if version 12 was shown on day
     * 0, it is skipped on day 3 and shown again on day 8. The version and time are saved before
     * the dialog opens.
     */
    void showNewVersionDialog(final int newVersion, boolean allup) {
        int lastReminderVersion = FlagStore.readLastNewVersionPopup(this);
        long lastReminderTime = FlagStore.readNewVersionPopupTime(this);
        long now = AppUtils.currentTime();

        // 같은 버전 안내는 7일에 한 번만 표시
        if (allup || lastReminderVersion != newVersion || lastReminderTime < (now - DateUtils.WEEK_IN_MILLIS)) {
            FlagStore.saveLastNewVersionPopup(this, newVersion);
            FlagStore.saveNewVersionPopupTime(this, now);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.new_version_msg));
            builder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    // Closing the dialog continues the normal launch path, the same as when no
                    // update was found.
                    checkDone = true;

                    if (showAdFirst) {
                        loadAd();
                    } else {
                        if (timerElapsed) {
                            launchMain();
                        }
                    }
                }
            });
            builder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (FlagStore.readUpdateType(SplashActivity.this) == 2) {
                        downloadUpdate();
                    } else {
                        AppUtils.openUrl(SplashActivity.this, FlagStore.readMarketUrl(SplashActivity.this));
                        finish();
                    }
                }
            });
            builder.setCancelable(false);

            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // The reminder was skipped, so the launch goes on as if the version were current.
            checkDone = true;

            if (showAdFirst) {
                loadAd();
            } else {
                if (timerElapsed) {
                    launchMain();
                }
            }
        }
    }


    /**
     * The download runs in the background with the URL and local path as params[0] and params[1].
     * The result is handled on the main thread, which is why onPostExecute can start the installer
     * or show a dialog.
     */
    class UpdateDownloadTask extends AsyncTask<String, Void, Boolean> {
        String url;
        String filePath;

        @Override
        protected Boolean doInBackground(String... params) {
            url = params[0];
            filePath = params[1];

            boolean ret = FileDownloader.download(url, filePath);

            if (!ret) return false;

            return true;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            if (downloaded) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // From API 24 a file:// link may not leave the app; the installer gets a content link.
                Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(SplashActivity.this, getPackageName() + ".files", new File(filePath)) : Uri.fromFile(new File(filePath));
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                // The read-permission grant lets the installer open the content link. The new-task
                // flag starts it as its own task, and the splash screen then finishes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
                finish();
            } else {
                // A failed download shows the error dialog, whose only button exits.
                showErrorDialog("업데이트 하지 못했습니다.\n잠시후 다시 시도해 주세요.");
            }
        }
    }
}
