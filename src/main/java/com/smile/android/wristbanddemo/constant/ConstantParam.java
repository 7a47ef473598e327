package com.smile.android.wristbanddemo.constant;

import android.os.Environment;

import com.smile.android.wristbanddemo.BuildConfig;

/**
 * App wide constants and build flags.
 */
public class ConstantParam {
    // SMS verification service keys; placeholders, the real ones are not part of this project.
    public static final String APPKEY = "APPKEY";
    public static final String APPSECRET = "APPSECRET";

    // Cache folders, created by the application on start.
    private static final String SAVE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WristbandDemo/";
    public static final String IMAGE_SAVE_CACHE = SAVE_ROOT + "image/";
    public static final String LOG_SAVE_CACHE = SAVE_ROOT + "log/";
    public static final String FILE_SAVE_CACHE = SAVE_ROOT + "file/";

    public static boolean isAppWorkType() {
        return BuildConfig.APP_WORK_TYPE;
    }

    public static boolean isInDebugMode() {
        return BuildConfig.DEBUG;
    }
}
