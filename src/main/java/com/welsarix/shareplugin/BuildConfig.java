package com.welsarix.shareplugin;

public final class BuildConfig {
      public static final String LIBRARY_PACKAGE_NAME = "com.welsarix.shareplugin";
      public static final String BUILD_TYPE = "debug";
      public static final boolean DEBUG = Boolean.parseBoolean("true");
  }
