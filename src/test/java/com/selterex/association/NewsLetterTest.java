/*
 * Drives the newsletter screens under Robolectric against in-memory Firebase classes that setUp
 * empties before each test. Each test either seeds documents into the newsletter_<YEAR>
 * collection, keyed by month, or signs in a user whose users/<uid> record may carry a type. It
 * then builds ViewAllNewsLetter and checks what its list shows, what a row click starts and who
 * may delete. The last test follows the add button into AddNewsLetters, uploads a temporary PDF,
 * reads the result back from Firestore and Storage, and returns to the list.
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

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NewsLetterTest {
    /**
     * Shared with ActivitiesNoticeTest, so the collection seeded here and the row texts expected
     * below use the same year.
     */
    static final String YEAR = ActivitiesNoticeTest.YEAR;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Writes newsletter_<YEAR>/<month>. The publisher goes into fname, which the delete test
     * matches against the signed-in uid, and image holds the PDF link or null; for example,
     * seed("May", null, uid) gives name "May <YEAR>" and no link.
     */
    static void seed(String month, String image, String publisher) {
        FirebaseFirestore.getInstance().collection("newsletter_" + YEAR).document(month).set(TestSupport.map(
                "name", month + " " + YEAR, "image", image, "dob", YEAR, "doa", month, "fname", publisher, "userid", month));
    }

    static RecyclerView list(Activity activity) {
        return ActivitiesNoticeTest.list(activity);
    }

    /**
     * getResult() throws unless the task has already finished, so this relies on get() completing
     * before it returns.
     */
    static DocumentSnapshot document(String month) {
        return FirebaseFirestore.getInstance().collection("newsletter_" + YEAR).document(month).get().getResult();
    }

    @Test
    public void aMonthFilterShowsThatMonthAndItsRowOpensThePdf() {
        // A member without a type: the add button is expected hidden, as are delete buttons on
        // rows published by "other".
        TestSupport.signIn("member@association.example");
        seed("January", "https://example.org/january.pdf", "other");
        seed("March", "https://example.org/march.pdf", "other");
        ActivityController<ViewAllNewsLetter> screen = Robolectric.buildActivity(ViewAllNewsLetter.class).setup();
        ViewAllNewsLetter letters = screen.get();
        RecyclerView.Adapter<?> all = list(letters).getAdapter();
        assertEquals(2, all.getItemCount());
        assertEquals(View.GONE, letters.findViewById(R.id.fab).getVisibility());

        ActivitiesNoticeTest.pick(letters.findViewById(R.id.month), "March");
        // Choosing a month replaces the adapter, so the old one must have stopped listening to its
        // query; the list is fetched again below to reach the new adapter.
        assertFalse(TestSupport.listening(all));
        RecyclerView list = list(letters);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // The upper-cased name is the only visible text on the row.
        assertEquals("MARCH " + YEAR + "\n", TestSupport.texts(row));
        assertEquals(View.GONE, row.findViewById(R.id.deletebtnbts).getVisibility());
        row.performClick();
        // The started intent wraps another in EXTRA_INTENT, and that inner intent carries the PDF
        // link and MIME type.
        Intent open = shadowOf(letters).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://example.org/march.pdf"), open.getData());
        assertEquals("application/pdf", open.getType());
        screen.destroy();
        // Destroying the screen must also stop the adapter that replaced the first one.
        assertFalse(TestSupport.listening(list.getAdapter()));
    }

    @Test
    public void aRowWithoutUrlSaysUnavailableAndThePublisherDeletesOwn() {
        String uid = TestSupport.signIn("member@association.example");
        // This row has no link and is published by the signed-in user, so it both reports the
        // missing PDF and offers deletion.
        seed("May", null, uid);
        ViewAllNewsLetter letters = Robolectric.buildActivity(ViewAllNewsLetter.class).setup().get();
        View row = list(letters).findViewHolderForAdapterPosition(0).itemView;
        row.performClick();
        assertEquals("Newsletter Unavailable", ShadowToast.getTextOfLatestToast());
        // No viewer is started for a row without a link.
        assertNull(shadowOf(letters).getNextStartedActivity());

        row.findViewById(R.id.deletebtnbts).performClick();
        // Runs pending main-thread work, so the deletion and the list update are done before they
        // are checked.
        TestSupport.idle();
        assertFalse(document("May").exists());
        assertEquals(0, list(letters).getAdapter().getItemCount());
    }

    @Test
    public void enewsAddsANewsletterThatShowsInTheList() throws Exception {
        // The enews type in users/<uid> is what this test expects to reveal the add button that
        // the member test saw hidden.
        String uid = TestSupport.signIn("editor@association.example", "type", "enews");
        ViewAllNewsLetter letters = Robolectric.buildActivity(ViewAllNewsLetter.class).setup().get();
        // Lets pending main-thread work run before the add button is clicked.
        TestSupport.idle();
        letters.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(letters).getNextStartedActivity();
        assertEquals(AddNewsLetters.class.getName(), next.getComponent().getClassName());

        AddNewsLetters add = Robolectric.buildActivity(AddNewsLetters.class, next).setup().get();
        ActivitiesNoticeTest.pick(add.findViewById(R.id.month), "April");
        add.findViewById(R.id.uploadBtn).performClick();
        // Uploading before a file is chosen only shows a toast.
        assertEquals("No PDF Chosen", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.uploadimg).performClick();
        // The picker is started for a result and wraps an ACTION_GET_CONTENT intent; its result is
        // fed back below.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A small real file with a PDF header, so the chosen Uri points at readable content.
        File pdf = File.createTempFile("letter", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write("%PDF-1.4".getBytes());
        }
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        add.findViewById(R.id.uploadBtn).performClick();
        // Runs pending work so the upload and the Firestore write finish before they are read.
        TestSupport.idle();

        DocumentSnapshot written = document("April");
        assertEquals(uid, written.getString("fname"));
        assertEquals(YEAR, written.getString("dob"));
        // The stored link must be the Storage download URL of newsletter/<YEAR>/April.pdf,
        // matching the month chosen above.
        String url = FirebaseStorage.getInstance().getReference().child("newsletter/" + YEAR + "/April.pdf").getDownloadUrl().getResult().toString();
        assertEquals(url, written.getString("image"));
        // After saving, AddNewsLetters hands back to the list screen.
        next = shadowOf(add).getNextStartedActivity();
        assertEquals(ViewAllNewsLetter.class.getName(), next.getComponent().getClassName());

        letters = Robolectric.buildActivity(ViewAllNewsLetter.class, next).setup().get();
        // A fresh list screen built from that intent shows the new month.
        assertTrue(TestSupport.texts(list(letters)).contains("APRIL " + YEAR));
    }
}
