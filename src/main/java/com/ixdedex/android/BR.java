package com.ixdedex.android;

/**
 * A generated class to help keep track of data bindings within your layout files.
 */
public class BR {
  /**
   * Id 0 stands for all bound properties at once.
   */
  public static final int _all = 0;
}
