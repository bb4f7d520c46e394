package com.obvivio.mobile.se.free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obvivio.mobile.se.free";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 304006;
  public static final String VERSION_NAME = "3.4.6";
}
