/*
 * Declares one no-argument callback, onError, which carries no error details.
 */
package com.melsano.cell.tracker.listeners;

public interface ErrorListener {
    void onError();
}
