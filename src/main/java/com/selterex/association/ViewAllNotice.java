/*
 * Shows one month's notices from the Realtime Database and switches month live. The month and year
 * fields start at the current date. Any text change in either, made through the shared pick popup,
 * reruns readNotices. readNotices detaches the previous value listener and attaches a new one on
 * notice_<month>_<year>. Each data event rebuilds the list that NoticeAdapter shares, and
 * onDestroy removes the last listener.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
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
 * Lists the notices of one month, kept under notice_<month>_<year> with the month named as
 * ViewAllNewsLetter's month picker names it.
 */
public class ViewAllNotice extends AppCompatActivity {
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11, so index 2 is "March". These exact names
     * form part of the node key.
     */
    static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};
    /**
     * NoticeAdapter shares this list by reference, so it is refilled in place and never replaced.
     */
    private List<uploadPDF> noticeList;
    private NoticeAdapter noticeAdapter;
    private DatabaseReference reference;
    /**
     * Kept with the reference so the same listener object can be removed later.
     */
    private ValueEventListener listener;
    TextInputEditText month, year;
    String cyear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_view_all_notice);
        setTheme(R.style.CustomDialogTheme);

        year = findViewById(R.id.year);
        month = findViewById(R.id.month);
        ViewAllNewsLetter.disableEditText(year);
        ViewAllNewsLetter.disableEditText(month);
        cyear = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        // Both fields are set before the watcher is attached below, so these initial values
        // trigger no toast and no second load.
        year.setText(cyear);
        month.setText(MONTHS[Calendar.getInstance().get(Calendar.MONTH)]);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Newest notice (last push key) at the top, as in Activities.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        noticeList = new ArrayList<>();
        noticeAdapter = new NoticeAdapter(this, noticeList);
        recyclerView.setAdapter(noticeAdapter);
        // Loads the current month once; every later load comes from the watcher.
        readNotices();

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on each edit of either field. pick replaces a whole value with one setText,
                // which gives one toast and one reload per pick.
                Toast.makeText(ViewAllNotice.this, "Viewing Notices for " + month.getText().toString() + " " + year.getText().toString(), Toast.LENGTH_SHORT).show();
                readNotices();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        month.addTextChangedListener(watcher);
        year.addTextChangedListener(watcher);
    }

    private void readNotices() {
        // The previous month's listener is dropped, so its changes no longer refill the list.
        if (reference != null) {
            reference.removeEventListener(listener);
        }
        // The key is built from the field texts: month "March" and year Y give notice_March_Y.
        reference = FirebaseDatabase.getInstance().getReference("notice_" + month.getText().toString() + "_" + year.getText().toString());
        listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Clearing first makes the list mirror the node on every event, so an empty or
                // deleted node leaves the list empty.
                noticeList.clear();
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    // Children arrive in key order, so push keys come oldest first, and the
                    // reversed layout flips them on screen.
                    noticeList.add(snapshot.getValue(uploadPDF.class));
                }
                noticeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the last listener would keep refilling the list of a destroyed screen.
        if (reference != null) {
            reference.removeEventListener(listener);
        }
    }

    public void pickyear(View v) {
        pick(v, year, years(cyear));
    }

    public void pickmonth(View v) {
        pick(v, month, MONTHS);
    }

    /** This year and the five before it, as the year pickers offer them. */
    static String[] years(String cyear) {
        // Index 0 is the current year: for cyear N the entries are N, N-1 and so on down to N-5.
        // cyear must be numeric text.
        String[] years = new String[6];
        for (int i = 0; i <= 5; i++) {
            years[i] = String.valueOf(Integer.parseInt(cyear) - i);
        }
        return years;
    }

    /** A popup of the titles; the one picked is written into field. AddNewsLetters picks the same way. */
    static void pick(View v, final EditText field, String[] titles) {
        // The popup is anchored to the tapped view.
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        for (String title : titles) {
            popupMenu.getMenu().add(title);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // setText fires any TextWatcher on the field, which is how a pick here reloads the
                // data.
                field.setText(item.getTitle());
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes to HomeActivity, however the screen was opened.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
}
