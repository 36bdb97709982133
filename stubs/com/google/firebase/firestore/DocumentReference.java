// In-memory stand-in for Cloud Firestore: one document, read, written and listened to.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), db.documents.get(path)));
    }

    // Replaces the whole document with the given map of fields.
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        // Only a Map is accepted here, and a model object gives a ClassCastException; Firebase
        // also converts plain objects.
        db.write(path, new HashMap<>((Map<String, Object>) data));
        return Tasks.forResult(null);
    }

    // Changes the named fields (FieldValue.delete() removes one); fails on a missing document.
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> old = db.documents.get(path);
        if (old == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> fields = new HashMap<>(old);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() == FieldValue.delete()) {
                fields.remove(entry.getKey());
            } else {
                // A dotted name stays one literal key here, while Firebase treats it as a path
                // into nested maps.
                fields.put(entry.getKey(), entry.getValue());
            }
        }
        db.write(path, fields);
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> delete() {
        db.write(path, null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, null, listener);
    }

    // The listener stops when the activity is destroyed.
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<DocumentSnapshot> listener) {
        // Firebase removes such a listener at the activity's onStop, but this stub waits until
        // onActivityDestroyed.
        final ListenerRegistration registration = addSnapshotListener(listener);
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                registration.remove();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        return registration;
    }
}
