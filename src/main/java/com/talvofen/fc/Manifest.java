/*
 * Holds permission names as string constants for code that checks or declares them.
 */
package com.talvofen.fc;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String JPUSH_MESSAGE = "com.talvofen.fc.permission.JPUSH_MESSAGE";
  }
}
