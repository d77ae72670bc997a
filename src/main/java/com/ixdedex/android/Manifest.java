/*
 * Declares the app's two custom permission name strings, one for JPush messages and one for MiPush
 * receiving.
 */
package com.ixdedex.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zstax.android.permission.JPUSH_MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.zstax.android.permission.MIPUSH_RECEIVE";
  }
}
