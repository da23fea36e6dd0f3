/*
 * Shows the athletes of one sign-up, identified by signupId, and reloads them when told to.
 * onViewCreated binds the views, attaches an empty adapter, starts GetUserSignupInfoTask and
 * builds a BroadcastReceiver. onResume registers that receiver with LocalBroadcastManager for the
 * PREF_REFRESH_USER_SIGN_UP_INFO action and onPause removes it, so a refresh broadcast reruns the
 * task only while the screen is resumed. Adapter callbacks open the registration or pack-info
 * screen, both carrying this signupId.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSignupUserInfo;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetUserSignupInfoTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UserSignUpInfoFragment extends MWFragment {

    private static final String TAG = UserSignUpInfoFragment.class.getSimpleName();

    private Context mContext;
    MwPref _pref;

    private LinearLayout layoutBack;
    private RecyclerView recyclerView;

    private AdapterSignupUserInfo adapterSignupUserInfo;

    /**
     * Identifies the sign-up for the load task and both navigation targets; it stays 0 if neither
     * newInstance nor the arguments set it.
     */
    private long signupId;

    private BroadcastReceiver broadcastReceiver;
    /**
     * Tracks whether broadcastReceiver is registered, so unregisterReceiver removes it at most
     * once per registration.
     */
    private boolean isRegister = false;

    public static UserSignUpInfoFragment newInstance(long signupId){
        UserSignUpInfoFragment fragment = new UserSignUpInfoFragment();
        // signupId is also kept in the arguments Bundle, so an instance rebuilt by the framework's
        // no-argument constructor restores it in onCreate.
        fragment.signupId = signupId;
        Bundle args = new Bundle();
        args.putLong("signupId", signupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // Registration here relies on initReceiver having run in onViewCreated, which the
        // lifecycle orders before onResume, so broadcastReceiver is not null.
        registerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
        unregisterReceiver();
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
        if(getArguments() != null) {
            // The default is the field's current value, so a missing key keeps whatever
            // newInstance set.
            signupId = getArguments().getLong("signupId", signupId);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_get_user_signup_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
        // Only creates the receiver; registration waits for onResume.
        initReceiver();
    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragUserSignupInfo_back);
        recyclerView = view.findViewById(R.id.fragUserSignupInfo_list);
    }

    private void initViews(){

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the top entry off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        initAdapter();
        getUserSignUpInfo();
    }

    private void initAdapter(){
        adapterSignupUserInfo = new AdapterSignupUserInfo(mContext, new ArrayList<SignupDataCT.UserInfo>());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterSignupUserInfo);

        adapterSignupUserInfo.setupAdapterListener(new AdapterSignupUserInfo.AdapterListener() {
            @Override
            public void toRegistration(SignupDataCT.UserInfo userInfo) {
                // The registration screen gets only the UserInfo object, so the sign-up id is
                // stamped onto it before handing it over.
                userInfo.signupId = signupId;
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RACE_REGISTRATION, false, true, userInfo);
            }

            @Override
            public void showPackInfo() {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.GET_USER_SIGNUP_INFO_SHOW, false, true, signupId);
            }
        });

    }

    private void getUserSignUpInfo(){
        GetUserSignupInfoTask getUserSignupInfoTask = new GetUserSignupInfoTask(mContext, signupId);
        getUserSignupInfoTask.setTaskCallback(new GetUserSignupInfoTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, SignupDataCT data) {
                // A false result leaves the list as it was.
                if(result){
                    updateList(data);
                }
            }
        });
        getUserSignupInfoTask.execute();
    }

    private void updateList(SignupDataCT signupData){
        ArrayList<SignupDataCT.UserInfo> userInfos = signupData.userInfos;
        // size() - 1 selects the last athlete, so the list must have at least one entry; only that
        // entry gets the tip text.
        SignupDataCT.UserInfo userInfo = userInfos.get(userInfos.size() - 1);
        userInfo.setTip(mContext.getString(R.string.item_athlete_info_tip));
        // A sign-up-level isReceivedPackage of 1 is copied onto every athlete, so three athletes
        // with any per-athlete values all become 1. A value other than 1 leaves each athlete's own
        // flag untouched.
        if(signupData.isReceivedPackage == 1){
            for(SignupDataCT.UserInfo userInfo1 : userInfos) {
                userInfo1.isReceivedPackage = 1;
            }
        }

        adapterSignupUserInfo.add(userInfos, true);
    }

    private void initReceiver(){
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The null check covers intents with no action before comparing.
                if(action != null && action.equals("PREF_REFRESH_USER_SIGN_UP_INFO")){
                    // Reruns the same load, so the adapter is refilled with fresh data for the
                    // same signupId.
                    getUserSignUpInfo();
                }
            }
        };
    }

    private void registerReceiver(){
        LocalBroadcastManager.getInstance(mContext).registerReceiver(broadcastReceiver, new IntentFilter("PREF_REFRESH_USER_SIGN_UP_INFO"));
        isRegister = true;
    }

    private void unregisterReceiver(){
        // Guarded by isRegister so a second call without a new registration does nothing.
        if(isRegister) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);
            isRegister = false;
        }
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
