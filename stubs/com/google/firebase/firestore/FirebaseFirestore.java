// In-memory stand-in for Cloud Firestore: the database, its documents and its snapshot listeners.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Document path ("users/abc", "chats/1/dtchats/abc") to its fields.
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    final List<Registration> listeners = new ArrayList<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    // Drops all documents and listeners, so that each test starts empty.
    public static void resetForTests() {
        for (Registration registration : new ArrayList<>(INSTANCE.listeners)) {
            registration.remove();
        }
        INSTANCE.documents.clear();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // Stores (or, with null, removes) a document and tells the listeners it concerns.
    void write(String path, Map<String, Object> data) {
        if (data == null) {
            documents.remove(path);
        } else {
            documents.put(path, data);
        }
        for (Registration registration : new ArrayList<>(listeners)) {
            if (registration.watches(path)) {
                registration.fire();
            }
        }
    }

    ListenerRegistration listen(String path, Query query, EventListener<?> listener) {
        Registration registration = new Registration(this, path, query, listener);
        listeners.add(registration);
        registration.fire();
        return registration;
    }
}
