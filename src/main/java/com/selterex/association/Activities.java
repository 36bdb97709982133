/*
 * Shows the posts of one chosen year in a list, read live from a Realtime Database node that is
 * named after that year. onCreate sends signed-out users to Login and stops. Otherwise it puts the
 * current year in a read-only field, loads that year's posts and watches the field so that every
 * text change reloads the list. pickyear offers the current year and the five before it, and
 * picking one rewrites the field, which triggers the reload. The type field of the user's
 * Firestore document decides whether the add-post button appears, and at most one database
 * listener is held at a time.
 */
package com.selterex.association;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Activities extends AppCompatActivity {
    String cyear;
    ImageButton fab;
    FirebaseAuth mfAuth;
    private PostAdapter postAdapter;
    private List<Post> postList;
    private RecyclerView recyclerView;
    private DatabaseReference postsReference;
    private ValueEventListener postsListener;
    FirebaseUser user;
    TextInputEditText year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView, so the first layout pass already runs
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_activities);
        this.mfAuth = FirebaseAuth.getInstance();
        // Returning here leaves postsListener null, so the guard in onDestroy skips removal for
        // this early finish.
        if (this.mfAuth == null || this.mfAuth.getCurrentUser() == null) {
            Toast.makeText(this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        setTheme(R.style.CustomDialogTheme);
        this.year = (TextInputEditText) findViewById(R.id.year);
        // The field takes no focus, so the year changes through the pickyear menu rather than by
        // typing.
        disableEditText(this.year);
        // The "yyyy" pattern gives a four-digit year string, and pickyear later parses it with
        // Integer.parseInt.
        this.cyear = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        // The watcher is attached only further down, so this first setText neither shows the toast
        // nor reads posts; readPosts(cyear) below does the first load instead.
        this.year.setText(this.cyear);
        this.user = this.mfAuth.getCurrentUser();
        this.fab = (ImageButton) findViewById(R.id.fab);
        // Only admins and developers get the button for adding posts
        FirebaseFirestore.getInstance().collection("users").document(this.mfAuth.getCurrentUser().getUid()).addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                // A null snapshot is ignored, and the button keeps the visibility the layout gives
                // it.
                if (value == null) {
                    return;
                }
                if (value.getString("type") != null && (value.getString("type").equals("admin") || value.getString("type").equals("dev"))) {
                    Activities.this.fab.setVisibility(View.VISIBLE);
                    Activities.this.fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Activities.this.startActivity(new Intent(Activities.this, PostActivity.class));
                            // This screen closes once PostActivity opens, and onBackPressed
                            // elsewhere leads to HomeActivity rather than back here.
                            Activities.this.finish();
                        }
                    });
                }
            }
        });
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Reverse layout together with stack-from-end puts the last child read from the database
        // at the top of the list.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        this.recyclerView.setLayoutManager(layoutManager);
        this.postList = new ArrayList<>();
        // The adapter holds this same list instance, and readPosts refills it in place, so the
        // field must not be reassigned to a new list.
        this.postAdapter = new PostAdapter(getApplicationContext(), this.postList);
        this.recyclerView.setAdapter(this.postAdapter);
        readPosts(this.cyear);
        this.year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This fires on every change, including the setText done by pickyear, so each pick
                // shows a toast and rebinds to that year's node.
                Toast.makeText(Activities.this, "Viewing For Year :- " + s.toString(), Toast.LENGTH_SHORT).show();
                Activities.this.readPosts(s.toString());
            }
        });
    }

    private void readPosts(String year) {
        // Each year has its own node, named "activities_" followed by the year string. The listener
        // of the year shown before is dropped, so its changes no longer refill the list.
        if (this.postsListener != null) {
            this.postsReference.removeEventListener(this.postsListener);
        }
        this.postsReference = FirebaseDatabase.getInstance().getReference("activities_" + year);
        this.postsListener = this.postsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each onDataChange delivers the whole year node, so the list is rebuilt from
                // scratch and not appended to.
                Activities.this.postList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Post post = snapshot.getValue(Post.class);
                    Activities.this.postList.add(post);
                }
                Activities.this.postAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This check covers the early-return path in onCreate, where no listener was ever
        // registered.
        if (this.postsListener != null) {
            this.postsReference.removeEventListener(this.postsListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity and closes this screen instead of popping the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    public void pickyear(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenu().add(this.cyear);
        // With cyear parsed as N, the menu lists N, N-1, N-2, N-3, N-4 and N-5, six entries in
        // all, newest first.
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(this.cyear) - 1));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(this.cyear) - 2));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(this.cyear) - 3));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(this.cyear) - 4));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(this.cyear) - 5));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Writing the title into the field runs the TextWatcher, which calls readPosts
                // with this year.
                Activities.this.year.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    private void disableEditText(EditText editText) {
        // Turning off focus and the cursor, together with a transparent background, makes the
        // field look and act like a label.
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }
}
