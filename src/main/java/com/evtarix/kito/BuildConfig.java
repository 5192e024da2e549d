package com.evtarix.kito;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evtarix.kito.healthyu";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "healthyuFlavor";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "";
  public static final Boolean LOG_ENABLE = Boolean.parseBoolean("false");
  public static final String ALGORITHM_BUNDLE_VERSION = "AlgorithmBundle_25";
}
