/*
 * Lists chat groups from the Firestore chats collection and routes a tap on a row to a chat
 * screen. The screen is picked from the row's mid and the signed-in user's access flags. onCreate
 * first sends signed-out users to Login. It then starts a listener on the user's own document that
 * flips edudt, eduidt, eduibc and educompany from a to b, and finally builds the list adapter. The
 * view holder is an inner class, so its click handlers read those fields at tap time and see
 * whatever the listener has set by then.
 */
package com.selterex.association;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

public class Memberdir extends AppCompatActivity {
    private RecyclerView mResultList;
    FirebaseAuth mfAuth;
    private FirebaseFirestore mUserDatabase;
    FirebaseUser user;
    private FirestoreRecyclerAdapter<Users, Memberdir.UsersViewHolder> firestoreRecyclerAdapter;
    /**
     * These defaults hold until the listener runs: userid becomes the Firebase uid, and each flag
     * moves from a to b once it is granted.
     */
    String userid = "a";
    String edudt = "a";
    String eduidt = "a";
    String eduibc = "a";
    String educompany = "a";
    /**
     * name stays Unknown until the user's document arrives; it then takes that document's name
     * field, which is null if the field is absent.
     */
    String name = "Unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_memberdir);
        mfAuth = FirebaseAuth.getInstance();
        setTheme(R.style.CustomDialogTheme);
        TextView txt = (TextView) findViewById(R.id.text);
        txt.setSelected(true);

        TextView txt1 = (TextView) findViewById(R.id.texst);
        txt1.setSelected(true);
        user = mfAuth.getCurrentUser();

        // With no signed-in user the screen goes to Login and returns before the listener or the
        // adapter exist, which is why onDestroy checks the adapter for null.
        if (user == null) {
            Toast.makeText(Memberdir.this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Memberdir.this, Login.class));
            finish();
            return;
        }
        userid = user.getUid();
        // StrictMode exists from API level 9, hence the version test; permitAll lifts every
        // thread-policy check for the main thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mResultList = (RecyclerView) findViewById(R.id.result_list);
        // A fixed size tells RecyclerView that changes to its items do not alter the list's own
        // dimensions, so it can skip relaying out its parent.
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        mUserDatabase = FirebaseFirestore.getInstance();
        // This listener is scoped to the activity and removed when Memberdir stops. Each snapshot
        // can only raise flags, since nothing here sets them back to a.
        FirebaseFirestore.getInstance().collection("users").document(userid)
                .addSnapshotListener(Memberdir.this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                        if (documentSnapshot == null) {
                            return;
                        }
                        name = documentSnapshot.getString("name");
                        // A flag is granted either by its own field holding its exact marker or by
                        // a type of admin or dev, so an admin gets all four flags set to b.
                        if ((documentSnapshot.getString("edudt") != null && documentSnapshot.getString("edudt").equals("DT")) ||
                                (documentSnapshot.getString("type") != null && (documentSnapshot.getString("type").equals("admin") ||
                                        documentSnapshot.getString("type").equals("dev")))) {
                            edudt = "b";
                        }
                        if ((documentSnapshot.getString("eduidt") != null && documentSnapshot.getString("eduidt").equals("IDT")) ||
                                (documentSnapshot.getString("type") != null && (documentSnapshot.getString("type").equals("admin") ||
                                        documentSnapshot.getString("type").equals("dev")))) {
                            eduidt = "b";
                        }
                        if ((documentSnapshot.getString("eduibc") != null && documentSnapshot.getString("eduibc").equals("IBC")) ||
                                (documentSnapshot.getString("type") != null && (documentSnapshot.getString("type").equals("admin") ||
                                        documentSnapshot.getString("type").equals("dev")))) {
                            eduibc = "b";
                        }
                        if ((documentSnapshot.getString("educompany") != null && documentSnapshot.getString("educompany").equals("COMP")) ||
                                (documentSnapshot.getString("type") != null && (documentSnapshot.getString("type").equals("admin") ||
                                        documentSnapshot.getString("type").equals("dev")))) {
                            educompany = "b";
                        }
                    }
                });
        // The list is built right away, without waiting for the flags, so a tap before the first
        // snapshot sees every flag as a.
        firebaseUserSearch();
    }

    private void firebaseUserSearch() {
        // Rows come from chats ordered by mid within the startAt and endAt bounds; documents
        // lacking a mid field are left out, because Firestore ordering skips them.
        Query firebaseSearchQuery = mUserDatabase.collection("chats").orderBy("mid").startAt("").endAt("\uf8ff");

        FirestoreRecyclerOptions<Users> options =
                new FirestoreRecyclerOptions.Builder<Users>()
                        .setQuery(firebaseSearchQuery, Users.class)
                        .build();
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, Memberdir.UsersViewHolder>(options) {

            @NonNull
            @Override
            public Memberdir.UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflate the chat list row
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_layout_chat, parent, false);
                return new Memberdir.UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull Memberdir.UsersViewHolder holder, int position, @NonNull Users model) {
                // Each row shows the uppercased name, with the address in the status slot, and
                // passes mid so that the row's taps know their target.
                holder.setDetails(getApplicationContext(), model.getName().toUpperCase(), model.getMid(), model.getAddress());
            }
        };
        // Listening starts here and stops in onDestroy, so the list keeps following Firestore
        // changes for the activity's whole life.
        firestoreRecyclerAdapter.startListening();

        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when onCreate returned early for a signed-out user.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

    /**
     * Row holder; because it is non-static, it reads Memberdir's flag, userid and name fields at
     * the moment a row is tapped.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {

            super(itemView);
            mView = itemView;
        }

        /**
         * Fills one row and gives both the name and the status text the same tap routing, so
         * either one opens the group.
         */
        public void setDetails(final Context ctx, String userName, final String mid, String status) {
            final TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            final TextView user_status = (TextView) mView.findViewById(R.id.status_text);

            user_name.setText(userName);
            user_status.setText(status);

            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mid 1 always opens GroupChatActivity without extras. For mids 2 to 5 the
                    // matching flag decides: while it is still a, the matching GroupChatEducation
                    // screen opens with useruserid and name; once it is b, Chats opens with the
                    // mid. For example, a user whose eduidt is IDT has the flag b, so tapping mid
                    // 3 opens Chats with mid 3. Any other mid does nothing, and every branch that
                    // opens a screen finishes Memberdir.
                    if (mid.equals("1")) {
                        Intent intent = new Intent(Memberdir.this, GroupChatActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (mid.equals("2")) {
                        if (edudt.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducation.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("3")) {
                        if (eduidt.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationIDT.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("4")) {
                        if (eduibc.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationIBC.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("5")) {
                        if (educompany.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationCOMP.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
            // This repeats the routing of the name tap, so a change to one of them must be made to
            // both.
            user_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mid.equals("1")) {
                        Intent intent = new Intent(Memberdir.this, GroupChatActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (mid.equals("2")) {
                        if (edudt.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducation.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("3")) {
                        if (eduidt.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationIDT.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("4")) {
                        if (eduibc.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationIBC.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    } else if (mid.equals("5")) {
                        if (educompany.equals("a")) {
                            Intent intent = new Intent(Memberdir.this, GroupChatEducationCOMP.class);
                            intent.putExtra("useruserid", userid);
                            intent.putExtra("name", name);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(Memberdir.this, Chats.class);
                            intent.putExtra("mid", mid);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }
    }
    @Override
    public void onBackPressed() {
        // Back always returns to HomeActivity and finishes this screen, rather than popping the
        // back stack.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
