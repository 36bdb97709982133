/*
 * Lists committee members from Firestore in a live RecyclerView. onCreate queries users ordered by
 * "comm" and feeds the query to a FirebaseUI adapter. The adapter shows "CA " plus the upper-cased
 * name, with the comm value, on each row. Listening starts in onCreate and stops in onDestroy, and
 * back routes on the "kahanse" extra.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * The managing committee: the users holding a post (their "comm" field), ordered by it.
 */
public class SecretaryActivity extends AppCompatActivity {
    private FirestoreRecyclerAdapter<Users, UsersViewHolder> firestoreRecyclerAdapter;
    private RecyclerView mResultList;
    String kahanse="second";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_secretary);
        setTheme(R.style.CustomDialogTheme);

        // The extra replaces the default and may be null, which sends back to SecondMainActivity.
        kahanse=getIntent().getExtras().getString("kahanse");
        mResultList = (RecyclerView) findViewById(R.id.result_list);
        // Rows never change the RecyclerView's own size.
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        // Ordering on a field leaves out documents that lack it, so users without "comm" never
        // appear. The order is lexical on the string values.
        Query query = FirebaseFirestore.getInstance().collection("users").orderBy("comm", Query.Direction.ASCENDING);
        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(query, Users.class)
                .build();

        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {
            // Each row is a list_layout view. UsersViewHolder keeps no view references, so
            // onBindViewHolder looks the views up again on every bind.
            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_layout, parent, false);
                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder holder, int position, Users model) {
                ((TextView) holder.itemView.findViewById(R.id.name_text)).setText("CA " + model.getName().toUpperCase());
                ((TextView) holder.itemView.findViewById(R.id.status_text)).setText(model.getComm());
            }
        };
        // Listening is paired with stopListening in onDestroy, so updates keep arriving while the
        // activity is in the background.
        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firestoreRecyclerAdapter.stopListening();
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {
        public UsersViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void onBackPressed() {
        // Same rule as ReachUs: only "home" returns to HomeActivity.
        if (kahanse != null && kahanse.equals("home")) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), SecondMainActivity.class));
        }
        finish();
    }
}
