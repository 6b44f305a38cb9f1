package com.google.firebase.components;

import java.util.Set;

/**
 * The container a component's factory reads its dependencies from.
 */
public interface o {
  /** Returns the instance registered for the type. */
  <T> T a(Class<T> anInterface);

  /** Returns every instance registered for the type; empty when there is none. */
  <T> Set<T> d(Class<T> anInterface);
}
