/*
 * Loads the whole plan through GetTrainingPlanTask each time its view is created, then shows only
 * the session at index. That index must match a position in the list the task returns. The content
 * stays hidden behind the spinner until the callback arrives. If the list is missing or the index
 * is bad, the spinner goes away and the content stays hidden. The amount line reuses
 * TrainingPlanFragment.sessionAmount. The paces are read from the shared PLAN_PREFS file, not from
 * the plan. The fragment registers with the main activity while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.TrainingPlan;
import com.miviria.challenge.frgs.utils.GetTrainingPlanTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.frgs.utils.TaskResult;

import java.util.ArrayList;

/**
 * One session of the training plan, given by its position in the plan: date, week and day, title,
 * what to do, distance, time and pace, and the user's training paces by intensity (E, M, T, I, R)
 * as GetUserRunLevel stored them.
 */
public class TrainingPlanDetailFragment extends MWFragment implements GetTrainingPlanTask.TaskCallback {
    private static final String TAG = TrainingPlanDetailFragment.class.getSimpleName();

    private Context mContext;
    /**
     * Stays -1 until newInstance sets it, and stays -1 for a null index. The callback rejects -1.
     */
    private int index = -1;

    private ProgressBar progressBar;
    private View layoutContent;
    private TextView textViewDate, textViewWeekDay, textViewTitle, textViewContent, textViewAmount,
            textViewStatus, textViewPaces;

    public TrainingPlanDetailFragment() { }

    /**
     * index is the session's position in the plan; null or out of range shows nothing.
     */
    public static TrainingPlanDetailFragment newInstance(Integer index) {
        TrainingPlanDetailFragment f = new TrainingPlanDetailFragment();
        // A null Integer is not unboxed, since unboxing null would throw. index then keeps -1.
        if (index != null) {
            f.index = index;
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_training_plan_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) view.findViewById(R.id.fragTrainingPlanDetail_loading);
        layoutContent = view.findViewById(R.id.fragTrainingPlanDetail_content);
        textViewDate = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_date);
        textViewWeekDay = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_weekDay);
        textViewTitle = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_title);
        textViewContent = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_text);
        textViewAmount = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_amount);
        textViewStatus = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_status);
        textViewPaces = (TextView) view.findViewById(R.id.fragTrainingPlanDetail_paces);

        // Content stays hidden and the spinner visible until the callback fills the views.
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The plan is read back from the device store (downloaded only when none is stored).
        GetTrainingPlanTask task = new GetTrainingPlanTask(mContext);
        task.hook(this);
        task.execute();
    }

    @Override
    public void onGetTrainingPlanTaskFinish(TaskResult result, ArrayList<TrainingPlan> ret) {
        // The task can finish after the fragment left or its view was destroyed. The views must
        // then not be touched.
        if (!isAdded() || getView() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // Guards the get below. A null list, a negative index, or an index past the end (such as 5
        // in a four-session plan) all leave the content hidden.
        if (ret == null || index < 0 || index >= ret.size()) {
            return;
        }
        TrainingPlan plan = ret.get(index);
        layoutContent.setVisibility(View.VISIBLE);
        textViewDate.setText(plan.getDate());
        textViewWeekDay.setText(getString(R.string.frgs_plan_week_day, plan.getWeek(), plan.getDay()));
        textViewTitle.setText(plan.getTitle());
        textViewContent.setText(plan.getContent());
        // Uses the same formatting as the plan list rows, so both screens show the same distance,
        // time and pace text.
        String amount = TrainingPlanFragment.sessionAmount(plan);
        textViewAmount.setText(amount);
        // The amount line is hidden when the session has no distance, time or pace, so no empty
        // row is left on screen.
        textViewAmount.setVisibility(TextUtils.isEmpty(amount) ? View.GONE : View.VISIBLE);
        // Any non-zero status counts as done. A zero status shows nothing.
        textViewStatus.setText(plan.getStatus() != 0 ? getString(R.string.frgs_plan_done) : "");
        showPaces();
    }

    private void showPaces() {
        SharedPreferences prefs = mContext.getSharedPreferences(TrainingPlanFragment.PLAN_PREFS, Context.MODE_PRIVATE);
        // With no stored runLevel, the whole paces line is hidden rather than shown with 0 and
        // empty paces.
        if (!prefs.contains("runLevel")) {
            textViewPaces.setVisibility(View.GONE);
            return;
        }
        textViewPaces.setVisibility(View.VISIBLE);
        textViewPaces.setText(getString(R.string.frgs_plan_paces,
                prefs.getInt("runLevel", 0),
                prefs.getString("ePace", ""),
                prefs.getString("mPace", ""),
                prefs.getString("tPace", ""),
                prefs.getString("iPace", ""),
                prefs.getString("rPace", "")));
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

    /**
     * Returns 0, and msgDispatch below ignores every message.
     */
    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {
    }
}
