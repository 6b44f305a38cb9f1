package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A component: the type it provides, what it depends on, and the factory that builds it.
 */
public final class n<T> {
  private final Class<T> a;
  private final Set<u> b;
  private final q<T> c;

  private n(Class<T> anInterface, Set<u> dependencies, q<T> factory) {
    this.a = anInterface;
    this.b = Collections.unmodifiableSet(dependencies);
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
    private final Set<u> b = new HashSet<>();
    private q<T> c;

    private b(Class<T> anInterface) {
      this.a = anInterface;
    }

    /** Adds a dependency. */
    public b<T> b(u dependency) {
      b.add(dependency);
      return this;
    }

    /** Sets the factory. */
    public b<T> f(q<T> factory) {
      this.c = factory;
      return this;
    }

    /** Builds the component; a factory must have been set. */
    public n<T> d() {
      if (c == null) {
        throw new IllegalStateException("Missing required property: factory.");
      }
      return new n<>(a, new HashSet<>(b), c);
    }
  }
}
