/*
 * Persists app-wide flags, timestamps and small strings in the same private CONFIG
 * SharedPreferences file that ConfigStore uses. Each public method maps one fixed key to a typed
 * helper at the bottom of the class, and those helpers open the file and either read with a fixed
 * default or commit a single key immediately. Most values pass through unchanged; readGaid and
 * readPlayerUrl run the stored string through AppUtils.decode, and readPrType falls back to the
 * display mode when no non-zero PR type is stored. Time values are plain longs supplied by
 * callers, with 0L returned before the first save.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 앱 전역 상태 플래그 Store
 *
 * 업데이트 관련 설정, 리뷰 관련 설정 등 플래그 성격의
 * SharedPreferences 접근 메서드를 관리합니다.
 *
 * 사용법:
 *   import app.settings.*;
 *   FlagStore.readUpdateType(mContext);
 */
public class FlagStore {

    /**
     * Same value as ConfigStore's constant, so the keys here share one file with ConfigStore's
     * keys and must not collide with them.
     */
    private static final String CONFIG_PREF_NAME = "CONFIG";

    /* ========================================================================
     * 키 상수
     * ======================================================================== */

    // 업데이트 관련
    private static final String KEY_UPDATE_TYPE = "UpdateType";
    /**
     * UGroup is kept as a boolean, written with putBoolean and read with a false default.
     */
    private static final String KEY_UGROUP = "UGroup";
    private static final String KEY_APP_VERSION_CODE = "AppVersionCode";
    private static final String KEY_APP_VERSION_NAME = "AppVersionName";
    /**
     * InitAppVer and LastNewVersionPopup hold ints; both read back as 0 before the first save.
     */
    private static final String KEY_INITAPPVER = "InitAppVer";
    private static final String KEY_LAST_NEW_VERSION_POPUP_VER = "LastNewVersionPopup";
    /**
     * A long timestamp, unlike the int version keys above it.
     */
    private static final String KEY_NEW_VERSION_POPUP_TIME = "NewVersionPopupTime";

    // 서버 상태 관련
    private static final String KEY_LAST_HEARTBEAT_SUCCESS_TIME = "LastHeartbeatSuccessTime";
    /**
     * Stored as a boolean while the success and check times around it are longs; each key must be
     * read with its own typed getter.
     */
    private static final String KEY_LAST_HEARTBEAT_CHECK_RESULT = "LastHeartbeatCheckResult";
    private static final String KEY_LAST_HEARTBEAT_CHECK_TIME = "LastHeartbeatCheckTime";

    // 리뷰 관련
    private static final String KEY_ENABLE_REVIEW_POPUP = "EnableReviewPopup";
    /**
     * The market URL is stored and read as plain text, with no decoding.
     */
    private static final String KEY_MARKET_URL = "MarketUrl";
    private static final String KEY_REVIEW_CLICKED = "ReviewClicked";
    private static final String KEY_LAST_REVIEW_POPUP_TIME = "LastReviewPopupTime";

    // 리스트 업데이트 관련
    private static final String KEY_LIST_UPDATE_KEY = "ListUpdateKey";
    private static final String KEY_LIVETV_UPDATE_KEY = "LiveTvUpdateKey";

    // 시간/설정 관련
    private static final String KEY_LineNoticeText = "LineNoticeText";
    private static final String KEY_RESERVED_STOP_TIME = "ReservedStopTime";
    /**
     * The gaid and val1 values are the two keys in this class whose readers decode through
     * AppUtils.decode.
     */
    private static final String KEY_GAID = "gaid";
    private static final String KEY_VAL1 = "val1";
    private static final String KEY_DPMODE = "dpmode";
    /**
     * prtype and dpmode are linked: readPrType substitutes the dpmode value whenever prtype reads
     * as 0.
     */
    private static final String KEY_PR_TYPE = "prtype";
    /**
     * UseNotification is read with a true default, so notifications count as enabled until a false
     * is stored.
     */
    private static final String KEY_UseNotification = "UseNotification";

    // 재생 관련
    private static final String KEY_PlayRepeat = "PlayRepeat";
    private static final String KEY_HitSend = "HitSend";

    // 유저 관련
    private static final String KEY_UserType = "UserType";
    /**
     * UserKey stays in plain text; unlike gaid it is not decoded on read.
     */
    private static final String KEY_UserKey = "UserKey";

    // 튜브 관련
    private static final String KEY_TubeNoticeCount = "TubeNoticeCount";
    private static final String KEY_HideTubeNoticePopup = "HideTubeNoticePopup";

    /* ========================================================================
     * 업데이트 관련 메서드
     * ======================================================================== */

    /**
     * 초기 앱 버전 저장
     */
    public static void saveInitAppVer(Context context, int version) {
        // Each call overwrites the previously stored int.
        writeInt(context, CONFIG_PREF_NAME, KEY_INITAPPVER, version);
    }

    /**
     * 초기 앱 버전 조회
     */
    public static int readInitAppVer(Context context) {
        // Returns 0 until a version is saved, which callers can treat as no recorded version.
        return readInt(context, CONFIG_PREF_NAME, KEY_INITAPPVER, 0);
    }

    /**
     * 신버전 마지막 팝업 버전 저장
     */
    public static void saveLastNewVersionPopup(Context context, int version) {
        writeInt(context, CONFIG_PREF_NAME, KEY_LAST_NEW_VERSION_POPUP_VER, version);
    }

    /**
     * 신버전 마지막 팝업 버전 조회
     */
    public static int readLastNewVersionPopup(Context context) {
        // 0 when no popup version has been stored yet.
        return readInt(context, CONFIG_PREF_NAME, KEY_LAST_NEW_VERSION_POPUP_VER, 0);
    }

    /**
     * 업데이트 타입 저장
     */
    public static void saveUpdateType(Context context, int type) {
        writeInt(context, CONFIG_PREF_NAME, KEY_UPDATE_TYPE, type);
    }

    /**
     * 업데이트 타입 조회
     */
    public static int readUpdateType(Context context) {
        // Update type defaults to 1 when unset.
        return readInt(context, CONFIG_PREF_NAME, KEY_UPDATE_TYPE, 1);
    }

    public static void saveUGroup(Context context, boolean value) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_UGROUP, value);
    }

    public static boolean readUGroup(Context context) {
        // False until saveUGroup stores true.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_UGROUP, false);
    }

    public static void saveAppVersionCode(Context context, int code) {
        // Written as an int under AppVersionCode; the version name is stored separately as a
        // string.
        writeInt(context, CONFIG_PREF_NAME, KEY_APP_VERSION_CODE, code);
    }

    public static void saveAppVersionName(Context context, String name) {
        writeString(context, CONFIG_PREF_NAME, KEY_APP_VERSION_NAME, name);
    }

    public static void saveNewVersionPopupTime(Context context, long time) {
        writeLong(context, CONFIG_PREF_NAME, KEY_NEW_VERSION_POPUP_TIME, time);
    }

    public static long readNewVersionPopupTime(Context context) {
        // 0L before the first saveNewVersionPopupTime call.
        return readLong(context, CONFIG_PREF_NAME, KEY_NEW_VERSION_POPUP_TIME, 0L);
    }

    /* ========================================================================
     * 서버 상태 관련 메서드
     * ======================================================================== */

    public static void saveLastHeartbeatSuccessTime(Context context, long time) {
        // Takes a caller-supplied time; this class never reads the clock itself.
        writeLong(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_SUCCESS_TIME, time);
    }

    public static long readLastHeartbeatSuccessTime(Context context) {
        // 0L means no successful heartbeat has been recorded.
        return readLong(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_SUCCESS_TIME, 0L);
    }

    public static void saveLastHeartbeatCheckResult(Context context, boolean result) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_CHECK_RESULT, result);
    }

    public static boolean readLastHeartbeatCheckResult(Context context) {
        // The false default makes a check that never ran look the same as a failed one.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_CHECK_RESULT, false);
    }

    public static void saveLastHeartbeatCheckTime(Context context, long time) {
        writeLong(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_CHECK_TIME, time);
    }

    public static long readLastHeartbeatCheckTime(Context context) {
        // 0L until the first check time is saved.
        return readLong(context, CONFIG_PREF_NAME, KEY_LAST_HEARTBEAT_CHECK_TIME, 0L);
    }

    /* ========================================================================
     * 리뷰 관련 메서드
     * ======================================================================== */

    public static void saveEnableReviewPopup(Context context, boolean value) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_ENABLE_REVIEW_POPUP, value);
    }

    public static boolean readEnableReviewPopup(Context context) {
        // The review popup stays disabled (false) until it is explicitly enabled.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_ENABLE_REVIEW_POPUP, false);
    }

    public static void saveMarketUrl(Context context, String url) {
        writeString(context, CONFIG_PREF_NAME, KEY_MARKET_URL, url);
    }

    public static String readMarketUrl(Context context) {
        // Empty string when no URL has been saved; the value is not decoded.
        return readString(context, CONFIG_PREF_NAME, KEY_MARKET_URL, "");
    }

    public static void saveReviewClicked(Context context, boolean value) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_REVIEW_CLICKED, value);
    }

    public static boolean readReviewClicked(Context context) {
        // False until a review click is saved.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_REVIEW_CLICKED, false);
    }

    public static void saveLastReviewPopupTime(Context context, long time) {
        writeLong(context, CONFIG_PREF_NAME, KEY_LAST_REVIEW_POPUP_TIME, time);
    }

    public static long readLastReviewPopupTime(Context context) {
        // 0L before any review popup time is stored.
        return readLong(context, CONFIG_PREF_NAME, KEY_LAST_REVIEW_POPUP_TIME, 0L);
    }

    /* ========================================================================
     * 리스트 업데이트 관련 메서드
     * ======================================================================== */

    public static void saveListUpdateKey(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_LIST_UPDATE_KEY, key);
    }

    public static String readListUpdateKey(Context context) {
        // Returns the empty string when no list update key is stored.
        return readString(context, CONFIG_PREF_NAME, KEY_LIST_UPDATE_KEY, "");
    }

    public static void saveLiveTvUpdateKey(Context context, String key) {
        // Stored under LiveTvUpdateKey, separate from ListUpdateKey.
        writeString(context, CONFIG_PREF_NAME, KEY_LIVETV_UPDATE_KEY, key);
    }

    /* ========================================================================
     * 시간/설정 관련 메서드
     * ======================================================================== */

    public static void saveLineNoticeText(Context context, String text) {
        // Stores the notice text as given, with no encoding or decoding.
        writeString(context, CONFIG_PREF_NAME, KEY_LineNoticeText, text);
    }

    public static void saveReservedStopTime(Context context, long time) {
        // A long time chosen by the caller; readReservedStopTime returns 0L when none was saved.
        writeLong(context, CONFIG_PREF_NAME, KEY_RESERVED_STOP_TIME, time);
    }

    public static long readReservedStopTime(Context context) {
        return readLong(context, CONFIG_PREF_NAME, KEY_RESERVED_STOP_TIME, 0L);
    }

    /**
     * GAID(광고 식별자) 조회
     */
    public static String readGaid(Context context) {
        // Decodes whatever is stored; when the key is missing, the empty default is passed to
        // AppUtils.decode as well, unlike the ConfigStore readers, which return the empty string
        // without decoding.
        return AppUtils.decode(readString(context, CONFIG_PREF_NAME, KEY_GAID, ""));
    }

    /**
     * val1 저장
     */
    public static void saveVal1(Context context, String val) {
        // Stored unchanged. readPlayerUrl decodes it, so callers pass it in the form AppUtils.decode
        // expects.
        writeString(context, CONFIG_PREF_NAME, KEY_VAL1, val);
    }

    /**
     * val1 (플레이어 페이지 URL) 조회
     */
    public static String readPlayerUrl(Context context) {
        // Reads the val1 key that saveVal1 writes and decodes it the same way readGaid does.
        return AppUtils.decode(readString(context, CONFIG_PREF_NAME, KEY_VAL1, ""));
    }

    public static void saveDpMode(Context context, int dpMode) {
        writeInt(context, CONFIG_PREF_NAME, KEY_DPMODE, dpMode);
    }

    public static int readDpMode(Context context) {
        // Display mode defaults to 2 when unset, and readPrType inherits that default.
        return readInt(context, CONFIG_PREF_NAME, KEY_DPMODE, 2);
    }

    public static void savePrType(Context context, int prType) {
        writeInt(context, CONFIG_PREF_NAME, KEY_PR_TYPE, prType);
    }

    public static int readPrType(Context context) {
        // Reads prtype with a 0 default, so an unset value and an explicit zero look the same.
        int pr = readInt(context, CONFIG_PREF_NAME, KEY_PR_TYPE, 0);
        // Example: if prtype was never saved and dpmode was saved as 3, this reads 0 and returns
        // 3; with neither saved it returns dpmode's default of 2; a saved prtype of 5 returns 5.
        if (pr == 0) {
            return readDpMode(context);
        }
        return pr;
    }

    public static boolean readUseNotification(Context context) {
        return readBoolean(context, CONFIG_PREF_NAME, KEY_UseNotification, true);
    }

    /* ========================================================================
     * 재생 관련 메서드
     * ======================================================================== */

    public static void savePlayRepeat(Context context, boolean repeat) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_PlayRepeat, repeat);
    }

    public static boolean readPlayRepeat(Context context) {
        // False by default, so repeat is off until savePlayRepeat stores true.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_PlayRepeat, false);
    }

    public static void saveHitSend(Context context, boolean send) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_HitSend, send);
    }

    /* ========================================================================
     * 유저 관련 메서드
     * ======================================================================== */

    public static void saveUserType(Context context, int userType) {
        writeInt(context, CONFIG_PREF_NAME, KEY_UserType, userType);
    }

    public static int readUserType(Context context) {
        // User type reads as 1 before any saveUserType call.
        return readInt(context, CONFIG_PREF_NAME, KEY_UserType, 1);
    }

    /**
     * UserKey 저장
     */
    public static void saveUserKey(Context context, String userKey) {
        writeString(context, CONFIG_PREF_NAME, KEY_UserKey, userKey);
    }

    /**
     * UserKey 읽기
     */
    public static String readUserKey(Context context) {
        // Returns the raw stored key, or the empty string when none was saved.
        return readString(context, CONFIG_PREF_NAME, KEY_UserKey, "");
    }

    /* ========================================================================
     * 튜브 관련 메서드
     * ======================================================================== */

    public static void saveTubeNoticeCount(Context context, int count) {
        // Replaces the stored count with the given value rather than adding to it.
        writeInt(context, CONFIG_PREF_NAME, KEY_TubeNoticeCount, count);
    }

    public static int readTubeNoticeCount(Context context) {
        // 0 before any count is saved.
        return readInt(context, CONFIG_PREF_NAME, KEY_TubeNoticeCount, 0);
    }

    public static void saveHideTubeNoticePopup(Context context, boolean value) {
        writeBoolean(context, CONFIG_PREF_NAME, KEY_HideTubeNoticePopup, value);
    }

    public static boolean readHideTubeNoticePopup(Context context) {
        // False until hiding is saved as true.
        return readBoolean(context, CONFIG_PREF_NAME, KEY_HideTubeNoticePopup, false);
    }

    /* ========================================================================
     * 저수준 헬퍼 메서드
     * ======================================================================== */

    public static int readInt(Context context, String prefName, String key, int defaultValue) {
        // These helpers repeat ConfigStore's helpers on the same file, so a value written through
        // either class is visible to the other's readers of the same key and type.
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void writeInt(Context context, String prefName, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // commit() runs synchronously, so each save blocks the calling thread until its single key
        // is written.
        edit.commit();
    }

    public static String readString(Context context, String prefName, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // getString returns defaultValue only when the key is absent; a non-string value under the
        // key throws ClassCastException.
        return pref.getString(key, defaultValue);
    }

    public static void writeString(Context context, String prefName, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // Passing null as the value removes the key, as SharedPreferences.Editor defines, so later
        // reads return the caller's default.
        edit.commit();
    }

    public static long readLong(Context context, String prefName, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultValue);
    }

    public static void writeLong(Context context, String prefName, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public static boolean readBoolean(Context context, String prefName, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // getBoolean reads only values stored with putBoolean; any other type under the key throws
        // ClassCastException.
        return pref.getBoolean(key, defaultValue);
    }

    public static void writeBoolean(Context context, String prefName, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        // Like the other write helpers, this uses one editor per call and one key per commit.
        edit.commit();
    }

}
