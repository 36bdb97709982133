/*
 * Shows the members of one sub-committee at a time, read live from the Firestore "users"
 * collection, and lets the user mail, call, text, map or chat with each. picktype fills the
 * read-only type field from a fixed menu. The field's watcher maps the chosen label to a committee
 * key and to one of three search methods. Each search method stores the key in committeeKey, swaps
 * in a new listening adapter and attaches it to the list. Each bound row reads committeeKey to
 * pick its entry out of the member's position text, and back navigation goes to a screen chosen by
 * the kahanse extra.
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
import android.os.StrictMode;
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * Activity whose state is a single live adapter and the committee key it was built for; both are
 * replaced together on every committee switch.
 */
public class SubCommittee extends AppCompatActivity {



    /**
     * Only one adapter exists at a time: each search method stops the old one before assigning the
     * new one, and onDestroy stops whichever is current.
     */
    private FirestoreRecyclerAdapter<Users, UsersViewHolder> firestoreRecyclerAdapter;
    private FirebaseFirestore mUserDatabase;
    private RecyclerView mResultList;
    /**
     * Read-only label field whose text is the single input that chooses which committee is listed.
     */
    TextInputEditText mtype;
    /**
     * Replaced in onCreate by the launching intent's extra and read only by onBackPressed.
     */
    String kahanse="second";
    /**
     * Key of the committee now queried. It names the Firestore field the query orders on, and
     * setDetails looks for it in each position entry, so it must change before the new adapter
     * binds rows.
     */
    String committeeKey="MYB000";
    /**
     * Last matched position entry. A row whose position text has no entry for the current key
     * shows no position.
     */
    String matchedPosition="abc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_sub_committee);
        setTheme(R.style.CustomDialogTheme);

    // Replaces this thread's policy with one that permits every operation, so strict-mode checks
    // don't report disk or network work done on the main thread.
    if (android.os.Build.VERSION.SDK_INT > 8) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    mtype = findViewById(R.id.type);
    // With focus removed the field can't be typed into, so its text changes only through picktype.
    disableEditText(mtype);

    // The launching intent must carry extras holding a "kahanse" string; with no extras or no such
    // key this line throws before the list is set up.
    kahanse=getIntent().getExtras().getString("kahanse").toString();
    // Set before the watcher is attached below, so it triggers no search; the first list is loaded
    // by the explicit call that follows.
    mtype.setText("Study Circle");

        mResultList = (RecyclerView) findViewById(R.id.result_list);
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        // Must be assigned before any search method runs, since each one builds its query from it.
        mUserDatabase = FirebaseFirestore.getInstance();
    firebaseUserSearch("study");

        // Each change maps a menu label to a committee key and one of three search methods; the
        // methods differ only in which Users getter supplies the position text.
        mtype.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Shown on every change, including labels that match no branch.
                Toast.makeText(SubCommittee.this, "Viewing :- " + s.toString(),
                        Toast.LENGTH_SHORT).show();
                // These twelve labels use firebaseUserSearch. For example, picking "Seminar" runs
                // firebaseUserSearch("seminar"), which orders users on their "seminar" field.
                if(s.toString().equals("Study Circle")) {
                    firebaseUserSearch("study");
                }
                else   if(s.toString().equals("Seminar")) {
                    firebaseUserSearch("seminar");
                }
                else   if(s.toString().equals("Group Discussion")) {
                    firebaseUserSearch("group");
                }
                else   if(s.toString().equals("Full Day Seminars")) {
                    firebaseUserSearch("full");
                }
                else   if(s.toString().equals("Residential Seminar")) {
                    firebaseUserSearch("residential");
                }
                else   if(s.toString().equals("Fellowship")) {
                    firebaseUserSearch("fellowship");
                }
                else   if(s.toString().equals("Membership Growth")) {
                    firebaseUserSearch("membership");
                }

                else   if(s.toString().equals("Newsletter")) {
                    firebaseUserSearch("news");
                }
                else   if(s.toString().equals("E-Newsletter")) {
                    firebaseUserSearch("enews");
                }
                else   if(s.toString().equals("Public Relations")) {
                    firebaseUserSearch("public");
                }
                else   if(s.toString().equals("Digital Media")) {
                    firebaseUserSearch("digital");
                }
                else   if(s.toString().equals("Library and Back Office")) {
                    firebaseUserSearch("library");
                }

                // A second chain starts here with a plain if. Labels are distinct, so at most one
                // branch across both chains runs, and a label found in neither leaves the current
                // list in place.
                if(s.toString().equals("Finance Committee")) {
                    firebaseUserSearche("finance");
                }
                else   if(s.toString().equals("Advisory & Supervision")) {
                    firebaseUserSearche("advisory");
                }
                else   if(s.toString().equals("Annual Conference")) {
                    firebaseUserSearche("annual");
                }
                else   if(s.toString().equals("Sports")) {
                    firebaseUserSearche("sports");
                }

                else   if(s.toString().equals("Direct Tax")) {
                    // The five labels from Direct Tax to Valuation use firebaseUserSearchs, which
                    // reads the position text from getC.
                    firebaseUserSearchs("direct");
                }
                else   if(s.toString().equals("Indirect Tax")) {
                    firebaseUserSearchs("indirect");
                }
                else   if(s.toString().equals("Company Law")) {
                    firebaseUserSearchs("company");
                }
                else   if(s.toString().equals("Insolvency & Bankruptcy Code")) {
                    firebaseUserSearchs("insolvency");
                }
                else   if(s.toString().equals("Valuation")) {
                    firebaseUserSearchs("valuation");
                }

            }
        });

    }
    private void firebaseUserSearchs(String committee) {

    // Set first so every row bound by the new adapter matches position entries against this key.
    committeeKey=committee;
        Query firebaseSearchQuery = mUserDatabase.collection("users").orderBy(committee, Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");

        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();

        // The list of the committee picked before stops listening before it is replaced.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {

            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated against the parent for layout params but not attached, since
                // RecyclerView adds the row itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lists_layout_sect, parent, false);

                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder holder, int position, Users model) {
                // The name is uppercased, so a user with no name makes this throw; the other
                // fields pass through unchanged.
                holder.setDetails(getApplicationContext(), model.getName().toUpperCase(), model.getC(), model.getWhatsapp(), model.getUserid(), model.getPhone(), model.getEmail(), model.getAddress());
            }
        };


        // The new adapter listens from here until the next switch or onDestroy; setAdapter then
        // shows it in place of the old one.
        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    /**
     * Same as firebaseUserSearchs except that the position text comes from getD; it serves the
     * four labels from Finance Committee to Sports.
     */
    private void firebaseUserSearche(String committee) {

    committeeKey=committee;
        Query firebaseSearchQuery = mUserDatabase.collection("users").orderBy(committee, Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");

        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();

        // The list of the committee picked before stops listening before it is replaced.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {

            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lists_layout_sect, parent, false);

                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder holder, int position, Users model) {
                holder.setDetails(getApplicationContext(), model.getName().toUpperCase(), model.getD(), model.getWhatsapp(), model.getUserid(), model.getPhone(), model.getEmail(), model.getAddress());
            }
        };


        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    /**
     * Same query and adapter swap, with the position text from getB; it serves the first twelve
     * menu labels and the initial "study" list.
     */
    private void firebaseUserSearch(String committee) {

    committeeKey=committee;
        Query firebaseSearchQuery = mUserDatabase.collection("users").orderBy(committee, Query.Direction.ASCENDING).startAt("").endAt("\uf8ff");

        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();

        // The list of the committee picked before stops listening before it is replaced.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(options) {

            public UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.lists_layout_sect, parent, false);

                return new UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersViewHolder holder, int position, Users model) {
                holder.setDetails(getApplicationContext(), model.getName().toUpperCase(), model.getB(), model.getWhatsapp(), model.getUserid(), model.getPhone(), model.getEmail(), model.getAddress());
            }
        };


        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);
    }

    /**
     * Stops the adapter left listening by the last search, so its snapshot listener is removed
     * along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

    /**
     * Inner rather than static, so setDetails can read committeeKey, write matchedPosition and
     * call startActivity on the enclosing activity.
     */
    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
        }

        /**
         * Runs on every bind. It looks the views up again and replaces every listener, so a
         * recycled row acts on the user now bound to it; position is the raw position text and
         * userid builds the image path.
         */
        public void setDetails(final Context ctx, final String userName, String position, String wn, String userid, final String userMobile, final String userEmail, final String userAddress) {

            TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            TextView user_position = (TextView) mView.findViewById(R.id.status_text);
            ImageButton mail_small = (ImageButton) mView.findViewById(R.id.mailsmall);
            ImageButton locate_small = (ImageButton) mView.findViewById(R.id.locatesmall);
            ImageButton call_small = (ImageButton) mView.findViewById(R.id.callsmall);
            ImageButton whatsapp_small = (ImageButton) mView.findViewById(R.id.whatsappsmall);
            ImageButton message_small = (ImageButton) mView.findViewById(R.id.messagemall);
            final ImageView user_image = (ImageView) mView.findViewById(R.id.profile_image);


            // Every name gets a "CA " prefix; userName arrives already uppercased.
            user_name.setText("CA " + userName );

            // position holds ']'-separated entries; show the one tagged with the current committee key
            if(position!=null && position.contains("]")) {
                String[] ss = position.split("]");

                // Example: position "Chairmanstudy]Memberseminar" with committeeKey "study" gives the
                // entries "Chairmanstudy" and "Memberseminar". Only the first contains the key. If
                // several entries match, the last one wins. An entry of "indirect" or "enews" also
                // contains "direct" or "news", and is left to its own committee.
                matchedPosition = "";
                for (int i = 0; i < ss.length; i++) {
                    if (ss[i].contains(committeeKey) && !(committeeKey.equals("direct") && ss[i].contains("indirect"))
                            && !(committeeKey.equals("news") && ss[i].contains("enews"))) {
                        matchedPosition = ss[i];
                    }
                }

                // Keeps the text before the key, so "Chairmanstudy" shows "Chairman". split takes
                // committeeKey as a regex, which is a literal match for the plain lowercase keys used
                // here.
                user_position.setText(matchedPosition.split(committeeKey)[0]);
            }else{
                // Text with no ']' is shown whole, key included: "Chairmanstudy" on its own shows
                // "Chairmanstudy".
                user_position.setText(position);
            }

            // Tapping the thumbnail opens a dialog holding a larger copy of the same image.
            user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            SubCommittee.this);


                    // The OK listener is empty; the dialog closes because AlertDialog buttons
                    // dismiss it by default.
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    LayoutInflater inflater = getLayoutInflater();
                    // Inflated with no parent, since the dialog supplies its own container once
                    // setView is called.
                    View convertView = inflater.inflate(R.layout.custome_dialogue, null);
                    builder.setView(convertView);

                    ImageView imageview = (ImageView) convertView.findViewById(R.id.imageView);

                    // Loads the profile picture stored under this userid, shows logolarge until it
                    // arrives, and scales it to fit inside the view without cropping.
                    Glide.with(ctx)
                            .load("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/users%2F" + userid + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                            .placeholder(R.drawable.logolarge)
                            .centerInside()
                            .into(imageview);


                    builder.show();

                }
            });



            // Same image and placeholder, this time for the row thumbnail.
            Glide.with(ctx)
                    .load("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/users%2F" + userid + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .placeholder(R.drawable.logolarge)
                    .centerInside()
                    .into(user_image);

            // Tapping the name shows or hides all five action buttons together; mail_small's
            // visibility stands for all five.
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
            // Tapping the position text toggles the same buttons in the same way.
            user_position.setOnClickListener(new View.OnClickListener() {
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
                @Override
                public void onClick(View v) {

                    // The stored email text may list several recipients separated by commas; a
                    // value with one comma gives two recipients, each kept with any spaces around
                    // it.
                    String[] ss = userEmail.split(",");

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setData(Uri.parse("mailto:"));
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_EMAIL, ss);
                    // The subject ends with the member's name as shown on the row, uppercased.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Mail from ACME App to Sub-Committee Member : "+userName);
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(intent);
                }
            });

            locate_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Uri.encode escapes spaces and punctuation so the whole address stays one
                    // query value. The intent is limited to the package set below; if that package
                    // isn't installed, startActivity throws ActivityNotFoundException.
                    Uri mapUri = Uri.parse("google.navigation:q=" + Uri.encode(userAddress));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            });
            message_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.fromParts builds an sms URI for userMobile, opening a compose screen
                    // addressed to it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", userMobile, null)));
                }
            });

            whatsapp_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The digits 91 go directly before wn, with no separator, to form the chat
                    // link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/91" + wn));
                    startActivity(intent);
                }
            });

            call_small.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without CALL_PHONE this tap only asks for it, with request code 1, and dials
                    // nothing; dialing happens on a later tap once the permission is granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(SubCommittee.this, new String[] {Manifest.permission.CALL_PHONE}, 1);
                    } else {
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + userMobile));
                        if (ActivityCompat.checkSelfPermission(SubCommittee.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                }
            });
        }
    }
    /**
     * Routes back by the kahanse value: "login" goes to Login, "home" goes to HomeActivity, and
     * "second", null or anything else goes to SecondMainActivity. finish removes this screen, so
     * back from the target doesn't return here.
     */
    public void onBackPressed() {


        if (kahanse != null && kahanse.equals("login")) {
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        } else if (kahanse != null && kahanse.equals("second")) {
            startActivity(new Intent(getApplicationContext(), SecondMainActivity.class));
            finish();
        } else if (kahanse != null && kahanse.equals("home")) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();

        } else{
            startActivity(new Intent(getApplicationContext(), SecondMainActivity.class));
            finish();
        }

    }
    /**
     * Builds the committee menu anchored at the tapped view; a pick writes the title into mtype,
     * and the watcher set up in onCreate runs the search.
     */
    public void picktype(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);

        // Titles must match the watcher's labels character for character; a title with no branch
        // there shows the toast but keeps the old list.
        popupMenu.getMenu().add("Study Circle");
        popupMenu.getMenu().add("Seminar");
        popupMenu.getMenu().add("Group Discussion");
        popupMenu.getMenu().add("Full Day Seminars");
        popupMenu.getMenu().add("Residential Seminar");
        popupMenu.getMenu().add("Fellowship");
        popupMenu.getMenu().add("Membership Growth");
        popupMenu.getMenu().add("Newsletter");
        popupMenu.getMenu().add("E-Newsletter");
        popupMenu.getMenu().add("Public Relations");
        popupMenu.getMenu().add("Digital Media");
        popupMenu.getMenu().add("Library and Back Office");
        popupMenu.getMenu().add("Finance Committee");
        popupMenu.getMenu().add("Advisory & Supervision");
        popupMenu.getMenu().add("Annual Conference");
        popupMenu.getMenu().add("Sports");
        popupMenu.getMenu().add("Direct Tax");
        popupMenu.getMenu().add("Indirect Tax");
        popupMenu.getMenu().add("Company Law");
        popupMenu.getMenu().add("Insolvency & Bankruptcy Code");
        popupMenu.getMenu().add("Valuation");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                mtype.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * Removes focus and cursor and clears the background, so the field reads like a label while
     * still showing text set in code.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }
}
