package com.google.firebase.v;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

/**
 * Wrapper for a token.
 */
public class b_2 {
  /**
   * The token may be null, and null is accepted, compared and printed like any other value.
   */
  @Nullable private String a;

  public b_2(@Nullable String token) {
    a = token;
  }

  /**
   * Return the token contained within this object.
   *
   * @return the token for this object
   */
  @Nullable
  public String a() {
    return a;
  }

  /**
   * Returns whether this token is equal to the given object.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(o instanceof b_2)) {
      return false;
    }

    b_2 other = (b_2) o;
    // Equality and hashCode both depend only on the token field, so equal objects share a hash
    // code.
    return Objects.equal(a, other.a);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(a);
  }

  @NonNull
  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", a).toString();
  }
}
