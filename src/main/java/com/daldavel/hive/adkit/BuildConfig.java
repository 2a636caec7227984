package com.daldavel.hive.adkit;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.daldavel.hive.adkit";
  public static final String BUILD_TYPE = "debug";
}
