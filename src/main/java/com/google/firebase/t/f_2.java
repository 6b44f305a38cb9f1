package com.google.firebase.t;

import androidx.annotation.NonNull;

/**
 * Provides heartbeat information.
 */
public interface f_2 {
  /**
   * Heartbeat codes with their numeric values.
   */
  enum a {
    /**
     * The codes add up: SDK (1) plus GLOBAL (2) equals COMBINED (3).
     */
    NONE(0),
    SDK(1),
    GLOBAL(2),
    COMBINED(3);

    private final int v;

    a(int v) {
      this.v = v;
    }

    /**
     * Returns the fixed numeric code of this constant.
     */
    public int a() {
      return v;
    }
  }

  /**
   * Gets the heartbeat code for the given SDK.
   *
   * @return The {@link a} representing the current heartbeat status.
   */
  @NonNull
  a a(@NonNull String sdkName);
}
