package com.selterex.association;

import androidx.appcompat.app.AppCompatActivity;

public class PostActivity extends AppCompatActivity {
}
