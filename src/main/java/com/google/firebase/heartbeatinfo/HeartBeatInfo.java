package com.google.firebase.heartbeatinfo;

import androidx.annotation.NonNull;

/**
 * Provides heartbeat information.
 */
public interface HeartBeatInfo {
  /**
   * Heartbeat codes with their numeric values.
   */
  enum HeartBeat {
    /**
     * The codes add up: SDK (1) plus GLOBAL (2) equals COMBINED (3).
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int code;

    HeartBeat(int code) {
      this.code = code;
    }

    /**
     * Returns the fixed numeric code of this constant.
     */
    public int getCode() {
      return code;
    }
  }

  /**
   * Gets the heartbeat code for the given SDK.
   *
   * @return The {@link HeartBeat} representing the current heartbeat status.
   */
  @NonNull
  HeartBeat getHeartBeatCode(@NonNull String sdkName);
}
