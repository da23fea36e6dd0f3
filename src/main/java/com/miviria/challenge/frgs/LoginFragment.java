/*
 * Offers the sign-in entry screen: buttons open the email login or sign-up screens through
 * MWMainActivity.replaceFragment, and the Facebook button runs a multi-thread login. The SDK
 * callback asks FbApi for the user, and userData stores it and posts run_fb_login to the
 * activity's background handler. That runnable logs in to the server, saves credentials and owner
 * info in MwPref, and sends a message tagged with this fragment's msgId. msgDispatch picks out
 * failures and posts runLoginFailed to the UI handler, which reads errorMsg to choose the text
 * shown.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.FbApi;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwLogin;
import com.miviria.challenge.connects.mwapiv1.MwUser;
import com.miviria.challenge.connects.mwapiv1.data.MdbFbLogin;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetupAsChallengeUserTask;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends MWFragment {

    private final static String TAG = "LoginFragment";

    /**
     * Replaced on each Facebook attempt with one created by the activity, then passed to
     * LoginManager.registerCallback; it is null if the host is not MWMainActivity.
     */
    CallbackManager _callbackManager;

    private Context mContext;

    private TextView mwLoginButton2, textViewForgetPassword, textViewAppVersion;
    private ImageButton fbLoginButton, mwLoginButton;
    private Button signUpButton;

    /**
     * Stops a second Facebook login from starting while one runs; cleared on cancel and error.
     */
    private boolean doingFbLogin = false;
    private LinearLayout loadLayout;
    private LinearLayout layoutResetPresent;

    /**
     * Server error text taken from msg.obj; when null, runLoginFailed falls back to the
     * login_failed string.
     */
    private String errorMsg;

    /**
     * Set in onAttach from the activity; it stays null until then, so the version label and the
     * reset handler check it first.
     */
    private MwPref mwPref = null;

    private boolean showPresentFrag = false;

    @Override
    public int msgId() {
        return 66048;
    }

    @Override
    public void msgDispatch(Message msg) {
        // Only messages whose arg2 equals this fragment's msgId are handled, and of those only
        // arg1 20013, the value run_fb_login sets on failure. msg.obj may be null, which resets
        // errorMsg to null for the generic text.
        if ( msg.arg2 == msgId() ) {
            Handler handler = ((MWMainActivity)getActivity()).getUIHandler();
            if ( msg.arg1 == 20013 ) {
                errorMsg = (String) msg.obj;
                // runLoginFailed changes views, so it is posted to the UI handler rather than run
                // inline.
                if ( handler != null )
                    handler.post(runLoginFailed);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        fbLoginButton = (ImageButton) view.findViewById(R.id.loginFrag_fbLoginButton);
        mwLoginButton = (ImageButton) view.findViewById(R.id.loginFrag_mwLoginButton);
        mwLoginButton2 = view.findViewById(R.id.loginFrag_mwLoginButton2);
        signUpButton = (Button) view.findViewById(R.id.loginFrag_signUpButton);
        loadLayout = (LinearLayout) view.findViewById(R.id.loginFrag_loadLayout);
        layoutResetPresent = (LinearLayout) view.findViewById(R.id.loginFrag_resetPresent);
        textViewAppVersion = (TextView) view.findViewById(R.id.loginFrag_appVersion);
        textViewForgetPassword = (TextView) view.findViewById(R.id.loginFrag_forgetPassword);

        // The image login button is hidden; mwLoginButton2 opens the same LOGIN_MW screen.
        mwLoginButton.setVisibility(View.GONE);

        mwLoginButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if ( activity instanceof MWMainActivity ) {
                ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.LOGIN_MW, false, true, null);
            }
        });

        mwLoginButton2.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if ( activity instanceof MWMainActivity ) {
                ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.LOGIN_MW, false, true, null);
            }
        });

        fbLoginButton.setOnClickListener(v -> {
            doFbLogin();
        });

        signUpButton.setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if ( activity instanceof MWMainActivity ) {
                ((MWMainActivity) activity).replaceFragment(FragUtils.FragID.SIGNUP,
                        false,
                        true,
                        null);
            }
        });

        layoutResetPresent.setOnClickListener(v -> {
            resetPresentHandle();
        });

        // The forgot-password link starts hidden; its handler opens a web page through an
        // ACTION_VIEW intent.
        textViewForgetPassword.setVisibility(View.GONE);
        textViewForgetPassword.setOnClickListener(v -> {
            forgetPassword();
        });

        // onAttach runs before onViewCreated, so mwPref is already set here when the host is
        // MWMainActivity.
        if ( mwPref != null )
            textViewAppVersion.setText(mwPref.getAppVersion());

    }

    private void forgetPassword() {
        Uri uri = Uri.parse("https://www.sample-runs.example/artapp/forgetPasswd.php");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private int resetCount = 0;
    // more than five taps within three seconds reset the present-app preference
    private void resetPresentHandle() {
        Log.d(TAG, "resetPresentHandle " + resetCount);
        // Only the first tap of a burst schedules the counter back to zero after 3000 ms, so the
        // window is fixed from that tap. Example: taps at 0, 0.5, 1, 1.5, 2 and 2.5 s reach a
        // count of 6 and reset the preference, and a seventh tap before 3 s resets it again.
        if ( resetCount == 0 ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetCount = 0;
                }
            }, 3000);
        }

        resetCount++;

        if ( resetCount > 5 ) {
            if ( mwPref != null ) {
                mwPref.resetPrefPresentApp();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
        // The cast requires the host to be MWMainActivity; any other activity throws
        // ClassCastException here.
        mwPref = ((MWMainActivity)mContext).getPref();
    }
    @Override
    public void onResume() {
        // Registers this fragment with the activity while resumed; onPause removes it again.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    void doFbLogin() {
        // The loading layer is shown before the in-progress check, so a repeat tap leaves it
        // visible and returns.
        loadLayout.setVisibility(View.VISIBLE);

        if ( doingFbLogin ) return;

        // Signs out of the SDK and clears the app's saved login, so the new attempt starts without
        // an earlier session.
        preLogout();
        ((MWMainActivity)getActivity()).getPref().setLogout();

        doingFbLogin = true;

        /* handle the result */
        _callbackManager = createCallbackManager();
        // Requests the public_profile and email permissions; the outcome arrives through the
        // callback registered just after.
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(_callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Success only starts the profile request; the flow continues in
                    // user_event.userData.
                    Log.e(TAG,"Login onSuccess");
                    ((MWMainActivity)getActivity()).getFBApi().getUser(user_event);
                }
                @Override
                public void onCancel() {
                    doingFbLogin = false;
                    loadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(FacebookException exception) {
                    Log.e(TAG,"Login onError: "+exception.toString());
                    doingFbLogin = false;
                    loadLayout.setVisibility(View.GONE);
                }
            });

    }

    private void preLogout() {
        LoginManager.getInstance().logOut();
    }

    public CallbackManager createCallbackManager() {
        FragmentActivity activity = getActivity();
        if ( activity == null || !( activity instanceof MWMainActivity ) ) return null;
        return ((MWMainActivity) activity).createCallbackManager();
    }

    FbApi.FbUser _fb_user = null;
    FbApi.RequestUserEvent user_event = new FbApi.RequestUserEvent() {
        @Override
        public void userData(FbApi.FbUser user) {
            // Kept in a field because run_fb_login reads it later on the background thread.
            _fb_user = user;
            FragmentActivity activity = getActivity();
            if ( activity == null ) return;
            Handler bg_hdr = ((MWMainActivity)activity).getBGHandler();
            if ( bg_hdr != null ) {
                bg_hdr.post(run_fb_login);
            }
        }
    };

    private Runnable runLoginFailed = () -> {
        //use as login fail process
        loadLayout.setVisibility(View.GONE);

        FragmentActivity activity = getActivity();
        if ( activity != null ) {
            if ( errorMsg != null )
                ((MWMainActivity) activity).showMsg(errorMsg);
            else
                ((MWMainActivity) activity).showMsg(R.string.login_failed);
        }
    };

    private Runnable run_fb_login = new Runnable() {
        @Override
        public void run() {
            // arg2 carries msgId so msgDispatch can recognise the reply; arg1 becomes 20011, 20012
            // or 20013 below.
            Message msg = new Message();
            msg.arg2 = msgId();

            FragmentActivity activity = getActivity();
            if ( activity == null ) return;

            MwPref mw_pref = ((MWMainActivity) activity).getPref();
            // Missing user data or preferences count as a failure without any server call.
            if ( _fb_user == null || mw_pref == null ) {
                msg.arg1 = 20013;
            } else {
                MwLogin login_api = new MwLogin(mw_pref);
                MwBase.RetVal retval = login_api.fbLogin(_fb_user._email, _fb_user._uid, _fb_user._access_token, _fb_user._token_expire_date, null);
                if ( retval.isOK() ) {
                    MdbFbLogin db = MdbFbLogin.getInstance(retval.ret_str);
                    msg.arg1 = 20011;
                    // The saved secret is the Facebook uid followed by the access token, with the
                    // flag true where the email login passes false.
                    mw_pref.setLogin(db.getUid(), _fb_user._uid + _fb_user._access_token, db.getSignature(), true);

                    //get owner info
                    MwUser user_api = new MwUser(mw_pref);
                    // Owner info is fetched with the new login; if that request fails, the login
                    // still succeeds.
                    retval = user_api.getUserInfo();
                    if ( retval.isOK() ) {
                        mw_pref.setOwnerInfoStr(retval.ret_str);
                    }

                    // A new account replaces 20011 with 20012.
                    if ( db.isNew() ) {
                        msg.arg1 = 20012;
                    }

                    setupCTUser();

                } else {
                    // On failure, the server body is parsed for error_string; a null body, a
                    // missing or null key, or a body that is not JSON leaves msg.obj null.
                    msg.arg1 = 20013;
                    try {
                        if ( retval.ret_str != null ) {
                            JSONObject job = new JSONObject(retval.ret_str);
                            if ( !job.isNull("error_string") )
                                msg.obj = job.getString("error_string");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The activity is read again after the network calls; if the fragment has detached
            // meanwhile, no message is sent.
            activity = getActivity();
            if ( activity == null ) return;

            Handler bg_handler = ((MWMainActivity)activity).getBGHandler();
            if ( bg_handler != null )
                bg_handler.sendMessage(msg);
        }
    };

    private void setupCTUser() {
        Log.e(TAG,"setupCTUser");
        // Started from the background thread, using the context stored in onAttach.
        SetupAsChallengeUserTask task = new SetupAsChallengeUserTask(mContext);
        task.execute();
    }

}
