/*
 * Checked exception that carries only a caller-supplied message for the case where no user is
 * signed in.
 */
package com.google.firebase.internal.api;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseNoSignedInUserException extends FirebaseException {
  public FirebaseNoSignedInUserException(@NonNull String message) {
    super(message);
  }
}
