package com.daltatro.etnamobile.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.daltatro.etnamobile.android.sogo";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorSogo";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "3.23.25";
  public static final int MIN_SDK_VERSION = 17;
  public static final boolean PRODUCTION = true;
}
