package com.miviria.challenge.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.LoginFragment;
import com.miviria.challenge.frgs.MoreOptionFragmentNew;
import com.miviria.challenge.frgs.SimpleConfirmDialogFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.Test;

/** Log out: More tab, logout row, confirm. */
public class LogoutTest extends AccountTestBase {

    private void logOutFromMore() {
        view(R.id.mainLayout_moreButton).performClick();
        waitForScreen(MoreOptionFragmentNew.class);
        view(R.id.fragMoreOptionNew_logout).performClick();
        SimpleConfirmDialogFragment confirm = waitForDialog(SimpleConfirmDialogFragment.class);
        assertTrue(showsText(confirm.getView(), string(R.string.dlg_msg_confirm_logout)));
        // The left frame is the confirming choice; every logout in these tests starts from this
        // tap.
        confirm.getView().findViewById(R.id.DF_SimpleConfirm_frameLeft).performClick();
    }

    private static boolean sessionsOfUserEnded(String uid) {
        // allMatch is true when the uid has no sessions at all, so this also passes if none were
        // recorded.
        return server().sessions().stream().filter(s -> s.uid.equals(uid)).allMatch(s -> s.expired);
    }

    @Test
    public void facebookUserLogsOutToTheLoginScreen() {
        fbLoginAs("1000400", "EAAtokenOfDan");
        startApp();
        logOutFromMore();

        waitForScreen(LoginFragment.class);
        assertNotNull("the server was told", server().lastCall("fbLogout.php"));
        assertTrue(sessionsOfUserEnded("4"));
        MwPref pref = new MwPref(activity);
        assertFalse(pref.isLogin());
        assertFalse(pref.isFBLogin());
    }

    @Test
    public void onlyAFacebookLoginAsksTheServerAndWaitsForIt() {
        // An e-mail login logs out at once, without a server call.
        loginAs("amy@example.com", "run4fun");
        startApp();
        logOutFromMore();
        waitForScreen(LoginFragment.class);
        assertFalse(new MwPref(activity).isLogin());
        // Besides the login flag, an e-mail logout must clear the stored password.
        assertNull("the password is not kept", new MwPref(activity).getPassword());
        // settle lets any late request be recorded before the test asserts that fbLogout.php was
        // never called.
        settle();
        assertNull(server().lastCall("fbLogout.php"));

        // A Facebook login whose server logout fails stays logged in, on the More screen.
        fbLoginAs("1000400", "EAAtokenOfDan");
        // Expiring Dan's sessions makes the server refuse fbLogout.php, which is the failure this
        // half needs.
        server().expireSessions("4");
        startApp();
        logOutFromMore();
        // The test waits on the call rather than a screen, because success and failure end on
        // different screens.
        waitFor("the server's answer", () -> server().lastCall("fbLogout.php") != null);
        settle();
        assertTrue(topFragment() instanceof MoreOptionFragmentNew);
        assertTrue(new MwPref(activity).isFBLogin());
    }
}
