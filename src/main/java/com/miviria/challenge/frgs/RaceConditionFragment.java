/*
 * A race filter screen: an area spinner, four race-type checkboxes and a choice between showing
 * all races or only signed-up ones. When the view is built, the stored condition from MwPref fills
 * the controls; if none is stored, GetRaceConditionTask fetches one, which is saved to MwPref and
 * then shown. Tapping complete copies the controls into the condition, saves it, sends a local
 * "PREF_RACE_CONDITION_UPDATE" broadcast and pops the back stack. Tapping cancel pops the back
 * stack without saving.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.RaceCondition;
import com.miviria.challenge.frgs.utils.GetRaceConditionTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

public class RaceConditionFragment extends MWFragment {
    private static final String TAG = "RaceConditionFragment";
    /**
     * Set in onAttach and used for the spinner adapter, the fetch task and the local broadcast.
     */
    private Context mContext;

    private ProgressBar progressBarLoading;
    /**
     * Null until it is read from MwPref or fetched. It is shared by the fetch callback and
     * prepareSetupCondition, and the callback relies on it still being null.
     */
    private RaceCondition raceCondition;
    private MwPref mwPref;

    private Spinner spinnerArea;
    private LinearLayout layoutComplete, layoutCancel;
    private RadioGroup radioGroupShowRace;
    private RadioButton radioButtonShowAll, radioButtonShowSignUp;
    private CheckBox raceItem10k, raceItemHF, raceItemMarathon, raceItemTriathlon;

    public static RaceConditionFragment newInstance() {
        return new RaceConditionFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host to be MWMainActivity. addFrag here is paired with removeFrag
        // in onPause, so the fragment is registered only while resumed.
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MWMainActivity activity = (MWMainActivity) getActivity();
        activity.removeFrag(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;

        // Taken at attach time so that it is ready before syncRaceCondition reads it during
        // onViewCreated.
        mwPref = ((MWMainActivity) activity).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.frag_race_condition, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initViews, which uses every field it assigns.
        findViews(view);
        initViews();
    }

    private void findViews(View v) {
        progressBarLoading = v.findViewById(R.id.fragRaceCondition_progress);
        spinnerArea = v.findViewById(R.id.fragRaceCondition_areaSpinner);
        layoutComplete = v.findViewById(R.id.fragRaceCondition_complete);
        layoutCancel = v.findViewById(R.id.fragRaceCondition_cancel);

        radioGroupShowRace = v.findViewById(R.id.fragRaceCondition_raceGroup);
        radioButtonShowAll = v.findViewById(R.id.fragRaceCondition_showAll);
        radioButtonShowSignUp = v.findViewById(R.id.fragRaceCondition_showSignUp);

        raceItem10k = v.findViewById(R.id.fragRaceCondition_item10k);
        raceItemHF = v.findViewById(R.id.fragRaceCondition_itemHalfMarathon);
        raceItemMarathon = v.findViewById(R.id.fragRaceCondition_itemMarathon);
        raceItemTriathlon = v.findViewById(R.id.fragRaceCondition_itemTriathlon);
    }

    private void initViews() {
        // Spinner positions are indexes into R.array.area_items, and the stored areaIndex is one
        // of these positions.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.sport_spinner_text, mContext.getResources().getStringArray(R.array.area_items));
        adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
        spinnerArea.setAdapter(adapter);

        layoutComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prepareSetupCondition();
            }
        });

        layoutCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the screen without writing anything, so changes made to the controls are
                // discarded.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // Called last, because refreshCondition calls setSelection on the spinner and needs the
        // adapter above already set.
        syncRaceCondition();
    }

    //from local
    private void syncRaceCondition() {
        // A null result means nothing is stored yet, so the condition is fetched instead.
        raceCondition = mwPref.getRaceCondition();
        if (raceCondition == null) {
            GetRaceConditionTask getRaceConditionTask = new GetRaceConditionTask(mContext);
            getRaceConditionTask.setTaskCallback(new GetRaceConditionTask.TaskCallback() {

                @Override
                public void onFinish(boolean isSuccess, RaceCondition raceCondition) {
                    // Skipped if complete was tapped first and already saved the user's choices.
                    if (isSuccess && RaceConditionFragment.this.raceCondition == null) {
                        RaceConditionFragment.this.raceCondition = raceCondition;
                        // Saving the fetched condition lets the next opening of this screen read
                        // it from MwPref without fetching again.
                        mwPref.tempRaceCondition(raceCondition);
                        refreshCondition(raceCondition);
                    }
                }
            });
            getRaceConditionTask.execute();
        } else {
            refreshCondition(raceCondition);
        }
    }

    private void refreshCondition(RaceCondition raceCondition) {
        // With a null condition the controls keep their layout defaults, but the progress bar is
        // still hidden.
        if (raceCondition != null) {
            //area
            int areaIndex = raceCondition.getAreaIndex();
            spinnerArea.setSelection(areaIndex);

            //race item
            if (raceCondition.getRaceOther() == 1) raceItem10k.setChecked(true);
            if (raceCondition.getRaceMarathon() == 1) raceItemMarathon.setChecked(true);
            if (raceCondition.getRaceHalf() == 1) raceItemHF.setChecked(true);
            if (raceCondition.getRaceTriathlon() == 1) raceItemTriathlon.setChecked(true);

            //is show only sign up
            if (raceCondition.getRaceSignUp() == 1) {
                radioButtonShowSignUp.setChecked(true);
            } else {
                radioButtonShowAll.setChecked(true);
            }
        }

        progressBarLoading.setVisibility(View.GONE);
    }

    private void prepareSetupCondition() {
        // With nothing stored and the fetch failed or still running, the choices shown are saved
        // into a new condition; every field is set below.
        if (raceCondition == null) raceCondition = new RaceCondition();

        //area
        int index = spinnerArea.getSelectedItemPosition();
        // Stores the spinner position; for example, the first area is stored as 0.
        raceCondition.setAreaIndex(index);

        //is show only sign up
        int isShowOnlySignUp = 0;
        // Any checked id other than showAll counts as sign-up only. This includes -1, which
        // RadioGroup returns when no button is checked.
        if (radioGroupShowRace.getCheckedRadioButtonId() != R.id.fragRaceCondition_showAll) {
            isShowOnlySignUp = 1;
        }
        raceCondition.setRaceSignUp(isShowOnlySignUp);

        //race distance item
        int itemOf10k = 0;
        // Each race type is stored as 1 when its box is checked and 0 otherwise, mirroring what
        // refreshCondition reads back.
        if (raceItem10k.isChecked()) itemOf10k = 1;
        raceCondition.setRaceOther(itemOf10k);

        int itemHalfMarathon = 0;
        if (raceItemHF.isChecked()) itemHalfMarathon = 1;
        raceCondition.setRaceHalf(itemHalfMarathon);

        int itemMarathon = 0;
        if (raceItemMarathon.isChecked()) itemMarathon = 1;
        raceCondition.setRaceMarathon(itemMarathon);

        int itemTriathlon = 0;
        if (raceItemTriathlon.isChecked()) itemTriathlon = 1;
        raceCondition.setRaceTriathlon(itemTriathlon);

        //save to local pref
        mwPref.tempRaceCondition(raceCondition);

        //refresh the race list and pop back
        sendBroadcastRefreshRace();
        // The broadcast goes out before the pop, while this fragment still holds its context.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    private void sendBroadcastRefreshRace() {
        Intent intent = new Intent();
        // The intent carries no extras, so a receiver for this action gets only the signal and not
        // the saved condition.
        intent.setAction("PREF_RACE_CONDITION_UPDATE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    @Override
    public int msgId() {
        // Differs from the ids the other fragments here return (598035 and 598037).
        return 598050;
    }

    @Override
    public void msgDispatch(Message paramMessage) {
    }
}
