/*
 * Acts as the signed-in landing screen: it sends users without a session to Login, stores the
 * device token in the Realtime Database, fills the grid from the user's Firestore role, and offers
 * a navigation drawer and a logout button. onCreate wires everything in order, and its early
 * return for a missing user must stay ahead of every getUid() call below it. Two Firestore
 * listeners run while the activity is started. One copies the token into group paths chosen by
 * fields in the user's document and rebuilds the grid. The other compares a server version string
 * and raises dialogs that cannot be cancelled. Drawer choices either open outside pages or replace
 * this screen with another activity.
 */
package com.selterex.association;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Besides being an activity, it is the listener for its own NavigationView, so drawer taps arrive
 * in onNavigationItemSelected below.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    Toolbar toolbar;
    /**
     * Toolbar image buttons: menubt opens the drawer, and logoutbt asks for confirmation before
     * signing out.
     */
    ImageButton menubt,logoutbt;
    FirebaseAuth mfAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are put on the window before the layout is set, which hides the
        // status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);
        setTheme(R.style.CustomDialogTheme);

        TextView txt = (TextView) findViewById(R.id.text);
        // Selecting the view is what lets a marquee-ellipsized TextView scroll; tapping it opens
        // the association website in a browser.
        txt.setSelected(true);

        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.association.example/")));
            }
        });
        mfAuth=FirebaseAuth.getInstance();
        menubt=(ImageButton)findViewById(R.id.menubtn);
        logoutbt=(ImageButton)findViewById(R.id.logout);
        // This guard must come before any use of the user: with no signed-in user the screen hands
        // off to Login and returns, so the getUid() calls below can assume a current user.
        if(mfAuth == null || mfAuth.getCurrentUser() == null) {
            Toast.makeText(this, "Sign-In First", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
            return;
        }
        // The device's instance ID token, wrapped in the Token object that every database write
        // below stores.
        String token1 = FirebaseInstanceId.getInstance().getToken();
        final Token token = new Token(token1);

        //assigning variables
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // Raising the drawer above its sibling views keeps its menu items receiving touches
        // instead of the views under it.
        navigationView.bringToFront();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to whether the drawer is currently open; as
        // a drawer listener, the toggle also follows later opens and closes.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        menubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        logoutbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                alertDialogBuilder.setTitle("Confirm Logout?");
                // The dialog is not cancelable, so it closes only through one of its two buttons.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder
                        .setMessage("Do you want to log out of the app?");
                // Yes sits on the neutral button. It ends the Firebase session, opens
                // SecondMainActivity and finishes this screen, so Back cannot return to it.
                alertDialogBuilder.setNeutralButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        mfAuth.signOut();
                        Intent intent= new Intent(HomeActivity.this, SecondMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                // No has an empty handler, so pressing it just dismisses the dialog and leaves the
                // user signed in.
                alertDialogBuilder.setPositiveButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
        // The token is stored twice under the uid: for uid abc it lands at Tokens/abc and at
        // abcTokens/abc.
        FirebaseDatabase.getInstance().getReference("Tokens")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(token);
        FirebaseDatabase.getInstance().getReference(FirebaseAuth.getInstance().getCurrentUser().getUid()+"Tokens")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(token);

        GridView gridview=(GridView) findViewById(R.id.activity_grids);
        // Because the listener is bound to this activity, it is detached when the activity stops.
        // It fires again on each change to the user's document.
        FirebaseFirestore.getInstance().collection("users").document(mfAuth.getCurrentUser().getUid().toString())
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                        // A null snapshot comes with an error, and the handler then does nothing,
                        // leaving the grid as it was.
                        if (documentSnapshot == null) {
                            return;
                        }
                        // A group field must hold its exact marker value for the token to be added
                        // under that group's path. This listener only writes, so clearing a field
                        // later leaves the earlier entry in place.
                        if (documentSnapshot.getString("special") != null && documentSnapshot.getString("special").equals("special")) {
                            FirebaseDatabase.getInstance().getReference("SpecialNotice")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(token);
                        }
                        if (documentSnapshot.getString("edudt") != null && documentSnapshot.getString("edudt").equals("DT")) {
                            FirebaseDatabase.getInstance().getReference("DTTokens")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(token);
                        }
                        if (documentSnapshot.getString("eduidt") != null && documentSnapshot.getString("eduidt").equals("IDT")) {
                            FirebaseDatabase.getInstance().getReference("IDTTokens")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(token);
                        }
                        if (documentSnapshot.getString("eduibc") != null && documentSnapshot.getString("eduibc").equals("IBC")) {
                            FirebaseDatabase.getInstance().getReference("IBCTokens")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(token);
                        }
                        if (documentSnapshot.getString("educompany") != null && documentSnapshot.getString("educompany").equals("COMP")) {
                            FirebaseDatabase.getInstance().getReference("COMPTokens")
                                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .setValue(token);
                        }
                        // The grid adapter is rebuilt on every snapshot from the type field, which
                        // is null when the document lacks it.
                        gridview.setAdapter(new ButtonAdapter(HomeActivity.this, documentSnapshot.getString("type")));
                    }
                });
        // A missing version value, or a read that fails, is treated as no connection; a different
        // one as an available update
        FirebaseFirestore.getInstance().collection("values").document("update")
                .addSnapshotListener(this, new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot documentSnapshot, FirebaseFirestoreException e) {
                        if (documentSnapshot == null || documentSnapshot.getString("update") == null){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                            alertDialogBuilder.setTitle("Internet Unavailable!");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder
                                    .setMessage("Our own Association App cannot run without internet, Kindly connect to internet to proceed with app.");
                            alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // finishAffinity closes this activity and every activity below
                                    // it in the same task, so OK exits the app's task.
                                    finishAffinity();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        } else if (!documentSnapshot.getString("update").equals("2021.29")){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                            alertDialogBuilder.setTitle("App Update");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder
                                    .setMessage("Our own Association App Has Got a New Update.\n" +
                                            "App Version : v"+documentSnapshot.getString("update"));
                            alertDialogBuilder.setPositiveButton("Update Now",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Update Now opens the store web page for this app's own
                                    // package name; the dialog has no other button and cannot be
                                    // cancelled.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
                                    startActivity(intent);
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                });
    }

    /**
     * Dispatches drawer taps. In-app screens are started and this activity is finished, while web,
     * share and rating actions open on top and leave it running. Some in-app targets receive the
     * extra kahanse set to home. The drawer is closed after every tap, including ids not listed,
     * and returning false keeps the tapped item from being shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.reachus:
                Intent intent= new Intent(HomeActivity.this, ReachUs.class);
                intent.putExtra("kahanse","home");
                startActivity(intent);
                finish();
                break;
            case R.id.comm:
                intent= new Intent(HomeActivity.this, SecretaryActivity.class);
                intent.putExtra("kahanse","home");
                startActivity(intent);
                finish();
                break;
            case R.id.eventreg:
                intent= new Intent(HomeActivity.this, EventSeq.class);
                startActivity(intent);
                finish();
                break;
            case R.id.credits:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://developer.association-portal.example")));
                break;
            case R.id.selterex:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.association-portal.example/")));
                break;
            case R.id.share:
                // Share sends plain text through the system chooser, so the user picks the
                // receiving app each time.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Share App");
                String shareMessage= "\nDownload Our Own Association App\n\n";
                shareMessage = shareMessage + "https://app.association-portal.example/" +"\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(intent, "Share via"));
                break;
            case R.id.rate:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.youtube:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://youtube.association-portal.example")));
                break;
            case R.id.pastcomm:
                intent= new Intent(HomeActivity.this, SubCommittee.class);
                intent.putExtra("kahanse","home");
                startActivity(intent);
                finish();
                break;
            case R.id.gstefill:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://www.gst.gov.in/")));
                break;
            case R.id.ref:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://association-portal.example/refund-policy")));
                break;
            case R.id.CancelPolicy:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://association-portal.example/cancellation-policy")));
                break;
            case R.id.terms:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://association-portal.example/terms-of-service")));
                break;
            case R.id.privacypolicy:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://association-portal.example/privacy-policy")));
                break;
            case R.id.Epaytnc:
                startActivity(new Intent(
                        Intent.ACTION_VIEW, Uri.parse("https://association-portal.example/e-pay-tnc")));
                break;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is shut does it leave for
        // SecondMainActivity, finishing this screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent intent= new Intent(HomeActivity.this, SecondMainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
