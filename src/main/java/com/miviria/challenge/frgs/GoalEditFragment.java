/*
 * Lets the user edit monthly activity goals in a PersonalEditGoalView built from a user profile.
 * The profile is either the stored one or one handed in through the Personal factory. A caller may
 * also supply a cheer-up headline through the arguments. Tapping complete outside personal mode
 * saves the goal with UrUpdateGoalTask and goes back. The fragment registers with the main
 * activity between onResume and onPause.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.UrUpdateGoalTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.prefs.MwPref;
import com.miviria.challenge.views.PersonalEditGoalView;

public class GoalEditFragment extends MWFragment {

    MwPref _pref;
    MWStringMgr _str_mgr;

    String _personal_name;
    PersonalEditGoalView _goal_view;

    private View currentView;
    private Context mContext;
    private LinearLayout backLayout;
    private TextView cheerUpText;
    private EditText runGoalText;
    private EditText bikeGoalText;
    private EditText swimGoalText;
    private LinearLayout layoutComplete;
    private InputMethodManager inputMethodManager;
    /**
     * Set only by newInstance(Personal). When true, onAttach keeps the passed-in profile and the
     * complete button gets no handler.
     */
    boolean _is_personal_ge = false;

    /**
     * Held per instance. newInstance(Personal) sets it before attach.
     * onAttach then replaces it with the stored profile unless the fragment is in personal mode.
     */
    UserProfile _user;
    long _personal_id = -1;

    /**
     * The activity must be an MWMainActivity. If it returns no preferences, _user and _str_mgr
     * keep whatever values they already had.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.mContext = context;
        _pref = ((MWMainActivity)mContext).getPref();
        if(_pref!=null) {
            if(!_is_personal_ge)
                _user = _pref.getUserProfile();
            _str_mgr = _pref.getStrMgr();
        }
        inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the previously inflated view, detaching it from its old parent first
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }
        // A new view is inflated on every call. The earlier, now detached view is returned only if
        // inflation throws InflateException.
        try {
            view = inflater.inflate(R.layout.frag_goal_edit, container, false);
        } catch (InflateException e) {}

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        currentView = view;
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.goalEditFrag);
        // Without a profile no goal view is created, and updateUserInfo then saves nothing.
        if (_user != null) {
            _goal_view = new PersonalEditGoalView(_user, root, _goal_evt);
        }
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
        inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    public static GoalEditFragment newInstance() {
        return new GoalEditFragment();
    }

    /**
     * Copies the Personal fields straight onto the new instance instead of into arguments. A null
     * Personal gives the same result as newInstance().
     */
    public static GoalEditFragment newInstance(HomeFragment.Personal personal) {
        GoalEditFragment goalEditFragment = new GoalEditFragment();
        if(personal!=null) {
            goalEditFragment._personal_name = personal._personal_name;
            goalEditFragment._personal_id = personal._personal_id;
            goalEditFragment._is_personal_ge = personal._is_personal;
            goalEditFragment._user = personal._user_profile;
        }
        return goalEditFragment;
    }

    /**
     * An empty or null string sets no arguments, so initViews falls back to the default headline.
     */
    public static GoalEditFragment newInstance(String cheerUp) {
        GoalEditFragment goalEditFragment = new GoalEditFragment();
        if(!TextUtils.isEmpty(cheerUp)) {
            Bundle bundle = new Bundle();
            bundle.putString("cheerUpString", cheerUp);
            goalEditFragment.setArguments(bundle);
        }
        return goalEditFragment;
    }

    private void findViews(View view) {
        backLayout = (LinearLayout) view.findViewById(R.id.goalEditFrag_backLayout);
        cheerUpText = (TextView) view.findViewById(R.id.goalEditFrag_cheerUpText);
        runGoalText = (EditText)view.findViewById(R.id.goalEditFrag_runGoalText);
        bikeGoalText = (EditText)view.findViewById(R.id.goalEditFrag_bikeGoalText);
        swimGoalText = (EditText)view.findViewById(R.id.goalEditFrag_swimGoalText);
        layoutComplete = (LinearLayout) view.findViewById(R.id.goalEditFrag_complete);
    }

    private void initViews() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Uses the cheer-up text from newInstance(String) if one was given, and the default
        // month-goal string otherwise.
        if(getArguments()!=null && !TextUtils.isEmpty(getArguments().getString("cheerUpString"))) {
            cheerUpText.setText(getArguments().getString("cheerUpString"));
        } else {
            cheerUpText.setText(getActivity().getString(R.string.set_this_month_goal));
        }
        // In personal mode this listener is never set, so tapping complete does nothing.
        if(!_is_personal_ge)
            layoutComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The goal is saved before leaving, and the back press then removes this
                    // screen.
                    inputMethodManager.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
                    updateUserInfo();
                    getActivity().onBackPressed();
                }
            });
    }

    public void updateUserInfo() {
        // The task is started only if a goal view exists and its updateGoal() returns true. The
        // goal sent is the one that view reports afterwards.
        if (_goal_view != null && _goal_view.updateGoal()) {
            UserProfile.Goal goal = _goal_view.getGoal();
            new UrUpdateGoalTask(getActivity(), goal).execute();
        }
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 464128;
    }

    /**
     * Receives events from the goal view. GOAL_SET and every other event type are accepted with no
     * action.
     */
    PersonalEditGoalView.Event _goal_evt = new PersonalEditGoalView.Event() {
        @Override
        public void doAction(PersonalEditGoalView.EventType evt_type) {
            switch(evt_type) {
                case GOAL_SET:
                    break;
                default:
                    break;
            }
        }
    };
}
