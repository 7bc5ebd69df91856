/*
 * Stand-in for the Firebase Realtime Database, used by MainActivity, DownloadActivity and
 * CommentDialog; not the real SDK. A small working in-memory replacement of the server, one store
 * per URL, kept for the life of the process.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One database: a tree of nodes (maps by key, in key order) whose leaves are String, Long,
 * Double or Boolean values.
 */
public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> INSTANCES = new HashMap<>();

    private final Map<String, Object> root = new TreeMap<>();

    private FirebaseDatabase() {
    }

    /** The database at this URL; the same instance for the same URL. */
    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase db = INSTANCES.get(url);
        if (db == null) {
            db = new FirebaseDatabase();
            INSTANCES.put(url, db);
        }
        return db;
    }

    /** A reference to the location at this path ('/' separates keys). */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(Collections.<String>emptyList(), path));
    }

    static List<String> split(List<String> parent, String path) {
        List<String> keys = new ArrayList<>(parent);
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** A copy of the data at the path: a leaf, a map, or null when absent. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Replaces the data at the path (null removes it); empty nodes are dropped. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object data) {
        if (path.isEmpty()) {
            root.clear();
            if (data instanceof Map) {
                root.putAll((Map<String, Object>) data);
            }
            return;
        }
        set(root, path, 0, data);
    }

    @SuppressWarnings("unchecked")
    private static void set(Map<String, Object> node, List<String> path, int i, Object data) {
        String key = path.get(i);
        if (i == path.size() - 1) {
            if (data == null) {
                node.remove(key);
            } else {
                node.put(key, data);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (data == null) {
                return;
            }
            child = new TreeMap<String, Object>();
            node.put(key, child);
        }
        set((Map<String, Object>) child, path, i + 1, data);
        if (((Map<String, Object>) child).isEmpty()) {
            node.remove(key);
        }
    }

    /** A deep copy of stored data, so that readers never share the store's maps. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }
}
