/*
 * Declares one no-argument callback, onAction, for implementers to run.
 */
package com.melsano.cell.tracker.listeners;

public interface ActionListener {
    void onAction();
}
