package com.dravato.vnp2;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "miles.android.romanwalks.romanwalks";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "5.0.000";
  public static final int VERSION_CODE = 50000;
}
