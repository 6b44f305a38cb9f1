package com.google.firebase.components;

import com.google.firebase.u.b_2;

/**
 * Provider that asks the wrapped provider once, on the first get, and keeps the instance.
 */
public class z<T> implements b_2<T> {
  private static final Object a = new Object();
  private volatile Object b = a;
  private volatile b_2<T> c;

  public z(b_2<T> provider) {
    this.c = provider;
  }

  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    Object result = b;
    if (result == a) {
      synchronized (this) {
        result = b;
        if (result == a) {
          result = c.get();
          b = result;
          c = null;
        }
      }
    }
    return (T) result;
  }
}
