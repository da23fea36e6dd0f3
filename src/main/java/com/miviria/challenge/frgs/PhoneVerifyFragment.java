/*
 * Shows the screen where the user enters a phone number to have a verification code sent. When the
 * view is created it first runs PhoneVerifyTask; if the task succeeds with status 1, the returned
 * number fills the field and the send button is disabled with the "is verify" label. Otherwise the
 * user types a number, and send runs SetVerifyPhoneTask; on success the activity swaps in the
 * code-entry screen and passes it the typed number. The starting number from newInstance lives
 * only in a field and is not put into arguments.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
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

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.PhoneVerifyTask;
import com.miviria.challenge.frgs.utils.SetVerifyPhoneTask;
import com.miviria.challenge.utils.prefs.MwPref;

public class PhoneVerifyFragment extends MWFragment {
    private static final String TAG = "PhoneVerifyFragment";

    private View currentView;
    private LinearLayout layoutBack;

    private EditText editTextPhone;
    private Button buttonSend;

    /**
     * Never null: newInstance skips null, and updatePhone only acts on a non-empty value.
     */
    private String phoneNumber = "";
    private Context mContext;
    private MwPref mwPref;

    public PhoneVerifyFragment() {
    }

    /**
     * A null number leaves the field at "", so the edit text starts blank.
     */
    public static PhoneVerifyFragment newInstance(String phoneNumber) {
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        if (phoneNumber != null) {
            fragment.phoneNumber = phoneNumber;
        }

        return fragment;
    }

    /**
     * Passes this fragment to the host's addFrag while resumed; onPause passes it to removeFrag.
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

        // The host must be an MWMainActivity, or this cast throws.
        mContext = activity;
        mwPref = ((MWMainActivity) mContext).getPref();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_phone_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;

        findViews(currentView);
        initViews();
    }

    private void findViews(View view) {
        layoutBack = (LinearLayout) view.findViewById(R.id.fragPhoneVerify_back);

        editTextPhone = (EditText) view.findViewById(R.id.fragPhoneVerify_phoneNumber);
        buttonSend = (Button) view.findViewById(R.id.fragPhoneVerify_send);
    }

    private void initViews() {
        // The status check starts before the listeners are set; if its callback reports a verified
        // number, updatePhone overwrites whatever the field was prefilled with below.
        checkPhoneVerify();

        // Back pops the back stack, so the user returns to whatever screen opened this one.
        layoutBack.setOnClickListener(view -> getActivity().getSupportFragmentManager().popBackStack());

        buttonSend.setOnClickListener(view -> checkPhoneNumber());

        if (!"".equals(phoneNumber)) {
            editTextPhone.setText(phoneNumber);
        }
    }

    private void checkPhoneNumber() {
        // The number is taken as typed; no format check happens here before it is sent.
        final String phone = editTextPhone.getText().toString();
        Log.e(TAG, "number>> " + phone);

        SetVerifyPhoneTask setVerifyPhoneTask = new SetVerifyPhoneTask(mContext, phone);
        setVerifyPhoneTask.setTaskCallback((success, errMsg) -> {
            // The local phone is passed rather than the field, so the code screen gets exactly the
            // number that was just sent.
            if (success) {
                ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.VERIFY_CODE, false, true, phone);
            }
        });
        setVerifyPhoneTask.execute();
    }

    private void checkPhoneVerify() {
        PhoneVerifyTask task = new PhoneVerifyTask(mContext);
        task.setTaskCallback((success, status, phoneNumber) -> {
            // status 1: the phone number is already verified
            if (success && status == 1) {
                // Qualified with the outer instance because the lambda parameter phoneNumber hides
                // the field.
                PhoneVerifyFragment.this.phoneNumber = phoneNumber;

                updatePhone();
            }
        });
        task.execute();
    }

    private void updatePhone() {
        // Posts to the main looper so the views are updated on the UI thread, whichever thread ran
        // the task callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty number from the task leaves the field and the enabled button unchanged.
                if (!"".equals(phoneNumber)) {
                    editTextPhone.setText(phoneNumber);

                    buttonSend.setText(R.string.item_phone_is_verify);
                    buttonSend.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return 598097;
    }
}
