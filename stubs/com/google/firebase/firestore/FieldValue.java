// In-memory stand-in for Cloud Firestore: the marker value that removes a field in an update.
package com.google.firebase.firestore;

public class FieldValue {
    private static final FieldValue DELETE = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue delete() {
        return DELETE;
    }
}
