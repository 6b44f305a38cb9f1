package com.google.firebase.t;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores when a heartbeat was last recorded, per SDK and globally, in shared preferences.
 */
public class g_2 {
  private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL = "fire-global";
  private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final SharedPreferences a;

  private g_2(Context context) {
    this.a = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static g_2 a(Context context) {
    return new g_2(context);
  }

  /**
   * True when no heartbeat for the SDK was recorded within a day before the time; the time is
   * then recorded.
   */
  public synchronized boolean d(String sdkName, long millis) {
    if (a.contains(sdkName) && millis - a.getLong(sdkName, -1) < ONE_DAY_MILLIS) {
      return false;
    }
    a.edit().putLong(sdkName, millis).apply();
    return true;
  }

  /** As {@link #d} for the global heartbeat. */
  public synchronized boolean c(long millis) {
    return d(GLOBAL, millis);
  }
}
