/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference; not the real SDK.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * A location in a FirebaseDatabase. Writes take effect at once; their listeners are called later
 * on the main thread.
 */
public class DatabaseReference {

    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase db;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = Collections.unmodifiableList(path);
    }

    /** The location at this path below this one ('/' separates keys). */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.split(path, pathString));
    }

    /** A new child location with a unique key; keys sort in creation order. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Stores the value here, replacing what was there: a String, Number, Boolean, Map, or an
     * object whose public getters (getX gives child "x") are stored as children; null removes.
     * The listener (may be null) then gets a null error, or the error when the value could not be
     * read.
     */
    public void setValue(Object value, final CompletionListener listener) {
        DatabaseError error = null;
        try {
            db.write(path, toData(value));
        } catch (ReflectiveOperationException e) {
            error = new DatabaseError("Could not read the value: " + e);
        }
        if (listener != null) {
            final DatabaseError result = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    listener.onComplete(result, DatabaseReference.this);
                }
            });
        }
    }

    /** Stores the value as setValue(value, listener) does; the task reports the outcome. */
    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            db.write(path, toData(value));
            source.setResult(null);
        } catch (ReflectiveOperationException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Removes the data here and below. */
    public Task<Void> removeValue() {
        db.write(path, null);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Calls onDataChange once, on the main thread, with the data here at that time. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onDataChange(new DataSnapshot(getKey(), db.read(path)));
            }
        });
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now > lastPushTime) {
            lastPushTime = now;
            pushCounter = 0;
        } else {
            pushCounter++;
        }
        return String.format(Locale.ROOT, "-%013d-%06d", lastPushTime, pushCounter);
    }

    /** The stored form of a value: a leaf, a map of stored forms, or null for nothing. */
    private static Object toData(Object value) throws ReflectiveOperationException {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(e.getKey()), e.getValue());
            }
        } else {
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                if (name.startsWith("get") && name.length() > 3 && m.getParameterTypes().length == 0
                        && m.getDeclaringClass() != Object.class) {
                    m.setAccessible(true);
                    String key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    put(node, key, m.invoke(value));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value)
            throws ReflectiveOperationException {
        Object data = toData(value);
        if (data != null) {
            node.put(key, data);
        }
    }

    /**
     * Told when a write has finished.
     */
    public interface CompletionListener {
        /** error is null on success. */
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
