/*
 * Shows one user's sport summary as a list and opens a detail screen when an entry type is tapped.
 * The user comes from either newInstance overload; if none was given, uid stays -1 and preCheck
 * fills the user from the stored profile. preCheck runs in onCreateView, after onAttach has set
 * mwPref. initViews sets the query id, hooks the adapter's clicks and starts
 * GetSummaryInfoByUidTask, whose result is added to the adapter. The fragment registers with
 * MWMainActivity in onResume and removes itself in onPause, so it is listed only while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SummaryInfo;
import com.miviria.challenge.datas.SummaryInfoAdapter;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.FragUtils;
import com.miviria.challenge.frgs.utils.GetSummaryInfoByUidTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Sport summary fragment
 */
public class SummaryInfoFragment extends MWFragment {
    private static final String TAG = SportSummaryFragment.class.getSimpleName();
    private Context mContext;
    private MwPref mwPref;

    /**
     * Kept only in fields, not in the arguments. A recreated instance therefore starts with uid -1
     * and falls back to the stored profile.
     */
    Data inputData = new Data();
    /**
     * One shared object is handed to every detail request; each tap overwrites its queryType, and
     * queryId is set once in initViews.
     */
    InfoDetail infoDetail = new InfoDetail();

    private ListView listView;
    private SummaryInfoAdapter summaryAdapter;

    /**
     * How to create a new instance
     *
     * @param usrProfile input user profile
     */
    public static SummaryInfoFragment newInstance(HomeFragment.Personal usrProfile) {
        SummaryInfoFragment frag = new SummaryInfoFragment();
        if (usrProfile != null) {
            frag.inputData.userProfile = usrProfile._user_profile;
            frag.inputData.userName = usrProfile._personal_name;
            frag.inputData.uid = usrProfile._personal_id;
            frag.inputData.isPersonal = usrProfile._is_personal;
        }

        return frag;
    }

    public static SummaryInfoFragment newInstance(RecordSummaryNewFragment.Data usrData) {
        SummaryInfoFragment frag = new SummaryInfoFragment();
        if(usrData != null) {
            frag.inputData.userProfile = usrData._user_profile;
            frag.inputData.userName = usrData._personal_name;
            frag.inputData.uid = usrData._personal_id;
            frag.inputData.isPersonal = usrData._is_personal;
        }

        return  frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // Casts the host to MWMainActivity, so this fragment can only be attached to that
        // activity. mwPref must be set here before preCheck uses it in onCreateView.
        mwPref=((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preCheck();
        return inflater.inflate(R.layout.frag_summary_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public int msgId() {
        return 598039;
    }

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
    public void msgDispatch(Message msg) {
    }

    private void findViews(View view) {
        listView = (ListView) view.findViewById(R.id.fragSummaryInfo_list);
    }

    private void initViews() {
        // The id is taken after preCheck, so it is the stored profile's uid whenever no user was
        // passed in.
        infoDetail.queryId = String.valueOf(inputData.uid);
        summaryAdapter = new SummaryInfoAdapter(mContext);
        listView.setAdapter(summaryAdapter);
        summaryAdapter.setAdapterListener(new SummaryInfoAdapter.AdapterListener() {
            @Override
            public void onClick(String type) {
                infoDetail.queryType = type;
                prepareGetDetail();
            }
        });
        getSportSummary();
    }

    /**
     * Opens the detail fragment with the shared infoDetail; the two boolean flags are passed to
     * replaceFragment as they stand.
     */
    private void prepareGetDetail() {
        ((MWMainActivity) getActivity()).replaceFragment(FragUtils.FragID.SPORT_BEST_DETAIL, false, true, infoDetail);
    }

    /**
     * {@link GetSummaryInfoByUidTask}
     */
    private void getSportSummary() {
        GetSummaryInfoByUidTask task = new GetSummaryInfoByUidTask(mContext, String.valueOf(inputData.uid));
        task.setTaskCallback(new GetSummaryInfoByUidTask.TaskCallback() {
            @Override
            public void onFinish(SummaryInfo info) {
                // A null result leaves the list as it was.
                if (info!= null) {
                    refreshList(info);
                }
            }
        });
        task.execute();
    }

    private void refreshList(SummaryInfo info) {
        summaryAdapter.add(info, true);
    }

    /**
     * Only acts while uid is still the -1 default. It marks the user as not personal, unlike the
     * Data default of true. Long.parseLong throws NumberFormatException if the stored uid is not
     * numeric.
     */
    private void preCheck() {
        if (inputData.uid == -1) {
            UserProfile profile = mwPref.getUserProfile();
            inputData.uid = Long.parseLong(profile.uid);
            inputData.userName = profile.name;
            inputData.isPersonal = false;
            inputData.userProfile = profile;
        }
    }

    public class Data {
        String userName;
        /**
         * -1 means no user was supplied.
         */
        long uid = -1;
        boolean isPersonal = true;
        UserProfile userProfile;
    }

    public class InfoDetail {
        String queryType = "";
        String queryId = "";
    }

}
