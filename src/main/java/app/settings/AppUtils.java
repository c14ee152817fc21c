/*
 * Static helpers shared across the app: startup job scheduling, clock and interval checks, device
 * and package queries, a network check before playing, play records, the Base64-over-UTF-8 form
 * used for server values, file paths, screen transitions and dialogs, and launching other apps.
 * Most methods return a fallback ("", 0 or false) instead of throwing, so callers always get a
 * usable value. Every outgoing intent goes through startIntent, which adds NEW_TASK for
 * non-activity contexts and logs, rather than throws, when no app can handle the intent.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cydatra.classic.R;
import com.cydatra.classic.db.PlayTimeStore;
import com.cydatra.classic.system.AppService;
import com.cydatra.classic.system.HbJobService;
import com.cydatra.classic.xwlib.LogUtil;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

/**
 * 앱 공통 유틸리티 (시간, 기기 정보, 인코딩, 화면 전환, 외부 앱 호출)
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    /* ========================================================================
     * 시작/설정
     * ======================================================================== */

    /**
     * 앱 시작 시 한 번 하는 작업 (MainActivity.onCreate, 앱 업데이트 후).
     */
    public static void initApp(Context context) {
        // The same entry point runs on a fresh start and after an update, because handleAppUpdated
        // simply delegates here.
        HbJobService.schedule(context);
    }

    /**
     * First start: the review popup interval counts from now, so the popup waits a week.
     */
    public static void initSettings(Context context) {
        // A stored 0 means no time has ever been saved. Later calls keep the first saved time, so
        // the week is counted from the first start only.
        if (FlagStore.readLastReviewPopupTime(context) == 0) {
            FlagStore.saveLastReviewPopupTime(context, currentTime());
        }
    }

    public static void handleAppUpdated(Context context) {
        initApp(context);
    }

    /* ========================================================================
     * 시간
     * ======================================================================== */

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * True when at least interval ms have passed from last to now.
     */
    public static boolean isElapsed(long now, long last, long interval) {
        // Example: now 10000, last 4000, interval 6000 gives 6000 >= 6000, which is true. When
        // last is 0 (never set), the check is true for any interval up to now.
        return now - last >= interval;
    }

    /* ========================================================================
     * 기기/앱 정보
     * ======================================================================== */

    /**
     * The player page talks to the app through @JavascriptInterface, which needs API 17.
     */
    public static boolean isSupportedDevice(Context context) {
        // JELLY_BEAN_MR1 is API 17. The context parameter is not used.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, and callers get "" instead.
        return id == null ? "" : id;
    }

    public static String getMacAddress(Context context) {
        try {
            // Any exception, including a null Wi-Fi service, falls through to the catch and gives
            // "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // The lowercase ISO language code of the resources' current locale, for example "ko".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getAndroidSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // The app's own package is always installed, so the 0 fallback only covers the checked
            // exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0: only the package's existence is checked.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Playing needs the network; without it a toast says so.
     */
    public static boolean canPlay(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) return true;

        // The toast is shown only on failure. Toast.makeText needs a Looper thread, so call this
        // from the UI thread.
        Toast.makeText(context, R.string.err_network, Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * A play counted after 60 s: stored in PlayTimeStore and sent to the server as a hit.
     */
    public static void addRecord(Context context, int sub, int id) {
        // The play time is stored locally before the hit is sent. sendCommandWithParams takes id
        // before sub, the reverse of this method's own parameter order.
        PlayTimeStore.savePlayTime(context, id, currentTime());
        AppService.sendCommandWithParams(context, id, sub);
    }

    /* ========================================================================
     * 문자열/인코딩 (서버와 주고받는 값: UTF-8 의 Base64)
     * ======================================================================== */

    public static String encodeParam(String text) {
        if (text == null) return "";
        try {
            // NO_WRAP keeps the result on one line, for example "abc" becomes "YWJj".
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decode(String text) {
        try {
            // Invalid Base64 or a null text throws inside the try, so both give "".
            return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String generateKey() {
        return UUID.randomUUID().toString();
    }

    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static int parseInt(String text) {
        try {
            // The text is trimmed first, so " 42 " gives 42. Null gives "", which fails to parse.
            return Integer.parseInt(normalize(text));
        } catch (NumberFormatException e) {
            // Null, "4a", and values outside the int range such as "99999999999" all give 0.
            return 0;
        }
    }

    /**
     * A text column read back from the database; null becomes "".
     */
    public static String restoreText(String text) {
        return text == null ? "" : text;
    }

    /* ========================================================================
     * 파일
     * ======================================================================== */

    public static String getFilePath(Context context, String name) {
        // The path is inside the app's private files directory; the file itself need not exist.
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static boolean deleteFile(String path) {
        // False when the file is absent or cannot be deleted.
        return new File(path).delete();
    }

    /* ========================================================================
     * 화면
     * ======================================================================== */

    public static boolean isItemVisible(AdapterView<?> listView, int position) {
        // Both ends are inclusive, and positions are adapter positions, not child indexes.
        return position >= listView.getFirstVisiblePosition() && position <= listView.getLastVisiblePosition();
    }

    /**
     * Transition after startActivity.
     */
    public static void playTransition(Activity activity) {
        // overridePendingTransition only takes effect right after startActivity or finish, so the
        // call order matters. Both transition helpers use the same fade pair.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Transition after finish.
     */
    public static void applyExitTransition(Activity activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * May be called off the UI thread (the list parse runs in a task), so it is posted.
     */
    public static void showAlert(final Context context, final String title, final String msg) {
        // Posting to the main looper lets callers on a background thread show a dialog. The dialog
        // appears on a later loop turn, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Catches failures from show, for example when the context's window no longer
                // exists, so a late alert only logs.
                try {
                    new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null).show();
                } catch (Exception e) {
                    LogUtil.logError(TAG, "showAlert : " + e.getMessage());
                }
            }
        });
    }

    /* ========================================================================
     * 외부 앱
     * ======================================================================== */

    public static void openUrl(Context context, String url) {
        // A null or empty url is ignored, so no chooser or error appears.
        if (url == null || url.length() == 0) return;
        startIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openKakaoTalk(Context context) {
        Intent intent = shareIntent(context);
        // Restricting the share intent to one package makes startIntent log instead of open a
        // chooser when that app is missing.
        intent.setPackage("com.kakao.talk");
        startIntent(context, intent);
    }

    public static void shareApp(Context context) {
        startIntent(context, shareIntent(context));
    }

    static Intent shareIntent(Context context) {
        // The text is the app's label followed by its store listing URL, built from the package
        // name.
        String text = String.format(Locale.US, "%s https://play.google.com/store/apps/details?id=%s",
                context.getApplicationInfo().loadLabel(context.getPackageManager()), context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    static void startIntent(Context context, Intent intent) {
        // startActivity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise the call throws.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 처리할 앱이 없음 (카카오톡 미설치 등)
            LogUtil.logError(TAG, "no activity : " + intent);
        }
    }
}
