package com.google.firebase.components;

/**
 * Builds a component's instance from the container.
 */
public interface q<T> {
  T a(o container);
}
