/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot; not the real SDK.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A copy of the data at one location, as it was when read.
 */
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

    /** The leaf value (String, Long, Double, Boolean), a Map for a node, or null when absent. */
    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    /** The snapshot of the location at this path below this one ('/' separates keys). */
    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String k : FirebaseDatabase.split(new ArrayList<String>(), path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
            last = k;
        }
        return new DataSnapshot(last, node);
    }

    /** The children in key order; none for a leaf or an absent location. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public boolean exists() {
        return value != null;
    }
}
