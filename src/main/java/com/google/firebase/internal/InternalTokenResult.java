package com.google.firebase.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Objects;

/**
 * Wrapper for a token.
 */
public class InternalTokenResult {
  /**
   * The token may be null, and null is accepted, compared and printed like any other value.
   */
  @Nullable private String token;

  public InternalTokenResult(@Nullable String token) {
    this.token = token;
  }

  /**
   * Return the token contained within this object.
   *
   * @return the token for this object
   */
  @Nullable
  public String getToken() {
    return token;
  }

  /**
   * Returns whether this token is equal to the given object.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(o instanceof InternalTokenResult)) {
      return false;
    }

    InternalTokenResult other = (InternalTokenResult) o;
    // Equality and hashCode both depend only on the token field, so equal objects share a hash
    // code.
    return Objects.equal(token, other.token);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(token);
  }

  @NonNull
  @Override
  public String toString() {
    return Objects.toStringHelper(this).add("token", token).toString();
  }
}
