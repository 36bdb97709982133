/*
 * Signs the current member up for one event, passed as the extra key, in a mode the event document
 * offers. onCreate reads events/<key> and shows a button for each offered mode, labelled with its
 * fee. A tap goes to register, which either saves at once or first runs a payment whose result
 * decides. save copies the member's profile into the event's participants and then returns to
 * EventSeq.
 */
package com.selterex.association;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cashfree.pg.Payments;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers the signed-in member for the event "key" in a mode the event offers; a fee above zero
 * is paid first, and an unpaid registration writes nothing.
 */
public class EStartActivity extends AppCompatActivity {

    TextView mtext;
    Button monlineBtn, mphysicalBtn;
    FirebaseFirestore fStore;
    FirebaseAuth mfAuth;
    /**
     * colls is the event's document id and userid the member's uid; together they name the
     * participant document and the payment order id.
     */
    String colls, userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_e_start);
        setTheme(R.style.CustomDialogTheme);

        mfAuth = FirebaseAuth.getInstance();
        // Without a signed-in user the screen closes before it reads extras or Firestore, since
        // userid would have no value.
        if (mfAuth.getCurrentUser() == null) {
            Toast.makeText(EStartActivity.this, "Sign In To Proceed", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
            return;
        }
        userid = mfAuth.getCurrentUser().getUid();
        fStore = FirebaseFirestore.getInstance();
        colls = getIntent().getExtras().getString("key");

        mtext = (TextView) findViewById(R.id.text);
        monlineBtn = (Button) findViewById(R.id.onlineBtn);
        mphysicalBtn = (Button) findViewById(R.id.physicalBtn);

        fStore.collection("events").document(colls).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                String b = documentSnapshot.getString("b");
                mtext.setText(documentSnapshot.getString("name") + "\nChoose how you will attend");
                // Field b picks the modes. "Online" or "Both" offers the online button with fee
                // virtuala, "Physical" or "Both" offers the physical one with fee a, and any other
                // value offers none.
                if ("Online".equals(b) || "Both".equals(b)) {
                    offer(monlineBtn, "Online", documentSnapshot.getString("virtuala"));
                }
                if ("Physical".equals(b) || "Both".equals(b)) {
                    offer(mphysicalBtn, "Physical", documentSnapshot.getString("a"));
                }
            }
        });
    }

    /** Shows the button of one mode with its fee; a tap registers in that mode. */
    private void offer(Button button, final String area, final String fee) {
        button.setVisibility(Button.VISIBLE);
        button.setText(area + "\nFee : " + fee);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(area, fee);
            }
        });
    }

    public void register(final String area, final String fee) {
        // TextUtils.isEmpty also treats null as empty, so a missing fee saves at once, as do "0"
        // and "-5"; "150" parses to 150.0 and goes through payment.
        if (TextUtils.isEmpty(fee) || Double.parseDouble(fee) <= 0) {
            save(area, fee);
            return;
        }
        // The order id joins event and member, so event e1 and uid u9 give "e1_u9".
        Payments.pay(colls + "_" + userid, new Payments.Result() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    save(area, fee);
                } else {
                    Toast.makeText(EStartActivity.this, "Payment not done. Not Registered", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void save(final String area, final String fee) {
        // The member's profile is read fresh from users/<uid>, so the participant record holds the
        // current name, contact details and address.
        fStore.collection("users").document(userid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot user) {
                Map<String, Object> participant = new HashMap<>();
                participant.put("name", user.getString("name"));
                participant.put("email", user.getString("email"));
                participant.put("mid", user.getString("mid"));
                participant.put("phone", user.getString("phone"));
                participant.put("whatsapp", user.getString("whatsapp"));
                participant.put("address", user.getString("address"));
                // The fee is stored as its original text, and t holds the day, the short month
                // name, the year and 24-hour time; EventRegistered reads the record back through
                // Users.
                participant.put("a", fee);
                participant.put("t", new SimpleDateFormat("d-MMM-yyyy HH:mm").format(new Date()));
                participant.put("area", area);
                // The participant document is keyed by uid, so registering again for the same
                // event replaces the earlier entry instead of adding one.
                fStore.collection("events").document(colls).collection("participants").document(userid).set(participant)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                                Toast.makeText(EStartActivity.this, "Registered", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(getApplicationContext(), EventSeq.class));
                                finish();
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), EventSeq.class));
        finish();
    }
}
