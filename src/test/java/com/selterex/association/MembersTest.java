/*
 * Robolectric tests for the member screens: directory search and profile, PDF and spreadsheet
 * export, the blood-group list with its contact buttons, and the Uploads import. `seed` creates
 * two members, the signed-in one and a second user document with fewer fields, and most tests
 * start from it. Export runs in a set order: the directory's fab, then DownloadActivity's delayed
 * splash, then a directory relaunched in download mode, whose dialog or permission request the
 * tests then drive. `exported` unwraps the started intent to check the shared file's URI and type,
 * then reads the file itself. The listener test checks that every adapter replaced by a new
 * search, or left by a destroyed screen, stops listening.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Signs in Asha (with the given type) and adds Dev, whose id sorts first; returns Asha's uid. */
    private String seed(String type) {
        // Fields come in key/value pairs; passing `type` as null makes a plain member, whose
        // directory hides the export fab, while "dev" or "admin" shows it.
        String uid = TestSupport.signIn("asha@association.example", "fname", "asha", "lname", "rao", "name", "asha rao",
                "mid", "VR101", "memno", "301001", "bloodgroup", "B+", "phone", "9876500001", "whatsapp", "9876500011",
                "address", "12 Lake Road", "spouse", "vikram rao", "type", type);
        // The second member has no phone, address or spouse, so only the first member shows those
        // values in the profile and the exports.
        FirebaseFirestore.getInstance().collection("users").document("0").set(TestSupport.map("userid", "0",
                "fname", "dev", "lname", "sen", "name", "dev sen", "mid", "VR102", "memno", "301002", "bloodgroup", "B-",
                "email", "dev@association.example"));
        return uid;
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static String rows(Activity activity) {
        // Joins the texts of the laid-out result rows, one line per row field, so whole lists can
        // be compared as one string.
        return TestSupport.texts(TestSupport.layout((RecyclerView) activity.findViewById(R.id.result_list)));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void directorySearchesByFirstThenLastNameAndOpensProfile() {
        String uid = seed(null);
        MemberDirectory dir = start(MemberDirectory.class, null);
        EditText field = dir.findViewById(R.id.search_field);
        // The seeded user has a null type, so the export fab stays hidden.
        assertEquals(View.GONE, dir.findViewById(R.id.fab).getVisibility());

        field.setText("De");
        // "De" matches the stored first name "dev" regardless of case; the row shows the name
        // upper-cased with a "CA " prefix.
        assertEquals("CA DEV SEN\nID : VR102\n", rows(dir));

        // The search button switches to last-name mode, changes the hint and clears the results
        // until new text is typed.
        dir.findViewById(R.id.search_btn).performClick();
        assertEquals("Search By Last Name...", field.getHint().toString());
        assertTrue(TestSupport.texts(dir).contains("Click Search Button to search via First Name"));
        assertEquals("", rows(dir));
        field.setText("ra");
        // "ra" now matches the last name "rao", not any first name.
        assertEquals("CA ASHA RAO\nID : VR101\n", rows(dir));

        RecyclerView list = dir.findViewById(R.id.result_list);
        list.getChildAt(0).findViewById(R.id.profile_image).performClick();
        // Tapping the picture shows a dialog instead of opening the profile.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        list.getChildAt(0).findViewById(R.id.name_text).performClick();
        Intent profile = next(dir);
        assertEquals(Profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getStringExtra("key"));
        // The "sent" extra records where Profile was opened from; its back handling depends on it.
        assertEquals("memberdir", profile.getStringExtra("sent"));
    }

    @Test
    public void profileShowsFieldsAndGoesBackByWhereItCameFrom() {
        String uid = seed(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Profile.class)
                .putExtra("key", uid).putExtra("sent", "memberdir");
        Profile profile = start(Profile.class, intent);
        String shown = TestSupport.texts(profile);
        // Profile prints each field as "Label : value" on its own line, taken from the signed-in
        // member's record.
        assertTrue(shown, shown.contains("Name : asha rao\nID : VR101\nICAI Membership No. : 301001\n"));
        assertTrue(shown, shown.contains("Blood Group : B+\n") && shown.contains("Spouse Name : vikram rao\n"));
        profile.onBackPressed();
        // Opened with "sent" = "memberdir", back returns to MemberDirectory and finishes.
        assertEquals(MemberDirectory.class.getName(), next(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());

        // `putExtra` replaces "sent" on the same intent; opened with "chat", back only finishes
        // and starts nothing.
        Profile fromChat = start(Profile.class, intent.putExtra("sent", "chat"));
        fromChat.onBackPressed();
        assertNull(next(fromChat));
        assertTrue(fromChat.isFinishing());
    }

    /** From the directory's fab through DownloadActivity's splash to the directory's export dialog. */
    private MemberDirectory exportScreen() {
        MemberDirectory dir = start(MemberDirectory.class, null);
        // This is visible only because callers seed a "dev" or "admin" type.
        assertEquals(View.VISIBLE, dir.findViewById(R.id.fab).getVisibility());
        dir.findViewById(R.id.fab).performClick();
        DownloadActivity splash = start(DownloadActivity.class, next(dir));
        // The splash starts nothing right away; after five simulated seconds it relaunches the
        // directory with "usertype" = "download".
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent intent = next(splash);
        assertEquals("download", intent.getStringExtra("usertype"));
        // By then the static list holds both seeded members, which the relaunched directory
        // exports.
        assertEquals(2, DownloadActivity.uList.size());
        return start(MemberDirectory.class, intent);
    }

    /** The exported file, which the viewer is offered as a readable content URI. */
    static InputStream exported(String name, Activity activity, String type) throws Exception {
        // The started intent wraps the viewer intent in EXTRA_INTENT, so that inner intent carries
        // the type, the URI and the flags.
        Intent target = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, target.getType());
        assertEquals("content://com.selterex.association.provider/external/" + name, target.getDataString());
        // Without the read grant, the viewer could not open the provider's URI.
        assertTrue((target.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return new FileInputStream(new File(Environment.getExternalStorageDirectory(), name));
    }

    @Test
    public void exportWritesThePdfAndTheSheetSortedByName() throws Exception {
        // Granting storage first makes the download-mode directory show the export dialog instead
        // of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        seed("dev");
        MemberDirectory pdf = exportScreen();
        // The positive button writes the PDF.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        PdfReader reader = new PdfReader(exported("SELTEREXMem.pdf", pdf, "application/pdf"));
        String text = "";
        // iText numbers pages from 1, and the text of every page is joined so a section may fall
        // on any page.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text += PdfTextExtractor.getTextFromPage(reader, page);
        }
        for (String part : new String[]{"Basic Details", "Contact Details", "Firm Details", "Marriage and Extra Details",
                "CA ASHA RAO", "CA DEV SEN", "12 Lake Road", "vikram rao"}) {
            assertTrue(part, text.contains(part));
        }

        MemberDirectory xls = exportScreen();
        // The neutral button writes the spreadsheet.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        HSSFSheet sheet = new HSSFWorkbook(exported("SELTEREXMem.xls", xls, "application/vnd.ms-excel")).getSheetAt(0);
        // A last row index of 2 means a header row plus one row per member.
        assertEquals(2, sheet.getLastRowNum());
        assertEquals("Name", sheet.getRow(0).getCell(2).getStringCellValue());
        // Rows are sorted by name, so ASHA comes before DEV even though the second member's id
        // sorts first.
        assertEquals("CA ASHA RAO", sheet.getRow(1).getCell(2).getStringCellValue());
        assertEquals("301001", sheet.getRow(1).getCell(4).getStringCellValue());
        assertEquals("CA DEV SEN", sheet.getRow(2).getCell(2).getStringCellValue());
        // Column 18 of the second member's row holds the "0" seeded as that member's id.
        assertEquals("0", sheet.getRow(2).getCell(18).getStringCellValue());
    }

    @Test
    public void exportWithoutPermissionAsksForItAndOffersTheExportOnceGranted() {
        seed("admin");
        MemberDirectory dir = exportScreen();
        // Without the storage grant, the directory asks for permission and shows no dialog, and
        // neither file is written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(dir).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SELTEREXMem.pdf").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "SELTEREXMem.xls").exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 22 is the one the directory checks; once the grant is reported, the export
        // dialog appears.
        dir.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void directoryAndBloodGroupListsStopListeningWhenReplacedOrClosed() {
        seed(null);
        // The controller is kept so the test can destroy the activity later.
        ActivityController<MemberDirectory> dir = Robolectric.buildActivity(MemberDirectory.class).setup();
        RecyclerView.Adapter<?> all = ((RecyclerView) dir.get().findViewById(R.id.result_list)).getAdapter();
        ((EditText) dir.get().findViewById(R.id.search_field)).setText("De");
        // Typing swaps in a filtered adapter; the replaced full-list adapter must have stopped
        // listening.
        assertFalse(TestSupport.listening(all));
        RecyclerView.Adapter<?> shown = ((RecyclerView) dir.get().findViewById(R.id.result_list)).getAdapter();
        assertTrue(TestSupport.listening(shown));
        dir.destroy();
        // Destroying the screen stops the adapter that was still shown.
        assertFalse(TestSupport.listening(shown));

        ActivityController<Bloodgroupdir> blood = Robolectric.buildActivity(Bloodgroupdir.class).setup();
        ((EditText) blood.get().findViewById(R.id.blg)).setText("B+");
        RecyclerView.Adapter<?> first = ((RecyclerView) blood.get().findViewById(R.id.result_list)).getAdapter();
        ((EditText) blood.get().findViewById(R.id.blg)).setText("B-");
        // Each new blood-group choice replaces the adapter, and the old one stops listening, as in
        // the directory.
        assertFalse(TestSupport.listening(first));
        shown = ((RecyclerView) blood.get().findViewById(R.id.result_list)).getAdapter();
        blood.destroy();
        assertFalse(TestSupport.listening(shown));
    }

    @Test
    public void bloodGroupListsMatchingMembersWithTheirContacts() {
        seed(null);
        Bloodgroupdir blood = start(Bloodgroupdir.class, null);
        // Opens the popup list of groups; the item click below selects one as a user would.
        blood.pickbloodgroup(blood.findViewById(R.id.blg));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 4, 0); // B+
        // Only the signed-in member is B+; the second member is B-, so it is left out.
        assertEquals("CA ASHA RAO\nID : VR101\nICAI Mem No. : 301001\n", rows(blood));

        View row = ((RecyclerView) blood.findViewById(R.id.result_list)).getChildAt(0);
        // Tapping the name expands the row's contact buttons; a second tap collapses them.
        row.findViewById(R.id.name_text).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.mailsmall).getVisibility());
        row.findViewById(R.id.mailsmall).performClick();
        assertEquals("asha@association.example", next(blood).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        row.findViewById(R.id.locatesmall).performClick();
        // The address is URL-encoded into the navigation URI, so each space becomes %20.
        assertEquals("google.navigation:q=12%20Lake%20Road", next(blood).getData().toString());
        row.findViewById(R.id.messagemall).performClick();
        assertEquals("sms:9876500001", next(blood).getData().toString());
        row.findViewById(R.id.whatsappsmall).performClick();
        // The WhatsApp link puts 91 before the stored WhatsApp number, not before the phone
        // number.
        assertEquals("https://wa.me/919876500011", next(blood).getData().toString());
        row.findViewById(R.id.callsmall).performClick();
        // Without CALL_PHONE, the call button requests the permission instead of dialling.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(blood).getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(blood).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.callsmall).performClick();
        // Once the permission is granted, the same button dials the stored phone number.
        assertEquals("tel:9876500001", next(blood).getData().toString());
        row.findViewById(R.id.name_text).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.mailsmall).getVisibility());
    }

    @Test
    public void importWritesOneRowPerLaunchAndEndsAfterRowSeventy() {
        seed("dev");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Uploads.class);
        // With "i" = "0", Uploads writes one row and relaunches itself with "i" = "1".
        Intent relaunch = next(start(Uploads.class, intent.putExtra("i", "0")));
        assertEquals(Uploads.class.getName(), relaunch.getComponent().getClassName());
        assertEquals("1", relaunch.getStringExtra("i"));
        // Imported rows go to "newreg", keyed by ICAI membership number.
        DocumentSnapshot asha = FirebaseFirestore.getInstance().collection("newreg").document("301001").get().getResult();
        assertEquals("VR101", asha.getString("mid"));
        assertEquals("asha", asha.getString("fname"));
        assertEquals("vikram rao", asha.getString("spouse"));
        assertEquals("rao and co", asha.getString("firmname"));
        assertEquals("9876500001", asha.getString("phone"));
        // The WhatsApp value equals the phone here, unlike in the signed-in user's record, so the
        // import takes its values from its own rows and not from the users collection.
        assertEquals("9876500001", asha.getString("whatsapp"));
        assertEquals("FCA", asha.getString("heq"));

        // The index maps onto the keys, so "i" = "69" writes document 301070 with id VR170 (301001
        // + 69 and VR101 + 69).
        Uploads last = start(Uploads.class, intent.putExtra("i", "69"));
        // Row 69 is the last one: Uploads finishes without relaunching.
        assertNull(next(last));
        assertTrue(last.isFinishing());
        assertEquals("VR170", FirebaseFirestore.getInstance().collection("newreg").document("301070").get().getResult()
                .getString("mid"));

        // Past the last row, Uploads shows an error toast, does not relaunch and finishes; the
        // collection then holds only the two rows these launches wrote, one per launch.
        Uploads beyond = start(Uploads.class, intent.putExtra("i", "70"));
        assertNull(next(beyond));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NullPointerException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(beyond.isFinishing());
        assertEquals(2, FirebaseFirestore.getInstance().collection("newreg").get().getResult().getDocuments().size());
    }
}
