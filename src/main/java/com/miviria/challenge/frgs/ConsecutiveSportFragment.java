/*
 * Shows a user's current consecutive-sport streak: the name, the number of days, and the start and
 * end dates. The user comes from HomeFragment.Personal through newInstance, which also saves it in
 * the arguments. When no uid is set, the logged-in profile from MwPref is used. onAttach fetches
 * the pref before onCreateView reads the arguments and runs preCheck. onViewCreated binds the
 * views and starts GetConsecutiveSportTask, whose callback fills the text and hides the loading
 * layout.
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
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.ConsecutiveSport;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.GetConsecutiveSportTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.MwTextView;
import com.miviria.challenge.utils.consts.Consts;
import com.miviria.challenge.utils.prefs.MwPref;

public class ConsecutiveSportFragment extends MWFragment {

    private static final String TAG = MedalFragment.class.getSimpleName();

    private static final String ARG_UID = "arg_uid";
    private static final String ARG_USER_NAME = "arg_user_name";
    private static final String ARG_IS_PERSONAL = "arg_is_personal";

    private Context mContext;
    MwPref mwPref;

    TextView textViewUserName;
    TextView textViewDays;

    MwTextView textViewStart;
    MwTextView textViewEnd;

    LinearLayout layoutLoading;

    /**
     * -1 means no user was chosen; preCheck then substitutes the logged-in user.
     */
    long uid = -1;
    String userName;
    UserProfile userProfile;
    boolean isPersonal = true;

    public static ConsecutiveSportFragment newInstance() {
        return new ConsecutiveSportFragment();
    }

    public static ConsecutiveSportFragment newInstance(HomeFragment.Personal personalInfo){
        ConsecutiveSportFragment fragment = new ConsecutiveSportFragment();

        // A null info adds no arguments, so the fragment falls back to the stored profile.
        if(null != personalInfo){
            fragment.userProfile = personalInfo._user_profile;
            fragment.userName = personalInfo._personal_name;
            fragment.uid = personalInfo._personal_id;
            fragment.isPersonal = personalInfo._is_personal;

            // userProfile is not put into the arguments, so after recreation it stays null while
            // uid, name and flag are restored.
            Bundle args = new Bundle();
            args.putLong(ARG_UID, fragment.uid);
            args.putString(ARG_USER_NAME, fragment.userName);
            args.putBoolean(ARG_IS_PERSONAL, fragment.isPersonal);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public int msgId() {
        return 598033;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;
        // This cast requires the host to be MWMainActivity; mwPref must be set here because
        // preCheck in onCreateView reads it.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The containsKey check keeps uid at -1 for fragments made by the no-argument newInstance.
        if (null != args && args.containsKey(ARG_UID)) {
            uid = args.getLong(ARG_UID, -1);
            userName = args.getString(ARG_USER_NAME);
            isPersonal = args.getBoolean(ARG_IS_PERSONAL, true);
        }
        preCheck();

        return inflater.inflate(R.layout.frag_consecutive_sport, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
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

    private void findViews(View layoutView) {
        textViewUserName = layoutView.findViewById(R.id.fragConsecutiveSport_userName);
        textViewDays = layoutView.findViewById(R.id.fragConsecutiveSport_days);

        textViewStart = layoutView.findViewById(R.id.fragConsecutiveSport_start);
        textViewEnd = layoutView.findViewById(R.id.fragConsecutiveSport_end);

        layoutLoading = layoutView.findViewById(R.id.fragConsecutiveSport_loading);
    }

    private void initViews(){
        textViewUserName.setText(userName);

        loadConsecutiveSport();
    }

    private void loadConsecutiveSport(){
        layoutLoading.setVisibility(View.VISIBLE);

        // The numeric uid is sent as text, for example 42 becomes "42".
        GetConsecutiveSportTask mTask = new GetConsecutiveSportTask(mContext, String.valueOf(uid));
        mTask.setTaskCallback(new GetConsecutiveSportTask.TaskCallback() {
            @Override
            public void onFinish(ConsecutiveSport consecutiveSport) {
                refreshUI(consecutiveSport);
            }
        });
        mTask.execute();

    }

    private void refreshUI(ConsecutiveSport consecutiveSport){
        // The day count is inserted into the consecutive_days format string; start and end are
        // formatted as month-day.
        textViewDays.setText(String.format(mContext.getString(R.string.consecutive_days), consecutiveSport.getDuration_days()));

        textViewStart.setText(Consts.getDateFormatWithType(consecutiveSport.getConsecutive_start(), Consts.DATEFORMAT_MD));
        textViewEnd.setText(Consts.getDateFormatWithType(consecutiveSport.getConsecutive_end(), Consts.DATEFORMAT_MD));

        // The loading layout is hidden only here, so it stays visible until the task calls back.
        layoutLoading.setVisibility(View.GONE);
    }

    private void preCheck() {
        if (-1 == uid) {
            UserProfile userProfile = mwPref.getUserProfile();
            // The stored uid is a string and is parsed to a long; non-numeric text would throw
            // NumberFormatException.
            uid = Long.parseLong(userProfile.uid);
            userName = userProfile.name;
            isPersonal = false;
            this.userProfile = userProfile;
        }
    }
}
