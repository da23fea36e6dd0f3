/*
 * Shows the screen where the user types the code sent to a phone number and submits it.
 * newInstance stores the number both in a field and in the arguments bundle, and onCreate reads it
 * back from the arguments. Once the view exists, a one-second Handler loop counts down from 60
 * while the resend label stays inert. At zero the label turns red and clickable, and a resend runs
 * SetVerifyPhoneTask and restarts the countdown on success. The send button runs
 * VerifyPhoneCodeTask: success returns to the main races screen, and failure shows the error text
 * in a DialogFragmentMessage.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetVerifyPhoneTask;
import com.miviria.challenge.frgs.utils.VerifyPhoneCodeTask;
import com.miviria.challenge.utils.prefs.MwPref;

public class PhoneVerifyCodeFragment extends MWFragment {
    private static final String TAG = "PhoneVerifyCodeFragment";
    /**
     * Bundle key under which newInstance saves the number, so a recreated instance can still find
     * it in onCreate.
     */
    private static final String ARG_PHONE_NUMBER = "phoneNumber";

    private View currentView;
    private LinearLayout layoutBack;

    private TextView textViewTip, textViewResend;
    private EditText editTextVerifyCode;
    private Button bundleSend;

    /**
     * Stays non-null: newInstance and onCreate assign only non-null values, so the empty-string
     * check in initViews and the task constructors always get a string.
     */
    private String phoneNumber = "";
    private Context mContext;
    private MwPref mwPref;

    /**
     * Seconds left before a resend is allowed; each tick lowers it by one, and a successful resend
     * sets it back to 60.
     */
    private int countdown = 60;
    /**
     * Bound to the main looper so tick callbacks can touch views; all its pending ticks are
     * removed in onDestroyView.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper());

    public PhoneVerifyCodeFragment() {
    }

    public static PhoneVerifyCodeFragment newInstance(String phoneNumber) {
        PhoneVerifyCodeFragment fragment = new PhoneVerifyCodeFragment();
        // A null number leaves the field at "" and sets no arguments at all.
        if (phoneNumber != null) {
            fragment.phoneNumber = phoneNumber;
            Bundle args = new Bundle();
            args.putString(ARG_PHONE_NUMBER, phoneNumber);
            fragment.setArguments(args);
        }

        return fragment;
    }

    /**
     * Passes this fragment to the host's addFrag while resumed; onPause passes it to removeFrag,
     * so the two calls bracket the visible period.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be an MWMainActivity, or the cast below throws; mContext is reused later
        // for strings, tasks and the error dialog.
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments copy matters when the instance is rebuilt through the empty constructor,
        // which leaves the field at "".
        if (getArguments() != null && getArguments().getString(ARG_PHONE_NUMBER) != null) {
            phoneNumber = getArguments().getString(ARG_PHONE_NUMBER);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops any pending tick before the view is torn down, because each tick writes to
        // textViewResend.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_phone_verify_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;

        findViews(currentView);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragPhoneVerifyCode_back);

        textViewTip = (TextView) view.findViewById(R.id.fragPhoneVerifyCode_tip);
        textViewResend = (TextView) view.findViewById(R.id.fragPhoneVerifyCode_resend);
        editTextVerifyCode = (EditText) view.findViewById(R.id.fragPhoneVerifyCode_val);
        bundleSend = (Button) view.findViewById(R.id.fragPhoneVerifyCode_send);
    }

    private void initViews() {
        // Back does not pop the back stack here; it replaces this screen with the main races
        // screen.
        layoutBack.setOnClickListener(view -> ((MWMainActivity) getActivity()).
                replaceFragment(FragUtils.FragID.MAIN_RACES, false, true, null));

        bundleSend.setOnClickListener(view -> verifyCode());

        // Appends the number to the tip text from the layout, e.g. "Code sent to" with number 123
        // becomes "Code sent to 123".
        if (!"".equals(phoneNumber)) {
            textViewTip.setText(textViewTip.getText().toString() + " " + phoneNumber);
        }

        // Starts the first tick one second after the views are ready.
        updateCountdown();
    }

    private void updateCountdown() {
        // Clearing pending ticks first keeps a single tick chain alive, so a restart after a
        // resend cannot double the countdown speed.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Decrementing before the checks means that, starting at 60, ticks show 59s down
                // to 1s, and the 60th tick reaches 0 and enables resend, one minute in all.
                if (countdown > 0) countdown--;
                if (countdown > 0) {
                    // While counting, any earlier resend listener is removed so taps on the label
                    // do nothing.
                    textViewResend.setOnClickListener(null);
                    textViewResend.setTextColor(Color.BLACK);
                    textViewResend.setText(mContext.getString(R.string.item_phone_verify_receive) + countdown + "s");

                    // Schedules the next tick; the chain stops only when countdown reaches 0.
                    updateCountdown();
                } else if (countdown == 0) {
                    textViewResend.setText(mContext.getString(R.string.item_phone_verify_receive));
                    textViewResend.setTextColor(Color.RED);
                    textViewResend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e(TAG, "resend verify code");
                            getVerifyCode();
                        }
                    });
                }
            }
        }, 1000);
    }

    /**
     * Requests a fresh code for the same number; on failure the countdown is not restarted, so the
     * red label stays clickable for another try.
     */
    private void getVerifyCode() {
        SetVerifyPhoneTask setVerifyPhoneTask = new SetVerifyPhoneTask(mContext, phoneNumber);
        setVerifyPhoneTask.setTaskCallback((success, errMsg) -> {
            if (success) {
                countdown = 60;
                updateCountdown();
            }
        });
        setVerifyPhoneTask.execute();
    }

    private void verifyCode() {
        // The code is sent exactly as typed, with no local length or format check.
        final String responseCode = editTextVerifyCode.getText().toString();

        VerifyPhoneCodeTask task = new VerifyPhoneCodeTask(mContext, phoneNumber, responseCode);
        task.setTaskCallback(new VerifyPhoneCodeTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String errMsg) {
                if (success) {
                    // The activity may be gone if the fragment detached while the task ran, so
                    // navigation is skipped in that case.
                    if (getActivity() != null) {
                        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.MAIN_RACES, false, true, null);
                    }
                } else {
                    // The failure dialog goes through the fragment manager of the activity held in
                    // mContext, tagged with TAG.
                    FragmentTransaction ft = ((MWMainActivity) mContext).getSupportFragmentManager().beginTransaction();

                    DialogFragmentMessage dialog = new DialogFragmentMessage();
                    dialog.setDisplayContent(errMsg);
                    dialog.show(ft, TAG);
                }
            }
        });
        task.execute();
    }

    /**
     * Ignores every dispatched message; this screen reacts only to its own task callbacks.
     */
    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 598098;
    }
}
