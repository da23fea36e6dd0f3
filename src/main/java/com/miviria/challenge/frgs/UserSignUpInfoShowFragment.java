/*
 * Shows the athletes of one sign-up together with race-pack information, and runs the collection
 * of the race pack through a staff verification code. initViews shows a loading overlay and starts
 * GetUserSignupInfoTask and GetRacePackInfoTask side by side. The first fills the list and sets
 * the collect button from the sign-up flags through updateList; the second fills the info text and
 * hides the overlay. signupDataCT, set only in updateList, gates the button's click path:
 * prepareGetSupplies opens a code dialog, and checkVC submits the code with
 * SetOnlineCheckinFinishTask. Success leads to a confirmation dialog whose button broadcasts a
 * refresh and leaves the screen.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSignupUserInfoShow;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetRacePackInfoTask;
import com.miviria.challenge.frgs.utils.GetUserSignupInfoTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.SetOnlineCheckinFinishTask;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UserSignUpInfoShowFragment extends MWFragment {

    private static final String TAG = UserSignUpInfoShowFragment.class.getSimpleName();

    private Context mContext;
    MwPref _pref;

    private LinearLayout layoutBack;
    private RecyclerView recyclerView;
    private TextView textViewInfo;
    private Button buttonGetSupplies;
    private LinearLayout loadingLayout;

    private AdapterSignupUserInfoShow adapter;
    /**
     * Set through newInstance and restored from the arguments. It identifies the sign-up for all
     * three tasks.
     */
    private long signupId;
    /**
     * Last loaded sign-up; null until the first successful load, which prepareGetSupplies checks
     * before acting.
     */
    private SignupDataCT signupDataCT;

    public static UserSignUpInfoShowFragment newInstance(long signupId){
        UserSignUpInfoShowFragment fragment = new UserSignUpInfoShowFragment();
        fragment.signupId = signupId;
        Bundle args = new Bundle();
        args.putLong("signupId", signupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // addFrag and removeFrag bracket the resumed period with the host activity, which must be
        // MWMainActivity for the casts to succeed.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity)getActivity()).getPref();
        if(getArguments() != null){
            // The default keeps the value newInstance assigned when the key is absent.
            signupId = getArguments().getLong("signupId", signupId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_get_user_signup_info_show, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragUserSignupInfoShow_back);
        recyclerView = view.findViewById(R.id.fragUserSignupInfoShow_list);
        textViewInfo = view.findViewById(R.id.fragUserSignupInfoShow_info);
        buttonGetSupplies = view.findViewById(R.id.fragUserSignupInfoShow_getSupplies);
        loadingLayout = view.findViewById(R.id.fragUserSignupInfoShow_loadingLayout);
    }

    private void initViews(){
        // Shown before both tasks start; only the race-pack callback hides it, so the overlay does
        // not wait for the athlete list.
        loadingLayout.setVisibility(View.VISIBLE);
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        buttonGetSupplies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareGetSupplies();
            }
        });

        initAdapter();
        getUserSignUpInfo();
        // The two loads run independently and may finish in either order; updateList and the
        // race-pack callback touch different views.
        getRacePackInfo();
    }

    private void prepareGetSupplies(){
        // sign-up data may not be loaded yet
        if(signupDataCT != null && signupDataCT.isAllSigned == 1){
            FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
            DialogFragmentEditText dialogFragmentEditText = new DialogFragmentEditText();
            dialogFragmentEditText.setContentText(mContext.getString(R.string.item_collect_race_pack_staff_vc));
            dialogFragmentEditText.setContentHint(mContext.getString(R.string.item_phone_verify_code_val));
            dialogFragmentEditText.setEnterListener(new DialogFragmentEditText.EnterListener() {
                @Override
                public void enterFinished(String data) {
                    // The entered text becomes the code that checkVC passes to the task.
                    checkVC(data);
                }
            });
            dialogFragmentEditText.show(ft, TAG);
        }
    }

    private void checkVC(String vc){
        SetOnlineCheckinFinishTask setOnlineCheckinFinishTask = new SetOnlineCheckinFinishTask(mContext, signupId, vc);
        setOnlineCheckinFinishTask.setTaskCallback(new SetOnlineCheckinFinishTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, String value) {
                // On success the completion dialog drives the refresh. On failure the task's value
                // string is shown as the error message, and the button state is left unchanged so
                // another code can be entered.
                if(result){
                    dialogCompleteCheckIn();
                } else {

                    verifyError(value);
                }
            }
        });
        setOnlineCheckinFinishTask.execute();
    }

    private void disableGetSuppliesButton(){
        buttonGetSupplies.setClickable(false);
        // The label is a fixed literal, not a string resource. Together with setClickable(false)
        // and the gray background, this is the state used when isReceivedPackage is 1.
        buttonGetSupplies.setText("\u5df2\u9818\u53d6\u7269\u8cc7");
        buttonGetSupplies.setTextColor(Color.WHITE);
        buttonGetSupplies.setBackgroundResource(R.drawable.shape_radius_gray);
    }

    private void getRacePackInfo(){
        GetRacePackInfoTask getRacePackInfoTask = new GetRacePackInfoTask(mContext, signupId);
        getRacePackInfoTask.setTaskCallback(new GetRacePackInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, String value) {
                if(result){
                    // On failure the text keeps its layout value. The overlay is hidden either
                    // way, so a failed load does not leave it on screen.
                    textViewInfo.setText(value);
                }
                loadingLayout.setVisibility(View.GONE);
            }
        });
        getRacePackInfoTask.execute();
    }

    private void initAdapter(){
        adapter = new AdapterSignupUserInfoShow(mContext, new ArrayList<SignupDataCT.UserInfo>());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setupAdapterListener(new AdapterSignupUserInfoShow.AdapterListener() {
            @Override
            public void toRegistration(SignupDataCT.UserInfo userInfo) {
                // UserInfo carries the sign-up id to the registration screen.
                userInfo.signupId = signupId;
                // Pops this screen off the back stack before replacing it with the registration
                // screen, so it is not left beneath it.
                getActivity().getSupportFragmentManager().popBackStack();
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RACE_REGISTRATION, false, true, userInfo);
            }

        });

    }

    private void getUserSignUpInfo(){
        GetUserSignupInfoTask getUserSignupInfoTask = new GetUserSignupInfoTask(mContext, signupId);
        getUserSignupInfoTask.setTaskCallback(new GetUserSignupInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, SignupDataCT data) {
                if(result){
                    updateList(data);
                }
            }
        });
        getUserSignupInfoTask.execute();
    }

    private void updateList(SignupDataCT data){
        // Stored so prepareGetSupplies can check isAllSigned later.
        signupDataCT = data;

        // Each load first resets the button to gray and not clickable, so a reload where
        // isAllSigned is no longer 1 does not keep an earlier green state.
        buttonGetSupplies.setClickable(false);
        buttonGetSupplies.setTextColor(Color.WHITE);
        buttonGetSupplies.setBackgroundResource(R.drawable.shape_radius_gray);

        if(signupDataCT.isAllSigned == 1){
            buttonGetSupplies.setClickable(true);
            buttonGetSupplies.setTextColor(Color.WHITE);
            buttonGetSupplies.setBackgroundResource(R.drawable.shape_radius_green);
        }

        ArrayList<SignupDataCT.UserInfo> userInfos = data.userInfos;
            // Same copy as in the sign-up detail screen: a sign-up-level 1 sets every athlete's
            // flag to 1 before the adapter gets the list.
            if(signupDataCT.isReceivedPackage == 1){
                for(SignupDataCT.UserInfo userInfo1 : userInfos) {
                    userInfo1.isReceivedPackage = 1;
                }
            }

        adapter.add(userInfos, true);

        // Worked cases: isAllSigned 1 with isReceivedPackage 0 gives a green clickable button plus
        // the pack tip dialog. With 1 and 1, the just-enabled button turns back to gray with the
        // fixed label. With isAllSigned 0, it stays gray with no dialog.
        if(signupDataCT.isAllSigned == 1) {
            if (signupDataCT.isReceivedPackage == 1) {
                disableGetSuppliesButton();
            } else {
                getSuppliesDialog();
            }
        }
    }

    private void verifyError(String value){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        // Single-button dialog whose listener does nothing; it only reports the message.
        dialogFragment.hideRightButton();
        dialogFragment.setDisplayContent(value, null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean ok) {

            }
        });
        dialogFragment.show(ft, TAG);
    }

    private void getSuppliesDialog(){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.hideRightButton();
        // Shown from updateList each time a load finds all athletes signed and the pack not yet
        // received.
        dialogFragment.setDisplayContent(mContext.getString(R.string.item_pack_tip), null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean ok) {

            }
        });
        dialogFragment.show(ft, TAG);
    }

    private void dialogCompleteCheckIn(){
        FragmentTransaction ft = ((MWMainActivity)mContext).getSupportFragmentManager().beginTransaction();
        SimpleConfirmDialogFragment dialogFragment = new SimpleConfirmDialogFragment();
        dialogFragment.hideRightButton();
        // The message is a fixed literal; the refresh runs only from the dialog's button.
        dialogFragment.setDisplayContent("\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u5831\u5230\u624b\u7e8c\n\u4efb\u4f55\u6700\u65b0\u8cfd\u4e8b\u8cc7\u8a0a\uff0c\u8acb\u81f3\u6700\u65b0\u6d88\u606f\u67e5\u770b", null, null);
        dialogFragment.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean ok) {
                // The ok flag is ignored, so any confirm click refreshes and leaves.
                refreshUserInfo();
            }
        });
        dialogFragment.show(ft, TAG);
    }

    private void refreshUserInfo(){
        //ask the previous fragment to refresh its sign-up info
        Intent intent = new Intent();
        // This is the action string that UserSignUpInfoFragment's receiver filters on. Through
        // LocalBroadcastManager the broadcast stays inside this app's process.
        intent.setAction("PREF_REFRESH_USER_SIGN_UP_INFO");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        // Popped after sending, so this screen leaves once the refresh request is out.
        getActivity().getSupportFragmentManager().popBackStack();

    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
