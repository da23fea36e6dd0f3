package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.MainRacesFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Log in with Facebook: the login screen's Facebook button starts the SDK's login; Facebook's answer
 * (its login activity's result and its Graph "me" answer) is the host's part, given by the test;
 * from there the app logs in against the server stand-in and lands on the races screen.
 */
public class FacebookLoginTest extends AccountTestBase {

    private static final String DAN_FB_UID = "1000400";
    private static final String TOKEN = "EAAtestTokenForDan";

    private FacebookGraphHost facebook;

    @Before
    public void startFacebook() throws Exception {
        facebook = FacebookGraphHost.start();
        facebook.addUser(TOKEN, DAN_FB_UID, "Dan Huang");
        // Dan's phone is verified here, so nothing else comes after the login (PhoneVerifyTest).
        server().user("4").addProperty("phone", "0955000444");
        server().user("4").addProperty("phone_verified", 1);
    }

    @After
    public void stopFacebook() {
        facebook.stop();
    }

    @Test
    public void facebookLoginLandsOnTheRaces() throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        facebookLogin(TOKEN);

        waitForScreen(MainRacesFragment.class);
        MwPref pref = activity.getPref();
        assertTrue(pref.isLogin());
        assertTrue(pref.isFBLogin());
        assertEquals("4", pref.getUid());
        assertEquals("Dan Huang", pref.getUserProfile().name);

        Map<String, String> call = server().lastCall("fbLogin.php");
        assertEquals(DAN_FB_UID, call.get("fb_uid"));
        assertEquals(TOKEN, call.get("access_token"));
        waitFor("the user set up as this app's user",
                () -> server().user("4").has("ct_user"));
        // The account Facebook named is Dan's: no second account was made.
        assertEquals(1, server().all("users").stream()
                .filter(u -> u.has("fb_uid") && DAN_FB_UID.equals(u.get("fb_uid").getAsString())).count());
        settle();
        assertTrue("no other screen came over the races", topFragment() instanceof MainRacesFragment);
    }

    @Test
    public void aRefusedFacebookAnswerLeavesTheNextLoginFree() throws Exception {
        startApp();
        waitForScreen(LoginFragment.class);
        facebookLogin("EAAtokenGraphRefuses");
        // Graph refuses both "me" requests: the SDK's profile and the app's own.
        waitFor("Graph's refusals", () -> facebook.meAnswered() == 2);
        settle();

        // The app started again in the same process, the login now with Dan's token.
        startApp();
        waitForScreen(LoginFragment.class);
        facebookLogin(TOKEN);
        waitForScreen(MainRacesFragment.class);
        assertEquals("4", activity.getPref().getUid());
    }

    /** Taps the login screen's Facebook button and gives back Facebook's answer with this token. */
    private void facebookLogin(String token) throws Exception {
        view(R.id.loginFrag_fbLoginButton).performClick();
        idle();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("the SDK's login activity was started", login);
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, facebookAnswer(login.intent, token));
    }

    /**
     * What Facebook's login activity gives back: the SDK's own result for the request it was
     * started with, holding this access token for Dan's Facebook account.
     */
    private static Intent facebookAnswer(Intent started, String accessToken) throws Exception {
        Bundle extras = started.getBundleExtra("com.facebook.LoginFragment:Request");
        Parcelable request = extras.getParcelable("request");
        long now = System.currentTimeMillis();
        AccessToken token = new AccessToken(accessToken, FacebookSdk.getApplicationId(), DAN_FB_UID,
                Arrays.asList("public_profile", "email"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + 60L * 86400000L), new Date(now),
                new Date(now + 90L * 86400000L));
        Class<?> resultClass = Class.forName("com.facebook.login.LoginClient$Result");
        Method create = resultClass.getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        create.setAccessible(true);
        Parcelable result = (Parcelable) create.invoke(null, request, token);
        return new Intent().putExtra("com.facebook.LoginFragment:Result", result);
    }
}
