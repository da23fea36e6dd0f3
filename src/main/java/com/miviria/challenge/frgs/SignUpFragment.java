/*
 * Collects a name, email and password for a new account and runs the sign-up request off the UI
 * thread. The button's click listener validates the fields and posts runSignUp to the activity's
 * background handler. runSignUp calls MwLogin.signup, stores the login and fetched user info in
 * MwPref on success, and sends the background handler a Message with msgId() in arg2 and a result
 * code in arg1. msgDispatch accepts only messages carrying this fragment's msgId and posts the
 * matching message runnable to the UI handler; the fragment registers with the activity in
 * onResume and unregisters in onPause.
 */
package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.data.MdbLogin;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class SignUpFragment extends MWFragment {

    private EditText nameEdit, emailEdit, passwordEdit, confirmPasswordEdit;
    private Button signUpButton;

    /**
     * Each message runnable runs on the UI handler and returns early if the fragment is no longer
     * attached, because getActivity() is then null.
     */
    private Runnable runEmailExist = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }

            ((MWMainActivity)getActivity()).showMsg(R.string.msg_signup_email_exist);
        }
    };
    private Runnable runSignUpFailed = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }

            ((MWMainActivity)getActivity()).showMsg(R.string.msg_signup_failed);
        }
    };

    /**
     * Runs on the background handler, so the network calls do not block the UI thread. It reads
     * the field text at the moment it starts.
     */
    private Runnable runSignUp = new Runnable() {
        @Override
        public void run() {
            try {
                String name = nameEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String pass = passwordEdit.getText().toString();

                Message iMessage = new Message();
                // arg2 carries msgId() so that msgDispatch can tell this fragment's results from
                // other messages; arg1 carries the result code.
                iMessage.arg2 = msgId();

                MwPref mwPref = ((MWMainActivity)getActivity()).getPref();
                // Without preferences there is nowhere to store the login, so the request is
                // skipped and the failure code is used.
                if (mwPref == null) {
                    iMessage.arg1 = 20022;
                } else {
                    MwLogin mwLogin = new MwLogin(mwPref);
                    MwBase.RetVal ret = mwLogin.signup(name, email, pass);

                    switch (ret.err_type) {
                        case OK: {
                            MdbLogin uinfo = MdbLogin.getInstance(ret.ret_str);
                            // Stores the uid and signature from the response together with the
                            // entered password, then fetches the user info with those credentials.
                            // A failed info fetch still leaves arg1 at the success code.
                            mwPref.setLogin(uinfo.getUid(), pass,
                                    uinfo.getSignature(), false);
                            MwUser mwUser = new MwUser(mwPref);
                            MwBase.RetVal getInfoResult = mwUser.getUserInfo();
                            if (getInfoResult.isOK()) {
                                mwPref.setOwnerInfoStr(getInfoResult.ret_str);
                            }
                            iMessage.arg1 = 20020;
                        }
                        break;
                        case SIGNUP_EMAIL_EXIST:
                            iMessage.arg1 = 20021;
                            break;
                        default:
                            iMessage.arg1 = 20022;
                            break;
                    }

                }

                // The result is sent on every branch, so a code is always passed on for
                // msgDispatch.
                Handler h = ((MWMainActivity) getActivity()).getBGHandler();
                if (h != null) {
                    h.sendMessage(iMessage);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void msgDispatch(Message msg) {
        // Messages from other fragments are ignored. Only code 20021 gets its own message; any
        // other code for this fragment posts runSignUpFailed.
        if (msg.arg2 == msgId()) {
            Handler h = ((MWMainActivity) getActivity()).getUIHandler();
            switch (msg.arg1) {
                case 20021:
                    if (h != null) {
                        h.post(runEmailExist);
                    }
                    break;
                default:
                    if (h != null) {
                        h.post(runSignUpFailed);
                    }
                    break;
            }
        }
    }

    @Override
    public int msgId() {
        return 0x10300;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sign_up, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        nameEdit = (EditText) view.findViewById(R.id.signUpFrag_nameEdit);
        emailEdit = (EditText) view.findViewById(R.id.signUpFrag_emailEdit);
        passwordEdit = (EditText) view.findViewById(R.id.signUpFrag_passwordEdit);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.signUpFrag_confirmPasswordEdit);
        signUpButton = (Button) view.findViewById(R.id.signUpFrag_signUpButton);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in the order name, email, password, confirmation. The first check
                // that fails shows its message and returns before anything is posted.
                if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    ((MWMainActivity) getActivity()).showMsg(R.string.msg_need_name);
                    return;
                }
                if (TextUtils.isEmpty(emailEdit.getText().toString())) {
                    ((MWMainActivity) getActivity()).showMsg(R.string.msg_need_email);
                    return;
                }
                String password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ((MWMainActivity) getActivity()).showMsg(R.string.msg_need_password);
                    return;
                }
                String confirmPassword = confirmPasswordEdit.getText().toString();
                // TextUtils.equals compares content, so a confirmation that differs in any
                // character, or is empty while the password is not, is rejected.
                if (!TextUtils.equals(password, confirmPassword)) {
                    ((MWMainActivity) getActivity()).showMsg(R.string.msg_password_inconsistent);
                    return;
                }

                Handler h = ((MWMainActivity) getActivity()).getBGHandler();
                if (h != null) {
                    h.post(runSignUp);
                }
            }
        });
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

}
