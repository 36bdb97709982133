// In-memory stand-in for Cloud Storage for Firebase: the entry point, holding the stored objects.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    static final String BUCKET = "your-project.appspot.com";
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Reads https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<encoded path>?...: the path is the decoded part after "/o/". */
    public StorageReference getReferenceFromUrl(String url) {
        int start = url.indexOf("/o/");
        if (start < 0) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        int end = url.indexOf('?', start);
        return getReference().child(Uri.decode(url.substring(start + 3, end < 0 ? url.length() : end)));
    }

    /** Drops every stored object. */
    public static void resetForTests() {
        INSTANCE.objects.clear();
        INSTANCE.tokens.clear();
    }
}
