/*
 * Signs a user in with email and password. The login button hides the keyboard and rejects empty
 * fields with a message; otherwise it shows the loading layer and posts run_login to the
 * activity's background handler. run_login calls the server, stores uid, password and signature in
 * MwPref, saves owner info, and sends a message tagged with this fragment's msgId carrying 20010
 * or 20013. msgDispatch acts only on 20013, posting runLoginFailed to the UI handler to hide the
 * loader and show login_failed.
 */
package com.miviria.challenge.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.data.MdbLogin;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class LoginMwFragment extends MWFragment {

    private final static String TAG = "LoginMwFragment";
    /**
     * While DEBUG is false, the debug logs and the test-account shortcut in preCheckAcc are
     * skipped.
     */
    private final static Boolean DEBUG = false;

    private EditText emailEdit, passwordEdit;
    private Button loginButton;
    private LinearLayout loadLayout;

    private static final String TEST_CHECK = "@j!23";
    private static final String TEST_ACC = "tester@sample-mail.example";
    private static final String TEST_PWD = "YOUR_TEST_PASSWORD";

    @Override
    public int msgId() {
        return 256;
    }

    @Override
    public void msgDispatch(Message msg) {
        // Messages are matched on arg2 against msgId; a success code leaves the loading layer as
        // it is.
        if ( msg.arg2 == msgId() ) {
            Handler handler = ((MWMainActivity)getActivity()).getUIHandler();
            if ( msg.arg1 == 20013 && handler != null ) {
                handler.post(runLoginFailed);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login_mw, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        emailEdit = view.findViewById(R.id.loginMwFrag_emailEdit);
        passwordEdit = view.findViewById(R.id.loginMwFrag_passwordEdit);

        loginButton = (Button) view.findViewById(R.id.loginMwFrag_loginButton);

        loadLayout = (LinearLayout) view.findViewById(R.id.loginMwFrag_loadLayout);

        loginButton.setOnClickListener(v -> {
            hideSoftKeyboard();

            // preCheckAcc runs before the emptiness check, so any substituted text is what gets
            // checked and sent.
            preCheckAcc();

            // Both fields need only be non-empty; the server judges everything else.
            if ( TextUtils.isEmpty(emailEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText()) ) {
                ((MWMainActivity) getActivity()).showMsg(R.string.login_failed);
            } else {
                loadLayout.setVisibility(View.VISIBLE);

                /* do login api */
                Handler handler = ((MWMainActivity)getActivity()).getBGHandler();
                if ( handler != null ) handler.post(run_login);
            }


        });

    }

    // with DEBUG enabled, a special account string fills in the test credentials
    private void preCheckAcc() {
        String acc = emailEdit.getText().toString();
        if ( DEBUG ) Log.d(TAG, "preCheckAcc: "+acc);
        if ( DEBUG && !acc.isEmpty() && acc.equals(TEST_CHECK) ) {
            emailEdit.setText(TEST_ACC);
            passwordEdit.setText(TEST_PWD);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    public static LoginMwFragment newInstance() {
        LoginMwFragment fragment = new LoginMwFragment();
        return fragment;
    }

    private Runnable run_login = new Runnable() {
        @Override
        public void run() {
            // arg2 tags the reply with msgId; arg1 is set to 20010 or 20013 below.
            Message msg = new Message();
            msg.arg2 = msgId();

            FragmentActivity activity = getActivity();
            if ( activity == null ) return;

            MwPref mw_pref = ((MWMainActivity) activity).getPref();
            // Missing preferences are reported as a failure without calling the server.
            if ( mw_pref == null ) {
                msg.arg1 = 20013;
            } else {
                MwLogin login_api = new MwLogin(mw_pref);
                MwBase.RetVal retval = login_api.login(emailEdit.getText().toString(), passwordEdit.getText().toString(), null);
                if ( retval.isOK() ) {
                    MdbLogin db = MdbLogin.getInstance(retval.ret_str);
                    // The typed password is saved as the login secret, with false where the
                    // Facebook login passes true.
                    mw_pref.setLogin(db.getUid(), passwordEdit.getText().toString(), db.getSignature(), false);

                    //get owner info
                    MwUser user_api = new MwUser(mw_pref);
                    // A failed owner-info request is ignored; the login still reports 20010.
                    retval = user_api.getUserInfo();
                    if ( retval.isOK() ) {
                        mw_pref.setOwnerInfoStr(retval.ret_str);
                    }

                    msg.arg1 = 20010;

                } else {
                    msg.arg1 = 20013;
                }
            }

            // Checked again after the network calls; if the fragment has detached, no message is
            // sent.
            activity = getActivity();
            if ( activity == null ) return;

            Handler bg_handler = ((MWMainActivity)activity).getBGHandler();
            if ( bg_handler != null )
                bg_handler.sendMessage(msg);
        }
    };

    /**
     * Unlike the Facebook screen, this always shows the generic login_failed text.
     */
    private Runnable runLoginFailed = () -> {
        //use as login fail process
        loadLayout.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        if ( activity != null ) {
            ((MWMainActivity) activity).showMsg(R.string.login_failed);
        }
    };

    private void hideSoftKeyboard() {
        if ( DEBUG ) Log.d(TAG, "hideSoftKeyboard()");
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // With nothing focused, a new unattached View is used so hideSoftInputFromWindow still has
        // a view to take a window token from.
        if ( view == null ) view = new View(getActivity());
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
