package com.google.firebase.v.c;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

/**
 * Adds no state of its own; only the message is passed to the superclass.
 */
public class a extends FirebaseException {
  public a(@NonNull String message) {
    super(message);
  }
}
