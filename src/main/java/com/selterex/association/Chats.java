/*
 * Lists the chat entries of one group chosen by the "mid" extra, read live from Firestore.
 * onCreate sends signed-out users to Login, maps mid to a subcollection name, and
 * firebaseUserSearch queries chats/<mid>/<subcollection> ordered by "t". Each row shows a name and
 * session, and tapping either text opens the group chat screen for that mid with the row's user id
 * and name, then closes this list.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class Chats extends AppCompatActivity {
    /**
     * Subcollection to read; it stays "a" unless mid is 2, 3, 4 or 5.
     */
    String chatss;
    private RecyclerView mResultList;


    private FirebaseFirestore mUserDatabase;
    FirebaseUser user;
    String userid = "a";
    /**
     * Group key from the intent; it picks both the subcollection and the chat screen a row opens.
     */
    String mid = "a";
    FirebaseAuth mfAuth;
    /**
     * Live adapter created once in firebaseUserSearch and stopped in onDestroy.
     */
    private FirestoreRecyclerAdapter<Users, UsersViewHolder> firestoreRecyclerAdapter;


    /**
     * Order matters: the sign-in check returns before the intent is read, so a signed-out start
     * needs no "mid" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_chats);
        chatss = "a";
        mfAuth = FirebaseAuth.getInstance();

        setTheme(R.style.CustomDialogTheme);
        user = mfAuth.getCurrentUser();
        if (user != null) {
            userid = user.getUid();
        }

        // The return ends onCreate, so no query starts for a signed-out user.
        if (mfAuth.getCurrentUser() == null) {
            Toast.makeText(Chats.this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Chats.this, Login.class));
            finish();
            return;
        }


        // Lifts StrictMode thread checks for the current thread, so disk or network work there
        // draws no penalty.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        // The intent must carry a "mid" string extra, or this line throws.
        mid = getIntent().getExtras().getString("mid").toString();

        // For example, mid "4" reads chats/4/ibcchats.
        if (mid.equals("2")) {
            chatss = "dtchats";
        } else if (mid.equals("3")) {
            chatss = "idtchats";
        } else if (mid.equals("4")) {
            chatss = "ibcchats";
        } else if (mid.equals("5")) {
            chatss = "compchats";
        }



        mResultList = (RecyclerView) findViewById(R.id.result_list);
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        mUserDatabase = FirebaseFirestore.getInstance();


        firebaseUserSearch();

    }


    /**
     * Builds the query, creates the adapter and attaches it; it runs once per onCreate, after mid
     * and chatss are set.
     */
    private void firebaseUserSearch() {


        Query firebaseSearchQuery = mUserDatabase.collection("chats").document(mid).collection(chatss).orderBy("t", Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");


        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();

        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {
            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_layout_chat, viewGroup, false);
                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder usersViewHolder, int i, final Users model) {

                // Each row gets the poster's id, name and t value, which is shown as the session.
                usersViewHolder.setDetails(getApplicationContext(), model.getUserid(), model.getName(),model.getT());
            }
        };

        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);


    }

    /**
     * Stops the query listener; the null check covers a signed-out start, where onCreate returned
     * before the adapter was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

    /**
     * Back goes to Memberdir and closes this screen instead of using the back stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),Memberdir.class));
        finish();


    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Binds one row and makes both texts open the chat for the current mid; the mid-to-screen
         * mapping matches the one in onCreate.
         */
        public void setDetails(final Context ctx, final String userids, final String userName, String session) {
            TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            TextView user_status = (TextView) mView.findViewById(R.id.status_text);
            user_name.setText(userName);
            user_status.setText("Session : " + session);
            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // After starting the chat screen this list finishes, so back from the chat
                    // does not return here; a mid outside 2 to 5 opens nothing.
                    if (mid.equals("2")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducation.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("3")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationIDT.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("4")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationIBC.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("5")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationCOMP.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            // Same navigation as the name, so tapping either text opens the chat.
            user_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mid.equals("2")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducation.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("3")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationIDT.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("4")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationIBC.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                    else if (mid.equals("5")) {
                        Intent intent = new Intent(Chats.this, GroupChatEducationCOMP.class);
                        intent.putExtra("useruserid", userids);
                        intent.putExtra("name", userName);
                        startActivity(intent);
                        finish();
                    }
                }
            });

            ImageView profilePhoto = (ImageView) mView.findViewById(R.id.profile_image);

            // Profile image path is built from the row's user id, with the logo shown until it
            // loads.
            Glide.with(ctx).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/users%2F" + userids + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .placeholder(R.drawable.logolarge).centerInside().into(profilePhoto);


        }
    }
}
