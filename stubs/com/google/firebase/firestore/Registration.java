// In-memory stand-in for Cloud Firestore: one snapshot listener of a document or of a query.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

class Registration implements ListenerRegistration {
    private final FirebaseFirestore db;
    private final String path; // the document listened to, or null for a query
    private final Query query;
    private final EventListener<Object> listener;
    private List<QueryDocumentSnapshot> last; // the query's result last sent, null before the first
    private boolean active = true;

    @SuppressWarnings("unchecked")
    Registration(FirebaseFirestore db, String path, Query query, EventListener<?> listener) {
        this.db = db;
        this.path = path;
        this.query = query;
        this.listener = (EventListener<Object>) listener;
    }

    // Whether a write to the document at docPath concerns this listener.
    boolean watches(String docPath) {
        if (query == null) {
            return path.equals(docPath);
        }
        return query.path.equals(docPath.substring(0, docPath.lastIndexOf('/')));
    }

    // Takes the current snapshot now and hands it to the listener on the main thread. A query
    // whose result did not change sends nothing after its first snapshot.
    void fire() {
        final Object snapshot;
        if (query == null) {
            snapshot = new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), db.documents.get(path));
        } else {
            List<QueryDocumentSnapshot> now = query.run();
            QuerySnapshot querySnapshot = new QuerySnapshot(last == null ? Collections.<QueryDocumentSnapshot>emptyList() : last, now);
            if (last != null && querySnapshot.changes.isEmpty()) {
                return;
            }
            last = now;
            snapshot = querySnapshot;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (active) {
                    listener.onEvent(snapshot, null);
                }
            }
        });
    }

    @Override
    public void remove() {
        active = false;
        db.listeners.remove(this);
    }
}
