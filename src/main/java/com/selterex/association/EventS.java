/*
 * Shows one event's registration screen and, for admins, its management controls. Two Firestore
 * listeners drive the screen: one on the current user's participant document chooses between the
 * registered and unregistered states, the other on the event document tracks whether registration
 * is open and supplies the summary and the location links. The fields window and attempted carry
 * state between those listeners and the click handlers. Admin actions open or close registration,
 * hide the event from the list, and push a message to every stored device token through Retrofit.
 */
package com.selterex.association;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Expects intent extras "key" (event document id) and "type" ("special" for admins), both read in
 * onCreate before any listener is attached.
 */
public class EventS extends AppCompatActivity {

    Button mregisterBtn, mregisteredBtn, mdeleteBtn, mopenBtn, mnoitifymem;
    Button mlocateonlineBtn, mlocatephysicalBtn;
    FirebaseFirestore fStore;
    FirebaseAuth mfAuth;

    TextView mtext, mcomment;
    /**
     * Starts as "close" so start() refuses registration until an event snapshot reports "t" as
     * "open".
     */
    String window = "close";
    /**
     * Set to "no" by the participant listener when the user has no registration; the event
     * listener writes the event summary only while it is "no".
     */
    String attempted = "yes";
    /**
     * Event document id under "events", taken from the "key" extra; every read, write and
     * forwarded intent uses it.
     */
    String colls = "new";
    String type = "member";

    /**
     * Falls back to "a" when nobody is signed in, so the participant lookup still has a document
     * id.
     */
    String userid = "a";

    private APIService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_event_s);

        // Retrofit client rooted at the push-message service; sendNotifications posts each message
        // through it.
        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);

        setTheme(R.style.CustomDialogTheme);

        fStore = FirebaseFirestore.getInstance();

        mfAuth = FirebaseAuth.getInstance();

        if ((mfAuth.getCurrentUser() != null) && (mfAuth.getCurrentUser().getUid() != null)) {
            userid = mfAuth.getCurrentUser().getUid();
        } else {
            userid = "a";
        }

        // permitAll lets network calls on the main thread run without StrictMode rejecting them.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy
                    = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mtext = findViewById(R.id.text);
        mcomment = findViewById(R.id.comment);
        mregisterBtn = findViewById(R.id.registerBtn);
        mregisteredBtn = findViewById(R.id.registeredBtn);
        mdeleteBtn = findViewById(R.id.deleteBtn);
        mopenBtn = findViewById(R.id.openBtn);
        mlocateonlineBtn = findViewById(R.id.locateonlineBtn);
        mlocatephysicalBtn = findViewById(R.id.locatephysicalBtn);
        mnoitifymem = findViewById(R.id.notifyMem);

        colls = getIntent().getExtras().getString("key").toString();

        type = getIntent().getExtras().getString("type").toString();

        // "special" is the value EventSeq forwards for admin users; any other type hides the four
        // admin buttons.
        if (type.equals("special")) {

            mregisteredBtn.setVisibility(Button.VISIBLE);

            mregisteredBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), EventRegistered.class);
                    i.putExtra("key", colls);
                    startActivity(i);
                    finish();
                }
            });

            mdeleteBtn.setVisibility(Button.VISIBLE);
            mdeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delete();
                }
            });

            mopenBtn.setVisibility(Button.VISIBLE);
            mopenBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openevent();
                }
            });

            mnoitifymem.setVisibility(Button.VISIBLE);

            mnoitifymem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyEvent();
                }
            });

        } else {
            mregisteredBtn.setVisibility(Button.INVISIBLE);

            mdeleteBtn.setVisibility(Button.INVISIBLE);
            mopenBtn.setVisibility(Button.INVISIBLE);

            mnoitifymem.setVisibility(Button.INVISIBLE);
        }

        // Scoping the listener to this activity makes Firestore detach it when the activity stops,
        // so callbacks do not touch views after finish().
        fStore.collection("events").document(colls).collection("participants").document(userid).addSnapshotListener(EventS.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable final DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot == null) {
                    return;
                }

                // A participant document with a "name" field counts as a registration; a missing
                // document or one without "name" takes the unregistered branch.
                if (documentSnapshot.getString("name") != null) {
                    {
                        mtext.setText("You have\nalready registered\nthe Event.\nTimestamp :- " + documentSnapshot.getString("t"));
                        mregisterBtn.setText("Get Back");
                        mregisterBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent i = new Intent(getApplicationContext(), EventSeq.class);
                                startActivity(i);
                                finish();
                            }
                        });

                        // The "area" field chooses which locate button appears: "Online" shows the
                        // link button, "Physical" the map button, and any other value or none
                        // hides both.
                        if (documentSnapshot.getString("area")!=null && documentSnapshot.getString("area").equals("Online")) {
                            mlocateonlineBtn.setVisibility(Button.VISIBLE);
                            mlocatephysicalBtn.setVisibility(Button.GONE);
                        } else if (documentSnapshot.getString("area")!=null && documentSnapshot.getString("area").equals("Physical")) {
                            mlocateonlineBtn.setVisibility(Button.GONE);
                            mlocatephysicalBtn.setVisibility(Button.VISIBLE);
                        } else {
                            mlocateonlineBtn.setVisibility(Button.GONE);
                            mlocatephysicalBtn.setVisibility(Button.GONE);
                        }

                        mcomment.setText("Registration Can Be Done Only Once");
                    }
                } else {

                    // Marks the user as unregistered so later event snapshots replace mtext with
                    // the event summary. If the event snapshot arrives first, its summary is
                    // skipped and appears only on the next event snapshot.
                    attempted = "no";

                    mtext.setText("Click on Register Event to Proceed");
                    mcomment.setText("Event Once Registered Cannot Be Cancelled/Refunded");
                    mregisterBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            start();
                        }
                    });
                    mlocateonlineBtn.setVisibility(Button.GONE);
                    mlocatephysicalBtn.setVisibility(Button.GONE);
                }
            }
        });

        // Also scoped to this activity; each snapshot refreshes the open or closed state and
        // rebinds the two location buttons.
        fStore.collection("events").document(colls).addSnapshotListener(EventS.this, new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable final DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot == null) {
                    return;
                }
                // Only the exact value "open" counts as open; a missing or other "t" is treated as
                // closed. The button label names the opposite action, e.g. "t" = "open" gives
                // "Close Window".
                if ((documentSnapshot.getString("t") != null) && documentSnapshot.getString("t").equals("open")) {
                    mopenBtn.setText("Close Window");
                    window = "open";
                } else {
                    mopenBtn.setText("Open Window");
                    window = "close";
                }


                if (attempted.equals("no")) {
                    // Uses "name" in upper case with "doa" and "dob" as the schedule lines.
                    mtext.setText("You Choose\n" + documentSnapshot.getString("name").toUpperCase() + "\nScheduled On\n" + documentSnapshot.getString("doa") + "\n" + documentSnapshot.getString("dob"));
                }

                // The handlers capture this snapshot, so each new snapshot replaces them and a
                // click always uses the latest address.
                mlocatephysicalBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a navigation URI from the URL-encoded "address" field and
                        // restricts the intent to one map app package.
                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(documentSnapshot.getString("address")));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                });

                mlocateonlineBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(documentSnapshot.getString("virtualaddress"))));
                    }
                });
            }
        });


    }


    @Override
    public void onBackPressed() {

        // Back always returns to the event list and finishes this screen instead of popping the
        // back stack.
        startActivity(new Intent(getApplicationContext(), EventSeq.class));
        finish();
    }

    /**
     * Registration proceeds only when the last event snapshot reported "open"; otherwise a toast
     * is shown and nothing else happens.
     */
    public void start() {
        if (window.equals("close")) {
            Toast.makeText(EventS.this, "Registration Window not Open", Toast.LENGTH_SHORT).show();
        } else {
            Intent i = new Intent(getApplicationContext(), EStartActivity.class);
            i.putExtra("key", colls);
            startActivity(i);
            finish();
        }
    }

    /**
     * Asks for confirmation, then marks the event deleted without removing its document.
     */
    public void delete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventS.this);
        builder.setMessage("Event and all its data once deleted cannot be recovered");
        builder.setTitle("Want Delete the Event ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing "userid" drops the event from the list query, which orders by that field
                DocumentReference df = fStore.collection("events").document(colls);
                // The two updates are sent separately and neither is awaited; the toast and the
                // return to the list happen at once.
                df.update("userid", FieldValue.delete());
                df.update("deletedby", userid);
                Toast.makeText(EventS.this, "Deleted!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getApplicationContext(), EventSeq.class);
                startActivity(i);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.create().show();
    }

    /**
     * Toggles registration: win is the opposite of the current window, e.g. window "open" gives
     * win "close". The new value is written to the event's "t" field after confirmation.
     */
    public void openevent() {
        String win = "open";
        if (window.equals("close")) {
            win = "open";
        } else {
            win = "close";
        }

        // A final copy is needed because the dialog and success callbacks capture it.
        final String finalWin = win;
        AlertDialog.Builder builder = new AlertDialog.Builder(EventS.this);
        builder.setMessage("Do you want to " + win + " the Event Registration for all ?");
        builder.setTitle("Alert !");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DocumentReference df = fStore.collection("events").document(colls);
                df.update("t", finalWin).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Opening registration also pushes a message to every stored token;
                        // closing it sends nothing.
                        if (finalWin.equals("open")) {
                            notifyEvent();
                        }

                        Toast.makeText(EventS.this, "Event is now " + finalWin + " to all for Registration", Toast.LENGTH_SHORT).show();
                        // The screen leaves only after the write succeeds; on failure the dialog
                        // closes and the user stays here.
                        Intent i = new Intent(getApplicationContext(), EventSeq.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.create().show();
    }

    /**
     * Reads the "Tokens" node of the Realtime Database once and sends the same message to each
     * child's token, with ".EventSeq" as the click value. A cancelled read sends nothing.
     */
    private void notifyEvent() {

        final String msg = "A new Event Registration Started . Register Now ASAP !";

        FirebaseDatabase.getInstance().getReference("Tokens").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    Token token = dataSnapshot.getValue(Token.class);
                    sendNotifications(token.getToken(), "Association Events", msg, ".EventSeq");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Wraps title, message and click value in Data, addresses it to one device token and sends it
     * asynchronously.
     */
    public void sendNotifications(String usertoken, String title, String message, String click) {
        Data data = new Data(title, message, click);
        NotificationSender sender = new NotificationSender(data, usertoken);
        apiService.sendNotifcation(sender).enqueue(new Callback<MyResponse>() {
            @Override
            public void onResponse(Call<MyResponse> call, Response<MyResponse> response) {
                // A failure toast appears only for an HTTP 200 whose body reports success other
                // than 1; other status codes and transport failures are silent.
                if (response.code() == 200) {
                    if (response.body().success != 1) {
                        Toast.makeText(getApplicationContext(), "Failed ", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<MyResponse> call, Throwable t) {

            }
        });
    }
}
