/*
 * Creates or edits an event in the Firestore "events" collection, with an optional cropped picture
 * stored in Firebase Storage. The launching intent's "key" extra chooses the mode. "new" gives a
 * fresh millisecond-based ID. Any other value is an existing document ID, whose fields are loaded
 * live into the form. Choosing a type in picktype writes "Online", "Physical" or "Both" into the
 * type field. A text watcher then sets seventtype and shows only the matching location and amount
 * inputs. updates() checks those inputs, starts any pending picture upload, writes the document
 * with set or update, and returns to EventSeq on success.
 */
package com.selterex.association;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * One screen serves both adding and editing; colls decides which write updates() performs.
 */
public class EditEvent extends AppCompatActivity{

    /**
     * The ID, date, time and type fields are made non-typing in onCreate and are filled by code,
     * the pickers or the popup instead.
     */
    TextInputEditText meventid, meventname, meventdate, meventtime, meventonlinelocation, meventphysicallocation, meventspeaker, meventtopic, meventonlineamount,meventphysicalamount, mmeventswitch;
    TextInputLayout txtmeventonlinelocation, txtmeventphysicallocation, txtmeventonlineamount, txtmeventphysicalamount;
    TextView mcomment, mtitle;
    ProgressBar mprogressBar;
    Button mregisterBtn;
    /**
     * seventtype starts as "Physical", so a new event whose type was never picked is checked and
     * saved as a physical one. colls holds the intent's "key" value for the activity's whole life.
     */
    String seventtype = "Physical", colls = "new";
    FirebaseAuth fAuth;
    FirebaseFirestore fStore;
    ImageView muploadimg;
    /**
     * Set only after a successful crop; while it is null, updates() skips the upload step.
     */
    Uri umageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_event);
        setTheme(R.style.CustomDialogTheme);

        fAuth = FirebaseAuth.getInstance();
        // The early return keeps the rest of onCreate from running after finish() has been
        // requested for an unauthenticated user.
        if(fAuth == null || fAuth.getCurrentUser() == null){
            Toast.makeText(EditEvent.this,"Sign In To Proceed",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
            return;
        }

        umageUri = null;
        if(Build.VERSION.SDK_INT > 8){
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        mtitle = (TextView) findViewById(R.id.title);
        mcomment = (TextView) findViewById(R.id.comment);
        muploadimg = (ImageView) findViewById(R.id.uploadimg);

        // Both choices end in the cropper, whose result onActivityResult turns into umageUri and a
        // preview.
        muploadimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog;
                alertDialog = new AlertDialog.Builder(EditEvent.this);
                alertDialog.setTitle("Choose the option");
                alertDialog.setMessage("How do you want to add Image?");
                alertDialog.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // 174 is matched in onActivityResult to send the chosen picture on to the
                        // cropper.
                        startActivityForResult(Intent.createChooser(intent, "Select an image"), 174);

                    }
                });
                alertDialog.setNeutralButton("Camera", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started without a source image; its result comes back under the
                        // cropper's own code.
                        CropImage.activity().start(EditEvent.this);

                    }
                });
                alertDialog.show();
            }
        });

        meventid = (TextInputEditText) findViewById(R.id.eventid);
        // The event ID is never typed; it comes from the clock for a new event or from the intent
        // key when editing.
        disableEditText(meventid);
        meventname = (TextInputEditText) findViewById(R.id.eventname);
        meventdate = (TextInputEditText) findViewById(R.id.eventdate);
        // Date and time are filled as formatted text by pickdob and picktime, so updates() stores
        // exactly what those methods produce.
        disableEditText(meventdate);
        meventtime = (TextInputEditText) findViewById(R.id.eventtime);
        disableEditText(meventtime);
        txtmeventonlinelocation = (TextInputLayout) findViewById(R.id.txteventonlinelocation);
        meventonlinelocation = (TextInputEditText) findViewById(R.id.eventonlinelocation);
        txtmeventphysicallocation = (TextInputLayout) findViewById(R.id.txteventphysicallocation);
        meventphysicallocation = (TextInputEditText) findViewById(R.id.eventphysicallocation);
        txtmeventonlineamount = (TextInputLayout) findViewById(R.id.txteventonlineamount);
        meventonlineamount = (TextInputEditText) findViewById(R.id.eventonlineamount);
        txtmeventphysicalamount = (TextInputLayout) findViewById(R.id.txteventphysicalamount);
        meventphysicalamount = (TextInputEditText) findViewById(R.id.eventphysicalamount);
        meventspeaker = (TextInputEditText) findViewById(R.id.eventspeaker);
        meventtopic = (TextInputEditText) findViewById(R.id.eventtopic);
        mmeventswitch = (TextInputEditText) findViewById(R.id.eventswitch);
        // Only picktype writes this field, and the watcher added below reacts to its text.
        disableEditText(mmeventswitch);
        mregisterBtn = findViewById(R.id.registerBtn);
        mprogressBar = findViewById(R.id.progressBar);
        fStore = FirebaseFirestore.getInstance();

        // The launching intent must carry a string extra named "key"; without extras this line
        // throws before the form is usable.
        colls = getIntent().getExtras().getString("key").toString();

        if(colls.equals("new")){
            mtitle.setText("Add Event Details");
            mcomment.setText("Click on Submit to add the Event");

            // currentTimeMillis gives a 13-digit number, which becomes both the shown ID and, in
            // updates(), the new document's key.
            meventid.setText(""+System.currentTimeMillis());
        }else{

            mtitle.setText("Edit Event Details");
            mcomment.setText("Click on Submit to edit the Event");

            // When editing, the document ID from the intent is shown until the snapshot replaces
            // it with the stored "userid".
            meventid.setText(""+colls);

            // Bound to this activity, so the listener stops with it. Every later change to the
            // document fills the fields again, replacing whatever is on screen; an error or a
            // deleted event leaves them as they are.
            fStore.collection("events").document(colls).addSnapshotListener(EditEvent.this, new EventListener<DocumentSnapshot>() {
                @Override
                public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                    if (documentSnapshot == null || !documentSnapshot.exists()) {
                        return;
                    }

                    // "userid" holds the event ID, because updates() writes the ID field into it
                    // on every save.
                    meventid.setText(documentSnapshot.getString("userid"));
                    // Names are stored uppercased by updates(); a missing name shows as empty
                    // rather than throwing on toUpperCase.
                    meventname.setText(documentSnapshot.getString("name") == null ? "" : documentSnapshot.getString("name").toUpperCase());
                    // "doa" carries the date text and "dob" the time text, the same keys updates()
                    // writes them under.
                    meventdate.setText(documentSnapshot.getString("doa"));
                    meventtime.setText(documentSnapshot.getString("dob"));
                    meventonlinelocation.setText(documentSnapshot.getString("virtualaddress"));
                    meventphysicallocation.setText(documentSnapshot.getString("address"));
                    // "a" and "address" belong to the physical side, "virtuala" and
                    // "virtualaddress" to the online side.
                    meventphysicalamount.setText(documentSnapshot.getString("a"));
                    meventonlineamount.setText(documentSnapshot.getString("virtuala"));
                    meventspeaker.setText(documentSnapshot.getString("speaker"));
                    meventtopic.setText(documentSnapshot.getString("topic"));
                    mmeventswitch.setText(documentSnapshot.getString("b"));

                    // A "b" that is missing or not one of the three known values leaves seventtype
                    // and the visible inputs unchanged.
                    if(documentSnapshot.getString("b") != null && documentSnapshot.getString("b").equals("Online")){
                        seventtype = "Online";
                        txtmeventonlinelocation.setVisibility(View.VISIBLE);
                        txtmeventphysicallocation.setVisibility(View.GONE);
                        txtmeventonlineamount.setVisibility(View.VISIBLE);
                        txtmeventphysicalamount.setVisibility(View.GONE);

                    }else if(documentSnapshot.getString("b") != null && documentSnapshot.getString("b").equals("Physical")){
                        seventtype = "Physical";
                        txtmeventphysicallocation.setVisibility(View.VISIBLE);
                        txtmeventonlinelocation.setVisibility(View.GONE);
                        txtmeventonlineamount.setVisibility(View.GONE);
                        txtmeventphysicalamount.setVisibility(View.VISIBLE);

                    }else  if(documentSnapshot.getString("b") != null && documentSnapshot.getString("b").equals("Both")){
                        seventtype = "Both";
                        txtmeventphysicallocation.setVisibility(View.VISIBLE);
                        txtmeventonlinelocation.setVisibility(View.VISIBLE);
                        txtmeventonlineamount.setVisibility(View.VISIBLE);
                        txtmeventphysicalamount.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The URL points at events/<id>/profile.jpg, the same storage path updates() uploads
            // to; the placeholder shows while it loads.
            Glide.with(getApplicationContext())
                    .load("https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/events%2F" + colls + "%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                    .placeholder(R.drawable.uploadimg)
                    .centerInside()
                    .into(muploadimg);

        }

        // All checks and writes happen in updates(); the button has no other logic.
        mregisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updates();
            }
        });

        // Only the three exact strings the popup offers change anything; any other text leaves
        // type and visibility as they were.
        mmeventswitch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Online shows the online location and amount and hides both physical inputs;
                // Physical does the reverse, and Both shows all four.
                if(s.toString().equals("Online")){
                    seventtype = "Online";
                    txtmeventonlinelocation.setVisibility(View.VISIBLE);
                    txtmeventphysicallocation.setVisibility(View.GONE);
                    txtmeventonlineamount.setVisibility(View.VISIBLE);
                    txtmeventphysicalamount.setVisibility(View.GONE);


                }else if(s.toString().equals("Physical")){
                    seventtype = "Physical";
                    txtmeventphysicallocation.setVisibility(View.VISIBLE);
                    txtmeventonlinelocation.setVisibility(View.GONE);
                    txtmeventonlineamount.setVisibility(View.GONE);
                    txtmeventphysicalamount.setVisibility(View.VISIBLE);

                }else  if(s.toString().equals("Both")){
                    seventtype = "Both";
                    txtmeventphysicallocation.setVisibility(View.VISIBLE);
                    txtmeventonlinelocation.setVisibility(View.VISIBLE);
                    txtmeventonlineamount.setVisibility(View.VISIBLE);
                    txtmeventphysicalamount.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        }

    /**
     * Checks run in a fixed order and stop at the first empty field, marking only that one with an
     * error. For example, with type Both and both online fields filled but the physical location
     * blank, only that location gets an error and nothing is uploaded or written. The speaker and
     * topic fields are never checked, so they may be saved empty.
     */
    public void updates(){

        if(TextUtils.isEmpty(meventid.getText().toString().trim()))
        {
            meventid.setError("Event ID is Required");
            return;
        }

        if(TextUtils.isEmpty(meventname.getText().toString().trim()))
        {
            meventname.setError("Event Name is Required");
            return;
        }

        if(TextUtils.isEmpty(meventdate.getText().toString().trim()))
        {
            meventdate.setError("Event Date is Required");
            return;
        }

        if(TextUtils.isEmpty(meventtime.getText().toString().trim()))
        {
            meventtime.setError("Event Time is Required");
            return;
        }

        // Only the inputs that seventtype makes visible are required, so hidden inputs may hold
        // anything.
        if(seventtype.equals("Online")){
            if(TextUtils.isEmpty(meventonlinelocation.getText().toString().trim()))
            {
                meventonlinelocation.setError("Event Location is Required");
                return;
            }

            if(TextUtils.isEmpty(meventonlineamount.getText().toString().trim()))
            {
                meventonlineamount.setError("Event Amount is Required");
                return;
            }

        }else if(seventtype.equals("Physical")){
            if(TextUtils.isEmpty(meventphysicallocation.getText().toString().trim()))
            {
                meventphysicallocation.setError("Event Location is Required");
                return;
            }

            if(TextUtils.isEmpty(meventphysicalamount.getText().toString().trim()))
            {
                meventphysicalamount.setError("Event Amount is Required");
                return;
            }

        }else if(seventtype.equals("Both")){
            if(TextUtils.isEmpty(meventonlinelocation.getText().toString().trim()))
            {
                meventonlinelocation.setError("Event Location is Required");
                return;
            }

            if(TextUtils.isEmpty(meventonlineamount.getText().toString().trim()))
            {
                meventonlineamount.setError("Event Amount is Required");
                return;
            }

            if(TextUtils.isEmpty(meventphysicallocation.getText().toString().trim()))
            {
                meventphysicallocation.setError("Event Location is Required");
                return;
            }

            if(TextUtils.isEmpty(meventphysicalamount.getText().toString().trim()))
            {
                meventphysicalamount.setError("Event Amount is Required");
                return;
            }
        }

        // The button is hidden while the write is in flight so it cannot be pressed twice. It
        // comes back only in the failure handlers, because success leaves the screen.
        mprogressBar.setVisibility(View.VISIBLE);
        mregisterBtn.setVisibility(View.GONE);

        // The upload is started but not waited on. The document write below begins at once, so the
        // picture toast and the return to EventSeq can happen in either order.
        if(umageUri != null){
            FirebaseStorage.getInstance().getReference().child("events/"+meventid.getText().toString()+"/profile.jpg").putFile(umageUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Toast.makeText(EditEvent.this,"Picture Uploaded",Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(EditEvent.this,"Picture Not Uploaded",Toast.LENGTH_SHORT).show();
                        }
                    });
        }

        // The document key is the ID field's text: the millisecond ID for a new event, or the
        // loaded "userid" when editing.
        DocumentReference documentReference = fStore.collection("events").document(meventid.getText().toString());
        Map<String,Object> event = new HashMap<>();

        // Fields for the unused side are written as empty strings, so switching an existing event
        // from Both to Online clears its old physical values on update.
        if(seventtype.equals("Physical")){
            event.put("virtuala","");
            event.put("virtualaddress","");
            event.put("a",meventphysicalamount.getText().toString());
            event.put("address",meventphysicallocation.getText().toString());
        }else if(seventtype.equals("Online")){
            event.put("virtuala",meventonlineamount.getText().toString());
            event.put("virtualaddress",meventonlinelocation.getText().toString());
            event.put("a","");
            event.put("address","");
        }else if(seventtype.equals("Both")) {
            event.put("virtuala",meventonlineamount.getText().toString());
            event.put("virtualaddress",meventonlinelocation.getText().toString());
            event.put("a",meventphysicalamount.getText().toString());
            event.put("address",meventphysicallocation.getText().toString());
        }

        // "b" stores the type under the key that the snapshot listener reads back to restore
        // visibility.
        event.put("b",seventtype);
        event.put("userid",meventid.getText().toString());
        event.put("doa",meventdate.getText().toString());
        event.put("dob",meventtime.getText().toString());
        event.put("name",meventname.getText().toString().toUpperCase());
        event.put("speaker",meventspeaker.getText().toString());
        event.put("topic",meventtopic.getText().toString());
        // The image path is stored even when no picture was chosen or the upload fails.
        event.put("image","events/"+meventid.getText().toString()+"/profile.jpg");
        // "t" is set to "close" on every save, including edits, replacing whatever value the
        // document held.
        event.put("t","close");

        // A new event uses set, which creates the document or replaces it whole. An edit uses
        // update, which changes only these keys and fails if the document no longer exists.
        if(colls.equals("new")){
            documentReference.set(event).addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void unused)
                {
                    Toast.makeText(EditEvent.this,"Successful",Toast.LENGTH_SHORT).show();
                    // On success the screen is replaced by EventSeq rather than returning to
                    // whatever launched it.
                    Intent intent = new Intent(getApplicationContext(), EventSeq.class);
                    startActivity(intent);
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    // The error text is shown and the button restored, so the user can correct and
                    // submit again.
                    Toast.makeText(EditEvent.this,"Error ! " + e.toString(),Toast.LENGTH_SHORT).show();
                    mprogressBar.setVisibility(View.GONE);
                    mregisterBtn.setVisibility(View.VISIBLE);
                }
            });
        }else{
            documentReference.update(event).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Toast.makeText(EditEvent.this,"Successful",Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(), EventSeq.class);
                    startActivity(intent);
                    finish();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(EditEvent.this,"Error ! " + e.toString(),Toast.LENGTH_SHORT).show();
                    mprogressBar.setVisibility(View.GONE);
                    mregisterBtn.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    @Override
    public void onBackPressed() {
        // Back always opens EventSeq and closes this screen, discarding unsaved input.
        startActivity(new Intent(getApplicationContext(),EventSeq.class));
        finish();
    }

    /**
     * Not being focusable keeps the keyboard from opening while the field still shows text set by
     * code.
     */
    private void disableEditText(EditText editText) {
        editText.setFocusable(false);
        editText.setCursorVisible(false);
        editText.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The picker opens at today's date. Picking day 5 of the third month of year Y gives
     * monthOfYear 2, then "3" after the +1, then "Mar" from month(), so the text is "5-Mar-Y".
     */
    public void pickdob(View view){
        Calendar calendar = Calendar.getInstance();
        int YEAR = calendar.get(Calendar.YEAR);
        int MONTH = calendar.get(Calendar.MONTH);
        int DATE = calendar.get(Calendar.DATE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                // DatePicker months are zero-based, hence the +1 before the lookup.
                meventdate.setText(dayOfMonth + "-" + month(String.valueOf(monthOfYear+1)) + "-" + year);
            }
        },YEAR,MONTH,DATE);
        datePickerDialog.show();
    }

    /**
     * The dialog is built with false, so it shows a 12-hour clock, yet hourOfDay still arrives as
     * 0–23. Neither number is padded, so 9 hours and 5 minutes gives "9:5" and 21 hours 30 minutes
     * gives "21:30".
     */
    public void picktime(View view){
        Calendar calendar = Calendar.getInstance();
        int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
        int MINUTE = calendar.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                meventtime.setText(hourOfDay + ":" + minute);
            }
        },HOUR,MINUTE,false);
        timePickerDialog.show();
    }

    /**
     * Accepts a month number with or without a leading zero, such as "3" or "03", and returns its
     * three-letter name. Any other string returns "".
     */
    private String month(String mon){
        if(mon.equals("01") || mon.equals("1")){
            return "Jan";
        }else if(mon.equals("02") || mon.equals("2")){
            return "Feb";
        }else if(mon.equals("03") || mon.equals("3")){
            return "Mar";
        }else if(mon.equals("04") || mon.equals("4")){
            return "Apr";
        }else if(mon.equals("05") || mon.equals("5")){
            return "May";
        }else if(mon.equals("06") || mon.equals("6")){
            return "Jun";
        }else if(mon.equals("07") || mon.equals("7")){
            return "Jul";
        }else if(mon.equals("08") || mon.equals("8")){
            return "Aug";
        }else if(mon.equals("09") || mon.equals("9")){
            return "Sep";
        }else if(mon.equals("10") || mon.equals("10")){
            return "Oct";
        }else if(mon.equals("11") || mon.equals("11")){
            return "Nov";
        }else if(mon.equals("12") || mon.equals("12")){
            return "Dec";
        }
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cropper's result; 174 is the gallery pick, which is then sent to the cropper
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            // Reads the cropped picture's location from the returned intent.
            CropImage.ActivityResult cropImage = CropImage.getActivityResult(data);
            umageUri = cropImage.getUri();
            // Previews the cropped picture in place of the stored one; it is uploaded only when
            // updates() runs.
            Glide.with(getApplicationContext())
                    .load(umageUri)
                    .centerInside()
                    .into(muploadimg);

        }else if(requestCode == 174 && resultCode == RESULT_OK && data != null && data.getData() != null){
            // The picked image goes through the cropper too, so both sources end up in the branch above.
            CropImage.activity(data.getData()).start(this);

        }else{
            // Any other outcome, such as a cancelled pick or crop, only shows a toast and keeps
            // the previously chosen umageUri.
            Toast.makeText(EditEvent.this,"No Image Chosen",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The picked title goes into the type field, and the text watcher turns it into seventtype and
     * the visible inputs.
     */
    public void picktype(View view){
        PopupMenu popupMenu = new PopupMenu(EditEvent.this, view);
        popupMenu.getMenu().add("Online");
        popupMenu.getMenu().add("Physical");
        popupMenu.getMenu().add("Both");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                mmeventswitch.setText(item.getTitle());
                return true;
            }
        });

        popupMenu.show();
    }

}
