/*
 * Collects a training-plan request from a form and sends it through one of two background tasks,
 * which report back through the callbacks this fragment implements. onViewCreated binds the views
 * and listeners, and both buttons lead into prepareRequest. prepareRequest checks the grade, race
 * day and weekdays, then starts the chosen task with the same arguments. setBusy shows the
 * progress bar and disables both buttons until a callback clears it, so no second request can
 * start from this screen before a task reports back. raceDay is shared by the date picker, the
 * end-date button label and the request's end date.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.CreateTrainingPlanTask;
import com.miviria.challenge.frgs.utils.GetTrainingPlanEstimateTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Sets up a training plan: the race distance (target type 0 5 km, 1 10 km, 2 half marathon,
 * 3 marathon), the goal (grade type 0 a finish time "h:mm:ss", 1 just finishing), the race day
 * (end date yyyy-MM-dd) and the weekdays to train on ("1" Monday to "7" Sunday). "Estimate" asks
 * the server for the run level and the finish time it expects; "Create" makes the plan, and on
 * success this screen closes so the plan screen loads it.
 */
public class TrainingPlanSetupFragment extends MWFragment implements
        GetTrainingPlanEstimateTask.TaskCallback, CreateTrainingPlanTask.TaskCallback {
    private static final String TAG = TrainingPlanSetupFragment.class.getSimpleName();
    /**
     * Hours take one or two digits, and minutes and seconds run 00 to 59. "1:05:30" and "12:00:00"
     * pass, while "1:60:00", "123:00:00" and "1:5:30" fail; the anchors make the whole trimmed
     * text match.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("^\\d{1,2}:[0-5]\\d:[0-5]\\d$");

    private Context mContext;
    private Spinner spinnerTarget;
    private Spinner spinnerGradeType;
    private EditText editTextGrade;
    private Button buttonEndDate;
    private CheckBox[] checkBoxDays;
    private Button buttonEstimate;
    private TextView textViewEstimate;
    private Button buttonCreate;
    private ProgressBar progressBar;

    /**
     * Starts at the moment of construction; onCreate moves it forward, the picker overwrites its
     * date, and prepareRequest both checks it and formats it as the end date.
     */
    private final Calendar raceDay = Calendar.getInstance();

    public TrainingPlanSetupFragment() { }

    public static TrainingPlanSetupFragment newInstance() {
        return new TrainingPlanSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed by the adapters, the date dialog and the toasts; onAttach runs before onCreate
        // and onViewCreated, so the listeners can rely on it.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default race day: twelve weeks from today.
        raceDay.add(Calendar.DAY_OF_MONTH, 12 * 7);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_training_plan_setup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerTarget = (Spinner) view.findViewById(R.id.fragTrainingPlanSetup_target);
        spinnerGradeType = (Spinner) view.findViewById(R.id.fragTrainingPlanSetup_gradeType);
        editTextGrade = (EditText) view.findViewById(R.id.fragTrainingPlanSetup_grade);
        buttonEndDate = (Button) view.findViewById(R.id.fragTrainingPlanSetup_endDate);
        checkBoxDays = new CheckBox[]{
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day1),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day2),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day3),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day4),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day5),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day6),
                (CheckBox) view.findViewById(R.id.fragTrainingPlanSetup_day7)};
        buttonEstimate = (Button) view.findViewById(R.id.fragTrainingPlanSetup_estimate);
        textViewEstimate = (TextView) view.findViewById(R.id.fragTrainingPlanSetup_estimateResult);
        buttonCreate = (Button) view.findViewById(R.id.fragTrainingPlanSetup_create);
        progressBar = (ProgressBar) view.findViewById(R.id.fragTrainingPlanSetup_loading);

        // Spinner positions follow the order of the array resource, and prepareRequest sends the
        // position itself as the target type, so the array order must match the type codes.
        ArrayAdapter<CharSequence> targetAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.frgs_plan_targets, android.R.layout.simple_spinner_item);
        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTarget.setAdapter(targetAdapter);

        ArrayAdapter<CharSequence> gradeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.frgs_plan_grade_types, android.R.layout.simple_spinner_item);
        gradeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGradeType.setAdapter(gradeAdapter);
        // Hiding the field for other grade types is only visual; prepareRequest decides separately
        // whether to read the field by looking at the grade type.
        spinnerGradeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // A finish time is asked for only with grade type 0.
                editTextGrade.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        buttonEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, like Calendar.MONTH, so the values go
                        // straight into raceDay. Picking the third month gives month 2, which the
                        // formatter prints as 03.
                        raceDay.set(year, month, dayOfMonth);
                        refreshEndDate();
                    }
                }, raceDay.get(Calendar.YEAR), raceDay.get(Calendar.MONTH), raceDay.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        buttonEstimate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareRequest(false);
            }
        });
        buttonCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareRequest(true);
            }
        });
        // The progress bar and the estimate line stay hidden until a request runs or an estimate
        // arrives.
        progressBar.setVisibility(View.GONE);
        textViewEstimate.setVisibility(View.GONE);
        // Shows the default race day on the button before the user picks one.
        refreshEndDate();
    }

    private String endDateString() {
        // Locale.US keeps the digits ASCII whatever the device language, and the same text serves
        // as both the button label and the request's end date.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(raceDay.getTime());
    }

    private void refreshEndDate() {
        buttonEndDate.setText(endDateString());
    }

    /**
     * Checks the form, then asks for an estimate or creates the plan. A problem is shown on the
     * field or as a toast and nothing is sent.
     */
    private void prepareRequest(boolean create) {
        // getSelectedItemPosition returns -1 when nothing is selected; Math.max turns that into
        // type 0 instead of sending -1.
        int targetType = Math.max(0, spinnerTarget.getSelectedItemPosition());
        int gradeType = Math.max(0, spinnerGradeType.getSelectedItemPosition());
        // Stays empty for grade type 1, so any text left in the hidden field is not sent.
        String grade = "";
        if (gradeType == 0) {
            grade = editTextGrade.getText().toString().trim();
            if (!TIME_PATTERN.matcher(grade).matches()) {
                editTextGrade.setError(getString(R.string.frgs_plan_grade_invalid));
                return;
            }
        }
        // Midnight at the start of tomorrow. A race day of today at 15:00 is still before it, so
        // today and any past day get the toast, while tomorrow at any hour passes.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        if (raceDay.before(tomorrow)) {
            Toast.makeText(mContext, R.string.frgs_plan_date_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Checkbox i sends "i+1". With the first and fourth boxes checked (indices 0 and 3), the
        // list is ["1", "4"].
        ArrayList<String> days = new ArrayList<>();
        for (int i = 0; i < checkBoxDays.length; i++) {
            if (checkBoxDays[i].isChecked()) {
                days.add(String.valueOf(i + 1));
            }
        }
        if (days.isEmpty()) {
            Toast.makeText(mContext, R.string.frgs_plan_days_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The buttons are disabled before the task starts, and only the two callbacks enable them
        // again.
        setBusy(true);
        if (create) {
            CreateTrainingPlanTask task = new CreateTrainingPlanTask(mContext, targetType, gradeType, grade, endDateString(), days);
            task.hook(this);
            task.execute();
        } else {
            GetTrainingPlanEstimateTask task = new GetTrainingPlanEstimateTask(mContext, targetType, gradeType, grade, endDateString(), days);
            task.hook(this);
            task.execute();
        }
    }

    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        buttonEstimate.setEnabled(!busy);
        buttonCreate.setEnabled(!busy);
    }

    @Override
    public void onGetTrainingPlanEstimateTaskFinish(int runLevel, String gradeEstimate) {
        // The result can arrive after the fragment has left its activity or lost its view, when
        // getString and the view fields can no longer be used, so it is dropped.
        if (!isAdded() || getView() == null) {
            return;
        }
        setBusy(false);
        textViewEstimate.setVisibility(View.VISIBLE);
        // A level of zero or less with no estimate text counts as a failure. A level of 3 with
        // "0:24:10" fills the two arguments of frgs_plan_estimate, and a missing estimate with a
        // positive level prints as empty text.
        if (runLevel <= 0 && TextUtils.isEmpty(gradeEstimate)) {
            textViewEstimate.setText(R.string.training_plan_error_general_failed);
        } else {
            textViewEstimate.setText(getString(R.string.frgs_plan_estimate, runLevel,
                    gradeEstimate == null ? "" : gradeEstimate));
        }
    }

    @Override
    public void onCreateTrainingPlanTaskFinish(TaskResult taskResult, int status) {
        if (!isAdded() || getView() == null) {
            return;
        }
        setBusy(false);
        if (taskResult == TaskResult.OK) {
            Toast.makeText(mContext, R.string.frgs_plan_created, Toast.LENGTH_SHORT).show();
            // Leaving this screen by popping the back stack returns to the screen that opened it.
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            Toast.makeText(mContext, R.string.training_plan_error_general_failed, Toast.LENGTH_SHORT).show();
        }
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
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
