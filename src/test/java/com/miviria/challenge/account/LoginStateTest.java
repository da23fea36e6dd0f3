package com.miviria.challenge.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * MwPref's login state, which picks the first screen: logged in takes a login flag (e-mail or
 * Facebook) and a stored profile; a flag without a profile logs out.
 */
public class LoginStateTest extends AccountTestBase {

    private static final String PROFILE = "{\"uid\":\"7\",\"name\":\"Gil\"}";

    @Test
    public void loggedInTakesAFlagAndAStoredProfile() {
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        assertFalse(pref.isLogin());

        // A flag without a profile is no login, and clears the flag.
        pref.setLogin("7", "pw", "SIG", false);
        assertFalse(pref.isLogin());
        pref.setOwnerInfoStr(PROFILE);
        assertFalse("the flag was cleared", pref.isLogin());

        pref.setLogin("7", "pw", "SIG", false);
        assertTrue(pref.isLogin());
        assertFalse(pref.isFBLogin());

        // A profile without a uid is no profile.
        pref.setOwnerInfoStr("{\"name\":\"Gil\"}");
        assertFalse(pref.isLogin());

        pref.setOwnerInfoStr(PROFILE);
        pref.setLogin("7", "fb7token", "SIG", true);
        assertTrue(pref.isLogin());
        assertTrue(pref.isFBLogin());

        pref.setLogout();
        assertFalse(pref.isLogin());
        assertFalse(pref.isFBLogin());
    }

    @Test
    public void aStartTellsTheServerTheLanguageOfTheDevice() {
        Locale was = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        try {
            loginAs("amy@example.com", "run4fun");
            startApp();
            waitFor("the language sent", () -> server().lastCall("setUserLanguage.php") != null);
            assertEquals("simplified Chinese", "4", server().lastCall("setUserLanguage.php").get("language_id"));
        } finally {
            Locale.setDefault(was);
        }
    }
}
