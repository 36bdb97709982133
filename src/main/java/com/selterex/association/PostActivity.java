/*
 * Admin screen that writes one post into the current year's activities node. The button trims and
 * checks the text, then takes a push key. It stores postid, description, publisher uid and
 * formatted date under that key. On success it returns to Activities through the overridden
 * onBackPressed, which starts Activities and finishes this screen.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Lets an admin write a post into activities_<this year>; Activities shows it.
 */
public class PostActivity extends AppCompatActivity {
    TextInputEditText mdescription;
    Button mpostBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_post);
        setTheme(R.style.CustomDialogTheme);

        mdescription = findViewById(R.id.description);
        mpostBtn = findViewById(R.id.postBtn);
        mpostBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    private void post() {
        String description = mdescription.getText().toString().trim();
        // Text that is empty or only whitespace trims to "" and stops here with an error on the
        // field, so nothing is written.
        if (TextUtils.isEmpty(description)) {
            mdescription.setError("Description is Required");
            return;
        }
        // The year from the device clock names the target node, so a post written in one year
        // never shows in another year's list.
        String cyear = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("activities_" + cyear);
        // push() only generates a key locally; the write happens with setValue below.
        String postid = reference.push().getKey();

        HashMap<String, Object> hashMap = new HashMap<>();
        // The key is also stored inside the record, so a reader gets it from the value alone.
        hashMap.put("postid", postid);
        hashMap.put("description", description);
        // The publisher is the signed-in user's uid.
        hashMap.put("publisher", FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The format is the day without padding, the full month name and a four-digit year, joined
        // by dashes; Post.getDate returns this text.
        hashMap.put("date", new SimpleDateFormat("d-MMMM-yyyy").format(Calendar.getInstance().getTime()));

        reference.child(postid).setValue(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Toast.makeText(PostActivity.this, "Posted", Toast.LENGTH_SHORT).show();
                // Reuses the overridden back action to open Activities and close this screen.
                onBackPressed();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PostActivity.this, "Error ! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, Activities.class));
        finish();
    }
}
