package com.google.firebase.heartbeatinfo;

/**
 * Marks a component that consumes heartbeats; the heartbeat info is built with the set of all of
 * them.
 */
public interface HeartBeatConsumer {
}
