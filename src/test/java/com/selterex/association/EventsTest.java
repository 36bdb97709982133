/*
 * Robolectric tests for the event screens: EventSeq lists events, EditEvent creates or updates
 * one, EventS shows one with admin actions, EStartActivity registers the signed-in user, and
 * EventRegistered lists and exports participants. Events are documents under events, and
 * participants sit in a subcollection keyed by uid that doc reads straight from the returned task.
 * Most tests sign in through admin(), whose profile fields registration copies into the
 * participant document. Screens are chained by popping the intent one screen started with next and
 * building it with follow, so extras pass on exactly as the app set them.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cashfree.pg.Payments;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // The rows' pictures are https URLs: Glide holds them, so no test reaches outside.
        Glide.with(RuntimeEnvironment.getApplication()).pauseAllRequests();
    }

    @After
    public void tearDown() {
        // Glide.tearDown drops the Glide instance whose requests setUp paused, so the next test
        // gets a fresh one.
        Glide.tearDown();
    }

    /**
     * Returns the admin's uid; the name, mid, phone, whatsapp and address set here, plus the
     * sign-in email, are what registration copies into the participant document.
     */
    private static String admin() {
        return TestSupport.signIn("admin@association.example", "type", "admin", "name", "asha rao", "mid", "M7",
                "phone", "900", "whatsapp", "901", "address", "Main Road");
    }

    /**
     * Defaults go in first and the caller's pairs override them; a pair with a null value then
     * drops that key, so e3 with userid null is written with no userid field at all.
     */
    private static void event(String id, String... fields) {
        Map<String, Object> map = TestSupport.map("userid", id, "name", "Budget Meet", "doa", "5-Mar-2026", "dob", "21:5",
                "b", "Physical", "a", "0", "address", "Hall 1", "t", "close");
        map.putAll(TestSupport.map(fields));
        map.values().removeAll(Collections.singleton(null));
        FirebaseFirestore.getInstance().collection("events").document(id).set(map);
    }

    /**
     * A null uid gives the event document itself; any other uid gives that user's document in the
     * event's participants subcollection.
     */
    private static DocumentReference ref(String event, String uid) {
        DocumentReference ref = FirebaseFirestore.getInstance().collection("events").document(event);
        return uid == null ? ref : ref.collection("participants").document(uid);
    }

    /**
     * getData() is null when the document does not exist, which the paid-event test relies on.
     */
    private static Map<String, Object> doc(String event, String uid) {
        return ref(event, uid).get().getResult().getData();
    }

    /**
     * The intent has no component until buildActivity sets one; extras must come in key, value
     * pairs.
     */
    private static <T extends Activity> T start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Pops the next started intent and fails unless it targets type; returning it lets callers
     * read its extras.
     */
    private static Intent next(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds the screen from the intent the previous screen started, so its extras are exactly
     * those that screen set.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        T activity = Robolectric.buildActivity(type, next(from, type)).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Presses the positive button of the latest alert dialog, as the upload, open and delete
     * confirmations require.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static TextInputEditText field(Activity activity, int id) {
        return (TextInputEditText) activity.findViewById(id);
    }

    /**
     * There is no bound on i: when no laid-out row has that name, getChildAt returns null and the
     * test ends with a NullPointerException.
     */
    private static TextView row(RecyclerView list, String name) {
        for (int i = 0; ; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name_text);
            if (text.getText().toString().equals(name)) {
                return text;
            }
        }
    }

    @Test
    public void eventSeqListsLiveEventsWithLinksAndAdminActions() {
        admin();
        event("e1");
        event("e2", "name", "Web Talk", "b", "Online", "virtualaddress", "https://meet.example/x");
        // e3 has no userid and a deletedby value, so the list shows only e1 and e2, with names
        // upper-cased.
        event("e3", "name", "Old Event", "userid", null, "deletedby", "x");
        ActivityController<EventSeq> screen = Robolectric.buildActivity(EventSeq.class).setup();
        EventSeq seq = screen.get();
        RecyclerView list = TestSupport.layout((RecyclerView) seq.findViewById(R.id.result_list));
        assertEquals(2, list.getChildCount());
        assertFalse(TestSupport.texts(seq).contains("OLD EVENT"));

        // Tapping the online event starts a chooser whose wrapped EXTRA_INTENT carries the meeting
        // link.
        row(list, "WEB TALK").performClick();
        Intent link = shadowOf(seq).getNextStartedActivity();
        assertEquals("https://meet.example/x", ((Intent) link.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        row(list, "BUDGET MEET").performClick();
        // The physical event opens EventS with its key and type special for this admin; a long
        // press opens EditEvent for it, and the fab opens EditEvent with key new.
        Intent open = next(seq, EventS.class);
        assertEquals("e1 special", open.getStringExtra("key") + " " + open.getStringExtra("type"));
        row(list, "BUDGET MEET").performLongClick();
        assertEquals("e1", next(seq, EditEvent.class).getStringExtra("key"));
        click(seq, R.id.fab);
        assertEquals("new", next(seq, EditEvent.class).getStringExtra("key"));
        screen.destroy();
        assertFalse(TestSupport.listening(list.getAdapter()));
    }

    @Test
    public void newOnlineEventIsSavedWithItsKeysAndPicture() throws Exception {
        admin();
        EditEvent edit = start(EditEvent.class, "key", "new");
        // EditEvent prefills eventid for a new event; that value becomes both the document id and
        // the saved userid.
        String id = field(edit, R.id.eventid).getText().toString();
        field(edit, R.id.eventname).setText("Web Talk");
        click(edit, R.id.eventdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 2 is the third month, saved in doa as a short month
        // name; 21 and 5 are saved as dob 21:5, with the minute not padded.
        date.updateDate(2026, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(edit, R.id.eventtime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        field(edit, R.id.eventswitch).setText("Online");
        // Setting eventswitch to Online shows only the online location field.
        assertTrue(edit.findViewById(R.id.txteventonlinelocation).isShown());
        assertFalse(edit.findViewById(R.id.txteventphysicallocation).isShown());
        field(edit, R.id.eventonlinelocation).setText("https://meet.example/x");
        field(edit, R.id.eventonlineamount).setText("0");

        File picture = File.createTempFile("pic", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        click(edit, R.id.uploadimg);
        yes();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        // The upload button asks for confirmation first; once confirmed, the gallery is started
        // with request code 174.
        assertEquals(174, gallery.requestCode);
        // The picked file comes back as the gallery result, which starts the cropper; the test
        // runs CropImageActivity on that intent and feeds its result code and intent back as the
        // crop result.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        click(edit, R.id.registerBtn);
        // In the saved document the physical amount and address are empty strings, the name is
        // upper-cased, the picture path is events/<id>/profile.jpg and t starts as close.
        assertEquals(TestSupport.map("virtuala", "0", "virtualaddress", "https://meet.example/x", "a", "", "address", "",
                "b", "Online", "userid", id, "doa", "5-Mar-2026", "dob", "21:5", "name", "WEB TALK", "speaker", "",
                "topic", "", "image", "events/" + id + "/profile.jpg", "t", "close"), doc(id, null));
        // The cropped picture must exist in storage at that same path.
        assertTrue(FirebaseStorage.getInstance().getReference().child("events/" + id + "/profile.jpg").getDownloadUrl().isSuccessful());
        next(edit, EventSeq.class);
    }

    @Test
    public void editLoadsTheEventAndUpdatesIt() {
        admin();
        // Mode Both shows both amount fields; virtuala 100 is saved back from the loaded online
        // amount field, and deletedby none must survive the update.
        event("e1", "b", "Both", "virtuala", "100", "virtualaddress", "https://meet.example/x", "deletedby", "none");
        EditEvent edit = start(EditEvent.class, "key", "e1");
        assertEquals("BUDGET MEET", field(edit, R.id.eventname).getText().toString());
        assertTrue(edit.findViewById(R.id.txteventonlineamount).isShown());
        assertTrue(edit.findViewById(R.id.txteventphysicalamount).isShown());
        field(edit, R.id.eventname).setText("Budget Review");
        field(edit, R.id.eventphysicalamount).setText("250");
        click(edit, R.id.registerBtn);
        Map<String, Object> saved = doc("e1", null);
        // The new name is saved upper-cased, and the physical amount 250 lands in a.
        assertEquals("BUDGET REVIEW 250 100 none", saved.get("name") + " " + saved.get("a") + " " + saved.get("virtuala")
                + " " + saved.get("deletedby"));
        next(edit, EventSeq.class);
    }

    @Test
    public void editKeepsItsFormWhenTheEventHasNoNameOrIsDeleted() {
        admin();
        // With the name removed, the name field stays empty while the other fields still load;
        // deleting the document afterwards must not clear the form.
        event("e1", "name", null);
        EditEvent edit = start(EditEvent.class, "key", "e1");
        assertEquals("", field(edit, R.id.eventname).getText().toString());
        assertEquals("Hall 1", field(edit, R.id.eventphysicallocation).getText().toString());
        ref("e1", null).delete();
        TestSupport.idle();
        assertEquals("Hall 1", field(edit, R.id.eventphysicallocation).getText().toString());
    }

    @Test
    public void submitStopsAtEachEmptyFieldInTurn() {
        admin();
        EditEvent edit = start(EditEvent.class, "key", "new");
        // eventid is cleared because a new event comes with one prefilled, and Both requires both
        // location and amount pairs.
        field(edit, R.id.eventid).setText("");
        field(edit, R.id.eventswitch).setText("Both");
        int[] ids = {R.id.eventid, R.id.eventname, R.id.eventdate, R.id.eventtime, R.id.eventonlinelocation,
                R.id.eventonlineamount, R.id.eventphysicallocation, R.id.eventphysicalamount};
        String[] errors = {"Event ID", "Event Name", "Event Date", "Event Time", "Event Location", "Event Amount",
                "Event Location", "Event Amount"};
        // Each click reports only the first empty field in form order, and filling it with 7 moves
        // the error on: the first click flags eventid with Event ID is Required, the second
        // eventname. The loop fills the last field without clicking again, so nothing is saved and
        // no screen is started.
        for (int i = 0; i < ids.length; i++) {
            click(edit, R.id.registerBtn);
            assertEquals(errors[i] + " is Required", field(edit, ids[i]).getError().toString());
            field(edit, ids[i]).setText("7");
        }
        assertEquals(0, FirebaseFirestore.getInstance().collection("events").get().getResult().getDocuments().size());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void openWindowThenRegisterFreeEventShowsTheRegisteredView() {
        String uid = admin();
        event("e1");
        EventS eventS = start(EventS.class, "key", "e1", "type", "special");
        // Type special is the admin view; the event starts with t close, so registering is refused
        // with a toast until openBtn is confirmed and t becomes open.
        assertTrue(TestSupport.texts(eventS).contains("You Choose\nBUDGET MEET\nScheduled On\n5-Mar-2026\n21:5"));
        click(eventS, R.id.registerBtn);
        assertEquals("Registration Window not Open", ShadowToast.getTextOfLatestToast());
        click(eventS, R.id.openBtn);
        yes();
        assertEquals("open", doc("e1", null).get("t"));

        eventS = start(EventS.class, "key", "e1", "type", "member");
        // Type member sends register on to EStartActivity; for a Physical event only the physical
        // button shows, and its click writes the participant document from the admin profile with
        // a 0 and area Physical.
        click(eventS, R.id.registerBtn);
        EStartActivity register = follow(eventS, EStartActivity.class);
        assertFalse(register.findViewById(R.id.onlineBtn).isShown());
        click(register, R.id.physicalBtn);
        Map<String, Object> p = doc("e1", uid);
        assertEquals("asha rao|admin@association.example|M7|900|901|Main Road|0|Physical", p.get("name") + "|"
                + p.get("email") + "|" + p.get("mid") + "|" + p.get("phone") + "|" + p.get("whatsapp") + "|"
                + p.get("address") + "|" + p.get("a") + "|" + p.get("area"));
        next(register, EventSeq.class);

        eventS = start(EventS.class, "key", "e1", "type", "member");
        // Opened again, EventS shows the already-registered text with the participant's saved t
        // value and only the physical locate button.
        assertTrue(TestSupport.texts(eventS).contains("You have\nalready registered\nthe Event.\nTimestamp :- " + p.get("t")));
        assertTrue(eventS.findViewById(R.id.locatephysicalBtn).isShown());
        assertFalse(eventS.findViewById(R.id.locateonlineBtn).isShown());
    }

    @Test
    public void paidEventRegistersOnlyOncePaid() {
        String uid = admin();
        event("e2", "b", "Online", "virtuala", "500", "t", "open");
        // An Online event with virtuala 500 hides the physical button; unpaid, the click toasts,
        // writes no participant document and starts nothing.
        EStartActivity register = start(EStartActivity.class, "key", "e2");
        assertFalse(register.findViewById(R.id.physicalBtn).isShown());
        click(register, R.id.onlineBtn);
        assertEquals("Payment not done. Not Registered", ShadowToast.getTextOfLatestToast());
        assertNull(doc("e2", uid));
        assertNull(shadowOf(register).getNextStartedActivity());

        // markPaid takes the event id and uid joined by an underscore; the next click registers
        // with a 500 and area Online.
        Payments.markPaid("e2_" + uid);
        click(register, R.id.onlineBtn);
        assertEquals("500 Online", doc("e2", uid).get("a") + " " + doc("e2", uid).get("area"));
        next(register, EventSeq.class);
    }

    @Test
    public void deleteDropsTheEventFromTheList() {
        String uid = admin();
        event("e1");
        EventS eventS = start(EventS.class, "key", "e1", "type", "special");
        click(eventS, R.id.deleteBtn);
        yes();
        // A confirmed delete sets deletedby to the admin uid and removes userid, after which
        // EventSeq shows no rows.
        assertEquals(uid + " false", doc("e1", null).get("deletedby") + " " + doc("e1", null).containsKey("userid"));
        EventSeq seq = follow(eventS, EventSeq.class);
        assertEquals(0, ((RecyclerView) seq.findViewById(R.id.result_list)).getAdapter().getItemCount());
    }

    @Test
    public void notifyPostsOneMessagePerTokenAndToastsAFailure() throws Exception {
        admin();
        event("e1");
        FirebaseDatabase.getInstance().getReference("Tokens").child("u1").setValue(new Token("tok-1"));
        FirebaseDatabase.getInstance().getReference("Tokens").child("u2").setValue(new Token("tok-2"));
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // A local HTTP server on a free port takes posts to /fcm/send, records each request's
        // method and body, and answers with a success count of 0.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fcm/send", exchange -> {
            bodies.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "{\"success\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        // The static retrofit field is cleared before getClient is given the local server's base
        // URL, and cleared again in finally even when an assertion fails.
        Field retrofit = Client.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        try {
            retrofit.set(null, null);
            Client.getClient("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            EventS eventS = start(EventS.class, "key", "e1", "type", "special");
            click(eventS, R.id.notifyMem);
            // Polls at most 100 times, 50 ms apart (about five seconds), until both tokens' posts
            // and a toast have arrived.
            for (int i = 0; i < 100 && (bodies.size() < 2 || ShadowToast.getLatestToast() == null); i++) {
                TestSupport.idle();
                Thread.sleep(50);
            }
            // A token written later sends nothing more.
            int sent = bodies.size();
            FirebaseDatabase.getInstance().getReference("Tokens").child("u3").setValue(new Token("tok-3"));
            // Half a second of idling and sleeping gives any late post time to arrive before the
            // count is compared.
            for (int i = 0; i < 10; i++) {
                TestSupport.idle();
                Thread.sleep(50);
            }
            assertEquals(sent, bodies.size());
        } finally {
            server.stop(0);
            retrofit.set(null, null);
        }
        List<String> to = new ArrayList<>();
        for (String body : bodies) {
            assertTrue(body.startsWith("POST "));
            // Each body is parsed as JSON after the five characters of POST and a space, with a to
            // token and a data object holding Title, Message and ClickAction.
            JsonObject json = JsonParser.parseString(body.substring(5)).getAsJsonObject();
            to.add(json.get("to").getAsString());
            JsonObject data = json.getAsJsonObject("data");
            assertEquals("Association Events|A new Event Registration Started . Register Now ASAP !|.EventSeq",
                    data.get("Title").getAsString() + "|" + data.get("Message").getAsString() + "|" + data.get("ClickAction").getAsString());
        }
        // Sorting makes the check independent of arrival order; the server's success count of 0
        // must end in the Failed toast.
        Collections.sort(to);
        assertEquals("[tok-1, tok-2]", to.toString());
        assertEquals("Failed ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void participantsSheetIsWrittenAfterTheDownloadSplash() throws Exception {
        admin();
        event("e1");
        // One participant document under u1; its row shows CA plus the upper-cased name, then
        // contact, email, mode and time.
        ref("e1", "u1").set(TestSupport.map("name", "ravi k", "email", "ravi@association.example", "mid", "M9", "phone", "700",
                "whatsapp", "701", "address", "Lane 2", "a", "0", "t", "5-Mar-2026 10:00", "area", "Physical"));
        ActivityController<EventRegistered> screen = Robolectric.buildActivity(EventRegistered.class,
                new Intent().putExtra("key", "e1")).setup();
        EventRegistered registered = screen.get();
        RecyclerView list = TestSupport.layout((RecyclerView) registered.findViewById(R.id.result_list));
        assertEquals("CA RAVI K\nContact : 700\nEmail : ravi@association.example\nMode : Physical\nTime : 5-Mar-2026 10:00\n",
                TestSupport.texts(list.getChildAt(0)));
        click(registered, R.id.downloadBtn);
        // The download button opens DDownloadActivity; after the main looper clock is advanced
        // five seconds, the splash has started EventRegistered again, which follow builds.
        DDownloadActivity splash = follow(registered, DDownloadActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.idle();
        // The first EventRegistered is destroyed here, and its adapter must stop listening.
        screen.destroy();
        assertFalse(TestSupport.listening(list.getAdapter()));
        registered = follow(splash, EventRegistered.class);
        // The new screen asks for WRITE_EXTERNAL_STORAGE; once that is granted,
        // onRequestPermissionsResult with code 22 writes the sheet.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(registered).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(registered).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        registered.onRequestPermissionsResult(22, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // MembersTest.exported reads back the file named after the event key, e1 here; sheet row 1
        // holds the participant, with the name in cell 2, mid in cell 1 and area in cell 7.
        Row row = new HSSFWorkbook(MembersTest.exported("SELTEREXEvente1.xls", registered, "application/vnd.ms-excel"))
                .getSheetAt(0).getRow(1);
        assertEquals("CA RAVI K M9 Physical", row.getCell(2).getStringCellValue() + " " + row.getCell(1).getStringCellValue()
                + " " + row.getCell(7).getStringCellValue());
    }
}
