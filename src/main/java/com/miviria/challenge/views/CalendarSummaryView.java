/*
 * Shows run, ride and swim distance totals, each in its own row. A row appears only when its value
 * is not the exact string "0.0". The values arrive as ready-made strings in the constructor and
 * are applied once.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.challenge.R;
import com.miviria.challenge.utils.MwTextView;

public class CalendarSummaryView extends RelativeLayout
{
    private static final String TAG = "CalendarSummaryView";
    private static final Boolean DEBUG = Boolean.TRUE;

    /**
     * The comparison is on text, so "0" or "0.00" counts as non-zero and its row is shown.
     */
    private static final String DISTANCE_0 = "0.0";

    /* Param */

    private Context mContext;
    private String distanceRun;
    private String distanceRide;
    private String distanceSwim;

    /* Views */

    private MwTextView textViewRun;
    private MwTextView textViewRide;
    private MwTextView textViewSwim;
    private LinearLayout layoutRun;
    private LinearLayout layoutBike;
    private LinearLayout layoutSwim;

    public CalendarSummaryView(Context context, AttributeSet aSet, String distanceRun, String distanceRide,
            String distanceSwim)
    {
        super(context, aSet);
        inflate(context, R.layout.view_calendar_summary, this);

        this.mContext = context;

        this.distanceRun = distanceRun;
        this.distanceRide = distanceRide;
        this.distanceSwim = distanceSwim;

        findViews();
        initViews();
    }

    private void findViews()
    {
        layoutRun = (LinearLayout) findViewById(R.id.viewCalendarSummary_run);
        layoutBike = (LinearLayout) findViewById(R.id.viewCalendarSummary_bike);
        layoutSwim = (LinearLayout) findViewById(R.id.viewCalendarSummary_swim);
        textViewRun = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceRun);
        textViewRide = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceRide);
        textViewSwim = (MwTextView) findViewById(R.id.viewCalendarSummary_distanceSwim);
    }

    private void initViews()
    {
        // All rows start hidden, so only the non-zero totals become visible. When all three totals
        // are "0.0", no row is shown.
        layoutRun.setVisibility(GONE);
        layoutBike.setVisibility(GONE);
        layoutSwim.setVisibility(GONE);

        // equals is called on the argument, so a null distance throws here.
        if (!distanceRun.equals(DISTANCE_0))
        {
            textViewRun.setText(distanceRun);
            layoutRun.setVisibility(VISIBLE);
        }
        if (!distanceRide.equals(DISTANCE_0))
        {
            textViewRide.setText(distanceRide);
            layoutBike.setVisibility(VISIBLE);
        }
        if (!distanceSwim.equals(DISTANCE_0))
        {
            textViewSwim.setText(distanceSwim);
            layoutSwim.setVisibility(VISIBLE);
        }
    }
}
