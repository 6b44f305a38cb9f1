// Stand-in for Firebase Realtime Database's DataSnapshot: a key and the value found under it in
// the in-memory tree at one moment.
package com.google.firebase.database;

import java.util.Collections;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Long, Double, String, Boolean, a Map of child values, or null when nothing is stored here. */
    public Object getValue() {
        return FirebaseDatabase.copyOut(value);
    }

    public DataSnapshot child(String path) {
        java.util.List<String> parts = FirebaseDatabase.split(Collections.emptyList(), path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), FirebaseDatabase.at(value, parts));
    }
}
