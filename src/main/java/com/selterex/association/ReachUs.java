/*
 * Shows Config.EMAIL and opens a mail composer addressed to it; back routes on the "kahanse"
 * extra.
 */
package com.selterex.association;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The association's contact: its e-mail address and a button that writes a mail to it.
 */
public class ReachUs extends AppCompatActivity {
    /**
     * onCreate overwrites this initial value with the extra, which can leave it null.
     */
    String kahanse="second";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_reach_us);
        setTheme(R.style.CustomDialogTheme);

        kahanse=getIntent().getExtras().getString("kahanse");
        TextView email = (TextView) findViewById(R.id.email);
        email.setText(Config.EMAIL);
        Button mailbtn = (Button) findViewById(R.id.mailbtn);
        mailbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI is offered only to apps that handle mail.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Config.EMAIL)));
            }
        });
    }

    public void onBackPressed() {
        // "home" returns to HomeActivity; null or any other value goes to SecondMainActivity.
        if (kahanse != null && kahanse.equals("home")) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), SecondMainActivity.class));
        }
        finish();
    }
}
