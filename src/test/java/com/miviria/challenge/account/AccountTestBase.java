package com.miviria.challenge.account;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.miviria.challenge.AppTestBase;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.data.MdbFbLogin;
import com.miviria.challenge.utils.prefs.MwPref;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * AppTestBase under AccountTestRunner, with the few helpers the account tests share. The Facebook
 * SDK's Graph requests go to FacebookGraphHost when a test starts one, and fail at once otherwise:
 * none leaves the machine.
 */
@RunWith(AccountTestRunner.class)
@Config(shadows = FacebookGraphHost.Shadow.class)
public abstract class AccountTestBase extends AppTestBase {

    /**
     * Runs before AppTestBase stops the server and clears the app's server setting: lets the
     * screens' background requests end (no new request for half a second), so that none is sent
     * after the setting is gone.
     */
    @After
    public void letTheRequestsEnd() {
        long end = System.currentTimeMillis() + 10000;
        long quietSince = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() < end) {
            idle();
            int now = server().calls().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app with this launch intent (e.g. a tapped notification's). */
    protected MWMainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MWMainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Logs in with a Facebook account through the app's own client, as LoginFragment does. */
    protected static void fbLoginAs(String fbUid, String accessToken) {
        MwPref pref = new MwPref(RuntimeEnvironment.getApplication());
        MwBase.RetVal ret = new MwLogin(pref).fbLogin("", fbUid, accessToken, 0, null);
        assertTrue("Facebook login of " + fbUid + ": " + ret.ret_str, ret.isOK());
        MdbFbLogin db = MdbFbLogin.getInstance(ret.ret_str);
        pref.setLogin(db.getUid(), fbUid + accessToken, db.getSignature(), true);
        ret = new MwUser(pref).getUserInfo();
        assertTrue("user info: " + ret.ret_str, ret.isOK());
        pref.setOwnerInfoStr(ret.ret_str);
    }

    protected void type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
    }

    protected String string(int resId) {
        return activity.getString(resId);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    protected static void waitForToast(String text) {
        waitFor("the message \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until a dialog of this type is showing, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends DialogFragment> T waitForDialog(Class<T> type) {
        Object[] found = new Object[1];
        waitFor(type.getSimpleName() + " showing", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isAdded() && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing() && f.getView() != null) {
                    found[0] = f;
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    /** True when a shown TextView under root has text containing this. */
    protected static boolean showsText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
