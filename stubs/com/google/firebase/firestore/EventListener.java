// In-memory stand-in for Cloud Firestore: the callback of a snapshot listener.
package com.google.firebase.firestore;

public interface EventListener<T> {
    // value is null only when error is set (which this stand-in never does).
    void onEvent(T value, FirebaseFirestoreException error);
}
