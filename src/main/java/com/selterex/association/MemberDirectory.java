/*
 * Shows a searchable list of members from the Firestore users collection. When started with the
 * "download" extra, it also exports the member list held in DownloadActivity.uList to a PDF or
 * Excel file and opens it in a viewer. onCreate sends signed-out users to Login, reveals the
 * export button only for accounts whose type is admin or dev, and wires the search field and
 * button to firebaseUserSearch, which swaps in a new live adapter for every query. The export path
 * runs createPdfWrapper, which waits for the storage permission through onRequestPermissionsResult
 * before letting the user pick createPdf or saveExcelFile; each writes the shared file field and
 * then opens that path through previewPdf or priviewExl. The coll field decides which name field
 * the search orders and filters by, and UsersViewHolder fills each row and opens Profile or a
 * photo dialog on tap.
 */
package com.selterex.association;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.StorageReference;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class MemberDirectory extends AppCompatActivity {
    private ImageButton fab;
    /**
     * Absolute path of the last export file; set by createPdf or saveExcelFile just before writing
     * and read by previewPdf or priviewExl, so a preview must follow the write that set it.
     */
    private String file;
    /**
     * List that gets exported; assigned only in download mode, where it refers to the same list
     * object as DownloadActivity.uList, so the sort in onCreate reorders that shared list too.
     */
    private List<Users> usersList;
    /**
     * Scratch reference to the member being written; every export loop overwrites it once per row.
     */
    Users userr;
    /**
     * Firestore field the search orders and filters by; starts as first name and flips between
     * "fname" and "lname" on each search-button click.
     */
    String coll="fname";
    /**
     * Mode read from the intent extras; only the value "download" starts an export, while any
     * other value, including this default, just shows the directory.
     */
    String usertype="A";
    FirebaseUser user;
     /**
      * Uid of the signed-in user, used to watch that user's own document for the role check.
      */
     String userid;
    StorageReference storageReference;
    FirebaseAuth mfAuth;
    FirebaseFirestore fStore;

    TextView quote;
    private RecyclerView mResultList;
    private ImageButton mSearchBtn;
    private EditText mSearchField;
    /**
     * Live adapter for the current search; replaced on every query, so the previous one is stopped
     * first.
     */
    private FirestoreRecyclerAdapter<Users, UsersViewHolder> firestoreRecyclerAdapter;
    private FirebaseFirestore mUserDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_member_directory);
        mfAuth=FirebaseAuth.getInstance();
        setTheme(R.style.CustomDialogTheme);
        fab=(ImageButton)findViewById(R.id.fab);
        user=mfAuth.getCurrentUser();
        quote=(TextView)findViewById(R.id.quote);
        // The uid is read only when someone is signed in; the check below ends onCreate when no
        // one is.
        if (user != null) {
            userid=user.getUid();
        }
        fStore=FirebaseFirestore.getInstance();
        mSearchBtn = (ImageButton) findViewById(R.id.search_btn);
        mSearchField = (EditText) findViewById(R.id.search_field);
        // Signed-out users are sent to Login and this activity finishes; the early return keeps
        // the steps below, which need the uid, from running.
        if(mfAuth == null || mfAuth.getCurrentUser() == null){
            Toast.makeText(this,"Sign-In and then come back to access it.",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(MemberDirectory.this, Login.class));
            finish();
            return;
        }
        // The condition holds on every device newer than API level 8, so the permit-all thread
        // policy always applies; it allows disk and network work on the main thread, where
        // createPdf and saveExcelFile write their files from dialog clicks.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Without an extras bundle the default mode is kept and no export starts.
        if(getIntent().getExtras() != null){
            usertype = getIntent().getExtras().getString("usertype").toString();
        }
        // The export button starts hidden and is shown only when the user's own document reports
        // an allowed role.
        fab.setVisibility(View.GONE);
        // Passing the activity scopes the listener to it, so Firestore detaches it when the
        // activity stops; while attached, onEvent runs again on each change to this user's
        // document.
        fStore.collection("users").document(userid).addSnapshotListener(MemberDirectory.this,
                new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                        // A null snapshot arrives together with an error; the button then stays as
                        // it is.
                        if (documentSnapshot == null) {
                            return;
                        }
                        // Only a type of "admin" or "dev" reveals the button; a missing type or
                        // any other value leaves it hidden.
                        if(documentSnapshot.getString("type") != null){
                            if(documentSnapshot.getString("type").equals("admin") || documentSnapshot.getString("type").equals("dev")){
                                fab.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens DownloadActivity and finishes this screen, so it is not left on the back
                // stack behind it.
                Intent intent = new Intent(getApplicationContext(), DownloadActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                    String searchString = s.toString().toLowerCase();
                    firebaseUserSearch(searchString);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Download mode sorts by name before exporting, so the running numbers in both PDF and
        // Excel follow that order.
        if(usertype.equals("download")){
            usersList=DownloadActivity.uList;
            // String.compareTo is case-sensitive and compares character codes, so "Zed" sorts
            // before "amit"; every name with an upper-case initial comes before those with
            // lower-case ones.
            Collections.sort(usersList, new Comparator<Users>() {
                @Override
                public int compare(Users l, Users r) {
                    return l.getName().compareTo(r.getName());
                }
            });
            try {
                // This only checks the permission and shows the format dialog; the files
                // themselves are written later from the dialog buttons.
                createPdfWrapper();
            } catch (FileNotFoundException e) {
                Toast.makeText(MemberDirectory.this,""+e.toString(),Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
                Toast.makeText(MemberDirectory.this,""+e.toString(),Toast.LENGTH_SHORT).show();
            }
        }
        mResultList = (RecyclerView) findViewById(R.id.result_list);// Define RecyclerView
        // The RecyclerView's own size does not depend on its contents, so it can skip re-measuring
        // itself when a new query changes the rows.
        mResultList.setHasFixedSize(true);
        mResultList.setLayoutManager(new LinearLayoutManager(this));
        mUserDatabase = FirebaseFirestore.getInstance();
        firebaseUserSearch("");
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            private String searchText;

            @Override
            public void onClick(View view) {
                // Each click switches the field and then re-runs the query on the text already
                // typed. The quote names the field the next click will switch to: after the first
                // click coll is "lname", the hint says last name and the quote offers first name.
                if(coll.equals("fname")){
                    coll="lname";
                    quote.setText("Click Search Button to search via First Name");
                    mSearchField.setHint("Search By Last Name...");
                }else {
                    coll="fname";
                    quote.setText("Click Search Button to search via Last Name");
                    mSearchField.setHint("Search By First Name...");
                }
                // The text is lower-cased here as in the text watcher, so both entry points query
                // with the same form.
                searchText = mSearchField.getText().toString();
                firebaseUserSearch(searchText.toLowerCase());

            }
        });
    }
    /**
     * Gate for both exports. Without WRITE_EXTERNAL_STORAGE it requests the permission with code
     * 22 and returns, and onRequestPermissionsResult calls back here once it is granted. With the
     * permission it shows the format dialog, whose PDF button runs createPdf and whose Excel
     * button runs saveExcelFile.
     */
    private void createPdfWrapper() throws  FileNotFoundException,DocumentException{

        int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Code 22 must match the one onRequestPermissionsResult checks, or the export will not
        // resume after the grant.
        if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 22);

        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Select Your Export File Type?");
            builder.setTitle("Alert !");
            // Not cancelable, so back presses and outside taps do nothing; the only ways out are
            // the two format buttons.
            builder.setCancelable(false);
            builder.setPositiveButton("PDF", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Failures from createPdf become a toast with the exception text instead of
                    // ending the activity.
                    try {
                        createPdf();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(MemberDirectory.this,""+e.toString(),Toast.LENGTH_SHORT).show();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                        Toast.makeText(MemberDirectory.this,""+e.toString(),Toast.LENGTH_SHORT).show();
                    }
                }
            });
            builder.setNeutralButton("Excel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // saveExcelFile catches its own errors, so nothing is handled here.
                    saveExcelFile(MemberDirectory.this);
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

    }

    // Once the storage permission asked for above is granted, the export goes on.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Export resumes only for request code 22 with the first result granted; a denial, or an
        // empty result when the request was interrupted, leaves the list on screen with nothing
        // exported.
        if (requestCode == 22 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                createPdfWrapper();
            } catch (FileNotFoundException | DocumentException e) {
                Toast.makeText(MemberDirectory.this,""+e.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Builds a one-sheet workbook with a header row and one row per member of usersList in its
     * current order, writes it to a fixed path, then opens it. HSSFWorkbook produces the binary
     * .xls format, which matches the file extension and the MIME type that priviewExl sends.
     */
    private void saveExcelFile(Context context) {

        //New Workbook
        Workbook wb = new HSSFWorkbook();

        Cell cell = null;
        // One shared style with a solid lime fill is applied to every header cell; data cells keep
        // the default style.
        CellStyle cs = wb.createCellStyle();
        cs.setFillForegroundColor(HSSFColor.LIME.index);
        cs.setFillPattern(CellStyle.SOLID_FOREGROUND);
        //New Sheet
        Sheet sheet1 = null;
        sheet1 = wb.createSheet("MemberDirectory");


        // Generate column headings
        Row row = sheet1.createRow(0);

        // Header columns run from 0 to 18; the data loop below writes to the same indexes, so a
        // new column has to be added in both places.
        cell = row.createCell(0);
        cell.setCellValue("Sno");
        cell.setCellStyle(cs);
        cell = row.createCell(1);
        cell.setCellValue("SELTEREX ID");
        cell.setCellStyle(cs);

        cell = row.createCell(2);
        cell.setCellValue("Name");
        cell.setCellStyle(cs);
        cell = row.createCell(3);
        cell.setCellValue("DOB");
        cell.setCellStyle(cs);
        cell = row.createCell(4);
        cell.setCellValue("ICAI Membership No.");
        cell.setCellStyle(cs);
        cell = row.createCell(5);
        cell.setCellValue("Gender");
        cell.setCellStyle(cs);
        cell = row.createCell(6);
        cell.setCellValue("Blood Group");
        cell.setCellStyle(cs);
        cell = row.createCell(7);
        cell.setCellValue("Highest Education Qualification");
        cell.setCellStyle(cs);
        cell = row.createCell(8);
        cell.setCellValue("Email");
        cell.setCellStyle(cs);
        cell = row.createCell(9);
        cell.setCellValue("Phone");
        cell.setCellStyle(cs);
        cell = row.createCell(10);
        cell.setCellValue("Whatsapp");
        cell.setCellStyle(cs);
        cell = row.createCell(11);
        cell.setCellValue("Residential Address");
        cell.setCellStyle(cs);
        cell = row.createCell(12);
        cell.setCellValue("Firm/Organization Name");
        cell.setCellStyle(cs);
        cell = row.createCell(13);
        cell.setCellValue("Firm/Organization Address");
        cell.setCellStyle(cs);
        cell = row.createCell(14);
        cell.setCellValue("Firm Position/Year of Service");
        cell.setCellStyle(cs);
        cell = row.createCell(15);
        cell.setCellValue("Work Type");
        cell.setCellStyle(cs);
        cell = row.createCell(16);
        cell.setCellValue("Spouse Name");
        cell.setCellStyle(cs);
        cell = row.createCell(17);
        cell.setCellValue("Date of Anniversary");
        cell.setCellStyle(cs);
        cell = row.createCell(18);
        cell.setCellValue("UserID");
        cell.setCellStyle(cs);
        // Widths are in 1/256ths of a character: 15 * 500 = 7500, about 29 characters, for each of
        // the 19 columns.
        sheet1.setColumnWidth(0, (15 * 500));
        sheet1.setColumnWidth(1, (15 * 500));
        sheet1.setColumnWidth(2, (15 * 500));
        sheet1.setColumnWidth(3, (15 * 500));
        sheet1.setColumnWidth(4, (15 * 500));
        sheet1.setColumnWidth(5, (15 * 500));
        sheet1.setColumnWidth(6, (15 * 500));
        sheet1.setColumnWidth(7, (15 * 500));
        sheet1.setColumnWidth(8, (15 * 500));
        sheet1.setColumnWidth(9, (15 * 500));
        sheet1.setColumnWidth(10, (15 * 500));
        sheet1.setColumnWidth(11, (15 * 500));
        sheet1.setColumnWidth(12, (15 * 500));
        sheet1.setColumnWidth(13, (15 * 500));
        sheet1.setColumnWidth(14, (15 * 500));
        sheet1.setColumnWidth(15, (15 * 500));
        sheet1.setColumnWidth(16, (15 * 500));
        sheet1.setColumnWidth(17, (15 * 500));
        sheet1.setColumnWidth(18, (15 * 500));
        String mid;
        String name;
        String dob;
        String memno;
        String gender;
        String bloodgroup;
        String heq;
        String email;
        String phone;
        String whatsapp;
        String address;
        String firmname;
        String firmaddress;
        String firmposition;
        String spouse;
        String doa;
        String userid;
        String worktype;
        // i counts members written and is bumped before createRow, so row 0 stays the header; for
        // the first member i becomes 1, giving sheet row 1 and serial number 1.
        int i=0;
        while (i<usersList.size()){
            userr=usersList.get(i);
            i++;
            row = sheet1.createRow(i);
            mid = userr.getMid();
            name = userr.getName();
            dob = userr.getDob();
            memno = userr.getMemno();
            gender = userr.getGender();
            bloodgroup = userr.getBloodgroup();
            heq = userr.getHeq();
            email = userr.getEmail();
            phone = userr.getPhone();
            whatsapp = userr.getWhatsapp();
            address = userr.getAddress();
            firmname = userr.getFirmname();
            firmaddress = userr.getFirmaddress();
            firmposition = userr.getFirmposition();
            spouse = userr.getSpouse();
            doa = userr.getDoa();
            userid = userr.getUserid();
            worktype = userr.getWorktype();
            // The serial number goes in as a numeric cell; every other field is written as text.
            row.createCell(0).setCellValue(i);
            row.createCell(1).setCellValue(mid);
            row.createCell(2).setCellValue(name);
            row.createCell(3).setCellValue(dob);
            row.createCell(4).setCellValue(memno);
            row.createCell(5).setCellValue(gender);
            row.createCell(6).setCellValue(bloodgroup);
            row.createCell(7).setCellValue(heq);
            row.createCell(8).setCellValue(email);
            row.createCell(9).setCellValue(phone);
            row.createCell(10).setCellValue(whatsapp);
            row.createCell(11).setCellValue(address);
            row.createCell(12).setCellValue(firmname);
            row.createCell(13).setCellValue(firmaddress);
            row.createCell(14).setCellValue(firmposition);
            // Work type goes in column 15 and spouse in column 16, following the header order
            // rather than the order the fields were read above.
            row.createCell(15).setCellValue(worktype);
            row.createCell(16).setCellValue(spouse);
            row.createCell(17).setCellValue(doa);
            row.createCell(18).setCellValue(userid);
        }

        // Fixed file name at the root of external storage, so each Excel export overwrites the
        // previous one.
        file = Environment.getExternalStorageDirectory() + "/SELTEREXMem.xls";
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            wb.write(os);
            Toast.makeText(context, "Successfully written to :- " + file, Toast.LENGTH_SHORT).show();
            // The preview runs inside the try, so a failure to start the viewer is also reported
            // through the generic Exception toast.
            priviewExl();
        } catch (IOException e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Closing in finally releases the stream whether or not writing succeeded; errors from
            // close itself are ignored.
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    // The viewer gets a content URI of this app's file provider, with the right to read it.
    private void priviewExl() {
        // The authority must be the package name plus ".provider" to match this app's
        // FileProvider; getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file)), "application/vnd.ms-excel");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser is shown each time so the user picks the app that opens the spreadsheet.
        Intent intent=Intent.createChooser(target, "Open via..");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Writes an A4 PDF with a title and four tables (basic, contact, firm, and marriage and extra
     * details), each listing every member of usersList in the same order, so row n is the same
     * person in all four. All tables are filled in memory before the writer is attached, and
     * previewPdf opens the result.
     */
    private void createPdf() throws  FileNotFoundException,DocumentException {
        // Opening the stream creates or truncates the file; a FileNotFoundException here leaves
        // before any table is built and reaches the caller's toast.
        file=Environment.getExternalStorageDirectory()+"/SELTEREXMem.pdf";
        FileOutputStream fOut=new FileOutputStream(file);


        Document document1=new Document(PageSize.A4);
        // Relative widths sum to 35, so Name gets 15/35, about 43% of the table width, and the
        // serial column 2/35, about 6%.
        PdfPTable table1=new PdfPTable(new float[]{2,5,15,5,5,3});//relative column widths
        // Default-cell settings are copied into each cell when addCell creates it, so they are set
        // before the header and data cells are added.
        table1.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table1.setTotalWidth(PageSize.A4.getWidth());
        table1.setWidthPercentage(100);
        table1.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        // The blank first header sits above the running serial number.
        table1.addCell(" ");
        table1.addCell("ID");
        table1.addCell("Name");
        table1.addCell("DOB");
        table1.addCell("Gender");
        table1.addCell("Blood Group");
        // Marking one header row makes iText repeat it at the top of each page the table runs
        // onto.
        table1.setHeaderRows(1);
        // The header cells already exist, so their gray fill is set on the cells themselves;
        // changing the default cell now would not reach them.
        PdfPCell[] cells1 = table1.getRow(0).getCells();
        for (int j=0;j<cells1.length;j++){
            cells1[j].setBackgroundColor(BaseColor.GRAY);
        }
        String mid1;
        String name1;
        String dob;
        String gen;
        String blood;
        // Each table's counter is bumped before its number is written, so the first member is
        // numbered 1.
        int i1=0;
        while (i1<usersList.size()){
            userr=usersList.get(i1);
            mid1 = userr.getMid();name1 = userr.getName();
            dob = userr.getDob();gen=userr.getGender();blood=userr.getBloodgroup();
            i1++;
            table1.addCell(String.valueOf(i1));
            table1.addCell(mid1);table1.addCell(name1);table1.addCell(dob);table1.addCell(gen);table1.addCell(blood);
        }


        // Widths sum to 89; the address column gets 25/89, about 28%, and the serial column about
        // 2%.
        PdfPTable table2=new PdfPTable(new float[]{2,8,15,12,12,15,25});//relative column widths
        table2.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table2.setTotalWidth(PageSize.A4.getWidth());
        table2.setWidthPercentage(100);
        table2.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        table2.addCell(" ");table2.addCell("ID");table2.addCell("Name");table2.addCell("Mobile");table2.addCell("Whatsapp");table2.addCell("Email");table2.addCell("Res. Address");
        table2.setHeaderRows(1);
        PdfPCell[] cells2 = table2.getRow(0).getCells();
        for (int j=0;j<cells2.length;j++){
            cells2[j].setBackgroundColor(BaseColor.GRAY);

        }

        String email;String phone;String wno;String adr;String mid2;String name2;
        int i2=0;
        while (i2<usersList.size()){
            userr=usersList.get(i2);
            mid2 = userr.getMid();name2 = userr.getName();
            phone=userr.getPhone();wno=userr.getWhatsapp();email=userr.getEmail();adr=userr.getAddress();
            i2++;
            table2.addCell(String.valueOf(i2));
            table2.addCell(mid2);table2.addCell(name2);table2.addCell(phone);table2.addCell(wno);table2.addCell(email);table2.addCell(adr);

        }

        // Widths sum to 72; Firm Address gets 20/72, about 28%.
        PdfPTable table3=new PdfPTable(new float[]{2,5,15,10,10,20,10});//relative column widths
        table3.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table3.setTotalWidth(PageSize.A4.getWidth());
        table3.setWidthPercentage(100);
        table3.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        table3.addCell(" ");         table3.addCell("ID");                  table3.addCell("Name");           table3.addCell("Work Type");
        table3.addCell("Firm Name"); table3.addCell("Firm Address");         table3.addCell("Firm Position");
        table3.setHeaderRows(1);
        PdfPCell[] cells3 = table3.getRow(0).getCells();
        for (int j3=0;j3<cells3.length;j3++){
            cells3[j3].setBackgroundColor(BaseColor.GRAY);

        }

        String mid3;String name3;String oname;String oadr;String opos;String wty;
        int i3=0;
        while (i3<usersList.size()){
            userr=usersList.get(i3);
            mid3 = userr.getMid();name3 = userr.getName();
            wty=userr.getWorktype();oname=userr.getFirmname();oadr=userr.getFirmaddress();opos=userr.getFirmposition();
            i3++;
            table3.addCell(String.valueOf(i3));
            table3.addCell(mid3);         table3.addCell(name3);           table3.addCell(wty);
            table3.addCell(oname);        table3.addCell(oadr);           table3.addCell(opos);

        }


        // Widths sum to 62; Name and Spouse Name each get 15/62, about 24%.
        PdfPTable table4=new PdfPTable(new float[]{2,5,15,15,10,10,5});//relative column widths
        table4.getDefaultCell().setHorizontalAlignment(Element.ALIGN_CENTER);
        table4.setTotalWidth(PageSize.A4.getWidth());
        table4.setWidthPercentage(100);
        table4.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
        table4.addCell(" ");          table4.addCell("ID");                   table4.addCell("Name");           table4.addCell("Spouse Name");
        table4.addCell("Anniversary Date"); table4.addCell("Area of Interest");         table4.addCell("ICAI Membership No.");
        table4.setHeaderRows(1);
        PdfPCell[] cells4 = table4.getRow(0).getCells();
        for (int j4=0;j4<cells4.length;j4++){
            cells4[j4].setBackgroundColor(BaseColor.GRAY);

        }

        String mid4;String name4;String spouse;String doa;String area;String memno;
        int i4=0;
        while (i4<usersList.size()){
            userr=usersList.get(i4);
            mid4 = userr.getMid();name4 = userr.getName();
            // This table carries the area field, which the Excel export has no column for.
            spouse=userr.getSpouse();doa=userr.getDoa();area=userr.getArea();memno=userr.getMemno();
            i4++;
            table4.addCell(String.valueOf(i4));
            table4.addCell(mid4);          table4.addCell(name4);           table4.addCell(spouse);
            table4.addCell(doa);        table4.addCell(area);           table4.addCell(memno);

        }




        // Shown while the tables are built and before the writer is attached.
        Toast.makeText(MemberDirectory.this,"Downloading...",Toast.LENGTH_SHORT).show();



        try {
            // The writer must be attached before document1.open(); if attaching fails, the method
            // returns without opening the document or starting the preview.
            PdfWriter.getInstance(document1, fOut);
            Toast.makeText(MemberDirectory.this,"File has been written to :"+file,Toast.LENGTH_LONG).show();
        } catch (Exception e) {

            Toast.makeText(MemberDirectory.this,"Error, unable to write to file\n"+e.getMessage(),Toast.LENGTH_LONG).show();
            return;
        }
        // Content can be added only between open and close; it goes in reading order, with the
        // title first and then each section heading followed by its table.
        document1.open();

        // The title uses 30pt blue underlined Times, and the section headings use 22pt red
        // underlined.
        Font f2 = new Font(Font.FontFamily.TIMES_ROMAN, 30.0f, Font.UNDERLINE, BaseColor.BLUE);
        Font f3 = new Font(Font.FontFamily.TIMES_ROMAN, 22.0f, Font.UNDERLINE, BaseColor.RED);

        // The trailing "\n\n" leaves blank lines between each heading and what follows.
        Paragraph p1 = new Paragraph("VIP Road CA Associations\n\n", f2);
        Paragraph p2 = new Paragraph("Basic Details \n\n", f3);
        Paragraph p3 = new Paragraph("Contact Details \n\n", f3);
        Paragraph p4 = new Paragraph("Firm Details \n\n", f3);
        Paragraph p5 = new Paragraph("Marriage and Extra Details \n\n", f3);
        document1.add(p1);
        document1.add(p2);
        document1.add(table1);
        document1.add(p3);
        document1.add(table2);
        document1.add(p4);
        document1.add(table3);
        document1.add(p5);
        document1.add(table4);
        Font f=new Font(Font.FontFamily.TIMES_ROMAN, 19.0f, Font.ITALIC, BaseColor.BLUE);
        Paragraph p=new Paragraph("\n\n© Sample Studio\n\n",f);

        document1.add(p);
        // Closing finishes the PDF; previewPdf runs after it so the viewer gets a complete file.
        document1.close();

        previewPdf();
    }

    private void previewPdf() {

        // Same chooser flow as priviewExl, but with the PDF MIME type so PDF viewers are offered.
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(file)), "application/pdf");
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent=Intent.createChooser(target, "Open via..");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void firebaseUserSearch(String searchText) {
        Query firebaseSearchQuery = mUserDatabase.collection("users").orderBy(coll, Query.Direction.ASCENDING).startAt(searchText).endAt(searchText+"\uf8ff");
        FirestoreRecyclerOptions<Users> customAdapter = new FirestoreRecyclerOptions.Builder<Users>()
                .setQuery(firebaseSearchQuery, Users.class)
                .build();
        // The list of the search before stops listening before it is replaced.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
        // Each query gets a brand-new adapter instead of new options on the old one.
        firestoreRecyclerAdapter = new FirestoreRecyclerAdapter<Users, UsersViewHolder>(
                customAdapter
        ) {
            @Override
            protected void onBindViewHolder(UsersViewHolder holder, int position, Users model) {

                // The name is upper-cased here; setDetails adds the prefix, the photo and the
                // click targets.
                holder.setDetails(getApplicationContext(),model.getName().toUpperCase(),model.getMid(),model.getUserid());
            }

            @Override
            public UsersViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
                // Create a new instance of the ViewHolder, using the
                // layout R.layout.list_layout for each item
                View view = LayoutInflater.from(p.getContext())
                        .inflate(R.layout.list_layout, p, false);

                return new UsersViewHolder(view);
            }
        };


        // The adapter receives snapshots only after startListening; setting it on the RecyclerView
        // replaces the previous adapter.
        firestoreRecyclerAdapter.startListening();
        mResultList.setAdapter(firestoreRecyclerAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the current query's listener so no updates arrive for a destroyed screen.
        if (firestoreRecyclerAdapter != null) {
            firestoreRecyclerAdapter.stopListening();
        }
    }

    /**
     * Holds one row's view. setDetails runs on every bind, so recycled rows get their text, image
     * and click listeners replaced each time; setOnClickListener keeps only the last listener set.
     */
    public class  UsersViewHolder extends RecyclerView.ViewHolder{

        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

        }



        public void setDetails(final Context ctx, String userName, final String mid, final String userid){

            TextView user_name = (TextView) mView.findViewById(R.id.name_text);
            TextView user_mid = (TextView) mView.findViewById(R.id.status_text);

            // userName arrives upper-cased, so a member stored as "asha" shows as "CA ASHA".
            user_name.setText("CA "+userName);

            user_mid.setText("ID : "+mid);
            ImageView user_image = (ImageView) mView.findViewById(R.id.profile_image);

            // The photo URL is built from the member's userid; Glide shows the logo placeholder
            // while loading and scales the image to fit inside the view.
            Glide.with(ctx).load("https://firebasestorage.googleapis.com/v0/b/members-app.example/o/users%2F"+userid+"%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN").placeholder(R.drawable.logolarge).centerInside().into(user_image);
            user_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the photo shows it larger in a dialog; the OK handler is empty, so
                    // the button just closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MemberDirectory.this);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    // Inflated without a parent because the dialog supplies its own container.
                    View dialogv= getLayoutInflater().inflate(R.layout.custome_dialogue, null);
                    ImageView im=(ImageView)dialogv.findViewById(R.id.imageView);
                    Glide.with(ctx).load("https://firebasestorage.googleapis.com/v0/b/members-app.example/o/users%2F"+userid+"%2Fprofile.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN").placeholder(R.drawable.logolarge).centerInside().into(im);
                    builder.setView(dialogv);
                    builder.show();
                }
            });
            // Name and ID both open Profile for this member with the same extras and finish this
            // screen.
            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent empActivity = new Intent(MemberDirectory.this, Profile.class);
                    // key carries the member's userid, and sent marks that the profile was opened
                    // from the directory.
                    empActivity.putExtra("key", userid);
                    empActivity.putExtra("sent", "memberdir");
                    startActivity(empActivity);
                    finish();
                }
            });
            user_mid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent empActivity = new Intent(MemberDirectory.this, Profile.class);
                    empActivity.putExtra("key", userid);
                    empActivity.putExtra("sent", "memberdir");
                    startActivity(empActivity);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leads to HomeActivity and finishes this screen instead of returning to the
        // screen that came before.
        startActivity(new Intent(getApplicationContext(),HomeActivity.class));
        finish();
    }
}
