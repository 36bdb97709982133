/*
 * Drives the home screen under Robolectric and checks what it does for different signed-in users.
 * Each test seeds Firestore and the signed-in user's fields, builds the activity, and then reads
 * back the started intents, dialogs, drawer state, or the Realtime Database tree the screen wrote.
 * The private helpers share a fixed order: `home` signs in before the activity is built, `tap` and
 * `settle` act on a live activity, and `database` reads the database only after idling so pending
 * writes have landed. The version document written in `setUp` is what the two version tests
 * overwrite or delete.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Seeding the update document before any activity starts lets the member tests assert that
        // no dialog appears; the version tests replace this document before launching.
        FirebaseFirestore.getInstance().collection("values").document("update").set(TestSupport.map("update", "2021.29"));
    }

    private HomeActivity home(String... fields) {
        // Signing in must come before the activity is built, because with no current user the
        // screen goes straight to Login (see the last test); `fields` are key/value pairs for the
        // user's record.
        TestSupport.signIn("member@association.example", fields);
        // `setup()` runs the activity through resume; the idle that follows lets queued callbacks
        // finish, so the grid, dialogs and token writes exist before any assertion.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.idle();
        return home;
    }

    /** Taps the grid's button at position and returns the screen it starts. */
    private Intent tap(HomeActivity home, int position) {
        GridView grid = (GridView) home.findViewById(R.id.activity_grids);
        // Passing a null convertView makes the adapter build a fresh cell, so this works without
        // the grid being laid out, and its click handler is the same one the grid cell uses.
        grid.getAdapter().getView(position, null, grid).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Lets the drawer's slide run to its end: it moves as the screen is drawn. */
    private static void settle(HomeActivity home) {
        // The bitmap only gives `draw` a target; 20 rounds of 50 ms come to one simulated second,
        // which is enough for the slide to finish.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> database() {
        // A one-element array holds the result because the anonymous listener cannot assign a
        // local variable.
        final Object[] tree = new Object[1];
        FirebaseDatabase.getInstance().getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                tree[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        // Idling lets `onDataChange` run; if it never runs or the read is cancelled, the caller
        // gets null.
        TestSupport.idle();
        return (Map<String, Object>) tree[0];
    }

    @Test
    public void memberGridOpensSubCommitteeFromHomeAndShowsNoDialog() {
        HomeActivity home = home("name", "member one");
        GridView grid = (GridView) home.findViewById(R.id.activity_grids);
        // A plain member gets 8 tiles; a dev user gets a ninth at index 8 (next test).
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals("Sub Committees", ((TextView) grid.getAdapter().getView(6, null, grid)).getText().toString());
        Intent next = tap(home, 6);
        assertEquals(SubCommittee.class.getName(), next.getComponent().getClassName());
        // The tile at index 6 passes "kahanse" = "home", but the tile at index 0 passes no extras
        // at all, so only some tiles mark where they were started from.
        assertEquals("home", next.getStringExtra("kahanse"));
        assertNull(tap(home, 0).getExtras());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void devGridAddsUploadMembers() {
        HomeActivity home = home("name", "dev one", "type", "dev");
        GridView grid = (GridView) home.findViewById(R.id.activity_grids);
        assertEquals(9, grid.getAdapter().getCount());
        assertEquals("Upload Members", ((TextView) grid.getAdapter().getView(8, null, grid)).getText().toString());
        Intent next = tap(home, 8);
        assertEquals(Uploads.class.getName(), next.getComponent().getClassName());
        // Upload Members starts Uploads at "i" = "0", the first step of the one-row-per-launch
        // import that MembersTest covers.
        assertEquals("0", next.getStringExtra("i"));
    }

    @Test
    public void menuOpensDrawerWhoseCommitteeItemOpensSecretaryFromHome() {
        HomeActivity home = home("name", "member one");
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer);
        home.findViewById(R.id.menubtn).performClick();
        // The click only starts the drawer's slide; without settling, `isDrawerOpen` would still
        // be false.
        settle(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        NavigationView nav = (NavigationView) home.findViewById(R.id.navigationView);
        // Calls the selection listener directly, as a tap in the drawer would; the screen both
        // starts SecretaryActivity and finishes itself.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.comm));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SecretaryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("home", next.getStringExtra("kahanse"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesAnOpenDrawerThenGoesToSecondMain() {
        HomeActivity home = home("name", "member one");
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer);
        // With `animate` false the drawer is open at once, so the first back press sees it open.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer and starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.onBackPressed();
        // With the drawer closed, the second back press leaves to SecondMainActivity.
        assertEquals(SecondMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutAsksThenSignsOutToSecondMain() {
        HomeActivity home = home("name", "member one");
        home.findViewById(R.id.logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The logout button only shows the dialog; nothing is started until it is confirmed.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The neutral button is the confirming one: it signs out and then opens
        // SecondMainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SecondMainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void tokenGoesToTheNodesOfBothGroups() {
        // The last two pairs set both group fields, which adds two nodes to the two that every
        // signed-in user gets.
        home("name", "member one", "edudt", "DT", "special", "special");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<String, Object> db = database();
        for (String node : new String[]{"Tokens", uid + "Tokens", "DTTokens", "SpecialNotice"}) {
            // Every node keeps one entry per user under the uid, and that entry holds the current
            // instance token.
            Map<String, Object> entry = (Map<String, Object>) ((Map<String, Object>) db.get(node)).get(uid);
            assertEquals(FirebaseInstanceId.getInstance().getToken(), entry.get("token"));
        }
        // Exactly four top-level nodes means the screen writes nowhere else.
        assertEquals(4, db.size());
    }

    @Test
    public void userWithoutGroupFieldsWritesOnlyThePlainTokenNodes() {
        home("name", "member one", "edudt", "dt");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A lowercase "dt" adds no DTTokens node, so the group match is case-sensitive; with no
        // "special" field there is no SpecialNotice node either.
        assertEquals(new HashSet<>(Arrays.asList(uid + "Tokens", "Tokens")), database().keySet());
    }

    @Test
    public void missingVersionShowsInternetUnavailable() {
        // With no version document, the screen shows the connectivity dialog instead of the update
        // check.
        FirebaseFirestore.getInstance().collection("values").document("update").delete();
        home("name", "member one");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).startsWith("Internet Unavailable!"));
    }

    @Test
    public void newerVersionShowsAppUpdate() {
        // A stored version newer than the seeded one makes the screen show the update dialog,
        // which quotes that version.
        FirebaseFirestore.getInstance().collection("values").document("update").set(TestSupport.map("update", "2021.30"));
        home("name", "member one");
        String texts = TestSupport.texts(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView());
        assertTrue(texts, texts.startsWith("App Update") && texts.contains("App Version : v2021.30"));
    }

    @Test
    public void signedOutGoesToLogin() {
        // No sign-in here, so the screen redirects to Login and finishes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        // When signed out, the screen writes no token to any node.
        assertTrue(database().isEmpty());
    }
}
