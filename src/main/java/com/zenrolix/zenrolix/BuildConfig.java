package com.zenrolix.zenrolix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenrolix.zenrolix";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "neet";
  public static final int VERSION_CODE = 32;
  public static final String VERSION_NAME = "1.32-neet";
  // Fields from product flavor: neet
  public static final String flavor = "neet";
}
