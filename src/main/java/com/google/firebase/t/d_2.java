package com.google.firebase.t;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.components.n;
import com.google.firebase.components.o;
import com.google.firebase.components.u;
import com.google.firebase.components.z;
import com.google.firebase.u.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of {@link f_2}.
 */
public class d_2 implements f_2 {
  private b_2<g_2> b;
  private final Set<e_2> c;

  private final Executor d;
  /**
   * Naming the thread makes the heartbeat worker easy to pick out in thread dumps and profilers.
   */
  private static final ThreadFactory a_4 =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  private d_2(final Context context, Set<e_2> heartbeatInfoProviders) {
    // Core size 0, max 1, 30 s keep-alive: at most one worker runs tasks, and it exits after 30 s
    // idle. The unbounded queue makes extra tasks wait instead of being rejected.
    this(
        new z<>(() -> g_2.a(context)),
        heartbeatInfoProviders,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            a_4));
  }

  @VisibleForTesting
  d_2(
      b_2<g_2> provider, Set<e_2> heartbeatInfoProviders, Executor executor) {
    this.b = provider;
    this.c = heartbeatInfoProviders;
    this.d = executor;
  }

  /**
   * An {@link n} for a container to provide this implementation.
   */
  @NonNull
  public static n<f_2> b() {
    // The factory builds the instance from the container's Context and its e_2 set, and uses the
    // private constructor's default executor.
    return n.a(f_2.class)
        .b(u.j(Context.class))
        .b(u.k(e_2.class))
        .f(container -> new d_2(container.a(Context.class), container.d(e_2.class)))
        .d();
  }

  @Override
  @NonNull
  public f_2.a a(@NonNull String sdkName) {
    long currentTimeMillis = System.currentTimeMillis();
    // Both checks get the same timestamp, so they judge a single instant.
    boolean hasSdkHeartbeat = b.get().d(sdkName, currentTimeMillis);
    boolean hasGlobalHeartbeat = b.get().c(currentTimeMillis);
    // The mapping is: both true gives COMBINED, global only gives GLOBAL, SDK only gives SDK,
    // neither gives NONE.
    if (hasSdkHeartbeat && hasGlobalHeartbeat) {
      return f_2.a.COMBINED;
    } else if (hasGlobalHeartbeat) {
      return f_2.a.GLOBAL;
    } else if (hasSdkHeartbeat) {
      return f_2.a.SDK;
    } else {
      return f_2.a.NONE;
    }
  }
}
