/*
 * Routes lifecycle events to AppOpenManager: only ON_START calls manager.onStart, and the onAny
 * pass and other events do nothing. When a logger is supplied, it must approve the call before
 * onStart runs.
 */
package com.melsano.cell.tracker.appopenad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
  final AppOpenManager manager;

  AppOpenManager_LifecycleAdapter(AppOpenManager manager) {
    this.manager = manager;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      // With no logger, onStart runs unconditionally on each ON_START.
      if (!hasLogger || logger.approveCall("onStart", 1)) {
        manager.onStart();
      }
    }
  }
}
