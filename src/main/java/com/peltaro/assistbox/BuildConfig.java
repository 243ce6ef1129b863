package com.peltaro.assistbox;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  // This field is deprecated.
  @Deprecated
  public static final String APPLICATION_ID = "com.peltaro.assistbox";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LIBRARY_PACKAGE_NAME = "com.peltaro.assistbox";
}
