package com.google.firebase.heartbeatinfo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.components.Lazy;
import com.google.firebase.inject.Provider;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of {@link HeartBeatInfo}.
 */
public class DefaultHeartBeatInfo implements HeartBeatInfo {
  private Provider<HeartBeatInfoStorage> storageProvider;
  private final Set<HeartBeatConsumer> consumers;

  private final Executor backgroundExecutor;
  /**
   * Naming the thread makes the heartbeat worker easy to pick out in thread dumps and profilers.
   */
  private static final ThreadFactory THREAD_FACTORY =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  private DefaultHeartBeatInfo(final Context context, Set<HeartBeatConsumer> consumers) {
    // Core size 0, max 1, 30 s keep-alive: at most one worker runs tasks, and it exits after 30 s
    // idle. The unbounded queue makes extra tasks wait instead of being rejected.
    this(
        new Lazy<>(() -> HeartBeatInfoStorage.getInstance(context)),
        consumers,
        new ThreadPoolExecutor(
            0,
            1,
            30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY));
  }

  @VisibleForTesting
  DefaultHeartBeatInfo(
      Provider<HeartBeatInfoStorage> provider,
      Set<HeartBeatConsumer> consumers,
      Executor executor) {
    this.storageProvider = provider;
    this.consumers = consumers;
    this.backgroundExecutor = executor;
  }

  /**
   * A {@link Component} for a container to provide this implementation.
   */
  @NonNull
  public static Component<HeartBeatInfo> component() {
    // The factory builds the instance from the container's Context and its HeartBeatConsumer set,
    // and uses the private constructor's default executor.
    return Component.builder(HeartBeatInfo.class)
        .add(Dependency.required(Context.class))
        .add(Dependency.setOf(HeartBeatConsumer.class))
        .factory(
            container ->
                new DefaultHeartBeatInfo(
                    container.get(Context.class), container.setOf(HeartBeatConsumer.class)))
        .build();
  }

  @Override
  @NonNull
  public HeartBeatInfo.HeartBeat getHeartBeatCode(@NonNull String sdkName) {
    long currentTimeMillis = System.currentTimeMillis();
    // Both checks get the same timestamp, so they judge a single instant.
    boolean hasSdkHeartbeat =
        storageProvider.get().shouldSendSdkHeartBeat(sdkName, currentTimeMillis);
    boolean hasGlobalHeartbeat = storageProvider.get().shouldSendGlobalHeartBeat(currentTimeMillis);
    // The mapping is: both true gives COMBINED, global only gives GLOBAL, SDK only gives SDK,
    // neither gives NONE.
    if (hasSdkHeartbeat && hasGlobalHeartbeat) {
      return HeartBeatInfo.HeartBeat.COMBINED;
    } else if (hasGlobalHeartbeat) {
      return HeartBeatInfo.HeartBeat.GLOBAL;
    } else if (hasSdkHeartbeat) {
      return HeartBeatInfo.HeartBeat.SDK;
    } else {
      return HeartBeatInfo.HeartBeat.NONE;
    }
  }
}
