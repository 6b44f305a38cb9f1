package com.google.firebase.heartbeatinfo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores when a heartbeat was last recorded, per SDK and globally, in shared preferences.
 */
public class HeartBeatInfoStorage {
  private static final String PREFERENCES_NAME = "FirebaseAppHeartBeat";
  private static final String GLOBAL = "fire-global";
  private static final long ONE_DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final SharedPreferences sharedPreferences;

  private HeartBeatInfoStorage(Context context) {
    this.sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
  }

  public static HeartBeatInfoStorage getInstance(Context context) {
    return new HeartBeatInfoStorage(context);
  }

  /**
   * True when no heartbeat for the SDK was recorded within a day before the time; the time is
   * then recorded.
   */
  public synchronized boolean shouldSendSdkHeartBeat(String sdkName, long millis) {
    if (sharedPreferences.contains(sdkName)
        && millis - sharedPreferences.getLong(sdkName, -1) < ONE_DAY_MILLIS) {
      return false;
    }
    sharedPreferences.edit().putLong(sdkName, millis).apply();
    return true;
  }

  /** As {@link #shouldSendSdkHeartBeat} for the global heartbeat. */
  public synchronized boolean shouldSendGlobalHeartBeat(long millis) {
    return shouldSendSdkHeartBeat(GLOBAL, millis);
  }
}
