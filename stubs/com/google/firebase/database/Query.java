// In-memory stand-in for Firebase Realtime Database: a query (a path, optionally filtered by orderByChild + equalTo).
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final String equal;

    Query(List<String> path, String orderBy, String equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String key) {
        // A second orderBy call just replaces the first here, while Firebase throws on it.
        return new Query(path, key, equal);
    }

    public Query equalTo(String value) {
        // A second equalTo also just replaces the value, where Firebase rejects it.
        return new Query(path, orderBy, value);
    }

    /** Called with the current value at once, then after every change under the path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        db.listeners.put(listener, this);
        db.deliver(listener, this, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().deliver(listener, this, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listeners.remove(listener);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = FirebaseDatabase.getInstance().read(path);
        if (orderBy != null && equal != null) {
            Map<String, Object> kept = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    if (e.getValue() instanceof Map && equal.equals(((Map<String, Object>) e.getValue()).get(orderBy))) {
                        kept.put(e.getKey(), e.getValue());
                    }
                }
            }
            value = kept.isEmpty() ? null : kept;
        }
        return new DataSnapshot(new DatabaseReference(path), value);
    }
}
