package com.teldarix.learn_to_draw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "learn.to.draw.glow.animal";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "glow_animal2";
  public static final int VERSION_CODE = 48;
  public static final String VERSION_NAME = "1.0.33";
  public static final String SDKX_PLUGIN_VERSION = "1.14.8";
}
