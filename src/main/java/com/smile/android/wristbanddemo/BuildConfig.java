package com.smile.android.wristbanddemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.polawatbt35.android.wristbanddemo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Polawatbt35";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "3.2.0";
  public static final boolean APP_WORK_TYPE = true;
  public static final boolean APP_INTERNET_WORK_TYPE = false;
}
