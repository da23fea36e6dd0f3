/*
 * Shows who has applied to join a group's club and lets rows be refused. initViews requires
 * mGroup, shows its name, attaches VerifyListAdapter and starts GetClubApplicantTask, which is
 * handed that adapter. The task's callback only hides the progress bar. Each row is built by
 * GroupVerifyItemView with clubId, and its refusal delegate removes that applicant from the
 * adapter's list.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ClubApplicants;
import com.miviria.challenge.datas.Group;
import com.miviria.challenge.frgs.utils.GetClubApplicantTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.views.GroupVerifyItemView;

import java.util.ArrayList;

/**
 * GroupInviteVerifyFragment
 * - approve or refuse someone want join group
 */
public class GroupInviteVerifyFragment extends MWFragment implements GetClubApplicantTask.TaskCallback {

    private static final String TAG = "GroupInviteVerifyFragment";
    private static final Boolean DEBUG = true;

    // Views
    private View currentView;

    // Context
    private Context mContext;

    // Mw
    private Group mGroup;
    /**
     * Filled from mGroup in initViews and read by every row in getView.
     */
    private String clubId = "";

    private LinearLayout layoutBack;
    private TextView textViewClubName;
    private ListView listViewVerify;
    private VerifyListAdapter verifyListAdapter;
    private ProgressBar loadBar;

    public GroupInviteVerifyFragment() {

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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frag_group_invite_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentView = view;
        findViews(view);
        initViews();
    }

    private void findViews(View view) {

        layoutBack = (LinearLayout)view.findViewById(R.id.fragGroupInviteVerify_back);
        textViewClubName = (TextView)view.findViewById(R.id.fragGroupInviteVerify_name);
        listViewVerify = (ListView)view.findViewById(R.id.fragGroupInviteVerify_list);
        loadBar = (ProgressBar)view.findViewById(R.id.fragGroupInviteVerify_loadBar);
    }

    private void initViews() {

        // Without a group (e.g. after recreation by the system) there is nothing to show, so
        // the fragment leaves the back stack.
        if (mGroup == null) {
            // popBackStack is asynchronous, so the return keeps the rest of the setup from running
            // with a null group.
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }
        clubId = mGroup.getClub_id();

        // member list
        textViewClubName.setText(mGroup.getName());

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The adapter starts with no list and reports zero rows until add is called.
        verifyListAdapter = new VerifyListAdapter();
        listViewVerify.setAdapter(verifyListAdapter);

        // get member apply/invite
        getClubApplicant();
    }

    private void getClubApplicant() {

        loadBar.setVisibility(View.VISIBLE);

        // The adapter is passed in so the task can fill it; this fragment's callback does not
        // touch the rows.
        GetClubApplicantTask getTask = new GetClubApplicantTask(mContext, mGroup, verifyListAdapter);
        getTask.delegate = this;
        getTask.execute();
    }

    public static Fragment newInstance(Group group) {
        GroupInviteVerifyFragment fragment = new GroupInviteVerifyFragment();
        if(group != null) {
            fragment.mGroup = group;
        }
        return fragment;
    }

    public static Fragment newInstance() {
        GroupInviteVerifyFragment fragment = new GroupInviteVerifyFragment();
        return fragment;
    }

    @Override
    public void onFinish(ArrayList<ClubApplicants> clubApplicantses) {
        // The returned list is ignored here; only the progress bar is hidden.
        loadBar.setVisibility(View.GONE);
    }

    @Override
    public int msgId() {
        return 589833;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    public class VerifyListAdapter extends BaseAdapter {

        private ArrayList<ClubApplicants> applicantsArrayList;

        /**
         * The first call keeps listToAdd itself, not a copy, so later clear and remove calls
         * change the caller's list. On that first call needClear has no effect, and a null
         * listToAdd leaves the adapter empty.
         */
        public void add(ArrayList<ClubApplicants> listToAdd, boolean needClear) {
            if (applicantsArrayList == null) {
                applicantsArrayList = listToAdd;
            } else {
                if (needClear) {
                    applicantsArrayList.clear();
                }
                if (listToAdd != null) {
                    applicantsArrayList.addAll(listToAdd);
                }
            }
        }

        public void clear() {
            if(applicantsArrayList != null) {
                applicantsArrayList.clear();
            }
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            int count = 0;
            if(applicantsArrayList != null) {
                count = applicantsArrayList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            // An index outside the list yields null instead of throwing.
            if (i >= 0 && i < applicantsArrayList.size()) {
                return applicantsArrayList.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            /* get the current object */
            ClubApplicants applicants = (ClubApplicants) getItem(i);
            // The recycled view is passed along, and the list shows whichever view the item object
            // returns.
            GroupVerifyItemView groupVerifyItemView = new GroupVerifyItemView(mContext, view, clubId, applicants);
            view = groupVerifyItemView.getView();
            // A fresh delegate is attached on every getView. A refusal removes the applicant by
            // equality and redraws the list, so the row disappears at once.
            groupVerifyItemView.setVerifyDelegate(new GroupVerifyItemView.VerifyDelegate() {
                @Override
                public void verifyRefused(ClubApplicants applicants) {
                    applicantsArrayList.remove(applicants);
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
