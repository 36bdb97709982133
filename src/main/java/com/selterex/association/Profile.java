/*
 * Shows the Firestore document users/<key> as labelled lines and keeps them live. onCreate reads
 * the "key" and "sent" extras. It attaches a snapshot listener that writes each field into its
 * text view, and onBackPressed uses sent to choose the next screen.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;

/**
 * One member's details from users/<key>; sent tells where back leads.
 */
public class Profile extends AppCompatActivity {
    String key, sent;
    /**
     * fields, labels and ids are parallel arrays: index j pairs a document field with its label
     * and its view. All three must keep the same length and order.
     */
    final String[] fields = {"name", "mid", "memno", "email", "phone", "whatsapp", "address", "area", "bloodgroup", "gender",
            "dob", "doa", "spouse", "heq", "firmname", "firmaddress", "firmposition", "worktype"};
    final String[] labels = {"Name", "ID", "ICAI Membership No.", "Email", "Phone", "Whatsapp", "Residential Address",
            "Area of Interest", "Blood Group", "Gender", "DOB", "Date of Anniversary", "Spouse Name",
            "Highest Education Qualification", "Firm/Organization Name", "Firm/Organization Address",
            "Firm Position/Year of Service", "Work Type"};
    final int[] ids = {R.id.name, R.id.mid, R.id.memno, R.id.email, R.id.phone, R.id.whatsapp, R.id.address, R.id.area,
            R.id.bloodgroup, R.id.gender, R.id.dob, R.id.doa, R.id.spouse, R.id.heq, R.id.firmname, R.id.firmaddress,
            R.id.firmposition, R.id.worktype};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_profile);
        setTheme(R.style.CustomDialogTheme);
        // getExtras is used directly, so the launching intent must carry extras; key names the
        // document to show.
        key = getIntent().getExtras().getString("key");
        sent = getIntent().getExtras().getString("sent");
        // Passing the activity scopes the listener to it, and Firestore removes the listener when
        // the activity stops.
        FirebaseFirestore.getInstance().collection("users").document(key).addSnapshotListener(Profile.this,
                new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot arrives together with an error, and the screen keeps its
                        // previous text.
                        if (documentSnapshot == null) {
                            return;
                        }
                        for (int j = 0; j < fields.length; j++) {
                            // A missing field leaves only the label, for example "Blood Group : ".
                            String value = documentSnapshot.getString(fields[j]);
                            ((TextView) findViewById(ids[j])).setText(labels[j] + " : " + (value == null ? "" : value));
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Only "memberdir" reopens MemberDirectory. Any other or null value just finishes,
        // uncovering whatever lies below on the stack.
        if (sent != null && sent.equals("memberdir")) {
            startActivity(new Intent(getApplicationContext(), MemberDirectory.class));
        }
        finish();
    }
}
