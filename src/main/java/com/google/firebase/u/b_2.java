package com.google.firebase.u;

/**
 * Provides an instance of T.
 */
public interface b_2<T> {
  T get();
}
