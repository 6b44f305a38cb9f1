package com.google.firebase.u;

import androidx.annotation.NonNull;

/**
 * Hands out a {@link b_2} to a registered listener.
 */
public interface a<T> {
  /**
   * Listener that is given the provider of type T once it is handed out.
   */
  interface a_2<T> {
    /**
     * @param provider provides the type that the component is providing
     */
    void a(b_2<T> provider);
  }

  /**
   * @param listener receives the provider of the component
   */
  void a(@NonNull a_2<T> listener);
}
