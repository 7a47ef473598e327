/*
 * Keeps on/off flags for app and wristband features, each an int where 1 means present and 0 means
 * absent, plus one boolean that is read by getIsRequestModule. A getter either returns a fixed
 * value, derives one from a ConstantParam check, or reads an int from the private
 * SharedPreferences file named by FUNCTION_MODULE_CONFIG_INFO, falling back to a per-flag default
 * when the key was never written. Setters that have a body open the same file, map their argument
 * to 1 or 0 (the AGPS setter excepted), and write it with apply, so a later getter in the same
 * process sees the new value at once. deleteAll empties that file, after which each stored getter
 * returns its default again.
 */
package com.smile.android.wristbanddemo.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.smile.android.wristbanddemo.constant.ConstantParam;

/**
 * <p>
 *     Key value store the function module configuration for app and wristband.
 * </p>
 * */
public class FunctionModuleManager {

    /**
     * Value stored for a flag that is on and returned by the fixed getters; the normalizing
     * setters compare their argument against it, so only an exact 1 turns a stored flag on.
     */
    public static int DEFAULT_MODULE_OR_FUNCTION_HAS = 1;
    /**
     * Value for a flag that is off; the normalizing setters also store it for any argument other
     * than 1, so passing -1, 2 or 100 writes 0.
     */
    public static int DEFAULT_MODULE_OR_FUNCTION_NONE = 0;

    /**
     * Fallback for getIsRequestModule when its boolean key is absent, which is the case before
     * setIsRequestModule is first called and again after deleteAll.
     */
    public static boolean DEFAULT_IS_REQUEST_MODULE = true;
    // Shared Preferences file name for module configs.
    private static String FUNCTION_MODULE_CONFIG_INFO = "FunctionModuleConfigInfo";

    // Key value for judge whether the module configs are requested.
    private static String SP_KEY_IS_REQUEST_MODULE = "SPKeyIsRequsetModule";
    // Key value for about function.
    private static String SP_KEY_ABOUT_FUNCTION = "SPKeyAboutFunction";
    // Key value store ble update function.
    private static String SP_KEY_BLE_UPDATE_FUNCTION = "SPKeyBleUpdateFunction";
    // Key value store agps update function.
    private static String SP_KEY_AGPS_UPDATE_FUNCTION = "SPKeyAgpsUpdateFunction";
    // Key value store exercise module.
    private static String SP_KEY_EXERCISE_MODULE = "SPKeyExerciseModule";
    // Key value store my camera function.
    private static String SP_KEY_MY_CAMERA_FUNCTION = "SPKeyMyCameraFunction";
    // Key value store reset function.
    private static String SP_KEY_RESET_FUNCTION = "SPKeyResetFunction";
    // Key value store the my device module.
    private static String SP_KEY_MY_DEVICE_FUNCTION = "SPKeyMyDeviceFunction";
    // Key value store the find phone function.
    private static String SP_KEY_FIND_PHONE_FUNCTION = "SPKeyFindPhoneFunction";
    // Key value store the long sit function.
    private static String SP_KEY_LONG_SIT_FUNCTION = "SPkeyLongSitFunction";
    // Key value store the long sit set function.
    private static String SP_KEY_LONG_SIT_SET_FUNCTION = "SPKeyLongSitSetFunction";
    // Key value store the no disturb function.
    private static String SP_KEY_NO_DISTURB_FUNCTION = "SPKeyDisturbFunction";
    // Key value store the put down the phone function.
    private static String SP_KEY_PUTDOWN_THE_PHONE_FUNCTION = "SPKeyPutDownThePhoneFunction";
    // Key value store the weather function.
    private static String SP_KEY_WEATHER_FUNCTION = "SPKeyWeatherFunction";
    // Key value store the setting personage message function.
    private static String SP_KEY_SET_PERSONAGE_MESSAGE_FUNCTION = "SPKeySetPersonageMessageFunction";
    // Key value store the unit for wrist function.
    private static String SP_KEY_UNIT_FOR_WRIST_FUNCTION = "SPKeyUnitForWristFunction";
    // Key value store the memorandum function.
    private static String SP_KEY_MEMORANDUM_FUNCTION = "SPKeyMemorandumFunction";
    // Key value store the we run function.
    private static String SP_KEY_WE_RUN_FUNCTION = "SPKeyWeRunFunction";
    // Key value store the rename band function.
    private static String SP_KEY_RENAME_BAND_FUNCTION = "SPKeyRenameBandFunction";
    // Key value store the sport module.
    private static String SP_KEY_SPORT_MODULE = "SPKeySportModule";
    // Key value store the sleep module.
    private static String SP_KEY_SLEEP_MODULE = "SPKeySleepModule";
    // Key value store the hrp module.
    private static String SP_KEY_HRP_MODULE = "SPKeyHrpModule";
    // Key value store the bp module.
    private static String SP_KEY_BP_MODULE = "SPKeyBpModule";
    // Key value store the find band function.
    private static String SP_KEY_FIND_BAND_FUNCTION = "SPKeyFindBandFunction";
    // Key value store the smart alarm function.
    private static String SP_KEY_SMART_ALARM_FUNCTION = "SPKeySmartAlarmFunction";
    // Key value store the unit for phone function.
    private static String SP_KEY_UNIT_FOR_PHONE_FUNCTION = "SPKeyUnitForPhoneFunction";
    // Key value store the wristBand time format.
    private static String SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION = "SPKeyWristbandTimeFormatFunction";
    // Key value store the skin color selection function.
    private static String SP_KEY_SKIN_COLOR_SELECTION = "SPKeySkinColorSelectionFunction";
    // Key value store the message push function.
    private static String SP_KEY_MESSAGE_PUSH_FUNCTION = "SPKeyMessagePushFunction";
    // Key value store the function for turning over wrist to light the dial of the wrist band.
    private static String SP_KEY_TURN_OVER_WRIST_FUNCTION = "SPKeyTurnOverWristFunction";
    // Key value store the function for showing the debug raw data
    private static String SP_KEY_SHOW_DEBUG_RAW_DATA_FUNCTION = "SPKeyShowDebugRawDataFunction";
    // Key value store the function for showing the test map
    private static String SP_KEY_TEST_MAP_FUNCTION = "SPKeyTestMapFunction";
    // Key value store the function for showing the help page
    private static String SP_KEY_HELP_FUNCTION = "SPKeyHelpFunction";
    // Key value store the function for showing the share
    private static String SP_KEY_SHARING_FUNCTION = "SPKeySharingFunction";

    /* *****************************************************
     * * * * * * * * * * * * MODULES * * * * * * * * * * *
     * *****************************************************
     * */

    public static int getMyDeviceFunction(Context context) {
        // Fixed at 1; the preferences file is not consulted, so nothing written to it changes this
        // result.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static int getSportModule(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static int getSleepModule(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    public static int getExerciseModule(Context context){
        // Fixed at 0 without reading the preferences file; getTestMapFunction builds its result on
        // this value.
        return DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    /**
     * Unlike the other stored flags this one falls back to 1, so it reads as on until setHrpModule
     * writes 0; after deleteAll it reads 1 again.
     */
    public static int getHrpModule(Context context){
        // The file is fetched by name on every call; Android keeps one SharedPreferences instance
        // per name within a process, so this lookup sees values the setters wrote with apply
        // straight away.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_HRP_MODULE, DEFAULT_MODULE_OR_FUNCTION_HAS);
    }

    /**
     * Falls back to 0, so this flag reads as off until setBpModule(context, 1) has run, and
     * returns to 0 after deleteAll.
     */
    public static int getBpModule(Context context){
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_BP_MODULE, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /*
    * ***********************************************
    * * * * * * *  FUNCTION CONFIGURE FOR APP * * * *
    * ***********************************************
    * */

    /* ************************************
     * * * * * * API CALL TYPE * * * * * *
     * ************************************
     * */

    // Returns this function State.
    public static int getSharingFunction(Context context) {
        // The result comes only from ConstantParam.isAppWorkType(), not from the preferences file:
        // 1 when that check is true, 0 when it is false.
        if (ConstantParam.isAppWorkType()) {
            return DEFAULT_MODULE_OR_FUNCTION_HAS;
        } else {
            return DEFAULT_MODULE_OR_FUNCTION_NONE;
        }
    }

    /* ********************************
     * * * * * * APP SETTING * * * * * *
     * ********************************
     * */
    // Returns this function State.
    public static boolean getIsRequestModule(Context context) {
        // This key holds a boolean, written only by setIsRequestModule with putBoolean; reading it
        // with getBoolean requires that type, since Android SharedPreferences throws
        // ClassCastException when a key holds a value of another type.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        // Returns true when the key has never been written or was removed by deleteAll.
        return mpSharedPreferences.getBoolean(SP_KEY_IS_REQUEST_MODULE,
                DEFAULT_IS_REQUEST_MODULE);
    }

    // Returns this function State.
    public static int getAboutFunction(Context context) {
        // Fixed at 1; no stored value is read.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getResetFunction(Context context) {
        // Fixed at 1; no stored value is read.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getHelpFunction(Context context) {
        // Fixed at 1; no stored value is read.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getUnitForPhoneFunction(Context context) {
        // Fixed at 1; no stored value is read.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    /* ********************************
     * * * * * * WRIST BAND * * * * * *
     * ********************************
     * */

    // Returns this function State.
    public static int getFindBandFunction(Context context) {
        // Fixed at 1 regardless of anything in the preferences file.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getTurnOverWristFunction(Context context) {
        // Fixed at 1 regardless of anything in the preferences file.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    /* ***********************************
     * * * * * * Find phone * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getFindPhoneFunction(Context context) {
        // Stored flag with default 0: it reads 1 only after setFindPhoneFunction(context, 1), and
        // 0 after any other argument or after deleteAll.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_FIND_PHONE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * LONG SIT * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getLongSitFunction(Context context) {
        // Fixed at 1; unlike the long sit set flag below, nothing stored affects it.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getLongSitSetFunction(Context context) {
        // Stored flag with default 0, written by setLongSitSetFunction; since that setter
        // normalizes, this returns only 0 or 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_LONG_SIT_SET_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * No distrub * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getNoDisturbFunction(Context context) {
        // Stored flag with default 0, written by setNoDisturbFunction; for example a call with 1
        // makes this return 1, and a later call with 5 makes it return 0.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_NO_DISTURB_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * Put Down the phone * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getPutDownThePhoneFunction(Context context) {
        // Stored flag with default 0, written by setPutDownThePhoneFunction, which stores only 0
        // or 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_PUTDOWN_THE_PHONE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * Weather * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getWeatherFunction(Context context) {
        // Stored flag with default 0, written by setWeatherFunction, which stores only 0 or 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_WEATHER_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * WristbandTimeFormat * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getWristTimeFormatFunction(Context context) {
        // Stored flag with default 0; setWristTimeFormatFunction writes the same key, so the two
        // must keep using SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* ***********************************
     * * * * * * UnitForWrist * * * * * *
     * ***********************************
     * */
    // Returns this function State.
    public static int getUnitForWristFunction(Context context) {
        // Stored flag with default 0, written by setUnitForWristFunction, which stores only 0 or
        // 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_UNIT_FOR_WRIST_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    // Returns this function State.
    public static int getMyCameraFunction(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getTestMapFunction(Context context) {
        // Both tests must pass to give 1: debug mode from ConstantParam and an exercise module
        // equal to 1. With getExerciseModule returning 0 as shown, the second test fails, so the
        // result is 0 in debug mode and outside it.
        return (ConstantParam.isInDebugMode() && getExerciseModule(context) == DEFAULT_MODULE_OR_FUNCTION_HAS)
                ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    /* **************************************
     * * * * * * SMART ALARM CLOCK * * * * *
     * **************************************
     * */

    // Returns this function State.
    public static int getSmartAlarmFunction(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getMemorandumFunction(Context context) {
        // Stored flag with default 0, written by setMemorandumFunction, which stores only 0 or 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_MEMORANDUM_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* *************************************
     * * * * * * Message Push * * * * * *
     * *************************************
     */
    // Returns this function State.
    public static int getMessagePushFunction(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    /* *************************************
     * * * * * * We Run * * * * * *
     * *************************************
     */
    // Returns this function State.
    public static int getWeRunFunction(Context context) {
        // Stored flag with default 0, written by setWeRunFunction, which stores only 0 or 1.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_WE_RUN_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* **************************************
     * * * * * * WRISTBAND SETTING * * * * *
     * **************************************
     * */
    // Returns this function State.
    public static int getRenameBand(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getAgpsUpdateFunction(Context context) {
        // May return any int, because setAgpsUpdateFunction writes its argument unchanged; after
        // setAgpsUpdateFunction(context, 3) this returns 3, so a caller testing for exactly 1
        // treats it as off while a test for nonzero treats it as on.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_AGPS_UPDATE_FUNCTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    // Returns this function State.
    public static int getBleUpdateFunction(Context context) {
        // Fixed at 0 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    // Returns this function State.
    public static int getShowDebugRawDataFunction(Context context) {
        // Follows ConstantParam.isInDebugMode() alone: 1 while it is true, 0 otherwise; no stored
        // value is read.
        return (ConstantParam.isInDebugMode()) ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
    }

    /* **************************************
     * * * * * * PROFILE * * * * *
     * **************************************
     * */
    // Returns this function State.
    public static int getSetPersonageMessageFunction(Context context) {
        // Fixed at 1 without any preferences lookup.
        return DEFAULT_MODULE_OR_FUNCTION_HAS;
    }

    // Returns this function State.
    public static int getSkinColorSelectionFunction(Context context) {
        // Stored flag with default 0, written by setSkinColorSelection; note that setter's name
        // lacks the Function suffix this getter has.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        return mpSharedPreferences.getInt(SP_KEY_SKIN_COLOR_SELECTION, DEFAULT_MODULE_OR_FUNCTION_NONE);
    }

    /* *
     * * *****************************************
     * * * * * * * * * * * * SETTING * * * *
     * * * *****************************************
     * */

    public static void setMyDeviceModule(Context context, int myDeviceModule) {
    }

    public static void setSportModule(Context context, int sportModule) {
    }

    public static void setSleepModule(Context context, int sleepModule) {
    }

    /**
     * Stores the boolean exactly as given, with no mapping to 1 or 0, under the only boolean key
     * in the file.
     */
    public static void setIsRequestModule(Context context, boolean isRequestModule) {
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        // A fresh editor per call; the edits are not visible to readers until apply runs.
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        mpSharedPreferencesEditor.putBoolean(SP_KEY_IS_REQUEST_MODULE, isRequestModule);
        // apply updates the in-memory map at once and writes the file in the background, so the
        // call returns before disk I/O finishes and any write error is not reported here.
        mpSharedPreferencesEditor.apply();
    }

    public static void setHrpModule(Context context, int hrpModule){
        // Maps any argument to 1 or 0: 1 stays 1, while 0, -1 or 2 all become 0, so getHrpModule
        // never sees another value from this path.
        int targetValue = (hrpModule == DEFAULT_MODULE_OR_FUNCTION_HAS)
                ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key that getHrpModule reads, so the next getHrpModule call returns targetValue
        // instead of its default of 1.
        mpSharedPreferencesEditor.putInt(SP_KEY_HRP_MODULE, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setBpModule(Context context, int bpModule){
        // Same mapping as setHrpModule: setBpModule(context, 1) stores 1, any other argument
        // stores 0.
        int targetValue = (bpModule == DEFAULT_MODULE_OR_FUNCTION_HAS)
                ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key that getBpModule reads; writing 0 here is equal in effect to never writing,
        // since 0 is also its default.
        mpSharedPreferencesEditor.putInt(SP_KEY_BP_MODULE, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setSharingFunction(Context context, int state) {
    }

    public static void setExerciseModule(Context context, int exerciseModule) {
        // Maps the argument to 1 or 0 like the other setters before storing it under the exercise
        // key.
        int targetValue = (exerciseModule == DEFAULT_MODULE_OR_FUNCTION_HAS)
                ? DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        mpSharedPreferencesEditor.putInt(SP_KEY_EXERCISE_MODULE, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setAboutFunction(Context context, int state) {
    }

    public static void setResetFunction(Context context, int state) {
    }

    public static void setHelpFunction(Context context, int state) {
    }

    public static void setUnitForPhoneFunction(Context context, int state) {
    }

    public static void setFindBandFunction(Context context, int state) {
    }

    public static void setTurnOverWristFunction(Context context, int state) {
    }

    public static void setFindPhoneFunction(Context context, int state) {
        // Only an argument of exactly 1 stores 1; every other value, including true-like numbers
        // such as 2, stores 0.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getFindPhoneFunction reads, so its result switches as soon as apply runs.
        mpSharedPreferencesEditor.putInt(SP_KEY_FIND_PHONE_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setLongSitFunction(Context context, int state) {
    }

    public static void setLongSitSetFunction(Context context, int state) {
        // Normalizes to 1 or 0, so getLongSitSetFunction returns only those two values.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        mpSharedPreferencesEditor.putInt(SP_KEY_LONG_SIT_SET_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setNoDisturbFunction(Context context, int state) {
        // Normalizes to 1 or 0; for example state 1 stores 1 and state 3 stores 0.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getNoDisturbFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_NO_DISTURB_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setPutDownThePhoneFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getPutDownThePhoneFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_PUTDOWN_THE_PHONE_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setWeatherFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getWeatherFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_WEATHER_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setWristTimeFormatFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getWristTimeFormatFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_WRISTBAND_TIME_FORMAT_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setUnitForWristFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getUnitForWristFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_UNIT_FOR_WRIST_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setMyCameraFunction(Context context, int state) {
    }

    public static void setTestMapFunction(Context context, int state) {
    }

    public static void setSmartAlarmFunction(Context context, int state) {
    }

    public static void setMemorandumFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getMemorandumFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_MEMORANDUM_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setMessagePushFunction(Context context, int state) {
    }

    public static void setWeRunFunction(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getWeRunFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_WE_RUN_FUNCTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    public static void setRenameBandFunction(Context context, int state) {
    }

    public static void setAgpsUpdateFunction(Context context, int state) {
        // The state is stored as given, without normalizing.
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // For example state 3 is written as 3, and getAgpsUpdateFunction then returns 3 rather
        // than 1 or 0.
        mpSharedPreferencesEditor.putInt(SP_KEY_AGPS_UPDATE_FUNCTION, state);
        mpSharedPreferencesEditor.apply();
    }

    public static void setBleUpdateFunction(Context context, int state) {
    }

    public static void setShowDebugRawDataFunction(Context context, int state) {
    }

    public static void setSetPersonageMessageFunction(Context context, int state) {
    }

    public static void setSkinColorSelection(Context context, int state) {
        // Normalizes to 1 or 0 before writing.
        int targetValue = (state == DEFAULT_MODULE_OR_FUNCTION_HAS)?
                DEFAULT_MODULE_OR_FUNCTION_HAS : DEFAULT_MODULE_OR_FUNCTION_NONE;
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // Same key getSkinColorSelectionFunction reads.
        mpSharedPreferencesEditor.putInt(SP_KEY_SKIN_COLOR_SELECTION, targetValue);
        mpSharedPreferencesEditor.apply();
    }

    /**
     * Wipes every key in the shared file, stored flags and the boolean request flag alike, so the
     * next reads fall back to their defaults.
     */
    public static void deleteAll(Context context) {
        SharedPreferences mpSharedPreferences = context.getSharedPreferences(FUNCTION_MODULE_CONFIG_INFO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mpSharedPreferencesEditor = mpSharedPreferences.edit();
        // clear takes effect before any puts made in the same editor, and none are made here, so
        // the file ends up empty; afterwards getHrpModule returns 1, getBpModule and the other
        // stored getters 0, and getIsRequestModule true.
        mpSharedPreferencesEditor.clear().apply();
    }

}
