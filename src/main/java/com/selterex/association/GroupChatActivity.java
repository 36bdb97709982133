/*
 * Shows a chat thread live and appends the member's messages to it. After a sign-in check,
 * onCreate attaches one listener to messages() that reloads the whole list on every change, and
 * the send button writes through send. messages(), adapter() and send() are the points
 * GroupChatEducation overrides to move the thread and extend sending. onDestroy detaches the
 * listener from messages() again.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The members' group chat: every message of Messages/group, and a box that adds one.
 */
public class GroupChatActivity extends AppCompatActivity {
    FirebaseAuth mfAuth;
    private RecyclerView.Adapter<?> messageAdapter;
    private List<Message> messageList;
    private RecyclerView recyclerView;
    /**
     * listener stays null when the sign-in check closes the screen, and onDestroy relies on that.
     */
    private ValueEventListener listener;
    TextInputEditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_group_chat);
        mfAuth = FirebaseAuth.getInstance();
        if (mfAuth.getCurrentUser() == null) {
            Toast.makeText(this, "Sign-In and then come back to access it.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }
        setTheme(R.style.CustomDialogTheme);
        message = (TextInputEditText) findViewById(R.id.message);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short thread next to the input box at the bottom.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        messageList = new ArrayList<>();
        messageAdapter = adapter(messageList);
        recyclerView.setAdapter(messageAdapter);

        // messages() is overridable, so a subclass's version runs here, inside this onCreate; any
        // state it reads must be set before super.onCreate is called.
        listener = messages().addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Each change delivers every message, so the list is rebuilt rather than appended
                // to, and then scrolled to the newest entry.
                messageList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    messageList.add(snapshot.getValue(Message.class));
                }
                messageAdapter.notifyDataSetChanged();
                if (!messageList.isEmpty()) {
                    recyclerView.scrollToPosition(messageList.size() - 1);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        ((Button) findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                // The text is trimmed first, so a message of only spaces is not sent.
                if (text.isEmpty()) {
                    return;
                }
                send(text);
                message.setText("");
            }
        });
    }

    /** Where the messages are kept; GroupChatEducation keeps one member's conversation elsewhere. */
    DatabaseReference messages() {
        return FirebaseDatabase.getInstance().getReference("Messages").child("group");
    }

    RecyclerView.Adapter<?> adapter(List<Message> messages) {
        return new MessageAdapter(this, messages);
    }

    /** Pushes a Message with its push key as postid, and returns the date written. */
    String send(String text) {
        // The date has minute precision, year first (yyyy-MM-dd HH:mm), and is returned so an
        // override can reuse the exact text written.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Calendar.getInstance().getTime());
        // push() makes the key locally before the write, which lets the message carry its own key
        // as postid.
        DatabaseReference reference = messages().push();
        reference.setValue(new Message(text, mfAuth.getCurrentUser().getUid(), reference.getKey(), date));
        return date;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            // Removal asks messages() for the location again, so it must return the same path for
            // the screen's whole life.
            messages().removeEventListener(listener);
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), Memberdir.class));
        finish();
    }
}
