package com.miviria.challenge.connects.mwapiv1;

import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Client for login, sign-up and logout. Login and sign-up carry only auth and the typed
 * credentials, as there is no signature yet; their answers hold "uid" and "signature" (see
 * MdbLogin and MdbFbLogin).
 */
public class MwLogin extends MwBase {

    private static final String LOGIN = "login.php";
    private static final String FB_LOGIN = "fbLogin.php";
    private static final String FB_LOGOUT = "fbLogout.php";
    private static final String SIGNUP = "signup.php";
    private static final String SETUP_CT_USER = "setupCtUser.php";

    public MwLogin(MwPref pref) {
        super(pref);
    }

    /**
     * The password is sent as typed; the app keeps it to build the token. registration_id is sent
     * only when not null.
     */
    public RetVal login(String email, String password, String registration_id) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("auth", getAuth()));
        pairs.add(new BasicNameValuePair("email", email));
        pairs.add(new BasicNameValuePair("password", password));
        if (registration_id != null) {
            pairs.add(new BasicNameValuePair("registration_id", registration_id));
        }
        return runCommand(LOGIN, pairs);
    }

    /**
     * Logs in with a Facebook account. The expiry date of the access token is sent as a decimal
     * long. registration_id is sent only when not null.
     */
    public RetVal fbLogin(String email, String fb_uid, String access_token, long expire_date, String registration_id) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("auth", getAuth()));
        pairs.add(new BasicNameValuePair("email", email));
        pairs.add(new BasicNameValuePair("fb_uid", fb_uid));
        pairs.add(new BasicNameValuePair("access_token", access_token));
        pairs.add(new BasicNameValuePair("expire_date", String.valueOf(expire_date)));
        if (registration_id != null) {
            pairs.add(new BasicNameValuePair("registration_id", registration_id));
        }
        return runCommand(FB_LOGIN, pairs);
    }

    /**
     * An email that already has an account answers SIGNUP_EMAIL_EXIST.
     */
    public RetVal signup(String name, String email, String password) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("auth", getAuth()));
        pairs.add(new BasicNameValuePair("name", name));
        pairs.add(new BasicNameValuePair("email", email));
        pairs.add(new BasicNameValuePair("password", password));
        return runCommand(SIGNUP, pairs);
    }

    /**
     * Ends the session of the logged-in user on the server.
     */
    public RetVal fbLogout() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        return runCommand(FB_LOGOUT, pairs);
    }

    /**
     * Marks the logged-in user as a user of this app.
     */
    public RetVal setupCtUser() {
        RetVal ret;
        if (_mw_pref.getSignature() == null || _mw_pref.getUid() == null || _mw_pref.getPassword() == null) {
            ret = new RetVal();
            ret.err_type = ErrorType.FAIL;
            return ret;
        }

        List<NameValuePair> pairs = AuthPairs();
        return runCommand(SETUP_CT_USER, pairs);
    }
}
