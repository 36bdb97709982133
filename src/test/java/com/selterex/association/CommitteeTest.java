/*
 * Robolectric tests for ReachUs, SecretaryActivity and SubCommittee, whose lists are built from
 * the users documents seeded in setUp. Each screen gets a kahanse extra, and back press starts the
 * screen it names: home goes to HomeActivity, second to SecondMainActivity and login to Login.
 * Destroying a screen, or replacing SubCommittee's adapter by picking another committee, must
 * leave the old adapter not listening.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommitteeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // The b, c and d values hold role entries joined by ], each a role name followed by a
        // committee word, such as Chairmanstudy; u1 also carries a comm post and the phone the SMS
        // test dials, while u3 has only a name.
        user("u1", "name", "asha rao", "comm", "President", "study", "x", "b", "Chairmanstudy]Memberseminar",
                "finance", "x", "d", "Memberaudit]Treasurerfinance", "phone", "9876543210");
        user("u2", "name", "ravi iyer", "comm", "Hon. Secretary", "seminar", "x", "b", "Chairmanseminar");
        user("u3", "name", "meena shah");
    }

    /**
     * Fields are alternating key and value strings handed to TestSupport.map.
     */
    private static void user(String id, String... fields) {
        FirebaseFirestore.getInstance().collection("users").document(id).set(TestSupport.map(fields));
    }

    private static <T extends android.app.Activity> T open(Class<T> screen, String kahanse) {
        return controller(screen, kahanse).get();
    }

    /**
     * Both open and this put kahanse on the intent; returning the controller lets a test destroy
     * the screen later.
     */
    private static <T extends android.app.Activity> ActivityController<T> controller(Class<T> screen, String kahanse) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("kahanse", kahanse)).setup();
    }

    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void reachUsWritesAMailAndGoesBackHome() {
        ReachUs reachUs = open(ReachUs.class, "home");
        // ReachUs shows Config.EMAIL, and its mail button starts ACTION_SENDTO with a mailto: URI
        // for that address.
        assertTrue(TestSupport.texts(reachUs).contains(Config.EMAIL));
        reachUs.findViewById(R.id.mailbtn).performClick();
        Intent mail = shadowOf(reachUs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Config.EMAIL, mail.getDataString());
        reachUs.onBackPressed();
        assertEquals(HomeActivity.class.getName(), next(reachUs));
    }

    @Test
    public void secretaryListsPostHoldersByPostAndGoesBackToSecondMain() {
        ActivityController<SecretaryActivity> screen = controller(SecretaryActivity.class, "second");
        SecretaryActivity secretary = screen.get();
        RecyclerView list = TestSupport.layout((RecyclerView) secretary.findViewById(R.id.result_list));
        // Only u1 and u2 have a comm post, so u3 is absent; names show as CA plus the upper-cased
        // name, and Hon. Secretary is listed before President.
        assertEquals("CA RAVI IYER\nHon. Secretary\nCA ASHA RAO\nPresident\n", TestSupport.texts(secretary));
        secretary.onBackPressed();
        assertEquals(SecondMainActivity.class.getName(), next(secretary));
        screen.destroy();
        assertFalse(TestSupport.listening(list.getAdapter()));
    }

    @Test
    public void subCommitteeShowsStudyCircleThenTheCommitteePicked() {
        ActivityController<SubCommittee> screen = controller(SubCommittee.class, "login");
        SubCommittee sub = screen.get();
        RecyclerView list = TestSupport.layout((RecyclerView) sub.findViewById(R.id.result_list));
        // With no committee picked the list shows Study Circle, with u1 as Chairman from its
        // Chairmanstudy entry.
        assertEquals("Study Circle\nCA ASHA RAO\nChairman\n", TestSupport.texts(sub));
        RecyclerView.Adapter<?> study = list.getAdapter();
        ((TextInputEditText) sub.findViewById(R.id.type)).setText("Finance Committee");
        TestSupport.layout(list);
        assertEquals("Finance Committee\nCA ASHA RAO\nTreasurer\n", TestSupport.texts(sub));
        assertFalse(TestSupport.listening(study));
        sub.onBackPressed();
        assertEquals(Login.class.getName(), next(sub));
        screen.destroy();
        assertFalse(TestSupport.listening(list.getAdapter()));
    }

    @Test
    public void subCommitteeShowsOnlyTheRoleTaggedWithThePickedCommittee() {
        // u4's Chairmandirect gives Chairman; u5 has a direct field but only Memberindirect and
        // Membercompany entries, none of which is shown, so indirect does not count as direct.
        user("u4", "name", "a one", "direct", "x", "c", "Chairmandirect]Memberindirect");
        user("u5", "name", "b two", "direct", "y", "c", "Memberindirect]Membercompany");
        SubCommittee sub = open(SubCommittee.class, "home");
        ((TextInputEditText) sub.findViewById(R.id.type)).setText("Direct Tax");
        TestSupport.layout((RecyclerView) sub.findViewById(R.id.result_list));
        assertEquals("Direct Tax\nCA A ONE\nChairman\nCA B TWO\n", TestSupport.texts(sub));
    }

    @Test
    public void subCommitteeContactButtonsToggleAndStartTheirIntents() {
        SubCommittee sub = open(SubCommittee.class, "home");
        View row = TestSupport.layout((RecyclerView) sub.findViewById(R.id.result_list)).getChildAt(0);
        View sms = row.findViewById(R.id.messagemall);
        // Tapping the name shows the SMS button, whose click starts an sms: URI with u1's phone;
        // tapping the status text hides the button again.
        row.findViewById(R.id.name_text).performClick();
        assertEquals(View.VISIBLE, sms.getVisibility());
        sms.performClick();
        assertEquals("sms:9876543210", shadowOf(sub).getNextStartedActivity().getDataString());
        ((TextView) row.findViewById(R.id.status_text)).performClick();
        assertEquals(View.GONE, sms.getVisibility());
        sub.onBackPressed();
        assertEquals(HomeActivity.class.getName(), next(sub));
    }
}
