package com.selterex.association;

import androidx.appcompat.app.AppCompatActivity;

public class SecretaryActivity extends AppCompatActivity {
}
