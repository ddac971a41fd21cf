package com.ralroza.sketch;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralroza.sketch";
  public static final String BUILD_TYPE = "release";
  public static final String FILES_AUTHORITY = "com.ralroza.sketch.shareprovider";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.1";
}
