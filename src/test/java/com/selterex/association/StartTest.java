/*
 * Checks where the app lands when it is launched and how Login handles sign-in. launch() resolves
 * the package's launch intent, builds MainActivity from it, and then builds whatever activity
 * MainActivity started; the two start tests differ only in whether a user is signed in. loginWith
 * fills Login's fields and presses its button. Each login test first creates an account and then
 * signs out, so an account exists but nobody is signed in.
 */
package com.selterex.association;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Starts the manifest's launcher, then the screen it hands on to, and prints that screen. */
    private Activity launch() {
        // Resolving through the package manager tests the manifest's launcher entry rather than
        // naming the class directly.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selterex.association");
        Activity start = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // MainActivity is expected to finish once it has handed on.
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        // The next screen's class comes from the started intent, so this works whichever screen
        // MainActivity picks.
        Activity landed = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Runs pending main-thread work so the landed screen has loaded before its texts are
        // printed.
        TestSupport.idle();
        System.out.println("Landed on " + landed.getClass().getSimpleName() + ":\n" + TestSupport.texts(landed));
        return landed;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void signedOutStartLandsOnSecondMainActivity() {
        // Nobody is signed in after setUp, so this covers the signed-out branch.
        assertTrue(launch() instanceof SecondMainActivity);
    }

    @Test
    public void signedInStartLandsOnHomeActivity() {
        // The profile fields are written to users/<uid> alongside the signed-in account.
        TestSupport.signIn("member@association.example", "name", "member one", "fname", "member", "lname", "one");
        assertTrue(launch() instanceof HomeActivity);
    }

    /**
     * Runs pending work after the click, so any sign-in result has been delivered before the
     * caller checks it.
     */
    private Login loginWith(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextInputEditText) login.findViewById(R.id.email)).setText(email);
        ((TextInputEditText) login.findViewById(R.id.password)).setText(password);
        ((Button) login.findViewById(R.id.loginBtn)).performClick();
        TestSupport.idle();
        return login;
    }

    @Test
    public void emptyEmailShowsItsErrorAndSignsInNoOne() {
        TestSupport.signIn("member@association.example");
        // Signing out keeps the account and its known password but leaves no current user.
        FirebaseAuth.getInstance().signOut();
        Login login = loginWith("", TestSupport.PASSWORD);
        // An empty email must be flagged on the email field itself.
        assertEquals("Email is Required", ((TextInputEditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordLeavesTheUserSignedOut() {
        TestSupport.signIn("member@association.example");
        FirebaseAuth.getInstance().signOut();
        // The stored password differs, so the sign-in task fails and no user is set.
        Login login = loginWith("member@association.example", "wrong-password");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The form stays on screen for another try.
        assertTrue(login.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void rightPasswordOpensHomeActivity() {
        String uid = TestSupport.signIn("member@association.example");
        FirebaseAuth.getInstance().signOut();
        Login login = loginWith("member@association.example", TestSupport.PASSWORD);
        // Signing in with the right password restores the uid created above.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Login must close itself after opening HomeActivity.
        assertTrue(login.isFinishing());
    }
}
