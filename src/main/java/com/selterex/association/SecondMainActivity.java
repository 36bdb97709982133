/*
 * Signed-out landing screen with three buttons. They start Login, EventSeq or SubCommittee, and
 * each button finishes this screen, so it is not left under them on the back stack.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Landing screen for a signed-out user: login, events and the sub-committees.
 */
public class SecondMainActivity extends AppCompatActivity {
    Button mloginBtn, meventBtn, msubcommBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second_main);
        setTheme(R.style.CustomDialogTheme);

        mloginBtn = findViewById(R.id.loginBtn);
        meventBtn = findViewById(R.id.eventBtn);
        msubcommBtn = findViewById(R.id.subcommBtn);

        mloginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecondMainActivity.this, Login.class));
                finish();
            }
        });
        meventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecondMainActivity.this, EventSeq.class));
                finish();
            }
        });
        msubcommBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SecondMainActivity.this, SubCommittee.class);
                // ReachUs and SecretaryActivity read this extra name and send back to this screen
                // for any value but "home"; "second" marks this screen as the origin.
                intent.putExtra("kahanse", "second");
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Back leaves the app.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }
}
