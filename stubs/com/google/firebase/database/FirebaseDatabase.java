// Stand-in for Firebase Realtime Database's FirebaseDatabase: a small working replacement of the
// database server. One in-memory tree per process (per FirebaseApp), shared by every
// reference; writes replace the value at a path, and value and child listeners registered on a
// path hear of each change there, on the main looper, as Firebase delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The app (process) this tree belongs to: a new process starts with a new tree. */
    private final FirebaseApp app;
    /** Root of the tree: a TreeMap (ordered as Firebase orders keys) or null when empty. Never mutated. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    /**
     * Any path string is accepted and split on "/"; Firebase throws DatabaseException for keys
     * containing ".", "#", "$", "[" or "]".
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<>(), path));
    }

    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                out.add(part);
            }
        }
        return out;
    }

    // ---- the tree ----

    /** Firebase key order: keys that read as 32-bit integers first, by value; then the rest by text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return ia.compareTo(ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Turns what a caller writes into the tree's form: Long, Double, String, Boolean or ordered maps. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (value instanceof Double || value instanceof Float) {
                double d = n.doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
            }
            return n.longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // A list is kept as a map keyed "0", "1" and so on, and copyOut hands it back as a map;
        // Firebase's DataSnapshot.getValue returns such array-like data as a List.
        if (value instanceof List) {
            Map<String, Object> map = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            return normalize(map);
        }
        // A plain object is stored by its fields.
        return fromJson(new Gson().toJsonTree(value));
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                map.put(e.getKey(), fromJson(e.getValue()));
            }
            return normalize(map);
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) json) list.add(fromJson(e));
            return normalize(list);
        }
        JsonPrimitive p = (JsonPrimitive) json;
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return normalize(p.getAsDouble());
        return p.getAsString();
    }

    /** A caller's own copy of a stored value: maps become HashMaps, as Firebase hands them out. */
    static Object copyOut(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), copyOut(e.getValue()));
            }
            return map;
        }
        return value;
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), e.getValue());
        }
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    // ---- writes and listeners ----

    void write(List<String> path, Object value) {
        // The write changes the in-memory tree at once and can never fail; Firebase sends writes
        // to its server, where security rules may reject them.
        Object stored = normalize(value);
        synchronized (this) {
            root = with(root, path, 0, stored);
            for (Registration r : new ArrayList<>(registrations)) {
                Object now = at(root, r.path);
                if (!Objects.equals(now, r.seen)) {
                    Object before = r.seen;
                    r.seen = now;
                    post(r, before, now);
                }
            }
        }
    }

    synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        Object now = at(root, path);
        if (once) {
            DataSnapshot snapshot = new DataSnapshot(last(path), now);
            main(() -> listener.onDataChange(snapshot));
            return;
        }
        Registration r = new Registration(path, listener, null, now);
        registrations.add(r);
        post(r, null, now);
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        Object now = at(root, path);
        Registration r = new Registration(path, null, listener, now);
        registrations.add(r);
        post(r, null, now);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        registrations.removeIf(r -> r.path.equals(path) && (r.value == listener || r.child == listener));
    }

    private synchronized boolean registered(Registration r) {
        return registrations.contains(r);
    }

    /** Delivers the change from before to now to one registration, on the main looper. */
    private void post(Registration r, Object before, Object now) {
        if (r.value != null) {
            DataSnapshot snapshot = new DataSnapshot(last(r.path), now);
            main(() -> {
                if (registered(r)) r.value.onDataChange(snapshot);
            });
            return;
        }
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : new TreeMap<String, Object>();
        Map<?, ?> cur = now instanceof Map ? (Map<?, ?>) now : new TreeMap<String, Object>();
        main(() -> {
            for (Map.Entry<?, ?> e : old.entrySet()) {
                if (!cur.containsKey(e.getKey()) && registered(r)) {
                    r.child.onChildRemoved(new DataSnapshot((String) e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<?, ?> e : cur.entrySet()) {
                String key = (String) e.getKey();
                DataSnapshot snapshot = new DataSnapshot(key, e.getValue());
                if (!old.containsKey(key)) {
                    if (registered(r)) r.child.onChildAdded(snapshot, previous);
                } else if (!Objects.equals(old.get(key), e.getValue())) {
                    if (registered(r)) r.child.onChildChanged(snapshot, previous);
                }
                previous = key;
            }
        });
    }

    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static String last(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener value;
        final ChildEventListener child;
        Object seen;

        Registration(List<String> path, ValueEventListener value, ChildEventListener child, Object seen) {
            this.path = path;
            this.value = value;
            this.child = child;
            this.seen = seen;
        }
    }
}
