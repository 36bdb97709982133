/*
 * Shows who has registered for one event and can export them to a spreadsheet. The extra key names
 * the event, and a live FirestoreRecyclerAdapter over events/<key>/participants fills the list
 * from onCreate until onDestroy. The download button hands the key to DDownloadActivity and closes
 * this screen. When the extra keyl is "download", the screen also writes DDownloadActivity.uList
 * to an .xls file once write permission is held, then offers the file to a viewer.
 */
package com.selterex.association;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The participants of the event "key"; with keyl = "download" it also writes the list that
 * DDownloadActivity loaded to a spreadsheet and offers to open it.
 */
public class EventRegistered extends AppCompatActivity {

    private RecyclerView mResultList;
    private Button mdownloadBtn;
    private FirestoreRecyclerAdapter<Users, EventRegistered.UsersViewHolder> firestoreRecyclerAdapter;
    String colls;
    /**
     * file keeps the path of the sheet just written, which is needed again to build the viewer's
     * URI.
     */
    private String file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_event_registered);
        setTheme(R.style.CustomDialogTheme);

        colls = getIntent().getExtras().getString("key");

        mdownloadBtn = (Button) findViewById(R.id.downloadBtn);
        mdownloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DDownloadActivity.class);
                i.putExtra("key", colls);
                startActivity(i);
                finish();
            }
        });

        mResultList = (RecyclerView) findViewById(R.id.result_list);
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));

        FirestoreRecyclerOptions<Users> options = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(FirebaseFirestore.getInstance().collection("events").document(colls).collection("participants"), Users.class).build();

        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, EventRegistered.UsersViewHolder>(options) {
            @NonNull
            @Override
            public EventRegistered.UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_layout_chat, parent, false);
                return new EventRegistered.UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull EventRegistered.UsersViewHolder holder, int position, @NonNull Users model) {
                // Each row shows the name upper-cased after "CA ", so name "a b" becomes "CA A B",
                // followed by a four-line block of phone, email, mode and time.
                holder.setDetails("CA " + model.getName().toUpperCase(), "Contact : " + model.getPhone() + "\nEmail : " + model.getEmail()
                        + "\nMode : " + model.getArea() + "\nTime : " + model.getT());
            }
        };
        // Listening starts here and stops in onDestroy, so the list follows live changes to the
        // participants for the whole life of the screen.
        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);

        // The sheet is built from DDownloadActivity's static uList, not from this adapter, so it
        // holds whatever that list contained when this screen was opened with keyl.
        if ("download".equals(getIntent().getExtras().getString("keyl"))) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Code 22 ties this request to the check in onRequestPermissionsResult; writing
                // waits for that answer.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);
            } else {
                saveExcelFile();
            }
        }
    }

    // Once the storage permission asked for above is granted, the sheet is written.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied request writes nothing and shows no message.
        if (requestCode == 22 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveExcelFile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        firestoreRecyclerAdapter.stopListening();
    }

    private void saveExcelFile() {
        Workbook wb = new HSSFWorkbook();
        Sheet sheet1 = wb.createSheet("Participants");
        // The heading order here must match the cells set for each participant below, index 0 to
        // 9.
        String[] heads = {"Sno", "SELTEREX ID", "Name", "Email", "Phone", "Whatsapp", "Address", "Mode", "Amount", "Timestamp"};
        Row row = sheet1.createRow(0);
        for (int j = 0; j < heads.length; j++) {
            row.createCell(j).setCellValue(heads[j]);
            // POI measures column width in 1/256 of a character, so 15 * 500 = 7500 units is about
            // 29 characters per column.
            sheet1.setColumnWidth(j, (15 * 500));
        }
        int i = 0;
        while (i < DDownloadActivity.uList.size()) {
            Users userr = DDownloadActivity.uList.get(i);
            // i is bumped before the row is made, so participant k, counted from 0, lands on row k
            // + 1 with serial number k + 1, leaving row 0 for the headings; three participants
            // fill rows 1 to 3.
            i++;
            row = sheet1.createRow(i);
            row.createCell(0).setCellValue(i);
            row.createCell(1).setCellValue(userr.getMid());
            row.createCell(2).setCellValue(userr.getName());
            row.createCell(3).setCellValue(userr.getEmail());
            row.createCell(4).setCellValue(userr.getPhone());
            row.createCell(5).setCellValue(userr.getWhatsapp());
            row.createCell(6).setCellValue(userr.getAddress());
            row.createCell(7).setCellValue(userr.getArea());
            row.createCell(8).setCellValue(userr.getA());
            row.createCell(9).setCellValue(userr.getT());
        }

        // The file sits at the root of external storage and is named after the event: key e1 gives
        // SELTEREXEvente1.xls. A later export of the same event overwrites it.
        file = Environment.getExternalStorageDirectory() + "/SELTEREXEvent" + colls + ".xls";
        try {
            FileOutputStream os = new FileOutputStream(file);
            wb.write(os);
            os.close();
            Toast.makeText(EventRegistered.this, "Successfully written to :- " + file, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(EventRegistered.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
            // On a write error the viewer is not offered, since there is no file to open.
            return;
        }

        // The viewer gets a content URI of this app's file provider, with the right to read it.
        Intent target = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a FileProvider declared with exactly this authority; HSSFWorkbook
        // writes the older binary format that this MIME type names.
        target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file)), "application/vnd.ms-excel");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = Intent.createChooser(target, "Open via..");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back returns to the event list whether or not the screen was opened for a download.
        startActivity(new Intent(getApplicationContext(), EventSeq.class));
        finish();
    }

    public class UsersViewHolder extends RecyclerView.ViewHolder {
        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Both TextViews are looked up on every bind, since the holder keeps only the row's root
         * view.
         */
        public void setDetails(String name, String status) {
            ((TextView) mView.findViewById(R.id.name_text)).setText(name);
            ((TextView) mView.findViewById(R.id.status_text)).setText(status);
        }
    }
}
