/*
 * Reads one row of a spreadsheet bundled in the app's assets and writes its fields as a document
 * in the Firestore "newreg" collection, keyed by the member-number cell. The starting index
 * arrives as the string extra "i", is parsed and incremented, and that row is read. After a
 * successful write the activity pauses, closes its dialog and starts a new copy of itself, passing
 * the current index on. The chain of launches therefore shares no state except that extra, and
 * back presses are swallowed so the chain is not interrupted.
 */
package com.selterex.association;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;

/**
 * Uploads one spreadsheet row per launch, then relaunches itself for the next row until lastRow is
 * reached.
 */
public class Uploads extends AppCompatActivity {
    FirebaseFirestore fStore;
    FirebaseAuth mfAuth;
    ProgressDialog pd;

    @Override
    public void onBackPressed() {
        // Returning without calling super makes the back key do nothing on this screen.
        return;
    }

    /**
     * lastRow is the last row index uploaded; i is the row to read, set in onCreate.
     */
    int lastRow=70,i=0;
    /**
     * Each string holds one cell of the current row; all are overwritten in
     * readExcelFileFromAssets before the map is built.
     */
    String smid, semail,sphone,sfname,slname,smemno, sgender,sdob,sdoa,sspouse, saddress, sbloodgroup, sfirmposition, sfirmname, sfirmaddress, sheq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(R.style.CustomDialogTheme);

        Intent intent = getIntent();
        Bundle bb = intent.getExtras();
        // getExtras() returns null when no extras were set, and parseInt throws on a non-numeric
        // string; neither case is caught here, so the launching intent must carry a numeric "i".
        String q= bb.getString("i");

        i= Integer.parseInt(q);
        // The row read is one past the value passed: an extra of "0" reads sheet row 1 (POI rows
        // are zero-based), and the relaunch passes "1", so the next launch reads row 2.
        i++;

        mfAuth=FirebaseAuth.getInstance();
        fStore= FirebaseFirestore.getInstance();

        readExcelFileFromAssets();
    }

    public void readExcelFileFromAssets() {
        try {

            InputStream myInput;
            // initialize asset manager
            AssetManager assetManager = getAssets();
            //  open excel sheet
            myInput = assetManager.open("myactivitiquesa.xls");
            // Create a POI File System object
            POIFSFileSystem myFileSystem = new POIFSFileSystem(myInput);
            // Create a workbook using the File System
            HSSFWorkbook myWorkBook = new HSSFWorkbook(myFileSystem);
            // Get the first sheet from workbook
            HSSFSheet mySheet = myWorkBook.getSheetAt(0);
            // The dialog is created before the row is read so the catch block can dismiss it; a
            // failure before this point, such as the asset failing to open, leaves pd null, which
            // is why the catch checks it.
            pd=new ProgressDialog(Uploads.this);
            pd.setTitle("Loading...");
            pd.setMessage("The details are uploaded. Please wait !");
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.show();
            // A missing row or cell yields null here, and the outer catch turns that into a toast
            // with no upload and no relaunch, and closes the dialog and this screen.
            HSSFRow myRow=mySheet.getRow(i);
            // Forcing each used cell to string type lets getStringCellValue read cells stored as
            // numbers, such as a phone number, instead of throwing; columns 5, 7, 10, 17 and 18
            // are never read.
            myRow.getCell(0).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(1).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(2).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(3).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(4).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(13).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(6).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(8).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(9).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(11).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(12).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(14).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(15).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(16).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(19).setCellType(Cell.CELL_TYPE_STRING);
            myRow.getCell(20).setCellType(Cell.CELL_TYPE_STRING);


            smid= myRow.getCell(0).getStringCellValue();
            semail= myRow.getCell(1).getStringCellValue();
            sphone= myRow.getCell(2).getStringCellValue();
            sfname= myRow.getCell(3).getStringCellValue();
            slname= myRow.getCell(4).getStringCellValue();
            smemno= myRow.getCell(13).getStringCellValue();
            sgender= myRow.getCell(6).getStringCellValue();
            sdob= myRow.getCell(8).getStringCellValue();
            sdoa= myRow.getCell(9).getStringCellValue();
            sspouse= myRow.getCell(11).getStringCellValue();
            saddress= myRow.getCell(12).getStringCellValue();
            sbloodgroup= myRow.getCell(14).getStringCellValue();
            sfirmposition= myRow.getCell(15).getStringCellValue();
            sfirmname= myRow.getCell(16).getStringCellValue();
            sfirmaddress= myRow.getCell(19).getStringCellValue();
            sheq= myRow.getCell(20).getStringCellValue();

            // The member number from column 13 is the document id, so two rows with the same
            // number end with the later row's data in one document.
            DocumentReference reg= fStore.collection("newreg").document(smemno);

            Map<String,Object> user=new HashMap<>();
            user.put("mid",smid);
            user.put("email",semail);
            user.put("phone",sphone);
            // Only first name, last name, spouse and firm name are lowercased; the other fields
            // are stored as read, and the phone value is stored twice, also as "whatsapp".
            user.put("fname",sfname.toLowerCase());
            user.put("lname",slname.toLowerCase());
            user.put("memno",smemno);
            user.put("gender",sgender);
            user.put("dob",sdob);
            user.put("doa",sdoa);
            user.put("spouse",sspouse.toLowerCase());
            user.put("address",saddress);
            user.put("whatsapp",sphone);
            user.put("bloodgroup",sbloodgroup);
            user.put("firmposition",sfirmposition);
            user.put("firmname",sfirmname.toLowerCase());
            user.put("firmaddress",sfirmaddress);
            user.put("heq",sheq);

            // set replaces the whole document with this map, dropping any fields not listed here.
            reg.set(user)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            try {
                                // The two-second sleep runs inside the success callback before the
                                // dialog closes and the next row starts.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }


                            pd.dismiss();
                            // Example with lastRow 70: after row 69 is written i is 69, so the
                            // next launch gets "69" and reads row 70; after that write i equals 70
                            // and finishAffinity closes this activity and those below it in the
                            // task.
                            if(i<lastRow) {
                                Intent it = new Intent(Uploads.this, Uploads.class);
                                it.putExtra("i",String.valueOf(i));
                                startActivity(it);
                                finish();
                            }
                            else {
                                finishAffinity();

                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    // On a failed write only a toast is shown; the non-cancelable dialog stays up
                    // and no next row is started.
                    Toast.makeText(Uploads.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });


        } catch (Exception e) {
            if (pd != null) {
                pd.dismiss();
            }
            Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
            // Any failure while reading the row ends this launch without writing or relaunching.
            finish();
        }
    }
}
