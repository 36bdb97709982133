// In-memory stand-in for Cloud Firestore: whether metadata-only changes are reported (never here).
package com.google.firebase.firestore;

public enum MetadataChanges {
    EXCLUDE
}
