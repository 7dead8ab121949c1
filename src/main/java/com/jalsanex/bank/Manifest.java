/*
 * Holds the app's custom permission name as a string constant.
 */
package com.jalsanex.bank;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE =
        "com.jalsanex.bank.permission.JPUSH_MESSAGE";
  }
}
