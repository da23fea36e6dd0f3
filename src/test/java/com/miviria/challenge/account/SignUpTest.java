/*
 * Drives the sign-up screen from the login screen: openSignUp reaches the form, and fill types the
 * four fields and taps the button. Each test then checks the screen reached, the toast shown, the
 * app's stored login and the users the test server holds. A success must create the user on the
 * server and log the app in as that user. A known e-mail, or a form that fails its checks on the
 * device, must leave the server's users and the login as they were.
 */
package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.frgs.PhoneVerifyFragment;
import com.miviria.challenge.frgs.SignUpFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.Test;

/** Sign up with name, e-mail and password (SignUpFragment). */
public class SignUpTest extends AccountTestBase {

    /**
     * Each test calls this first so the form's views exist before fill types into them.
     */
    private void openSignUp() {
        startApp();
        waitForScreen(LoginFragment.class);
        view(R.id.loginFrag_signUpButton).performClick();
        waitForScreen(SignUpFragment.class);
    }

    /**
     * All four fields are typed on every call, so a call with one empty or mismatched value tests
     * only that value's message. The form can be filled again after a refused tap, as
     * theFormIsCheckedBeforeAsking does four times in a row.
     */
    private void fill(String name, String email, String password, String confirm) {
        type(R.id.signUpFrag_nameEdit, name);
        type(R.id.signUpFrag_emailEdit, email);
        type(R.id.signUpFrag_passwordEdit, password);
        type(R.id.signUpFrag_confirmPasswordEdit, confirm);
        view(R.id.signUpFrag_signUpButton).performClick();
    }

    @Test
    public void aNewUserIsCreatedAndLoggedIn() {
        openSignUp();
        fill("Fay Lee", "fay@example.com", "fay12345", "fay12345");

        // Logged in, the app opens the races; a new user has no verified phone, so the app asks
        // for it on top of them.
        waitForScreen(PhoneVerifyFragment.class);
        // The races screen stays added under the phone prompt, so it is looked for among all
        // fragments rather than as the top one.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MainRacesFragment && f.isAdded()));
        JsonObject fay = server().userByEmail("fay@example.com");
        assertNotNull("the server has the new user", fay);
        assertEquals("Fay Lee", fay.get("name").getAsString());
        assertEquals("fay12345", fay.get("password").getAsString());

        MwPref pref = activity.getPref();
        assertTrue(pref.isLogin());
        // The stored uid must equal the id the server gave the new row, which ties the login to
        // this very user rather than to any logged-in state.
        assertEquals(fay.get("id").getAsString(), pref.getUid());
        assertEquals("Fay Lee", pref.getUserProfile().name);
    }

    @Test
    public void anExistingEmailShowsTheEmailExistsMessage() {
        openSignUp();
        // The user count is taken before the attempt so the test can show afterwards that no row
        // was added.
        int users = server().all("users").size();
        fill("Amy Again", "amy@example.com", "another1", "another1");

        waitForToast(string(R.string.msg_signup_email_exist));
        settle();
        assertTrue(topFragment() instanceof SignUpFragment);
        assertFalse(activity.getPref().isLogin());
        assertEquals(users, server().all("users").size());
        // The existing user's password is still the seeded one, so the refused sign-up did not
        // overwrite the account either.
        assertEquals("run4fun", server().userByEmail("amy@example.com").get("password").getAsString());
    }

    @Test
    public void theFormIsCheckedBeforeAsking() {
        openSignUp();
        // Each call breaks one rule: first the confirmation differs from the password by one
        // character, then the name, the e-mail and the password are empty in turn.
        fill("Fay Lee", "fay@example.com", "fay12345", "fay1234");
        idle();
        assertEquals(string(R.string.msg_password_inconsistent), lastToast());

        fill("", "fay@example.com", "fay12345", "fay12345");
        idle();
        assertEquals(string(R.string.msg_need_name), lastToast());

        fill("Fay Lee", "", "fay12345", "fay12345");
        idle();
        assertEquals(string(R.string.msg_need_email), lastToast());

        fill("Fay Lee", "fay@example.com", "", "");
        settle();
        assertEquals(string(R.string.msg_need_password), lastToast());

        // No sign-up request was recorded at all, so each of the four refusals happened on the
        // device.
        assertNull("nothing was sent", server().lastCall("signup.php"));
        assertNull(server().userByEmail("fay@example.com"));
        assertTrue(topFragment() instanceof SignUpFragment);
    }
}
