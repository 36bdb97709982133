/*
 * Signs a member in with e-mail and password through FirebaseAuth and opens HomeActivity on
 * success. A committee link leads to SubCommittee without signing in, passing kahanse "login"
 * where ButtonAdapter passes "home".
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Signs a member in with e-mail and password and opens HomeActivity.
 */
public class Login extends AppCompatActivity {
    TextInputEditText memail, mpassword;
    Button mloginBtn;
    TextView mcommittee;
    ProgressBar mprogressBar;
    FirebaseAuth fAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        setTheme(R.style.CustomDialogTheme);

        fAuth = FirebaseAuth.getInstance();
        memail = findViewById(R.id.email);
        mpassword = findViewById(R.id.password);
        mloginBtn = findViewById(R.id.loginBtn);
        mcommittee = findViewById(R.id.committee);
        mprogressBar = findViewById(R.id.progressBar);

        mloginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        mcommittee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, SubCommittee.class);
                intent.putExtra("kahanse", "login");
                startActivity(intent);
                // finish closes the login form instead of leaving it under SubCommittee.
                finish();
            }
        });
    }

    /**
     * Stops at the first empty field with its error, as EditEvent does.
     */
    public void login() {
        // Both fields are trimmed before the empty checks, so a field of spaces counts as empty,
        // and the trimmed password is what gets sent.
        String email = memail.getText().toString().trim();
        String password = mpassword.getText().toString().trim();

        if (TextUtils.isEmpty(email)) {
            memail.setError("Email is Required");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            mpassword.setError("Password is Required");
            return;
        }

        // While the request runs, the button is swapped for the progress bar so it cannot be
        // tapped twice; only failure swaps them back.
        mprogressBar.setVisibility(View.VISIBLE);
        mloginBtn.setVisibility(View.GONE);

        fAuth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                Toast.makeText(Login.this, "Logged in Successfully", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                // finish takes the login form off the back stack, so back from HomeActivity does
                // not return to it.
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The toast shows FirebaseAuth's own message, and the form stays filled for
                // another try.
                Toast.makeText(Login.this, "Error ! " + e.getMessage(), Toast.LENGTH_SHORT).show();
                mprogressBar.setVisibility(View.GONE);
                mloginBtn.setVisibility(View.VISIBLE);
            }
        });
    }
}
