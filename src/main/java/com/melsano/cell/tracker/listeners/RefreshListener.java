/*
 * Declares one no-argument callback, onRefresh, for implementers to run.
 */
package com.melsano.cell.tracker.listeners;

public interface RefreshListener {
    void onRefresh();
}
