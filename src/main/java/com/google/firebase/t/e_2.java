package com.google.firebase.t;

/**
 * Marks a component that consumes heartbeats; the heartbeat info is built with the set of all of
 * them.
 */
public interface e_2 {
}
