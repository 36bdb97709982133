// In-memory stand-in for Firebase Realtime Database: a location in the tree, which writes there.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                p.add(part);
            }
        }
        return new DatabaseReference(p);
    }

    /**
     * Keys here are a dash and 19 digits, not Firebase's 20-character push IDs.
     */
    public DatabaseReference push() {
        return child(FirebaseDatabase.getInstance().nextPushKey());
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A model is stored as a map of its fields, a Map as its entries; null removes. */
    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            FirebaseDatabase.getInstance().write(path, toTree(value));
            source.setResult(null);
        } catch (IllegalAccessException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    private static Object toTree(Object value) throws IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> out = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue());
                if (child != null) {
                    out.put(String.valueOf(e.getKey()), child);
                }
            }
        } else {
            for (Class<?> c = value.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    Object child = toTree(f.get(value));
                    if (child != null) {
                        out.put(f.getName(), child);
                    }
                }
            }
        }
        return out.isEmpty() ? null : out;
    }
}
