package com.talletix.mifm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talletix.mifm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xiaomi";
  public static final int VERSION_CODE = 317;
  public static final String VERSION_NAME = "3.1.7";
  public static final String MARKET_PKG = "com.xiaomi.market";
  public static final String MARKET_URL = "http://app.mi.com/details?id=com.roidmi.smartlife";
}
