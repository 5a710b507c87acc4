package com.obrilor.video.pad;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrilor.video.pad";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "1104";
  public static final int VERSION_CODE = 250;
  public static final String VERSION_NAME = "";
}
