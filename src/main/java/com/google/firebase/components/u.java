package com.google.firebase.components;

/**
 * A dependency of a component on one type: either one required instance or the set of all
 * instances of that type.
 */
public final class u {
  private final Class<?> a;

  private u(Class<?> anInterface) {
    this.a = anInterface;
  }

  /** One instance of the type, which must be present. */
  public static u j(Class<?> anInterface) {
    return new u(anInterface);
  }

  /** The set of all instances of the type, possibly empty. */
  public static u k(Class<?> anInterface) {
    return new u(anInterface);
  }
}
