/*
 * Shows the users whose blood group starts with a group the user picks, read live from the
 * Firestore "users" collection. pickbloodgroup opens a popup of eight groups and writes the pick
 * into a field that cannot be typed into. The field's TextWatcher then calls firebaseUserSearch,
 * which replaces the shared adapter with one for the new query. Each row is filled by
 * UsersViewHolder.setDetails, which shows the name, ID and photo and wires contact buttons that
 * tapping the name or status shows or hides. A signed-out user is sent to Login instead.
 */
package com.selterex.association;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class Bloodgroupdir extends AppCompatActivity {

    /**
     * List that shows the result rows; the adapter is swapped on it after each pick.
     */
    private RecyclerView mResultList;

    /**
     * Firestore handle, set in onCreate after the sign-in check and read by every search.
     */
    private FirebaseFirestore mUserDatabase;
    FirebaseAuth mfAuth;
    /**
     * Read-only field that holds the picked group; its text changes are what start a search.
     */
    TextInputEditText blood;

    /**
     * Adapter for the current group's query; it is replaced on each pick and stopped in onDestroy,
     * so at most one listens at a time.
     */
    private FirestoreRecyclerAdapter<Users, UsersViewHolder> firestoreRecyclerAdapter;

    /**
     * Sets up the screen, sends a signed-out user to Login, then prepares the list and the field's
     * watcher; nothing is queried until a group is picked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bloodgroupdir);
        setTheme(R.style.CustomDialogTheme);
        mfAuth = FirebaseAuth.getInstance();


        blood = findViewById(R.id.blg);
        // With focus turned off no keyboard opens, so the only way the text changes is the popup
        // in pickbloodgroup.
        disableEditText(blood);


        // The return ends onCreate, so none of the setup below runs on the closing activity.
        if (mfAuth == null || mfAuth.getCurrentUser() == null) {
            Toast.makeText(Bloodgroupdir.this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Bloodgroupdir.this, Login.class));
            finish();
            return;
        }


        mfAuth = FirebaseAuth.getInstance();



        mResultList = (RecyclerView) findViewById(R.id.result_list);
        // Row changes should not change the list's own size, so RecyclerView can skip relayout on
        // adapter updates.
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        mUserDatabase = FirebaseFirestore.getInstance();




        // The watcher is added after the field is disabled, so each popup pick is what fires
        // onTextChanged.
        blood.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The new text is both shown in a toast and passed on as the search prefix.
                Toast.makeText(Bloodgroupdir.this,"Viewing For Blood Group :- "+s.toString(),Toast.LENGTH_SHORT).show();
                firebaseUserSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }



    private void firebaseUserSearch(String bloodGroup) {
        // The high end marker turns the range into a prefix match on the blood group
        Query firebaseSearchQuery = mUserDatabase.collection("users").orderBy("bloodgroup", Query.Direction.ASCENDING).startAt(bloodGroup).endAt(bloodGroup + "\uf8ff");
        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();

        // The list of the blood group picked before stops listening before it is replaced.
        if(firestoreRecyclerAdapter!=null){
        firestoreRecyclerAdapter.stopListening();}

        // Rows come straight from the live query; the adapter inflates and binds each one without
        // keeping its own copy.
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {
            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(com.selterex.association.R.layout.list_layout_wishes_unregistered, viewGroup, false);
                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder usersViewHolder, int i, final Users model) {

                // First and last names are upper-cased before display, so every matching document
                // needs both fields set, or toUpperCase is called on null.
                usersViewHolder.setDetails(getApplicationContext(), model.getFname().toUpperCase(), model.getLname().toUpperCase(), model.getMid(), model.getMemno(), model.getUserid(), model.getPhone(), model.getEmail(), model.getAddress(), model.getWhatsapp());
            }
        };

        // The adapter must listen to get data; it is stopped either by the next search or by
        // onDestroy.
        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);



    }

    /**
     * Stops the last adapter's listener when the screen goes away; it is null if no group was ever
     * picked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

/**
 * Builds the popup each time it is called, anchored to the view that was tapped.
 */
public void pickbloodgroup(View view){

    PopupMenu popupMenu = new PopupMenu(Bloodgroupdir.this,view);
    popupMenu.getMenu().add("AB+");
    popupMenu.getMenu().add("AB-");
    popupMenu.getMenu().add("A+");
    popupMenu.getMenu().add("A-");
    popupMenu.getMenu().add("B+");
    popupMenu.getMenu().add("B-");
    popupMenu.getMenu().add("O+");
    popupMenu.getMenu().add("O-");
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The item title becomes the field's text, which fires the watcher and so the search.
            blood.setText(item.getTitle());
            return true;
        }
    });
    popupMenu.show();

}

    /**
     * Makes a text field display-only: no focus, no cursor and no background.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Back goes to HomeActivity and closes this screen rather than returning through the back
     * stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();


    }


    /**
     * Holds one result row and wires its views and buttons to the user's data.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Fills one row from a user's fields and sets a click handler on each contact button; the
         * handlers capture these arguments, so each button acts on this row's user.
         */
        public void setDetails(final Context ctx, String userName, String userLName, final String mid, final String icaiid, final String userid, final String takermob, final String userEmail, final String raddress, final String whatsapp) {
            TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            RelativeLayout status = (RelativeLayout) mView.findViewById(R.id.layout);

            TextView user_status = (TextView) mView.findViewById(R.id.status_text);
            ImageView profilePhoto = mView.findViewById(R.id.profile_image);

            final ImageButton mail_small = mView.findViewById(R.id.mailsmall);
            final ImageButton locate_small = mView.findViewById(R.id.locatesmall);
            final ImageButton call_small = mView.findViewById(R.id.callsmall);
            final ImageButton whatsapp_small = mView.findViewById(R.id.whatsappsmall);

            final ImageButton message_small = mView.findViewById(R.id.messagemall);

            // A name "RAVI", "KUMAR" shows as "CA RAVI KUMAR".
            String finalUserName = "CA " + userName + " " + userLName;

            user_name.setText(finalUserName);
            // For mid "17" and icaiid "123456" this reads "ID : 17" then "ICAI Mem No. : 123456"
            // on a second line.
            String info="ID : "+mid+"\n"+"ICAI Mem No. : "+icaiid;
            user_status.setText(info);
            status.setBackgroundColor(getResources().getColor(R.color.white));


            // Tapping the photo opens a dialog with a larger copy of the same profile image.
            profilePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    AlertDialog.Builder dialog = new AlertDialog.Builder(Bloodgroupdir.this);
                    // The empty listener still gives the dialog an OK button, and the dialog
                    // closes when it is pressed.
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.custome_dialogue, null);

                    ImageView imageView = (ImageView) dialogLayout.findViewById(R.id.imageView);

                    // The path is built from the row's userid, with the slashes encoded as %2F;
                    // the logo shows until the image loads.
                    Glide.with(ctx).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/users%2F" + userid + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                            .placeholder(R.drawable.logolarge).centerInside().into(imageView);

                    dialog.setView(dialogLayout);
                    dialog.show();


                }
            });

            // The mail button's visibility stands for all five buttons: if it is visible, all five
            // are hidden, and otherwise all five are shown.
            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mail_small.getVisibility() == View.VISIBLE) {
                        mail_small.setVisibility(View.GONE);
                        call_small.setVisibility(View.GONE);
                        locate_small.setVisibility(View.GONE);
                        message_small.setVisibility(View.GONE);
                        whatsapp_small.setVisibility(View.GONE);

                    } else {
                        mail_small.setVisibility(View.VISIBLE);
                        call_small.setVisibility(View.VISIBLE);
                        locate_small.setVisibility(View.VISIBLE);
                        message_small.setVisibility(View.VISIBLE);
                        whatsapp_small.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Same toggle as the name, so tapping either text shows or hides the buttons.
            user_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mail_small.getVisibility() == View.VISIBLE) {
                        mail_small.setVisibility(View.GONE);
                        call_small.setVisibility(View.GONE);
                        locate_small.setVisibility(View.GONE);
                        message_small.setVisibility(View.GONE);
                        whatsapp_small.setVisibility(View.GONE);

                    } else {
                        mail_small.setVisibility(View.VISIBLE);
                        call_small.setVisibility(View.VISIBLE);
                        locate_small.setVisibility(View.VISIBLE);
                        message_small.setVisibility(View.VISIBLE);
                        whatsapp_small.setVisibility(View.VISIBLE);
                    }
                }
            });


            mail_small.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {

                    String[] mails = userEmail.split(",");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, mails);
                    // The subject includes the upper-cased first name passed into setDetails.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Reminder Mail from Member App to : " + userName);
                    intent.putExtra(Intent.EXTRA_TEXT, "");


                    startActivity(intent);
                }
            });


            locate_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The encoded address is the navigation target, so a '#' in it stays part of it.
                    // Limiting the intent to the Maps package means it resolves only where that app
                    // is installed.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(raddress));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });

            message_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // fromParts builds an "sms" URI from the stored phone number so a messaging
                    // app can open with it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", takermob, null));
                    startActivity(intent);
                }
            });

            whatsapp_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://wa.me/91" + whatsapp));
                   startActivity(i);

                }
            });


            // If CALL_PHONE is missing, this tap only asks for it with request code 22; the dialer
            // opens on a later tap once the permission is granted.
            call_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(Bloodgroupdir.this, new String[]{Manifest.permission.CALL_PHONE}, 22);

                    } else {


                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + takermob));
                        if (ActivityCompat.checkSelfPermission(Bloodgroupdir.this,
                                Manifest.permission.CALL_PHONE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);

                    }

                }
            });

            // Loads the same profile image into the row's small photo, with the logo as
            // placeholder.
            Glide.with(ctx).load("https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/users%2F" + userid + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .placeholder(R.drawable.logolarge).centerInside().into(profilePhoto);
        }


    }
}
