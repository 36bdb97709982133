/*
 * Routes each launch by Firebase sign-in state: a current user opens HomeActivity, and no user
 * opens SecondMainActivity.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: a signed-in user goes to HomeActivity, anyone else to SecondMainActivity.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, SecondMainActivity.class));
        }
        // Finishing removes the launcher from the back stack, so back from either screen does not
        // come here to route again.
        finish();
    }
}
