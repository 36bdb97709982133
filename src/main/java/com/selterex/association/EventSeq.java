/*
 * Lists events from the Firestore "events" collection in a RecyclerView through a FirebaseUI
 * adapter. A listener on the signed-in user's document switches type to "special" for admins,
 * which shows the add button, enables long-press editing on rows and is forwarded to EventS.
 * Tapping a row opens the event's link when it is online, or the EventS screen otherwise. Back
 * leads to one of two screens, depending on whether a user is signed in.
 */
package com.selterex.association;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

public class EventSeq extends AppCompatActivity {

    FirebaseAuth mfAuth;

    private RecyclerView mResultList;
    private FirebaseFirestore mUserDatabase;

    private ImageButton fab;

    private FirestoreRecyclerAdapter<Users, EventSeq.UsersViewHolder> firestoreRecyclerAdapter;

    /**
     * Becomes "special" when the user document says admin; no shown code sets it back, so it stays
     * special for this activity's lifetime.
     */
    String type = "member";

    /**
     * "a" marks a signed-out user; onBackPressed uses it to choose the screen to return to.
     */
    String userid = "a";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_event_seq);

        setTheme(R.style.CustomDialogTheme);

        fab = findViewById(R.id.fab);

        mfAuth = FirebaseAuth.getInstance();

        if ((mfAuth.getCurrentUser() != null) && (mfAuth.getCurrentUser().getUid() != null)) {
            userid = mfAuth.getCurrentUser().getUid();
        } else {
            userid = "a";
        }

        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy
                    = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Scoped to this activity; only a "type" field equal to "admin" changes anything, and
        // other values leave the member state.
        FirebaseFirestore.getInstance().collection("users").document(userid).addSnapshotListener(EventSeq.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot == null) {
                    return;
                }
                if (documentSnapshot.getString("type") != null && documentSnapshot.getString("type").equals("admin")) {
                    type = "special";
                    // Rows bound before this snapshot get the admin's long-click edit too.
                    if (firestoreRecyclerAdapter != null) {
                        firestoreRecyclerAdapter.notifyDataSetChanged();
                    }
                    fab.setVisibility(ImageButton.VISIBLE);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(EventSeq.this, EditEvent.class);
                            // The add button passes the literal "new" as the key instead of an
                            // existing event id.
                            i.putExtra("key", "new");
                            startActivity(i);
                            finish();
                        }
                    });
                }

            }
        });

        mResultList = (RecyclerView) findViewById(R.id.result_list);
        mResultList.setHasFixedSize(true);

        // Setup Layout Manager.

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts the last query result at the top, so events
        // appear in descending userid order.
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);

        mResultList.setLayoutManager(mLayoutManager);
        mUserDatabase = FirebaseFirestore.getInstance();

        firebaseUserSearch();

    }

    private void firebaseUserSearch() {

        // Only events that still have a "userid" field are listed
        com.google.firebase.firestore.Query firebaseSearchQuery = mUserDatabase.collection("events").orderBy("userid", Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");

        // Each event document is mapped onto Users; its getters supply the fields bound in
        // onBindViewHolder.
        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>().setQuery(firebaseSearchQuery, Users.class).build();

        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, EventSeq.UsersViewHolder>(options) {
            @NonNull
            @Override
            public EventSeq.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lists_layout_event, parent, false);

                return new EventSeq.UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull EventSeq.UsersViewHolder holder, int position, @NonNull Users model) {
                // The arguments map doa to the date line, dob to the time line, and getB to the
                // type tested against "Online".
                holder.setDetails(getApplicationContext(), model.getName().toUpperCase(), model.getUserid(), model.getDoa(), model.getDob(), model.getSpeaker(), model.getTopic(), model.getB(), model.getVirtualaddress());
            }
        };

        // Listening starts here and stops only in onDestroy, so the list keeps updating while this
        // screen is in the background.
        firestoreRecyclerAdapter.startListening();

        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

    @Override
    public void onBackPressed() {

        // A signed-out user (id "a") returns to SecondMainActivity; a signed-in user returns to
        // HomeActivity.
        if (userid.equals("a")) {
            startActivity(new Intent(getApplicationContext(), SecondMainActivity.class));
            finish();
        } else {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
    }

    /**
     * An inner class so its handlers can read the activity's current type and call startActivity
     * and finish.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

        }

        /**
         * Runs on every bind and attaches fresh click handlers to the name, status and image
         * views, which all behave the same way.
         */
        public void setDetails(final Context ctx, final String name, final String id, String status, String time, String speaker, String topic, final String eventtype, final String eventvirtualaddress) {
            TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            TextView user_status = (TextView) mView.findViewById(R.id.status_text);

            ImageView user_image = (ImageView) mView.findViewById(R.id.profile_image);

            user_name.setText(name);

            user_status.setText("Date : " + status + "\n" + "Time : " + time + "\nSpeaker : " + speaker + "\nTopic : " + topic);

            // The row image is loaded from a storage path built from the event id, with the event
            // drawable shown until it loads or if it fails.
            Glide.with(getApplicationContext())
                    .load("https://firebasestorage.googleapis.com/v0/b/demo-app.example/o/events%2F" + id + "%2Fprofile.jpg?alt=media&token=YOUR_STORAGE_TOKEN")
                    .placeholder(R.drawable.event)
                    .centerInside()
                    .into(user_image);

            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An "Online" event opens its virtual address through a chooser and keeps this
                    // list open; any other type opens EventS and finishes the list.
                    if(eventtype.equals("Online")){
                        Intent in1 = new Intent(Intent.ACTION_VIEW);
                        in1.setData(Uri.parse(eventvirtualaddress));
                        Intent chooser = Intent.createChooser(in1, "Open via..");
                        // NEW_TASK is added because the chooser is started from a click handler
                        // outside a normal activity flow.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                    } else {
                        Intent i = new Intent(getApplicationContext(), EventS.class);
                        i.putExtra("key", id);
                        // type is read when clicked, so an admin state that arrives after binding
                        // is still forwarded to EventS.
                        i.putExtra("type", type);
                        startActivity(i);
                        finish();
                    }
                }
            });

            user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(eventtype.equals("Online")){
                        Intent in1 = new Intent(Intent.ACTION_VIEW);
                        in1.setData(Uri.parse(eventvirtualaddress));
                        Intent chooser = Intent.createChooser(in1, "Open via..");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                    } else {
                        Intent i = new Intent(getApplicationContext(), EventS.class);
                        i.putExtra("key", id);
                        i.putExtra("type", type);
                        startActivity(i);
                        finish();
                    }
                }
            });

            user_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(eventtype.equals("Online")){
                        Intent in1 = new Intent(Intent.ACTION_VIEW);
                        in1.setData(Uri.parse(eventvirtualaddress));
                        Intent chooser = Intent.createChooser(in1, "Open via..");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(chooser);
                    } else {
                        Intent i = new Intent(getApplicationContext(), EventS.class);
                        i.putExtra("key", id);
                        i.putExtra("type", type);
                        startActivity(i);
                        finish();
                    }
                }
            });

            // Long-press editing is attached only when type is already "special" at bind time;
            // each handler opens EditEvent with this event's id and consumes the press.
            if (type.equals("special")) {
                user_name.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent i = new Intent(getApplicationContext(), EditEvent.class);
                        i.putExtra("key", id);
                        startActivity(i);
                        finish();
                        return true;
                    }
                });

                user_status.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent i = new Intent(getApplicationContext(), EditEvent.class);
                        i.putExtra("key", id);
                        startActivity(i);
                        finish();
                        return true;
                    }
                });

                user_image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent i = new Intent(getApplicationContext(), EditEvent.class);
                        i.putExtra("key", id);
                        startActivity(i);
                        finish();
                        return true;
                    }
                });
            }

        }


    }

}
