// In-memory stand-in for Cloud Storage for Firebase: a path to an object, which uploads, links and deletes it.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = path + "/" + pathString;
        return new StorageReference(joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    /** Keeps the bytes read from the Uri through the app's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        // The upload ends before putFile returns, whereas Firebase uploads in the background and
        // completes the task later.
        UploadTask task = new UploadTask();
        try {
            // The stand-in is handed no Context, so it takes the running application's.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            InputStream in = app.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            FirebaseStorage storage = FirebaseStorage.getInstance();
            storage.objects.put(path, out.toByteArray());
            storage.tokens.put(path, UUID.randomUUID().toString());
            task.source.setResult(new UploadTask.TaskSnapshot(this));
        } catch (Exception e) {
            task.source.setException(e);
        }
        return task;
    }

    /** https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<path, '/' as %2F>?alt=media&token=<the object's token>. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        String token = FirebaseStorage.getInstance().tokens.get(path);
        if (token == null) {
            // A missing object fails with a plain Exception here, not Firebase's StorageException,
            // and delete does the same.
            source.setException(new Exception("Object does not exist at location."));
        } else {
            source.setResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/" + FirebaseStorage.BUCKET
                    + "/o/" + Uri.encode(path) + "?alt=media&token=" + token));
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        FirebaseStorage storage = FirebaseStorage.getInstance();
        if (storage.objects.remove(path) == null) {
            source.setException(new Exception("Object does not exist at location."));
        } else {
            storage.tokens.remove(path);
            source.setResult(null);
        }
        return source.getTask();
    }
}
