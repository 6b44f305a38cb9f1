package com.google.firebase.v.c;

import androidx.annotation.NonNull;

import com.google.firebase.i_2;

/**
 * Adds no state of its own; only the message is passed to the superclass.
 */
public class a extends i_2 {
  public a(@NonNull String message) {
    super(message);
  }
}
