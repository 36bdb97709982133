package com.selterex.association;

import androidx.appcompat.app.AppCompatActivity;

public class GroupChatEducation extends AppCompatActivity {
}
