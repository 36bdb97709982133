/*
 * Shows a full-screen animated splash for signed-in users, then loads the whole "users" collection
 * into the static uList. onCreate checks sign-in, binds the views, shows today's date and
 * schedules loaddata. loaddata turns each document into a Users record and opens MemberDirectory
 * with "usertype" set to "download", then finishes. If the query fails, a toast appears and the
 * splash stays open with the back button ignored.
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

public class DownloadActivity extends AppCompatActivity {
    TextView heading;
    TextView slogan,slogans,sloganss;
    Animation topAnimantion,bottomAnimation,middleAnimation,topAnimantion2;
    private FirebaseFirestore firebaseFirestore;
    FirebaseAuth mfAuth;
    /**
     * Wait in milliseconds between scheduling in onCreate and the start of loaddata.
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
     * A class-level list that outlives this activity after finish(). loaddata empties it before
     * each fill, so it holds only the latest query's members.
     */
    public static List<Users> uList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen mode is set before setContentView so the splash layout fills the whole
        // display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_download);
        firebaseFirestore = FirebaseFirestore.getInstance();
        mfAuth = FirebaseAuth.getInstance();
        // Users who are not signed in are sent to Login. The return skips view setup and the
        // delayed load, so no Firestore read is made for them.
        if(mfAuth == null || mfAuth.getCurrentUser() == null) {
            Toast.makeText(this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(DownloadActivity.this, Login.class));
            finish();
            return;
        }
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
            // The pattern is day without leading zero, full month name (default locale) and
            // four-digit year, separated by hyphens.
            DateFormat dateFormat = new SimpleDateFormat("d-MMMM-yyyy");
            String todayAsString = dateFormat.format(today);

            slogans.setText(todayAsString);
            sloganss.setText("v 2021.29");
            topAnimantion= AnimationUtils.loadAnimation(this,R.anim.top_animation);
            topAnimantion2=AnimationUtils.loadAnimation(this,R.anim.top_animation2);
            bottomAnimation= AnimationUtils.loadAnimation(this,R.anim.bottom_animation);
            middleAnimation= AnimationUtils.loadAnimation(this,R.anim.middle_animation);
        // The seven line views share one Animation instance, so they animate together. The
        // heading, tag line and date lines each get their own animation.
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

        // The query starts only after 5000 ms, giving the entry animations time to play. An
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
        // Emptying the list first means a second call replaces the members instead of doubling
        // them.
        uList.clear();
            // The query has no filter, so every document in "users" is read.
            firebaseFirestore.collection("users").get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                for (QueryDocumentSnapshot doc : task.getResult()) {
                                    // Values go to the Users constructor in a fixed order of 23
                                    // strings, read from fields of the same names. fname and lname
                                    // are upper-cased, and name is upper-cased with a "CA "
                                    // prefix; for example "mehta" becomes "CA MEHTA".
                                    uList.add(new Users(doc.getString("address"), doc.getString("bloodgroup"), doc.getString("doa"), doc.getString("dob"),
                                            doc.getString("email"), doc.getString("firmaddress"), doc.getString("firmname"), doc.getString("firmposition")
                                            , doc.getString("fname").toUpperCase(), doc.getString("gender"), doc.getString("heq"), doc.getString("image"),
                                            doc.getString("lname").toUpperCase(),doc.getString("memno"),doc.getString("mid"),"CA "+doc.getString("name").toUpperCase(), doc.getString("phone"),
                                            doc.getString("spouse"),doc.getString("type"),doc.getString("userid"),doc.getString("whatsapp"),doc.getString("worktype"),
                                            doc.getString("area")));
                                }
                                // MemberDirectory starts only after all documents are in uList. An
                                // empty collection still counts as success and opens it with an
                                // empty list.
                                Intent intent = new Intent(getApplicationContext(),MemberDirectory.class);
                                intent.putExtra("usertype","download");
                                startActivity(intent);
                                finish();
                            }
                            else
                            { Toast.makeText(DownloadActivity.this, "0 Users Exist", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });}
    /**
     * The back button is ignored while this screen is open, so only the load result or the Login
     * redirect can end it.
     */
    @Override
    public void onBackPressed() {
    }
}
