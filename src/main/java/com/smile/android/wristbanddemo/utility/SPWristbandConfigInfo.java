/*
 * Wraps one private preferences file with a static getter and setter per setting. Each call looks
 * the file up again through the given context. Each setter writes with apply, so later reads see
 * the value at once while the disk write happens in the background. A getter falls back to a
 * default when its key was never written: false for flags, null for strings, and a constant or 0
 * for numbers.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key value store of the app settings (SharedPreferences).
 */
public class SPWristbandConfigInfo {
    /**
     * Name of the preferences file; a different name would start from an empty file.
     */
    private static final String WRISTBAND_CONFIG_INFO = "WristbandConfigInfo";

    /**
     * Stored key names: renaming one leaves its old value unreachable, and every key must stay
     * unique within the file.
     */
    private static final String SP_KEY_FIRST_APP_START = "SPKeyFirstAppStart";
    private static final String SP_KEY_USER_ID = "SPKeyUserId";
    private static final String SP_KEY_USER_PSW = "SPKeyUserPsw";
    private static final String SP_KEY_TOURIST_MODE = "SPKeyTouristMode";
    private static final String SP_KEY_PHONE_STATE = "SPKeyPhoneState";
    private static final String SP_KEY_RECONNECT = "SPKeyReconnect";
    private static final String SP_KEY_BONDED_DEVICE = "SPKeyBondedDevice";
    private static final String SP_KEY_WEIGHT = "SPKeyWeight";
    private static final String SP_KEY_STRIDE = "SPKeyStride";
    private static final String SP_KEY_EXERCISE_ID = "SPKeyExerciseId";
    private static final String SP_KEY_BMOB_LAST_SYNC_DATE = "SPKeyBmobLastSyncDate";
    private static final String SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE = "SPKeyBmobLastHistorySyncDate";
    private static final String SP_KEY_CONTROL_SWITCH_FIND_PHONE = "SPKeyControlSwitchFindPhone";
    private static final String SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE = "SPKeyControlSwitchPutDownThePhone";
    private static final String SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL = "SPKeyPutDownThePhoneInterval";
    private static final String SP_KEY_NOTIFY_SOURCE = "SPKeyNotifySource";
    private static final String SP_KEY_NOTIFY_VERSION = "SPKeyNotifyVersion";
    private static final String SP_KEY_NOTIFY_CALL = "SPKeyNotifyCall";
    private static final String SP_KEY_NOTIFY_SMS = "SPKeyNotifySms";
    private static final String SP_KEY_NOTIFY_QQ = "SPKeyNotifyQQ";
    private static final String SP_KEY_NOTIFY_WECHAT = "SPKeyNotifyWechat";
    private static final String SP_KEY_NOTIFY_WHATSAPP = "SPKeyNotifyWhatsApp";
    private static final String SP_KEY_NOTIFY_SKYPE = "SPKeyNotifySkype";
    private static final String SP_KEY_NOTIFY_FACEBOOK = "SPKeyNotifyFacebook";
    private static final String SP_KEY_NOTIFY_TWITTER = "SPKeyNotifyTwitter";
    private static final String SP_KEY_NOTIFY_LINE = "SPKeyNotifyLine";
    private static final String SP_KEY_NOTIFY_WITH_CONTENT = "SPKeyNotifyWithContent";
    private static final String SP_KEY_DEBUG_LOG_SPORT = "SPKeyDebugLogSport";
    private static final String SP_KEY_DEBUG_LOG_SLEEP = "SPKeyDebugLogSleep";
    private static final String SP_KEY_DEBUG_LOG_CONFIG = "SPKeyDebugLogConfig";
    private static final String SP_KEY_DEBUG_LOG_MODULE_APP = "SPKeyDebugLogModuleApp";
    private static final String SP_KEY_DEBUG_LOG_MODULE_UPPER_STACK = "SPKeyDebugLogModuleUpperStack";
    private static final String SP_KEY_DEBUG_LOG_MODULE_LOWER_STACK = "SPKeyDebugLogModuleLowerStack";

    // Putdown the phone interval in minutes.
    private static final int DEFAULT_PUT_DOWN_THE_PHONE_INTERVAL = 30;
    // 1: notification listener, 2: accessibility.
    private static final int DEFAULT_NOTIFY_SOURCE = 1;
    /**
     * Returned by getWeight2 until a weight is stored.
     */
    private static final float DEFAULT_WEIGHT = 60f;
    /**
     * Returned by getStride2 until a stride is stored.
     */
    private static final float DEFAULT_STRIDE = 70f;

    /**
     * Android keeps one cached instance per file name within a process, so the repeated lookups
     * share state and see each other's applied writes.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(WRISTBAND_CONFIG_INFO, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key that was stored as another type throws ClassCastException.
     */
    private static boolean getBoolean(Context context, String key, boolean def) {
        return sp(context).getBoolean(key, def);
    }

    /**
     * apply does not report failure; the value is in memory at once and written to disk later.
     */
    private static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns null when the key is absent.
     */
    private static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    /**
     * A null value removes the key, so the matching getter returns null again.
     */
    private static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    // First start flag: set until the band is first set up.
    public static boolean getFirstAppStartFlag(Context context) {
        // Defaults to true, so a fresh install reports a first start until the flag is written.
        return getBoolean(context, SP_KEY_FIRST_APP_START, true);
    }

    public static void setFirstInitialFlag(Context context, boolean flag) {
        // Writes the same key that getFirstAppStartFlag reads.
        putBoolean(context, SP_KEY_FIRST_APP_START, flag);
    }

    public static String getUserId(Context context) {
        // Null until an id is stored.
        return getString(context, SP_KEY_USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        putString(context, SP_KEY_USER_ID, userId);
    }

    public static void setUserPsw(Context context, String psw) {
        // Stored as given, under its own key.
        putString(context, SP_KEY_USER_PSW, psw);
    }

    public static boolean getTouristMode(Context context) {
        // Off until set.
        return getBoolean(context, SP_KEY_TOURIST_MODE, false);
    }

    public static void setTouristMode(Context context, boolean touristMode) {
        putBoolean(context, SP_KEY_TOURIST_MODE, touristMode);
    }

    public static String getPhoneState(Context context) {
        // Null until set; the string is kept exactly as given.
        return getString(context, SP_KEY_PHONE_STATE);
    }

    public static void setPhoneState(Context context, String phoneState) {
        putString(context, SP_KEY_PHONE_STATE, phoneState);
    }

    // Address of the bound band, null when none is bound.
    public static String getBondedDevice(Context context) {
        return getString(context, SP_KEY_BONDED_DEVICE);
    }

    public static void setBondedDevice(Context context, String address) {
        // Passing null removes the address, so getBondedDevice reports no band.
        putString(context, SP_KEY_BONDED_DEVICE, address);
    }

    public static boolean isReconnect(Context context) {
        // Off until set.
        return getBoolean(context, SP_KEY_RECONNECT, false);
    }

    public static void setReconnect(Context context, boolean reconnect) {
        putBoolean(context, SP_KEY_RECONNECT, reconnect);
    }

    // User weight in kg.
    public static float getWeight2(Context context) {
        // Stored as a float; the value is in kg.
        return sp(context).getFloat(SP_KEY_WEIGHT, DEFAULT_WEIGHT);
    }

    // User stride in cm.
    public static float getStride2(Context context) {
        // Stored as a float; the value is in cm.
        return sp(context).getFloat(SP_KEY_STRIDE, DEFAULT_STRIDE);
    }

    public static void setExerciseExerciseId(Context context, long exerciseId) {
        // Stored as a long under its own key.
        sp(context).edit().putLong(SP_KEY_EXERCISE_ID, exerciseId).apply();
    }

    public static String getBmobLastSyncDate(Context context) {
        // The date is kept in whatever text form the caller writes; null until the first call to
        // the setter.
        return getString(context, SP_KEY_BMOB_LAST_SYNC_DATE);
    }

    public static void setBmobLastSyncDate(Context context, String date) {
        putString(context, SP_KEY_BMOB_LAST_SYNC_DATE, date);
    }

    public static String getBmobLastHistorySyncDate(Context context) {
        // Kept apart from the last sync date above; null until set.
        return getString(context, SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE);
    }

    public static void setBmobLastHistorySyncDate(Context context, String date) {
        putString(context, SP_KEY_BMOB_LAST_HISTORY_SYNC_DATE, date);
    }

    public static boolean getControlSwitchFindPhone(Context context) {
        // Off until set, like every switch and notify flag below.
        return getBoolean(context, SP_KEY_CONTROL_SWITCH_FIND_PHONE, false);
    }

    public static void setControlSwitchFindPhone(Context context, boolean flag) {
        putBoolean(context, SP_KEY_CONTROL_SWITCH_FIND_PHONE, flag);
    }

    public static boolean getControlSwitchPutDownThePhone(Context context) {
        return getBoolean(context, SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE, false);
    }

    public static void setControlSwitchPutDownThePhone(Context context, boolean flag) {
        putBoolean(context, SP_KEY_CONTROL_SWITCH_PUT_DOWN_THE_PHONE, flag);
    }

    public static int getPutDownThePhoneInterval(Context context) {
        // 30 minutes until set.
        return sp(context).getInt(SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL, DEFAULT_PUT_DOWN_THE_PHONE_INTERVAL);
    }

    public static void setPutDownThePhoneInterval(Context context, int minutes) {
        sp(context).edit().putInt(SP_KEY_PUT_DOWN_THE_PHONE_INTERVAL, minutes).apply();
    }

    public static int getNotifySource(Context context) {
        // DEFAULT_NOTIFY_SOURCE until set.
        return sp(context).getInt(SP_KEY_NOTIFY_SOURCE, DEFAULT_NOTIFY_SOURCE);
    }

    public static void setNotifySource(Context context, int source) {
        sp(context).edit().putInt(SP_KEY_NOTIFY_SOURCE, source).apply();
    }

    public static int getNotifyVersion(Context context) {
        // 0 until a version is stored.
        return sp(context).getInt(SP_KEY_NOTIFY_VERSION, 0);
    }

    public static void setNotifyVersion(Context context, int version) {
        sp(context).edit().putInt(SP_KEY_NOTIFY_VERSION, version).apply();
    }

    public static boolean getNotifyCallFlag(Context context) {
        // Each notify flag has its own key and defaults to false, so a fresh install forwards no
        // kind of notification.
        return getBoolean(context, SP_KEY_NOTIFY_CALL, false);
    }

    public static void setNotifyCallFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_CALL, flag);
    }

    public static boolean getNotifySmsFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_SMS, false);
    }

    public static void setNotifySmsFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_SMS, flag);
    }

    public static boolean getNotifyQQFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_QQ, false);
    }

    public static void setNotifyQQFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_QQ, flag);
    }

    public static boolean getNotifyWechatFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_WECHAT, false);
    }

    public static void setNotifyWechatFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_WECHAT, flag);
    }

    public static boolean getNotifyWhatsAppFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_WHATSAPP, false);
    }

    public static void setNotifyWhatsAppFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_WHATSAPP, flag);
    }

    public static boolean getNotifySkypeFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_SKYPE, false);
    }

    public static void setNotifySkypeFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_SKYPE, flag);
    }

    public static boolean getNotifyFacebookFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_FACEBOOK, false);
    }

    public static void setNotifyFacebookFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_FACEBOOK, flag);
    }

    public static boolean getNotifyTwitterFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_TWITTER, false);
    }

    public static void setNotifyTwitterFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_TWITTER, flag);
    }

    public static boolean getNotifyLineFlag(Context context) {
        return getBoolean(context, SP_KEY_NOTIFY_LINE, false);
    }

    public static void setNotifyLineFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_LINE, flag);
    }

    public static boolean getNotifyWithContentFlag(Context context) {
        // Off until set.
        return getBoolean(context, SP_KEY_NOTIFY_WITH_CONTENT, false);
    }

    public static void setNotifyWithContentFlag(Context context, boolean flag) {
        putBoolean(context, SP_KEY_NOTIFY_WITH_CONTENT, flag);
    }

    public static boolean getDebugLogTypeSport(Context context) {
        // The debug log flags each have their own key and default to false.
        return getBoolean(context, SP_KEY_DEBUG_LOG_SPORT, false);
    }

    public static void setDebugLogTypeSport(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_SPORT, flag);
    }

    public static boolean getDebugLogTypeSleep(Context context) {
        return getBoolean(context, SP_KEY_DEBUG_LOG_SLEEP, false);
    }

    public static void setDebugLogTypeSleep(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_SLEEP, flag);
    }

    public static boolean getDebugLogTypeConfig(Context context) {
        return getBoolean(context, SP_KEY_DEBUG_LOG_CONFIG, false);
    }

    public static void setDebugLogTypeConfig(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_CONFIG, flag);
    }

    public static boolean getDebugLogTypeModuleApp(Context context) {
        return getBoolean(context, SP_KEY_DEBUG_LOG_MODULE_APP, false);
    }

    public static void setDebugLogTypeModuleApp(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_MODULE_APP, flag);
    }

    public static boolean getDebugLogTypeModuleUpperStack(Context context) {
        return getBoolean(context, SP_KEY_DEBUG_LOG_MODULE_UPPER_STACK, false);
    }

    public static void setDebugLogTypeModuleUpperStack(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_MODULE_UPPER_STACK, flag);
    }

    public static boolean getDebugLogTypeModuleLowerStack(Context context) {
        return getBoolean(context, SP_KEY_DEBUG_LOG_MODULE_LOWER_STACK, false);
    }

    public static void setDebugLogTypeModuleLowerStack(Context context, boolean flag) {
        putBoolean(context, SP_KEY_DEBUG_LOG_MODULE_LOWER_STACK, flag);
    }
}
