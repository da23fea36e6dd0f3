/*
 * Works out which user and year to show, then loads that year's summary once the view exists. It
 * fills the text views and a twelve-bar month chart from the result. newInstance copies a record
 * summary row into userId, userName and year, and onCreate fills in the current year and the
 * signed-in user's id for whatever was left unset. onViewCreated sets the title and starts
 * GetYearSummaryTask. The task's callback hides the spinner, then either shows a failure toast or
 * passes the result to showSummary, which ends in drawMonthChart. The fragment registers with the
 * main activity while resumed.
 */
package com.miviria.challenge.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.SummaryYear;
import com.miviria.challenge.frgs.utils.GetYearSummaryTask;
import com.miviria.challenge.frgs.utils.MWFragment;
import com.miviria.challenge.utils.prefs.MwPref;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One year's summary of a user: workouts, running, cycling and swimming distance, total time,
 * and the distance of each month as a bar chart. Opened from a year row of the record summary
 * (that user and year), or without data for the signed-in user's current year.
 */
public class SummaryYearFragment extends MWFragment {
    private static final String TAG = SummaryYearFragment.class.getSimpleName();

    private Context mContext;
    /** -1: the signed-in user. */
    private long userId = -1;
    /**
     * Shown in front of the title. It stays null for a non-personal row and for the signed-in
     * user's own summary.
     */
    private String userName;
    /**
     * Stays 0 until onCreate replaces it with the current year, when newInstance gave none.
     */
    private int year;

    private TextView textViewTitle;
    private TextView textViewSportCount, textViewRun, textViewBike, textViewSwim, textViewTime;
    private BarChart monthChart;
    private ProgressBar progressBar;

    public SummaryYearFragment() { }

    /**
     * Copies the row's user id and year, and keeps the name only for a personal row. Null data
     * leaves the defaults, which onCreate resolves to the signed-in user and the current year.
     */
    public static SummaryYearFragment newInstance(RecordSummaryNewFragment.Data data) {
        SummaryYearFragment f = new SummaryYearFragment();
        if (data != null) {
            f.userId = data._personal_id;
            f.userName = data._is_personal ? data._personal_name : null;
            f.year = data.year;
        }
        return f;
    }

    public static SummaryYearFragment newInstance() {
        return new SummaryYearFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A year of 0 or less means none was given, so the year of the device clock is used.
        if (year <= 0) {
            year = Calendar.getInstance().get(Calendar.YEAR);
        }
        // A userId still at -1 means no user came with the data, so the signed-in user's id is
        // read from the preferences. If that id is missing or not a number, the stack trace is
        // printed and userId stays -1.
        if (userId == -1) {
            MwPref pref = ((MWMainActivity) getActivity()).getPref();
            if (pref != null && pref.getUid() != null) {
                try {
                    userId = Long.parseLong(pref.getUid());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_summary_year, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textViewTitle = (TextView) view.findViewById(R.id.fragSummaryYear_title);
        textViewSportCount = (TextView) view.findViewById(R.id.fragSummaryYear_sportCount);
        textViewRun = (TextView) view.findViewById(R.id.fragSummaryYear_run);
        textViewBike = (TextView) view.findViewById(R.id.fragSummaryYear_bike);
        textViewSwim = (TextView) view.findViewById(R.id.fragSummaryYear_swim);
        textViewTime = (TextView) view.findViewById(R.id.fragSummaryYear_time);
        monthChart = (BarChart) view.findViewById(R.id.fragSummaryYear_monthChart);
        progressBar = (ProgressBar) view.findViewById(R.id.fragSummaryYear_loading);

        // The year goes into the frgs_year_summary string. For a personal row the user's name and
        // two spaces come in front.
        String title = getString(R.string.frgs_year_summary, String.valueOf(year));
        if (userName != null) {
            title = userName + "  " + title;
        }
        textViewTitle.setText(title);
        // Blank until the summary arrives.
        monthChart.setNoDataText("");
        monthChart.invalidate();

        loadSummary();
    }

    private void loadSummary() {
        progressBar.setVisibility(View.VISIBLE);
        // The user id and year are passed to the task as strings, so an unresolved user is passed
        // as "-1".
        GetYearSummaryTask task = new GetYearSummaryTask(mContext, String.valueOf(userId), String.valueOf(year));
        task.setTaskCallback(new GetYearSummaryTask.TaskCallback() {
            @Override
            public void onFinish(SummaryYear summaryYear) {
                // The task can finish after the fragment was detached or its view destroyed.
                // getString and the stored views then belong to a screen that is gone, so the
                // result is dropped.
                if (!isAdded() || getView() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // A null summary counts as a failed load: a toast is shown and the fields are left
                // unfilled.
                if (summaryYear == null) {
                    Toast.makeText(mContext, R.string.frgs_load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                showSummary(summaryYear);
            }
        });
        task.execute();
    }

    private void showSummary(SummaryYear summary) {
        // Distances use the review tab's format strings. The total time is divided by 3600.0 as a
        // double, so 5400 gives 1.5 and the format can show a fraction.
        textViewSportCount.setText(getString(R.string.frgs_year_sport_count, summary.getSportCount()));
        textViewRun.setText(String.format(getString(R.string.reviewChildFrag_runDistance), summary.getRunDistance()));
        textViewBike.setText(String.format(getString(R.string.reviewChildFrag_bikeDistance), summary.getBikeDistance()));
        textViewSwim.setText(String.format(getString(R.string.reviewChildFrag_swimDistance), summary.getSwimDistance()));
        textViewTime.setText(String.format(getString(R.string.reviewChildFrag_totalTime), summary.getTotalTime() / 3600.0));
        drawMonthChart(summary.getMonthlyDistance());
    }

    /**
     * One bar per month, January to December; months the summary lacks stay at 0.
     */
    private void drawMonthChart(List<Double> monthly) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Always builds exactly twelve entries. A null list, a short list or a null element gives
        // 0 for that month, and elements past the twelfth are ignored. Entry i is labelled with
        // month number i + 1.
        for (int i = 0; i < 12; i++) {
            double value = 0;
            if (monthly != null && i < monthly.size() && monthly.get(i) != null) {
                value = monthly.get(i);
            }
            // Each entry pairs a value with an x index, and the labels list passed to BarData
            // names those indexes.
            entries.add(new BarEntry((float) value, i));
            labels.add(String.valueOf(i + 1));
        }

        BarDataSet dataSet = new BarDataSet(entries, "");
        // Leaves 40 percent of each slot as space between bars.
        dataSet.setBarSpacePercent(40f);
        dataSet.setColor(ContextCompat.getColor(mContext, R.color.red_challenge));
        // Bar labels show the value cut to a whole number, so 42.7 shows 42. Months at zero show
        // no label at all.
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) ->
                value == 0 ? "" : String.valueOf((int) value));
        BarData data = new BarData(labels, dataSet);

        // The chart is display-only: no touch, legend or description, and the right-axis labels
        // are hidden. Month labels run along the bottom without grid lines.
        monthChart.setTouchEnabled(false);
        monthChart.getLegend().setEnabled(false);
        monthChart.setDescription("");
        monthChart.getAxisRight().setDrawLabels(false);
        monthChart.getAxisRight().setDrawAxisLine(false);
        monthChart.getAxisLeft().setDrawAxisLine(false);
        monthChart.getXAxis().setDrawAxisLine(false);
        monthChart.getXAxis().setDrawGridLines(false);
        monthChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // setData followed by invalidate redraws the chart, replacing the blank no-data text set
        // in onViewCreated.
        monthChart.setData(data);
        monthChart.invalidate();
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
