/*
 * Shows a full-screen animated splash for signed-in users, then reads the participants of one
 * event from Firestore. onCreate checks sign-in, takes the event id from the launching intent,
 * starts the animations and schedules loaddata after the delay. loaddata fills the static uList
 * from the query result, then opens EventRegistered with the same event id and finishes this
 * screen. If the query fails, a toast is shown and this screen stays open.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DDownloadActivity extends AppCompatActivity {
    TextView heading;
    TextView slogan,slogans,sloganss;
    Animation topAnimantion,bottomAnimation,middleAnimation,topAnimantion2;
    private FirebaseFirestore firebaseFirestore;
    FirebaseAuth mfAuth;
    /**
     * Delay in milliseconds before loaddata runs, measured from the end of onCreate.
     */
    private static int SPLASH_TIME_OUT = 5000;
    View first;
    View first1;
    View second;
    View third;
    View fourth;
    View fifth;
    View sixth;
    /**
     * Event document id taken from the "key" extra; used both in the query path and as the "key"
     * extra passed to EventRegistered.
     */
    String colls;
    /**
     * Static, so the list belongs to the class rather than to one instance and survives finish();
     * every load clears it first.
     */
    public static List<Users> uList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is made full screen before the layout is inflated, hiding the status bar for
        // the whole splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_d_download);
        firebaseFirestore = FirebaseFirestore.getInstance();
        mfAuth = FirebaseAuth.getInstance();
        // Without a signed-in user, the activity goes to Login and returns early, so no views are
        // bound and no query is scheduled.
        if(mfAuth == null || mfAuth.getCurrentUser() == null) {
            Toast.makeText(this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(DDownloadActivity.this, Login.class));
            finish();
            return;
        }
        // The launching intent is expected to carry a String extra under "key".
        colls = getIntent().getExtras().getString("key").toString();
        //animatons
        first = findViewById(R.id.first_line);
        first1 = findViewById(R.id.first1_line);
        second = findViewById(R.id.second_line);
        third = findViewById(R.id.third_line);
        fourth = findViewById(R.id.fourth_line);
        fifth = findViewById(R.id.fifth_line);
        sixth = findViewById(R.id.sixth_line);
        heading=(TextView)findViewById(R.id.b);
        slogan = (TextView)findViewById(R.id.tagLine);
        slogans = (TextView)findViewById(R.id.tagLines);
        sloganss = (TextView)findViewById(R.id.tagLiness);

        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        // Pattern gives an unpadded day, the full month name in the default locale and a
        // four-digit year, joined by hyphens.
        DateFormat dateFormat = new SimpleDateFormat("d-MMMM-yyyy");
        String todayAsString = dateFormat.format(today);

        slogans.setText(todayAsString);
        sloganss.setText("v 2021.29");
        topAnimantion= AnimationUtils.loadAnimation(this,R.anim.top_animation);
        topAnimantion2=AnimationUtils.loadAnimation(this,R.anim.top_animation2);
        bottomAnimation= AnimationUtils.loadAnimation(this,R.anim.bottom_animation);
        middleAnimation= AnimationUtils.loadAnimation(this,R.anim.middle_animation);
        // One Animation object is shared by all seven line views, so they move in step.
        first.setAnimation(topAnimantion);
        first1.setAnimation(topAnimantion);
        second.setAnimation(topAnimantion);
        third.setAnimation(topAnimantion);
        fourth.setAnimation(topAnimantion);
        fifth.setAnimation(topAnimantion);
        sixth.setAnimation(topAnimantion);
        heading.setAnimation(topAnimantion2);
        slogan.setAnimation(bottomAnimation);
        slogans.setAnimation(middleAnimation);
        sloganss.setAnimation(middleAnimation);

        // The query starts only after the 5000 ms delay, so the animations play out first. An
        // instance destroyed meanwhile (a rotation) loads nothing; its successor does.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    loaddata();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private void loaddata() {
        // Clearing first stops a repeated load from appending a second copy of every participant.
        uList.clear();
        firebaseFirestore.collection("events").document(colls).collection("participants").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot doc : task.getResult()) {
                                // Each participant document becomes one Users object with nine
                                // strings. The name gets a "CA " prefix and is upper-cased, so
                                // "rao" is stored as "CA RAO".
                                uList.add(new Users(doc.getString("email"), doc.getString("mid"), "CA "+doc.getString("name").toUpperCase(), doc.getString("phone"),
                                        doc.getString("whatsapp"),doc.getString("a"),doc.getString("t"),doc.getString("address"),doc.getString("area")));
                            }
                            // Navigation happens only after the loop has added every document. A
                            // successful query with no participants still gets here, with an empty
                            // uList.
                            Intent intent = new Intent(getApplicationContext(),EventRegistered.class);
                            intent.putExtra("keyl","download");
                            intent.putExtra("key",colls);
                            startActivity(intent);
                            finish();
                        }
                        else
                        { Toast.makeText(DDownloadActivity.this, "0 Users Exist", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The empty body ignores the back button, so the user cannot leave during the delay or the
     * load.
     */
    @Override
    public void onBackPressed() {
    }
}
