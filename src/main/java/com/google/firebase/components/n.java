package com.google.firebase.components;

/**
 * A component: the type it provides and the factory that builds it.
 */
public final class n<T> {
  private final Class<T> a;
  private final q<T> c;

  private n(Class<T> anInterface, q<T> factory) {
    this.a = anInterface;
    this.c = factory;
  }

  /** Starts a component providing the given type. */
  public static <T> b<T> a(Class<T> anInterface) {
    return new b<>(anInterface);
  }

  /** The factory that builds the instance from a container. */
  public q<T> c() {
    return c;
  }

  public static final class b<T> {
    private final Class<T> a;
    private q<T> c;

    private b(Class<T> anInterface) {
      this.a = anInterface;
    }

    /** Adds a dependency; the factory asks the container for it. */
    public b<T> b(u dependency) {
      return this;
    }

    /** Sets the factory. */
    public b<T> f(q<T> factory) {
      this.c = factory;
      return this;
    }

    /** Builds the component. */
    public n<T> d() {
      return new n<>(a, c);
    }
  }
}
