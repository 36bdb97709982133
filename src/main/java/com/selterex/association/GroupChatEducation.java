package com.selterex.association;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One member's conversation (extras useruserid, name) with the DT expert group. The IDT, IBC and
 * COMP screens differ only in the group they set.
 */
public class GroupChatEducation extends GroupChatActivity {
    /** The group's mid in chats/ and its node name, as Chats uses them. */
    protected String mid = "2";
    protected String chatss = "dtchats";
    String useruserid, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        useruserid = getIntent().getStringExtra("useruserid");
        name = getIntent().getStringExtra("name");
        super.onCreate(savedInstanceState);
    }

    @Override
    DatabaseReference messages() {
        return FirebaseDatabase.getInstance().getReference("Messages").child(chatss).child(useruserid);
    }

    @Override
    RecyclerView.Adapter<?> adapter(List<Message> messages) {
        return new MessageAdapterEducation(this, messages);
    }

    /** Also lists the member's session in chats/<mid>/<chatss> for the group's experts. */
    @Override
    String send(String text) {
        String date = super.send(text);
        Map<String, Object> session = new HashMap<>();
        session.put("userid", useruserid);
        session.put("name", name);
        session.put("t", date);
        FirebaseFirestore.getInstance().collection("chats").document(mid).collection(chatss).document(useruserid).set(session);
        return date;
    }
}
