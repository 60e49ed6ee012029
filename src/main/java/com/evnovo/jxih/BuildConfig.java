package com.evnovo.jxih;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evnovo.jxih";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.7.1";
  public static final int VERSION_CODE = 64;
  public static final boolean isDebug = false;
}
