package com.selterex.association;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** Seeds the stand-ins and reads screens, for the tests. */
final class TestSupport {
    static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /** Empties every stand-in; each test starts signed out with no data. */
    static void reset() {
        FirebaseFirestore.resetForTests();
        FirebaseDatabase.resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseStorage.resetForTests();
        // FileProvider keeps the storage root of its first use, and each test has its own.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes an account, signs it in, and writes users/<uid> from key, value pairs; returns the uid. */
    static String signIn(String email, String... fields) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> user = map(fields);
        user.put("userid", uid);
        user.put("email", email);
        FirebaseFirestore.getInstance().collection("users").document(uid).set(user);
        return uid;
    }

    static Map<String, Object> map(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives the list a size and lays out its rows. */
    static RecyclerView layout(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        idle();
        return list;
    }

    /** Whether a Firestore list adapter still listens to its query. */
    static boolean listening(RecyclerView.Adapter<?> adapter) {
        return ((FirestoreRecyclerAdapter<?, ?>) adapter).getSnapshots().isListening();
    }

    /** The visible texts of an activity's screen, one a line. */
    static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
