package com.qualelio.tmsdk_unity_bridge;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.qualelio.tmsdk_unity_bridge";
  public static final String BUILD_TYPE = "debug";
}
