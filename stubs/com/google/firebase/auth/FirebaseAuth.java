// In-memory stand-in for Firebase Authentication: e-mail/password accounts and the signed-in user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The task finishes before this returns and fails with a plain Exception, unlike Firebase,
     * which completes it later and uses its own exception types.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        FirebaseUser user = users.get(email);
        if (user == null) {
            source.setException(new Exception("There is no user record corresponding to this identifier."));
        } else if (!passwords.get(email).equals(password)) {
            source.setException(new Exception("The password is invalid."));
        } else {
            currentUser = user;
            source.setResult(new AuthResult(user));
        }
        return source.getTask();
    }

    /** Makes an account with a new random uid and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        if (users.containsKey(email)) {
            source.setException(new Exception("The email address is already in use by another account."));
        } else {
            // Any password is accepted here, unlike Firebase, which rejects weak ones.
            FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
            users.put(email, user);
            passwords.put(email, password);
            currentUser = user;
            source.setResult(new AuthResult(user));
        }
        return source.getTask();
    }

    public void signOut() {
        currentUser = null;
    }

    /** Drops every account and signs out. */
    public static void resetForTests() {
        INSTANCE.users.clear();
        INSTANCE.passwords.clear();
        INSTANCE.currentUser = null;
    }
}
