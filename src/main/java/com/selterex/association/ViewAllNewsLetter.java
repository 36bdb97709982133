/*
 * Lists newsletter entries stored in a Firestore collection named "newsletter_" plus a year,
 * optionally narrowed to one month, and opens an entry's PDF link in an external viewer when its
 * row or cover image is tapped. The year and month boxes are read-only and change only through the
 * popup menus in pickyear and pickmonth; text watchers on both boxes call readPosts or
 * readPostsMonth, which each swap in a new listening adapter. A snapshot listener on the signed-in
 * user's document reveals the add button for four user types, and each row shows a delete button
 * only when its stored publisher equals the current user id. Without a signed-in user the screen
 * sends the user to Login and sets nothing else up.
 */
package com.selterex.association;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ViewAllNewsLetter extends AppCompatActivity {
    private FirebaseFirestore mUserDatabase;
    private RecyclerView recyclerView;
    /**
     * The only adapter in use; readPosts, readPostsMonth and onDestroy all stop this one before it
     * is replaced or discarded, so at most one query is listening at a time.
     */
    private FirestoreRecyclerAdapter<Users,UsersViewHolder> firestoreRecyclerAdapter;
    FirebaseAuth mfAuth;
    ImageButton fab;
    TextInputEditText month, year;
    /**
     * The current year as a four-digit string, set once in onCreate and used both as the initial
     * filter and as the base of the year menu.
     */
    String cyear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_view_all_news_letter);
        setTheme(R.style.CustomDialogTheme);

        fab= findViewById(R.id.fab);
        mfAuth= FirebaseAuth.getInstance();
        // Returning here skips all view and query setup, so the rest of the screen relies on
        // getCurrentUser() being non-null.
        if(mfAuth==null || mfAuth.getCurrentUser()==null) {
            //Not signed in
            Toast.makeText(this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        // Passing the activity scopes the listener to it, so Firestore detaches it when the
        // activity stops.
        FirebaseFirestore.getInstance().collection("users").document(mfAuth.getCurrentUser().getUid())
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                        // A null snapshot, as on an error, leaves the button's visibility
                        // unchanged.
                        if(value==null)
                        {
                            return;
                        }

                        if(value.getString("type")!=null)
                        {
                            // The button is only ever made visible here, never hidden again, so
                            // its initial visibility comes from the layout.
                            if (value.getString("type").equals("admin") || value.getString("type").equals("dev") || value.getString("type").equals("enews") || value.getString("type").equals("branch"))
                            {
                                fab.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senttoadd();
            }
        });

        year= findViewById(R.id.year);
        month= findViewById(R.id.month);

        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy");
        cyear = df.format(c);

        // Making the boxes non-focusable keeps the keyboard from editing them, so the menu texts
        // are the only values the watchers below ever see.
        disableEditText(year);
        disableEditText(month);

        // Both texts are set before the watchers are attached, so they trigger no query; the first
        // load is the explicit readPosts call below.
        year.setText(cyear);
        month.setText("All Months");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts the last item of the query at the top, so the
        // list reads in descending order of the query's sort key.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        mUserDatabase=FirebaseFirestore.getInstance();
        readPosts(year.getText().toString());

        month.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Toast.makeText(ViewAllNewsLetter.this, "Viewing Newsletter for " + charSequence.toString()+" "+year.getText().toString(), Toast.LENGTH_SHORT).show();

                // "All Months" is the sentinel for the unfiltered year query; any other text is
                // used as a prefix on the doa field, so it must match stored values exactly,
                // including case.
                if(charSequence.toString().equals("All Months"))
                {
                    readPosts(year.getText().toString());
                }
                else
                {
                    readPostsMonth(charSequence.toString(),year.getText().toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Toast.makeText(ViewAllNewsLetter.this, "Viewing Newsletter for " + month.getText().toString()+" "+charSequence.toString(), Toast.LENGTH_SHORT).show();



                // A year change keeps the current month filter by reading the month box's text.
                if(month.getText().toString().equals("All Months"))
                {
                    readPosts(charSequence.toString());
                }
                else
                {
                    readPostsMonth(month.getText().toString(),charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void senttoadd() {
        Intent intent = new Intent(ViewAllNewsLetter.this, AddNewsLetters.class);
        startActivity(intent);
        // Finishing here means returning from the add screen does not land back on this list.
        finish();
    }

    private void readPosts(String year) {
        Query query = mUserDatabase.collection("newsletter_"+ year).orderBy("userid", Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");
        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>().setQuery(query, Users.class).build();

        // Each call builds a fresh adapter and replaces the one on the RecyclerView; the one
        // replaced stops listening first.
        if(firestoreRecyclerAdapter!=null)
        {
            firestoreRecyclerAdapter.stopListening();
        }
        // The bound values map by position: image becomes the link, dob the year, doa the month
        // and fname the publisher in setDetails.
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {
            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //Inflate the layout
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pdf_newsletter, parent, false);
                return new UsersViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(UsersViewHolder viewHolder, int i, Users users) {
                //Bind the data to the view

                viewHolder.setDetails(getApplicationContext(), users.getName(), users.getImage(), users.getDob(),users.getDoa(),users.getFname());

            }
        };
        // The adapter receives no data until startListening is called, and it is started and
        // stopped by hand in this class.
        firestoreRecyclerAdapter.startListening();
        //Set the adapter
        recyclerView.setAdapter(firestoreRecyclerAdapter);
    }

    private void readPostsMonth(String month, String year) {
        Query query = mUserDatabase.collection("newsletter_"+ year).orderBy("doa", Query.Direction.ASCENDING).startAt(month).endAt(month + "\uf8ff");
        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>().setQuery(query, Users.class).build();

        if(firestoreRecyclerAdapter!=null)
        {
            firestoreRecyclerAdapter.stopListening();
        }
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {
            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                //Inflate the layout
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pdf_newsletter, parent, false);
                return new UsersViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(UsersViewHolder viewHolder, int i, Users users) {
                //Bind the data to the view

                viewHolder.setDetails(getApplicationContext(), users.getName(), users.getImage(), users.getDob(),users.getDoa(),users.getFname());

            }
        };
        firestoreRecyclerAdapter.startListening();
        //Set the adapter
        recyclerView.setAdapter(firestoreRecyclerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(firestoreRecyclerAdapter!=null)
        {
            // Stops the last adapter's query when the screen is destroyed.
            firestoreRecyclerAdapter.stopListening();
        }
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }

        /**
         * year and month here receive each document's dob and doa values, and publisher its fname
         * value.
         */
        public void setDetails(Context ctx, String name, String url, String year,String month, String publisher) {

            LinearLayout ngm = mView.findViewById(R.id.full);
            ngm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A null link shows a toast instead of the chooser; the same check guards the
                    // image tap below.
                    if (url!= null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url),"application/pdf");
                        Intent openIntent = Intent.createChooser(intent, "Open Newsletter via..");
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openIntent);
                    } else {
                        Toast.makeText(ctx, "Newsletter Unavailable", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            ImageView userImage = (ImageView) mView.findViewById(R.id.image_profile);

            // The cover image path is built from the year and month values, with the pdf drawable
            // shown while it loads.
            Glide.with(ctx).
                    load("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/newsletter%2F" + year + "%2F" + month + ".jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN").
                    placeholder(R.drawable.pdf).centerInside().
                    into(userImage);

            userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (url!= null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url),"application/pdf");
                        Intent openIntent = Intent.createChooser(intent, "Open Newsletter via..");
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(openIntent);
                    } else {
                        Toast.makeText(ctx, "Newsletter Unavailable", Toast.LENGTH_SHORT).show();
                    }


                }
            });
            TextView ngpublisher = (TextView) mView.findViewById(R.id.publisherpdf);
            ImageButton deletebtn = (ImageButton) mView.findViewById(R.id.deletebtnbts);
            // The label reads as "MONTH YEAR" in upper case; month and year must be non-null here
            // or toUpperCase throws.
            ngpublisher.setText(month.toUpperCase()+" "+year.toUpperCase());

            // publisher must be non-null, since equals is called on it; only the user whose id is
            // stored there sees the delete button.
            if (publisher.equals(mfAuth.getCurrentUser().getUid())) {
                deletebtn.setVisibility(View.VISIBLE);
            } else {
                deletebtn.setVisibility(View.GONE);
            }

            deletebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deletion targets the document whose id is the month value in that year's
                    // collection, so it depends on document ids matching the doa value; the
                    // listening adapter then drops the row from the list.
                    mUserDatabase.collection("newsletter_"+ year).document(month).delete()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    Toast.makeText(ctx, "Deleted", Toast.LENGTH_SHORT).show();

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            Toast.makeText(ctx, "Failed : " + e.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

        }
    }

    public void pickyear(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        // The menu offers the current year and the five years before it, so with a current year N
        // it lists N down to N-5; choosing one changes the year box and fires its watcher.
        popupMenu.getMenu().add(cyear);

        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(cyear)-1));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(cyear)-2));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(cyear)-3));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(cyear)-4));
        popupMenu.getMenu().add(String.valueOf(Integer.parseInt(cyear)-5));

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                year.setText(item.getTitle());
                return true;
            }
        });

        popupMenu.show();
    }

    public void pickmonth(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);

        // Item titles are written straight into the month box, so "All Months" must equal the
        // sentinel the watchers check and the month names must match the stored doa prefixes.
        popupMenu.getMenu().add("All Months");
        popupMenu.getMenu().add("January");
        popupMenu.getMenu().add("February");
        popupMenu.getMenu().add("March");
        popupMenu.getMenu().add("April");
        popupMenu.getMenu().add("May");
        popupMenu.getMenu().add("June");
        popupMenu.getMenu().add("July");
        popupMenu.getMenu().add("August");
        popupMenu.getMenu().add("September");
        popupMenu.getMenu().add("October");
        popupMenu.getMenu().add("November");
        popupMenu.getMenu().add("December");


        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                month.setText(item.getTitle());
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Clears focus and cursor and hides the box background so the box looks and acts like a label.
     */
    static void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void onBackPressed() {
        // Back goes to HomeActivity and finishes this screen rather than returning to whatever
        // launched it.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }
}
