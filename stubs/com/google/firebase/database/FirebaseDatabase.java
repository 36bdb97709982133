// In-memory stand-in for Firebase Realtime Database: the entry point, holding one JSON-like tree and its value listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // Inner nodes are TreeMaps (children in key order); leaves are String, Long, Double or Boolean.
    private final Map<String, Object> root = new TreeMap<>();
    final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private long lastPush;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Empties the tree and drops every listener. */
    public static void resetForTests() {
        INSTANCE.root.clear();
        INSTANCE.listeners.clear();
    }

    // Fixed width, so later keys sort after earlier ones.
    String nextPushKey() {
        lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        return String.format(Locale.US, "-%019d", lastPush);
    }

    /** A copy of the value at path, or null. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** Puts value (already a tree; null removes) at path, drops emptied parents, tells listeners. */
    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        if (path.isEmpty()) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
            notifyListeners(path);
            return;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        nodes.add(root);
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = nodes.get(i).get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>();
                nodes.get(i).put(path.get(i), next);
            }
            nodes.add((Map<String, Object>) next);
        }
        String last = path.get(path.size() - 1);
        if (value == null) {
            if (nodes.get(nodes.size() - 1).remove(last) == null) {
                return;
            }
            for (int i = nodes.size() - 1; i > 0 && nodes.get(i).isEmpty(); i--) {
                nodes.get(i - 1).remove(path.get(i - 1));
            }
        } else {
            nodes.get(nodes.size() - 1).put(last, value);
        }
        notifyListeners(path);
    }

    private void notifyListeners(List<String> changed) {
        for (Map.Entry<ValueEventListener, Query> e : new ArrayList<>(listeners.entrySet())) {
            List<String> watched = e.getValue().path;
            int n = Math.min(watched.size(), changed.size());
            if (watched.subList(0, n).equals(changed.subList(0, n))) {
                deliver(e.getKey(), e.getValue(), false);
            }
        }
    }

    /** Posts the query's current value to the main thread; a kept listener must still be registered then. */
    void deliver(final ValueEventListener listener, final Query query, final boolean once) {
        final DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (once || listeners.get(listener) == query) {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
