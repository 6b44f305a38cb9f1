package com.google.firebase.components;

/**
 * A dependency of a component on one type: either one required instance or the set of all
 * instances of that type.
 */
public final class u {
  private final Class<?> a;
  private final boolean b;
  private final boolean c;

  private u(Class<?> anInterface, boolean required, boolean set) {
    this.a = anInterface;
    this.b = required;
    this.c = set;
  }

  /** One instance of the type, which must be present. */
  public static u j(Class<?> anInterface) {
    return new u(anInterface, true, false);
  }

  /** The set of all instances of the type, possibly empty. */
  public static u k(Class<?> anInterface) {
    return new u(anInterface, false, true);
  }
}
