/*
 * Persists ad-related settings in the app's private SharedPreferences file named CONFIG, using one
 * fixed key per setting. Each public save method passes its value unchanged to a typed write
 * helper, which opens the file and commits that single key. Each read method calls the matching
 * typed read helper with a fixed default. Every String reader passes any non-empty stored value
 * through AppUtils.decode, so those values must be saved already in that form. FlagStore uses the
 * same file, so the two classes share one key space.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigStore {

    /**
     * Has the same value as FlagStore's constant, so both classes read and write one preferences
     * file; a key name used by both with different types would make the typed getter throw
     * ClassCastException.
     */
    private static final String CONFIG_PREF_NAME = "CONFIG";

    /* ========================================================================
     * 키 상수
     * ======================================================================== */

    private static final String KEY_PREF_NEW_EXIT_NATIVE = "PrefNewExitNative";
    /**
     * Each constant is the literal key inside the CONFIG file; renaming one leaves values saved
     * under the old name unreachable, and the matching reader then returns its default.
     */
    private static final String KEY_PREF_NEW_SUB_POP = "PrefNewSubPop";
    private static final String KEY_PREF_INANPOP1 = "PrefInAnPop1";
    private static final String KEY_PREF_INANPOP2 = "PrefInAnPop2";
    private static final String KEY_BAGKEY1 = "Prefbagkey1";
    private static final String KEY_POGKEY1 = "Prefpogkey1";
    private static final String KEY_PREF_NEW_LIST_NATIVE = "PrefNewListNative";
    private static final String KEY_PREF_AM_PLAY_NAT2 = "PrefAmPlayNat2";
    private static final String KEY_PREF_AM_PLAY_NAT1 = "PrefAmPlayNat1";
    private static final String KEY_PREF_AM_BAN2 = "PrefAmBan2";
    private static final String KEY_PREF_AM_BAN1 = "PrefAmBan1";
    private static final String KEY_PREF_AM_POP3 = "PrefAmPop3";
    private static final String KEY_PREF_AM_POP2 = "PrefAmPop2";
    private static final String KEY_PREF_AM_POP1 = "PrefAmPop1";
    /**
     * Held as a long through writeLong and readLong; reading it with an int getter would throw
     * ClassCastException.
     */
    private static final String KEY_LAST_POPUP_TIME = "LastPopupTime";
    private static final String KEY_PREF_NEW_ETC_NATIVE = "PrefNewEtcNative";
    private static final String KEY_P_ADINTERVAL = "PAdInterval";
    private static final String KEY_PREF_NEW_ADTYPE = "PrefNewAdtype";
    private static final String KEY_PREF_NEW_APP_ID = "PrefNewAppId";
    private static final String KEY_PREF_NEW_MAIN_BANNER = "PrefNewMainBanner";
    private static final String KEY_PREF_NEW_START_POP = "PrefNewStartPop";
    private static final String KEY_PREF_SPID = "PrefSpId";
    private static final String KEY_ADTYPE = "AdType";
    private static final String KEY_LastStartPopupTime = "LastStartPopupTime";
    private static final String KEY_RMode = "RMode";
    private static final String KEY_ExAdType = "ExAdType";
    private static final String KEY_StPopAdType = "StPopAdType";

    /* ========================================================================
     * 네이티브 광고 키 저장/조회 메서드
     * ======================================================================== */

    /**
     * 종료 광고 키 저장
     */
    public static void saveNewExitNative(Context context, String key) {
        // Stores the string exactly as given; readNewExitNative decodes it on the way out, so the
        // caller must pass the encoded form.
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_EXIT_NATIVE, key);
    }

    /**
     * 종료 광고 키 조회
     */
    public static String readNewExitNative(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_EXIT_NATIVE, "");
        // A missing key yields the empty default, which is returned as is without calling
        // AppUtils.decode; any other value, such as a stored encoded key, is returned decoded.
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * 서브 팝업 광고 키 저장
     */
    public static void saveNewSubPop(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_SUB_POP, key);
    }

    /**
     * 서브 팝업 광고 키 조회
     */
    public static String readNewSubPop(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_SUB_POP, "");
        // Same empty-check-then-decode pattern as readNewExitNative.
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * 전면 광고 키 1 저장
     */
    public static void saveInAnPop1(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_INANPOP1, key);
    }

    /**
     * 전면 광고 키 2 저장
     */
    public static void saveInAnPop2(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_INANPOP2, key);
    }

    /**
     * bagkey1 저장
     */
    public static void saveBagKey1(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_BAGKEY1, key);
    }

    /**
     * pogkey1 저장
     */
    public static void savePogKey(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_POGKEY1, key);
    }

    /**
     * pogkey1 조회
     */
    public static String readPogKey(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_POGKEY1, "");
        // Returning val on the empty branch gives the same empty string the other readers return
        // as a literal.
        return val.isEmpty() ? val : AppUtils.decode(val);
    }

    /**
     * 리스트 네이티브 광고 키 저장
     */
    public static void saveNewListNative(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_LIST_NATIVE, key);
    }

    /**
     * 리스트 네이티브 광고 키 조회
     */
    public static String readNewListNative(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_LIST_NATIVE, "");
        // Empty stays empty; anything else is decoded before it is returned.
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * Am 플레이 네이티브 광고 2 저장
     */
    public static void saveAmPlayNat2(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_PLAY_NAT2, key);
    }

    /**
     * Am 플레이 네이티브 광고 1 저장
     */
    public static void saveAmPlayNat1(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_PLAY_NAT1, key);
    }

    /**
     * Am 배너 2 저장
     */
    public static void saveAmBan2(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_BAN2, key);
    }

    /**
     * Am 배너 1 저장
     */
    public static void saveAmBan1(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_BAN1, key);
    }

    /**
     * Am 팝업 3 저장
     */
    public static void saveAmPop3(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_POP3, key);
    }

    /**
     * Am 팝업 2 저장
     */
    public static void saveAmPop2(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_POP2, key);
    }

    /**
     * Am 팝업 1 저장
     */
    public static void saveAmPop1(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_AM_POP1, key);
    }

    /**
     * 마지막 팝업 시간 저장
     */
    public static void saveLastPopupTime(Context context, long time) {
        // Overwrites the previous timestamp; the value is stored as given, with no check against
        // the current clock.
        writeLong(context, CONFIG_PREF_NAME, KEY_LAST_POPUP_TIME, time);
    }

    /**
     * 마지막 팝업 시간 조회
     */
    public static long readLastPopupTime(Context context) {
        // Returns 0L until saveLastPopupTime has been called once.
        return readLong(context, CONFIG_PREF_NAME, KEY_LAST_POPUP_TIME, 0L);
    }

    /**
     * ETC 네이티브 광고 키 저장
     */
    public static void saveNewEtcNative(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_ETC_NATIVE, key);
    }

    /**
     * 팝업 광고 인터벌 저장
     */
    public static void savePAdInterval(Context context, int interval) {
        // No range check here: zero or negative intervals are stored and later returned unchanged.
        writeInt(context, CONFIG_PREF_NAME, KEY_P_ADINTERVAL, interval);
    }

    /**
     * 팝업 광고 인터벌 조회
     */
    public static int readPAdInterval(Context context) {
        // Falls back to 600000 only when the key has never been written; a saved value, even 0, is
        // returned instead.
        return readInt(context, CONFIG_PREF_NAME, KEY_P_ADINTERVAL, 600000);
    }

    /**
     * 최신 광고 타입 저장
     */
    public static void saveNewAdtype(Context context, int adType) {
        writeInt(context, CONFIG_PREF_NAME, KEY_PREF_NEW_ADTYPE, adType);
    }

    /**
     * 최신 광고 타입 조회
     */
    public static int readNewAdtype(Context context) {
        // Defaults to 1 when unset, so a fresh install reads type 1 before any saveNewAdtype call.
        return readInt(context, CONFIG_PREF_NAME, KEY_PREF_NEW_ADTYPE, 1);
    }

    /**
     * 앱 ID 저장
     */
    public static void saveNewAppId(Context context, String appId) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_APP_ID, appId);
    }

    /**
     * 앱 ID 조회
     */
    public static String readNewAppId(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_APP_ID, "");
        // Decoded like the ad keys, so saveNewAppId must receive the encoded form.
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * 메인 배너 광고 키 저장
     */
    public static void saveNewMainBanner(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_MAIN_BANNER, key);
    }

    /**
     * 메인 배너 광고 키 조회
     */
    public static String readNewMainBanner(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_MAIN_BANNER, "");
        // Same pattern: an empty or missing value returns empty, otherwise the decoded key.
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * 시작 광고 키 저장
     */
    public static void saveNewStartPop(Context context, String key) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_START_POP, key);
    }

    /**
     * 시작 광고 키 조회
     */
    public static String readNewStartPop(Context context) {
        String val = readString(context, CONFIG_PREF_NAME, KEY_PREF_NEW_START_POP, "");
        return val.isEmpty() ? "" : AppUtils.decode(val);
    }

    /**
     * SPID 저장
     */
    public static void saveSpId(Context context, String spId) {
        writeString(context, CONFIG_PREF_NAME, KEY_PREF_SPID, spId);
    }

    /**
     * 광고 타입 저장
     */
    public static void saveAdType(Context context, int adType) {
        // Writes the AdType key, which is distinct from the PrefNewAdtype key used by
        // readNewAdtype; saving one does not change the other.
        writeInt(context, CONFIG_PREF_NAME, KEY_ADTYPE, adType);
    }

    /* ========================================================================
     * 저수준 헬퍼 메서드
     * ======================================================================== */

    public static int readInt(Context context, String prefName, String key, int defaultValue) {
        // Opens the named private file on each call; getInt returns defaultValue only when the key
        // is absent and throws ClassCastException if the key holds a non-int value.
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static void writeInt(Context context, String prefName, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key, value);
        // commit() writes to disk synchronously on the calling thread, so each save blocks until
        // its single key is persisted.
        edit.commit();
    }

    public static String readString(Context context, String prefName, String key, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent; a key holding a non-string value throws
        // ClassCastException.
        return pref.getString(key, defaultValue);
    }

    public static void writeString(Context context, String prefName, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        // Each call commits one key on its own, so saving several settings is several separate
        // writes, and a failure between them leaves the earlier ones saved.
        edit.commit();
    }

    public static long readLong(Context context, String prefName, String key, long defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // getLong reads only values stored with putLong; an int stored under the same key throws
        // ClassCastException.
        return pref.getLong(key, defaultValue);
    }

    public static void writeLong(Context context, String prefName, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * LastStartPopupTime 저장
     */
    public static void saveLastStartPopupTime(Context context, long time) {
        // Stored as a long under LastStartPopupTime, separate from LastPopupTime.
        writeLong(context, CONFIG_PREF_NAME, KEY_LastStartPopupTime, time);
    }

    /**
     * LastStartPopupTime 읽기
     */
    public static long readLastStartPopupTime(Context context) {
        // The int literal 0 is widened to 0L, so an unset key reads as 0.
        return readLong(context, CONFIG_PREF_NAME, KEY_LastStartPopupTime, 0);
    }

    public static void saveRMode(Context context, int mode) {
        writeInt(context, CONFIG_PREF_NAME, KEY_RMode, mode);
    }

    public static int readRMode(Context context) {
        // RMode defaults to 1 when never saved.
        return readInt(context, CONFIG_PREF_NAME, KEY_RMode, 1);
    }

    public static void saveExAdType(Context context, int mode) {
        writeInt(context, CONFIG_PREF_NAME, KEY_ExAdType, mode);
    }

    public static int readExAdType(Context context) {
        // Like readRMode, returns 1 until saveExAdType writes a value.
        return readInt(context, CONFIG_PREF_NAME, KEY_ExAdType, 1);
    }

    public static void saveStPopAdType(Context context, int mode) {
        writeInt(context, CONFIG_PREF_NAME, KEY_StPopAdType, mode);
    }

    public static int readStPopAdType(Context context) {
        // Also defaults to 1, so the three mode readers agree on an unset state.
        return readInt(context, CONFIG_PREF_NAME, KEY_StPopAdType, 1);
    }

}
