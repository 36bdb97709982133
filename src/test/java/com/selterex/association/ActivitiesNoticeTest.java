/*
 * Robolectric tests for the yearly activities list, posting from PostActivity, and the monthly
 * notice screen; TestSupport.reset runs before each test. Helpers seed data at a path, read a node
 * back and store a file in Storage. Others open a popup picker to tap one entry, and lay out a
 * screen's RecyclerView before its rows are checked. Each screen test also checks that changes
 * made after a screen switches node, or after it is destroyed, no longer reach its list.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitiesNoticeTest {
    /**
     * Formatted the same way as the screens' cyear, so seeded node names match the nodes the
     * screens read.
     */
    static final String YEAR = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the picker that view's onClick shows and taps the entry called title; returns the entries. */
    static String pick(View view, String title) {
        // The click runs the view's onClick handler, which shows a PopupMenu.
        view.performClick();
        // Under Robolectric, the content of the latest popup window is the menu's ListView, with
        // one item per title.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String t = list.getAdapter().getItem(i).toString();
            titles.append(t).append(' ');
            // The loop keeps going after a match, so the returned string lists every entry.
            if (t.equals(title)) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the text change, and the reload it triggers, run before the caller checks anything.
        TestSupport.idle();
        // The titles come back joined by single spaces, for example "March April".
        return titles.toString().trim();
    }

    /** Stores a small file in Storage at path and returns its download URL. */
    static String store(String path) throws Exception {
        File file = File.createTempFile("upload", ".bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes do not matter; the upload only needs a non-empty file.
            out.write(new byte[]{1, 2, 3});
        }
        FirebaseStorage.getInstance().getReference().child(path).putFile(Uri.fromFile(file));
        // getResult is read without waiting, so the test relies on the upload and URL tasks being
        // complete at this point.
        return FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl().getResult().toString();
    }

    static void seed(String path, String... fields) {
        // Callers pass keys and values alternately, for example "postid", "p1", "description", and
        // so on.
        FirebaseDatabase.getInstance().getReference(path).setValue(TestSupport.map(fields));
    }

    /** The value at path in the Realtime Database: a Map for a node, null when absent. */
    @SuppressWarnings("unchecked")
    static Map<String, Map<String, Object>> read(String path) {
        // A one-slot array lets the anonymous listener hand its value back to this method.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the listener before returning; otherwise value[0] would still be null.
        TestSupport.idle();
        return (Map<String, Map<String, Object>>) value[0];
    }

    static RecyclerView list(Activity activity) {
        return TestSupport.layout((RecyclerView) activity.findViewById(R.id.recycler_view));
    }

    @Test
    public void activitiesShowThisYearAndReloadForAPickedYear() {
        // This user has no type "admin", so the add button stays hidden.
        TestSupport.signIn("member@association.example");
        String last = String.valueOf(Integer.parseInt(YEAR) - 1);
        seed("activities_" + YEAR + "/p1", "postid", "p1", "description", "Study circle this year", "date", "1-March-" + YEAR);
        seed("activities_" + last + "/p2", "postid", "p2", "description", "Seminar last year", "date", "1-May-" + last);
        ActivityController<Activities> screen = Robolectric.buildActivity(Activities.class).setup();
        Activities activities = screen.get();
        // Lays out the list so its rows exist before their texts are read.
        list(activities);
        assertTrue(TestSupport.texts(activities).contains("Study circle this year"));
        assertFalse(TestSupport.texts(activities).contains("Seminar last year"));
        assertEquals(View.GONE, activities.findViewById(R.id.fab).getVisibility());

        String years = pick(activities.findViewById(R.id.year), last);
        // The picker lists the current year first, then the five years before it, newest first.
        assertEquals(YEAR + " " + last + " " + (Integer.parseInt(YEAR) - 2) + " " + (Integer.parseInt(YEAR) - 3) + " "
                + (Integer.parseInt(YEAR) - 4) + " " + (Integer.parseInt(YEAR) - 5), years);
        list(activities);
        assertTrue(TestSupport.texts(activities).contains("Seminar last year"));
        assertFalse(TestSupport.texts(activities).contains("Study circle this year"));

        // A change to the year shown before, or after the screen is closed, leaves the list as it is.
        seed("activities_" + YEAR + "/p3", "postid", "p3", "description", "Added this year", "date", "2-March-" + YEAR);
        list(activities);
        assertTrue(TestSupport.texts(activities).contains("Seminar last year"));
        screen.destroy();
        seed("activities_" + last + "/p4", "postid", "p4", "description", "Added last year", "date", "2-May-" + last);
        TestSupport.idle();
        // Only p2 remains, because neither p3 nor p4 reached the list.
        assertEquals(1, ((RecyclerView) activities.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void adminPostsAndTheNewPostShowsOnTop() {
        // Type "admin" makes the add button visible.
        String uid = TestSupport.signIn("admin@association.example", "type", "admin");
        // The test relies on this key sorting before the push key the new post gets, so the seeded
        // post is position 0 and the new one position 1.
        seed("activities_" + YEAR + "/-0001", "postid", "-0001", "description", "Older post", "date", "1-January-" + YEAR);
        Activities activities = Robolectric.buildActivity(Activities.class).setup().get();
        TestSupport.idle();
        activities.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(activities).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), next.getComponent().getClassName());

        PostActivity post = Robolectric.buildActivity(PostActivity.class, next).setup().get();
        ((Button) post.findViewById(R.id.postBtn)).performClick();
        assertEquals("Description is Required", ((TextInputEditText) post.findViewById(R.id.description)).getError().toString());
        ((TextInputEditText) post.findViewById(R.id.description)).setText("Budget meeting on Monday");
        ((Button) post.findViewById(R.id.postBtn)).performClick();
        // Lets the write and its success callback run.
        TestSupport.idle();
        next = shadowOf(post).getNextStartedActivity();
        // The success callback runs onBackPressed, which starts Activities.
        assertEquals(Activities.class.getName(), next.getComponent().getClassName());
        Map<String, Map<String, Object>> posts = read("activities_" + YEAR);
        // Removing the seeded entry leaves exactly the new post.
        posts.remove("-0001");
        Map.Entry<String, Map<String, Object>> added = posts.entrySet().iterator().next();
        // The stored postid equals the node key.
        assertEquals(added.getKey(), added.getValue().get("postid"));
        assertEquals(uid, added.getValue().get("publisher"));

        activities = Robolectric.buildActivity(Activities.class, next).setup().get();
        RecyclerView list = list(activities);
        // Adapter position 1 is the newer key. With the reversed layout it is drawn above position
        // 0, which the view tops below confirm.
        View newest = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(TestSupport.texts(newest).contains("Budget meeting on Monday"));
        assertTrue(newest.getTop() < list.findViewHolderForAdapterPosition(0).itemView.getTop());
    }

    /** Taps the preview of the row at position and returns the intent the chooser was asked to open. */
    static Intent preview(ViewAllNotice notices, RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.post_image).performClick();
        // The tap starts a chooser, and the intent it wraps is read back from EXTRA_INTENT.
        return shadowOf(notices).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void noticesShowTheMonthsThreeKindsAndThePublisherDeletesOwn() throws Exception {
        String uid = TestSupport.signIn("member@association.example");
        String month = ViewAllNotice.MONTHS[Calendar.getInstance().get(Calendar.MONTH)];
        String node = "notice_" + month + "_" + YEAR;
        String jpeg = store("notices/a.jpg");
        String pdf = store("notices/b.pdf");
        // A text notice with an empty url, published by someone else.
        seed(node + "/-1", "postid", "-1", "type", "text", "name", "AGM on Friday", "url", "", "month", month, "year", YEAR, "date", "1", "publisher", "other");
        seed(node + "/-2", "postid", "-2", "type", "jpeg", "name", "Venue map", "url", jpeg, "month", month, "year", YEAR, "date", "2", "publisher", "other");
        // Only this notice belongs to the signed-in user.
        seed(node + "/-3", "postid", "-3", "type", "pdf", "name", "Circular", "url", pdf, "month", month, "year", YEAR, "date", "3", "publisher", uid);
        ActivityController<ViewAllNotice> screen = Robolectric.buildActivity(ViewAllNotice.class).setup();
        ViewAllNotice notices = screen.get();
        RecyclerView list = list(notices);
        assertEquals(3, list.getAdapter().getItemCount());
        View text = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(TestSupport.texts(text).contains("AGM on Friday"));
        // A text notice has no preview, and someone else's notice shows no delete button.
        assertEquals(View.GONE, text.findViewById(R.id.post_image).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.deletebtnbts).getVisibility());

        Intent image = preview(notices, list, 1);
        assertEquals(Uri.parse(jpeg), image.getData());
        assertEquals("image/*", image.getType());
        Intent document = preview(notices, list, 2);
        assertEquals(Uri.parse(pdf), document.getData());
        assertEquals("application/pdf", document.getType());

        // Deleting the user's own notice removes both its database entry and its stored file.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.deletebtnbts).performClick();
        TestSupport.idle();
        assertNull(read(node).get("-3"));
        assertFalse(FirebaseStorage.getInstance().getReferenceFromUrl(pdf).getDownloadUrl().isSuccessful());
        // The value listener refills the list with the two remaining rows.
        assertEquals(2, list(notices).getAdapter().getItemCount());
        assertEquals("Notice deleted", ShadowToast.getTextOfLatestToast());

        // The next month; % 12 wraps it, so December is followed by January.
        String other = ViewAllNotice.MONTHS[(Calendar.getInstance().get(Calendar.MONTH) + 1) % 12];
        pick(notices.findViewById(R.id.month), other);
        // The other month's node is empty.
        assertEquals(0, list(notices).getAdapter().getItemCount());
        screen.destroy();
        seed("notice_" + other + "_" + YEAR + "/-4", "postid", "-4", "type", "text", "name", "Late", "publisher", "other");
        TestSupport.idle();
        // Written after destroy to the month shown last; with the listener removed, the list stays
        // at 0.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
