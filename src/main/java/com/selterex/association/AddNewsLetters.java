/*
 * Lets the user pick a PDF and files it as the newsletter of a chosen month and year. onCreate
 * fills the year and month fields with today's values. Tapping the image opens a PDF picker whose
 * result lands in pdfUri, and the button runs upload. upload chains three asynchronous steps: the
 * Storage upload, the download-URL lookup and the Firestore write. All three share one failure
 * listener, and only the last step's success leaves the screen.
 */
package com.selterex.association;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads one month's newsletter PDF to newsletter/<year>/<month>.pdf and writes
 * newsletter_<year>/<month>, which ViewAllNewsLetter lists.
 */
public class AddNewsLetters extends AppCompatActivity {
    /**
     * month and year alone give the storage path and the document id; upload reads them when the
     * button is tapped, not when the screen opens.
     */
    TextInputEditText month, year;
    ImageView mpdf;
    Button muploadBtn;
    /**
     * pdfUri stays null until a picker result arrives, and upload refuses to run while it is null.
     */
    Uri pdfUri;
    String cyear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_add_news_letters);
        setTheme(R.style.CustomDialogTheme);

        year = findViewById(R.id.year);
        month = findViewById(R.id.month);
        ViewAllNewsLetter.disableEditText(year);
        ViewAllNewsLetter.disableEditText(month);
        // cyear is the current four-digit year, shown at start and also passed as the seed of the
        // year list that pickyear offers.
        cyear = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        year.setText(cyear);
        // Calendar.MONTH counts from zero, with January as 0, so it indexes MONTHS directly; in
        // March it picks MONTHS[2].
        month.setText(ViewAllNotice.MONTHS[Calendar.getInstance().get(Calendar.MONTH)]);

        mpdf = findViewById(R.id.uploadimg);
        mpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("application/pdf");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // 174 is only a tag; onActivityResult accepts a result only when it carries this
                // same code.
                startActivityForResult(Intent.createChooser(intent, "Select a PDF"), 174);
            }
        });
        muploadBtn = findViewById(R.id.uploadBtn);
        muploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, including a cancelled picker, leaves pdfUri as it was and shows the
        // toast.
        if (requestCode == 174 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            pdfUri = data.getData();
            mpdf.setImageResource(R.drawable.pdf);
        } else {
            Toast.makeText(this, "No PDF Chosen", Toast.LENGTH_SHORT).show();
        }
    }

    private void upload() {
        if (pdfUri == null) {
            Toast.makeText(this, "No PDF Chosen", Toast.LENGTH_SHORT).show();
            return;
        }
        final String y = year.getText().toString();
        final String m = month.getText().toString();
        // Hiding the button stops a second tap from starting another upload while this one runs;
        // only the failure listener shows it again, since success leaves the screen.
        muploadBtn.setVisibility(View.GONE);
        // With month text m and year text y the file goes to newsletter/y/m.pdf, so uploading the
        // same month and year again replaces that file.
        FirebaseStorage.getInstance().getReference().child("newsletter/" + y + "/" + m + ".pdf").putFile(pdfUri)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // In the record, image is the download URL, dob the year, doa the
                                // month and fname the uploader's uid.
                                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                Map<String, Object> newsletter = new HashMap<>();
                                newsletter.put("name", m + " " + y);
                                newsletter.put("image", uri.toString());
                                newsletter.put("dob", y);
                                newsletter.put("doa", m);
                                newsletter.put("fname", uid);
                                // The document's own id, as events keep theirs.
                                newsletter.put("userid", m);
                                // The document id is the month inside a per-year collection, so
                                // set replaces any earlier record for that month rather than
                                // adding a second one.
                                FirebaseFirestore.getInstance().collection("newsletter_" + y).document(m).set(newsletter)
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                Toast.makeText(AddNewsLetters.this, "Newsletter Uploaded", Toast.LENGTH_SHORT).show();
                                                onBackPressed();
                                            }
                                        }).addOnFailureListener(failure);
                            }
                        }).addOnFailureListener(failure);
                    }
                }).addOnFailureListener(failure);
    }

    /**
     * The listener is created with the instance, before any click, so all three steps of upload
     * can attach it; it reports the error and brings the upload button back for a retry.
     */
    private final OnFailureListener failure = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            Toast.makeText(AddNewsLetters.this, "Failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            muploadBtn.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Nothing in this class calls pickyear or pickmonth; their public single-View signature is the
     * form a layout onClick handler takes.
     */
    public void pickyear(View v) {
        ViewAllNotice.pick(v, year, ViewAllNotice.years(cyear));
    }

    public void pickmonth(View v) {
        ViewAllNotice.pick(v, month, ViewAllNotice.MONTHS);
    }

    /**
     * Back and a finished upload both go through here, opening a fresh newsletter list and closing
     * this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), ViewAllNewsLetter.class));
        finish();
    }
}
