package com.pelronix.pxextjava;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pelronix.pxextjava";
  public static final String BUILD_TYPE = "release";
}
