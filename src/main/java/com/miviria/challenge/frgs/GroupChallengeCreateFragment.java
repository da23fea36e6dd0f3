/*
 * Builds and sends a new club challenge. onCreate reads the club id and sets the default days. The
 * two date buttons open pickers that change the startDay and endDay Calendars in place, and
 * refreshDates shows them. prepareCreate checks the form, turns the days into seconds and starts
 * CreateChallengeTask, which calls MwClub.createChallenge off the main thread. onCreateFinish then
 * re-enables the form and either broadcasts the refresh and closes the screen or shows a failure
 * toast.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwClub;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.Calendar;

/**
 * Creates a challenge for a club: a name, what is counted (distance in km or number of workouts),
 * an optional goal and the period from the start day to the end day. After the server accepts
 * it, the club's screens are told to refresh (PREF_REFRESH_CLUBINFO) and this screen closes.
 */
public class GroupChallengeCreateFragment extends MWFragment {
    private static final String TAG = GroupChallengeCreateFragment.class.getSimpleName();
    private static final String ARG_CLUB_ID = "club_id";

    /** Challenge types offered, in spinner order: 0 distance (km), 1 number of workouts. */
    private static final int[] CHALLENGE_TYPES = {0, 1};

    private Context mContext;
    /**
     * Null when the fragment was made without arguments; it is sent as it is.
     */
    private String clubId;

    private EditText editTextName;
    private Spinner spinnerType;
    private EditText editTextGoal;
    private Button buttonStart;
    private Button buttonEnd;
    private Button buttonCreate;
    private ProgressBar progressBar;

    /** Local midnight of the start day and of the day after the end day. */
    private final Calendar startDay = Calendar.getInstance();
    /**
     * Midnight at the start of the last day of the period, the day the end button shows;
     * prepareCreate adds one day only when it computes endTime.
     */
    private final Calendar endDay = Calendar.getInstance();

    public GroupChallengeCreateFragment() { }

    public static GroupChallengeCreateFragment newInstance(String clubId) {
        GroupChallengeCreateFragment f = new GroupChallengeCreateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLUB_ID, clubId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            clubId = getArguments().getString(ARG_CLUB_ID);
        }
        // Defaults: from tomorrow for one week.
        toMidnight(startDay);
        // After toMidnight, adding one day makes the start tomorrow at midnight.
        startDay.add(Calendar.DAY_OF_MONTH, 1);
        // endDay copies the instant, so it is at midnight too, whatever time it was created at.
        endDay.setTimeInMillis(startDay.getTimeInMillis());
        // Six more days make a seven-day period with both ends included: made on the 10th, it runs
        // from the 11th to the 17th, and endTime is the midnight that starts the 18th.
        endDay.add(Calendar.DAY_OF_MONTH, 6);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_challenge_create, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextName = (EditText) view.findViewById(R.id.fragGroupChallengeCreate_name);
        spinnerType = (Spinner) view.findViewById(R.id.fragGroupChallengeCreate_type);
        editTextGoal = (EditText) view.findViewById(R.id.fragGroupChallengeCreate_goal);
        buttonStart = (Button) view.findViewById(R.id.fragGroupChallengeCreate_start);
        buttonEnd = (Button) view.findViewById(R.id.fragGroupChallengeCreate_end);
        buttonCreate = (Button) view.findViewById(R.id.fragGroupChallengeCreate_create);
        progressBar = (ProgressBar) view.findViewById(R.id.fragGroupChallengeCreate_loading);

        // The labels must stay in the order of CHALLENGE_TYPES, since the selected position
        // indexes that array.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.frgs_challenge_type_distance), getString(R.string.frgs_challenge_type_workouts)});
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into startDay itself, the same object that prepareCreate
                // reads.
                pickDate(startDay);
            }
        });
        buttonEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(endDay);
            }
        });
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreate();
            }
        });
        progressBar.setVisibility(View.GONE);
        refreshDates();
    }

    /**
     * Clears the time of day so the compared days and the seconds sent fall on local day
     * boundaries.
     */
    private static void toMidnight(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private void pickDate(final Calendar target) {
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar.MONTH, so they go in unchanged;
                // set leaves the time fields alone, and toMidnight then clears them.
                target.set(year, month, dayOfMonth);
                toMidnight(target);
                refreshDates();
            }
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void refreshDates() {
        buttonStart.setText(DateFormat.format("yyyy/MM/dd", startDay.getTime()));
        buttonEnd.setText(DateFormat.format("yyyy/MM/dd", endDay.getTime()));
    }

    /**
     * Checks the form; a problem is shown on the field or as a toast and nothing is sent.
     */
    private void prepareCreate() {
        // Surrounding spaces are trimmed; a blank name puts an error on the field.
        String name = editTextName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editTextName.setError(getString(R.string.error_message_shall_not_empty));
            return;
        }
        // An empty goal field is allowed and sends 0.
        double goal = 0;
        String goalText = editTextGoal.getText().toString().trim();
        if (!TextUtils.isEmpty(goalText)) {
            try {
                goal = Double.parseDouble(goalText);
            } catch (NumberFormatException e) {
                // Unparsable text is mapped to -1 so that the single check below rejects it
                // together with negative numbers.
                goal = -1;
            }
            if (goal < 0) {
                editTextGoal.setError(getString(R.string.frgs_challenge_goal_invalid));
                return;
            }
        }
        // Only an end before the start is rejected; the same day for both gives a one-day
        // challenge.
        if (endDay.before(startDay)) {
            Toast.makeText(mContext, R.string.frgs_challenge_period_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        int position = spinnerType.getSelectedItemPosition();
        // A position outside the array, such as -1 when nothing is selected, falls back to type 0.
        int type = CHALLENGE_TYPES[position >= 0 && position < CHALLENGE_TYPES.length ? position : 0];
        // Seconds since the epoch; integer division drops the milliseconds, which are zero after
        // toMidnight.
        long startTime = startDay.getTimeInMillis() / 1000;
        // The end day is included: the period ends at the following midnight.
        Calendar after = (Calendar) endDay.clone();
        // Working on a clone leaves endDay and its button unchanged; with the default seven days
        // and no clock change, endTime minus startTime is 604800 seconds.
        after.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = after.getTimeInMillis() / 1000;

        // Disabled until onCreateFinish, so repeated taps cannot send the challenge twice.
        buttonCreate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new CreateChallengeTask(name, type, goal, startTime, endTime).execute();
    }

    private void onCreateFinish(boolean success) {
        // The task can finish after the fragment has left its activity or lost its view; nothing
        // is touched then.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        buttonCreate.setEnabled(true);
        if (success) {
            Toast.makeText(mContext, R.string.frgs_challenge_created, Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(MwPref.PREF_REFRESH_CLUBINFO));
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(mContext, R.string.frgs_send_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Registers with the host activity only while resumed, and onPause removes it, so the two
        // calls must stay paired; the host must be MWMainActivity for the cast.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    /**
     * Sends the new challenge; the result is true only for an OK reply.
     */
    private class CreateChallengeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copied at construction, so edits made to the form after the tap do not change what is
         * sent.
         */
        private final String name;
        private final int type;
        private final double goal;
        private final long startTime;
        private final long endTime;

        CreateChallengeTask(String name, int type, double goal, long startTime, long endTime) {
            this.name = name;
            this.type = type;
            this.goal = goal;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when the activity has no pref, when the reply is not OK and when any
            // exception is thrown.
            boolean ok = false;
            try {
                MwPref pref = ((MWMainActivity) mContext).getPref();
                if (pref != null) {
                    // clubId is read from the fragment when the task runs, not copied like the
                    // other values.
                    MwBase.RetVal ret = new MwClub(pref).createChallenge(clubId, name, type, goal, startTime, endTime);
                    ok = ret.isOK();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            // onPostExecute runs on the main thread, so onCreateFinish can touch the views.
            onCreateFinish(ok);
        }
    }
}
