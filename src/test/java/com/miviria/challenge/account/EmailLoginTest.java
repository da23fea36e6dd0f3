/*
 * Covers the e-mail login form's failure paths. Each test reaches LoginMwFragment through
 * openEmailLogin, fills the fields and taps login. It then checks the toast or the recorded server
 * call, that the form is still on top, and that MwPref holds no login.
 */
package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.LoginMwFragment;

import org.junit.Test;

/**
 * Log in with e-mail and password (LoginFragment, then LoginMwFragment). A seeded user's login
 * that lands on the races screen is Start's test; here the failures.
 */
public class EmailLoginTest extends AccountTestBase {

    private void openEmailLogin() {
        startApp();
        waitForScreen(LoginFragment.class);
        view(R.id.loginFrag_mwLoginButton2).performClick();
        waitForScreen(LoginMwFragment.class);
    }

    @Test
    public void wrongPasswordShowsTheFailureAndStays() {
        openEmailLogin();
        type(R.id.loginMwFrag_emailEdit, "amy@example.com");
        type(R.id.loginMwFrag_passwordEdit, "run4fast");
        view(R.id.loginMwFrag_loginButton).performClick();

        waitForToast(string(R.string.login_failed));
        // Reading the password the server received shows the refusal came from a real login.php
        // call, not from the form.
        assertEquals("run4fast", server().lastCall("login.php").get("password"));
        // The screen is checked only after settle, so a navigation queued by the failure would
        // still be seen.
        settle();
        assertTrue(topFragment() instanceof LoginMwFragment);
        assertEquals(View.GONE, view(R.id.loginMwFrag_loadLayout).getVisibility());
        assertFalse(activity.getPref().isLogin());
    }

    @Test
    public void anEmptyFieldIsRefusedWithoutAsking() {
        openEmailLogin();
        type(R.id.loginMwFrag_emailEdit, "amy@example.com");
        view(R.id.loginMwFrag_loginButton).performClick();
        // The password is left empty here, and idle alone is enough because no server answer is
        // awaited.
        idle();
        assertEquals(string(R.string.login_failed), lastToast());

        // Now the other field is the empty one. The null lastCall below covers both attempts,
        // since no login.php call was recorded for either.
        type(R.id.loginMwFrag_emailEdit, "");
        type(R.id.loginMwFrag_passwordEdit, "run4fun");
        view(R.id.loginMwFrag_loginButton).performClick();
        settle();

        assertNull("nothing was sent", server().lastCall("login.php"));
        assertTrue(topFragment() instanceof LoginMwFragment);
        assertFalse(activity.getPref().isLogin());
    }
}
