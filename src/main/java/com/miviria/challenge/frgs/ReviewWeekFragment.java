package com.miviria.challenge.frgs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.challenge.R;
import com.miviria.challenge.frgs.utils.GetLastWeekReportTask;

import java.util.Calendar;

/**
 * The weekly report tab: last week's review (Monday to Sunday, against the week before), shown
 * the same way as a period review but loaded with GetLastWeekReportTask, whose answer has the
 * same review_data and compare_data.
 */
public class ReviewWeekFragment extends ReviewChildFragment implements GetLastWeekReportTask.TaskCallback {

    public ReviewWeekFragment() {}

    public static ReviewWeekFragment newInstance() {
        return new ReviewWeekFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_review_child, container, false);
        findViews(view);
        // The content stays hidden behind the loading spinner until the report arrives.
        reviewChildFragLayout.setVisibility(View.GONE);

        // The range shown above the report: from Monday 00:00 of last week to Monday 00:00 of
        // this week, in seconds like the period reviews.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        endTime = calendar.getTimeInMillis() / 1000;
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        startTime = calendar.getTimeInMillis() / 1000;

        GetLastWeekReportTask task = new GetLastWeekReportTask(getActivity());
        task.hook(this);
        task.execute();
        return view;
    }

    private void findViews(View view) {
        reviewChildFragLayout = view.findViewById(R.id.reviewChildFragLayout);
        reviewFrag_loading = view.findViewById(R.id.reviewFrag_loading);
        reviewChildFrag_range = view.findViewById(R.id.reviewChildFrag_range);
        reviewChildFrag_level = view.findViewById(R.id.reviewChildFrag_level);
        reviewChildFrag_levelImage = view.findViewById(R.id.reviewChildFrag_levelImage);
        reviewChildFrag_levelText = view.findViewById(R.id.reviewChildFrag_levelText);
        reviewChildFrag_sportTimes = view.findViewById(R.id.reviewChildFrag_sportTimes);
        reviewChildFrag_run = view.findViewById(R.id.reviewChildFrag_run);
        reviewChildFrag_runDistance = view.findViewById(R.id.reviewChildFrag_runDistance);
        reviewChildFrag_runDistancePercentage = view.findViewById(R.id.reviewChildFrag_runDistancePercentage);
        reviewChildFrag_bikeDistance = view.findViewById(R.id.reviewChildFrag_bikeDistance);
        reviewChildFrag_swimDistance = view.findViewById(R.id.reviewChildFrag_swimDistance);
        reviewChildFrag_calories = view.findViewById(R.id.reviewChildFrag_calories);
        reviewChildFrag_totalTime = view.findViewById(R.id.reviewChildFrag_totalTime);
        reviewChildFrag_longestDistance = view.findViewById(R.id.reviewChildFrag_longestDistance);
        reviewChildFrag_longestTime = view.findViewById(R.id.reviewChildFrag_longestTime);
        reviewChildFrag_fastest = view.findViewById(R.id.reviewChildFrag_fastest);
    }
}
