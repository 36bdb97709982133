/*
 * Robolectric tests for the chat screens, each starting from TestSupport.reset() and two seeded
 * chats documents. open builds a screen from alternating extra keys and values. list reads a
 * laid-out RecyclerView. tap clicks a row's name and pops the intent that click started, and send
 * types and submits a message. The tests follow Memberdir rows into the chat screens, follow a
 * member's message into an expert's Chats list and back, check row rendering, deletion and holder
 * recycling, and check that adapters stop listening once their screen is destroyed; the last two
 * feed a data map to MyFireBaseMessagingService and read the notification it posts.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatsTest {
    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards; only the image-delete
     * test writes its photo file here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestSupport.reset();
        // Seeds chats documents 1 and 2; the Memberdir tests expect the row at index 1 to carry
        // mid 2, so these documents decide what that row opens for an expert.
        for (String mid : new String[]{"1", "2"}) {
            FirebaseFirestore.getInstance().collection("chats").document(mid)
                    .set(TestSupport.map("mid", mid, "name", "group " + mid, "address", "about " + mid));
        }
    }

    /**
     * Extras come as key, value pairs: an odd count makes extras[i + 1] run past the array and
     * throw. setup() takes the activity through create, start and resume, and TestSupport.idle()
     * follows before the screen is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Callers index rows with getChildAt on the list returned here, so every row these tests read
     * has gone through TestSupport.layout first.
     */
    private static RecyclerView list(Activity activity, int id) {
        return TestSupport.layout((RecyclerView) activity.findViewById(id));
    }

    /** Taps the name of row i of the list and returns what it started. */
    private static Intent tap(Activity activity, int list, int row) {
        // The row argument is a child index of the laid-out list, not an adapter position;
        // getNextStartedActivity removes the intent it returns, so two taps each see their own
        // intent, and a tap that starts nothing returns null.
        list(activity, list).getChildAt(row).findViewById(R.id.name_text).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void send(Activity activity, String text) {
        ((TextInputEditText) activity.findViewById(R.id.message)).setText(text);
        ((Button) activity.findViewById(R.id.send)).performClick();
        TestSupport.idle();
    }

    @Test
    public void memberdirOpensTheGroupChatAndTheMembersOwnExpertChat() {
        // Signed in with only a name, row 1 opens the member's own GroupChatEducation with the
        // signed-in uid and name as extras; in the next test an edudt field makes the same row
        // open Chats instead.
        String uid = TestSupport.signIn("m@association.example", "name", "Member One");
        Memberdir dir = open(Memberdir.class);
        assertEquals(GroupChatActivity.class.getName(), tap(dir, R.id.result_list, 0).getComponent().getClassName());
        Intent own = tap(dir, R.id.result_list, 1);
        assertEquals(GroupChatEducation.class.getName(), own.getComponent().getClassName());
        assertEquals(uid, own.getStringExtra("useruserid"));
        assertEquals("Member One", own.getStringExtra("name"));
    }

    @Test
    public void memberdirOpensTheSessionsListForTheGroupsExperts() {
        // The edudt field on the signed-in user is all that differs from the previous test: row 1
        // now opens the sessions list, carrying mid 2 from the second seeded chats document.
        TestSupport.signIn("e@association.example", "name", "Expert", "edudt", "DT");
        Intent chats = tap(open(Memberdir.class), R.id.result_list, 1);
        assertEquals(Chats.class.getName(), chats.getComponent().getClassName());
        assertEquals("2", chats.getStringExtra("mid"));
    }

    @Test
    public void aMembersMessageIsListedInChatsAndOpensTheirConversation() {
        String uid = TestSupport.signIn("m@association.example", "name", "Member One", "fname", "member");
        GroupChatEducationIDT chat = open(GroupChatEducationIDT.class, "useruserid", uid, "name", "Member One");
        // The sender sees their own message as the label You, a line break, then the text.
        send(chat, "Is this input credit allowed?");
        assertTrue(TestSupport.texts(list(chat, R.id.recycler_view)).contains("You\nIs this input credit allowed?"));

        // Switching the signed-in user to an expert with an eduidt field lets the same
        // conversation be viewed from the other side.
        TestSupport.signIn("e@association.example", "name", "Expert", "eduidt", "IDT");
        Chats chats = open(Chats.class, "mid", "3");
        String shown = TestSupport.texts(list(chats, R.id.result_list));
        // Each Chats row starts with the member's name, then a line beginning Session :.
        assertTrue(shown.startsWith("Member One\nSession : 20"));
        Intent conversation = tap(chats, R.id.result_list, 0);
        assertEquals(GroupChatEducationIDT.class.getName(), conversation.getComponent().getClassName());
        assertEquals(uid, conversation.getStringExtra("useruserid"));
        // The expert sees the member's message labelled CA plus the member's fname upper-cased:
        // fname member gives CA MEMBER.
        GroupChatEducationIDT expertView = Robolectric.buildActivity(GroupChatEducationIDT.class, conversation).setup().get();
        assertTrue(TestSupport.texts(list(expertView, R.id.recycler_view)).contains("CA MEMBER\nIs this input credit allowed?"));
    }

    @Test
    public void educationRowsShowImagePdfAndText() {
        String uid = TestSupport.signIn("m@association.example", "fname", "member");
        // Three texts under the member's dtchats path: the first two start with markers the
        // adapter renders as prompts instead of as text, the third is plain; the assertions below
        // fix which prompt each row gets.
        String[] texts = {"MYBRITWIKMYMMYB160https://img.example/a.jpg", "MYMRITWIKMYMMYB160https://pdf.example/a.pdf", "Plain answer"};
        for (int i = 0; i < texts.length; i++) {
            // Message takes text, publisher, key and a fourth value that is shown as the row's
            // last line (d0, d1, d2 below); keys k0 to k2 fix the row order.
            FirebaseDatabase.getInstance().getReference("Messages/dtchats/" + uid + "/k" + i)
                    .setValue(new Message(texts[i], uid, "k" + i, "d" + i));
        }
        RecyclerView rows = list(open(GroupChatEducation.class, "useruserid", uid, "name", "m"), R.id.recycler_view);
        // The publisher is the signed-in uid, so each row is labelled You; only the plain text is
        // shown as written.
        assertEquals("You\nClick on the image to view it\nd0\n", TestSupport.texts(rows.getChildAt(0)));
        assertEquals("You\nClick on the PDF to view it\nd1\n", TestSupport.texts(rows.getChildAt(1)));
        assertEquals("You\nPlain answer\nd2\n", TestSupport.texts(rows.getChildAt(2)));
        // post_image is shown for the PDF row and gone for the plain one.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.post_image).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.post_image).getVisibility());
    }

    @Test
    public void groupChatSendsAndShowsOthersByName() {
        String other = TestSupport.signIn("o@association.example", "fname", "other");
        // The other user's message is pushed before the member sends, so it is row 0 and the
        // member's Hi is row 1.
        FirebaseDatabase.getInstance().getReference("Messages/group").push().setValue(new Message("Hello all", other, "a", "d"));
        TestSupport.signIn("m@association.example", "fname", "member");
        GroupChatActivity chat = open(GroupChatActivity.class);
        send(chat, "Hi");
        RecyclerView rows = list(chat, R.id.recycler_view);
        assertTrue(TestSupport.texts(rows.getChildAt(0)).startsWith("CA OTHER\nHello all"));
        assertTrue(TestSupport.texts(rows.getChildAt(1)).startsWith("You\nHi"));
        // The delete button is visible only on the signed-in user's own row.
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.deletebtn).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.deletebtn).getVisibility());
    }

    @Test
    public void ownImageMessageDeletesEveryEntryAndItsFile() throws Exception {
        String uid = TestSupport.signIn("m@association.example", "fname", "member");
        File file = folder.newFile("photo.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        StorageReference image = FirebaseStorage.getInstance().getReference().child("chat/photo.jpg");
        image.putFile(Uri.fromFile(file));
        // The uploaded file's download URL is read at once, without waiting on the task, and
        // embedded after the image marker.
        String url = image.getDownloadUrl().getResult().toString();
        // Entries a and b share the same text, publisher and p1 third argument.
        for (String key : new String[]{"a", "b"}) {
            FirebaseDatabase.getInstance().getReference("Messages/group/" + key)
                    .setValue(new Message("MYBRITWIKMYMMYB160" + url, uid, "p1", "d"));
        }
        GroupChatActivity chat = open(GroupChatActivity.class);
        RecyclerView rows = list(chat, R.id.recycler_view);
        assertEquals(2, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.post_image).getVisibility());
        // One click on row 0's delete button empties the whole list and removes the stored file,
        // so its download URL no longer succeeds.
        rows.getChildAt(0).findViewById(R.id.deletebtn).performClick();
        TestSupport.idle();
        assertEquals(0, list(chat, R.id.recycler_view).getChildCount());
        assertFalse(image.getDownloadUrl().isSuccessful());
    }

    /** Binds rows 0, 1 and 2 of the screen's list into one holder in turn, as scrolling recycles it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void rebindShowsTheCurrentPublisher(Activity screen) {
        RecyclerView.Adapter adapter = list(screen, R.id.recycler_view).getAdapter();
        // One holder is created with a FrameLayout parent and view type 0, then bound to three
        // positions in turn like a recycled row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(screen), 0);
        TextView name = holder.itemView.findViewById(R.id.username);
        adapter.onBindViewHolder(holder, 0);
        TestSupport.idle();
        // Publisher x has fname xenia, shown as CA XENIA.
        assertEquals("CA XENIA", name.getText().toString());
        adapter.onBindViewHolder(holder, 1);
        TestSupport.idle();
        // Publisher z has no users document, so the name must be cleared instead of keeping the
        // previous row's CA XENIA.
        assertEquals("", name.getText().toString());
        adapter.onBindViewHolder(holder, 2);
        TestSupport.idle();
        // x is renamed after the holder moved on to y; the holder must still read CA YUSUF, so a
        // late change for an earlier publisher must not write into the recycled row.
        FirebaseFirestore.getInstance().collection("users").document("x").set(TestSupport.map("fname", "xavier"));
        TestSupport.idle();
        assertEquals("CA YUSUF", name.getText().toString());
    }

    @Test
    public void aRecycledRowNamesItsOwnPublisherAndOneWithoutFnameShowsNoName() {
        FirebaseFirestore.getInstance().collection("users").document("x").set(TestSupport.map("fname", "xenia"));
        FirebaseFirestore.getInstance().collection("users").document("y").set(TestSupport.map("fname", "yusuf"));
        String uid = TestSupport.signIn("m@association.example", "fname", "member");
        // Publishers x, z, y at positions 0, 1, 2 are written both to the group path and to the
        // member's dtchats path, so the same check runs on both chat screens.
        String[] publishers = {"x", "z", "y"};
        for (int i = 0; i < publishers.length; i++) {
            Message message = new Message("text " + i, publishers[i], "k" + i, "d");
            FirebaseDatabase.getInstance().getReference("Messages/group/k" + i).setValue(message);
            FirebaseDatabase.getInstance().getReference("Messages/dtchats/" + uid + "/k" + i).setValue(message);
        }
        rebindShowsTheCurrentPublisher(open(GroupChatActivity.class));
        // The helper leaves x renamed to xavier; restoring xenia keeps the second run's CA XENIA
        // check valid.
        FirebaseFirestore.getInstance().collection("users").document("x").set(TestSupport.map("fname", "xenia"));
        rebindShowsTheCurrentPublisher(open(GroupChatEducation.class, "useruserid", uid, "name", "m"));
    }

    @Test
    public void chatListsStopListeningWhenTheirScreenCloses() {
        String uid = TestSupport.signIn("e@association.example", "name", "Expert", "edudt", "DT");
        ActivityController<Memberdir> dir = Robolectric.buildActivity(Memberdir.class).setup();
        dir.destroy();
        // Each screen is built and destroyed without idling; TestSupport.listening must then
        // report false for its adapter.
        assertFalse(TestSupport.listening(((RecyclerView) dir.get().findViewById(R.id.result_list)).getAdapter()));
        ActivityController<Chats> chats = Robolectric.buildActivity(Chats.class, new Intent().putExtra("mid", "2")).setup();
        chats.destroy();
        assertFalse(TestSupport.listening(((RecyclerView) chats.get().findViewById(R.id.result_list)).getAdapter()));

        ActivityController<GroupChatActivity> group = Robolectric.buildActivity(GroupChatActivity.class).setup();
        group.destroy();
        // A message written after the group screen is destroyed must not reach its adapter, which
        // stays at zero items.
        FirebaseDatabase.getInstance().getReference("Messages/group").push().setValue(new Message("Late", uid, "a", "d"));
        TestSupport.idle();
        assertEquals(0, ((RecyclerView) group.get().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Calls onMessageReceived directly with Title, Message and ClickAction keys and returns the
     * first posted notification; get(0) throws if nothing was posted.
     */
    private static Notification push(String clickAction) {
        Map<String, String> data = new HashMap<>();
        data.put("Title", "New event");
        data.put("Message", "Seminar on Friday");
        data.put("ClickAction", clickAction);
        Robolectric.setupService(MyFireBaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aPushPostsANotificationThatOpensItsScreen() {
        Notification notification = push(".EventSeq");
        assertEquals("New event", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Seminar on Friday", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // ClickAction .EventSeq makes the content intent open EventSeq.
        assertEquals(EventSeq.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aPushNamingNoScreenOpensMainActivity() {
        Notification notification = push(".NoSuchScreen");
        // A ClickAction naming no screen falls back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
