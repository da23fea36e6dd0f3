/*
 * Displays every sign-up record as a vertical list. Once the view exists, findViews binds the back
 * button and the RecyclerView, and initAdapter attaches an adapter holding an empty list.
 * GetUserSignupInfoAllTask is then started; its callback passes the result to updateList, which
 * hands it to the adapter. The host must be MWMainActivity, which supplies the preferences object
 * and is told through addFrag and removeFrag when this fragment is resumed or paused.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.AdapterSignupDataCT;
import com.miviria.challenge.datas.SignupDataCT;
import com.miviria.challenge.frgs.utils.GetUserSignupInfoAllTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;

public class UserSignUpInfoAllFragment extends MWFragment {

    private static final String TAG = UserSignUpInfoAllFragment.class.getSimpleName();

    private Context mContext;
    MwPref _pref;

    private LinearLayout layoutBack;
    private RecyclerView recyclerView;

    private AdapterSignupDataCT adapterSignupDataCT;

    public static UserSignUpInfoAllFragment newInstance(){
        return new UserSignUpInfoAllFragment();
    }

    /**
     * addFrag here and removeFrag in onPause are paired, so the activity holds this fragment only
     * between resume and pause. The cast throws ClassCastException under any other host activity.
     */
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

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // The attached activity serves as the Context for the adapter, layout manager and task,
        // all of which are created later in onViewCreated.
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _pref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_get_user_signup_info_all, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        // findViews must run first because initViews uses the fields it assigns.
        initViews();
    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragUserSignupInfoAll_back);
        recyclerView = view.findViewById(R.id.fragUserSignupInfoAll_list);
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
        // Starts with an empty list so the RecyclerView has an adapter while the task is still
        // running.
        adapterSignupDataCT = new AdapterSignupDataCT(mContext, new ArrayList<SignupDataCT>());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterSignupDataCT);
    }


    private void getUserSignUpInfo(){
        GetUserSignupInfoAllTask getUserSignupInfoAllTask = new GetUserSignupInfoAllTask(mContext);
        getUserSignupInfoAllTask.setTaskCallback(new GetUserSignupInfoAllTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, ArrayList<SignupDataCT> data) {
                // A false result skips updateList, leaving the list empty.
                if(result){
                    updateList(data);
                }
            }
        });
        getUserSignupInfoAllTask.execute();
    }

    private void updateList(ArrayList<SignupDataCT> data){
        // A successful call with null data becomes a one-item list whose item has showError set,
        // so the adapter gets an error row instead of nothing.
        if(data == null){
            SignupDataCT dataCT = new SignupDataCT();
            dataCT.showError = true;
            data = new ArrayList<SignupDataCT>();
            data.add(dataCT);
        }

        adapterSignupDataCT.add(data, true);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
