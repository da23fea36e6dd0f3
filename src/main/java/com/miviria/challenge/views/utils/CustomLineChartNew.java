package com.miviria.challenge.views.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.miviria.challenge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled line chart built in code (altitude along a route, weight over time). labelCount is the
 * number of labels on the left axis. minValue and maxValue fix the left axis range: a negative
 * minimum, or a maximum not above the minimum, leaves that end to follow the data (so -1 and 0
 * give an automatic range). Only about six x labels are drawn however many points there are.
 */
public class CustomLineChartNew extends LinearLayout {

    private static final int CHART_HEIGHT_DP = 200;
    private static final int MAX_X_LABELS = 6;

    private final TextView mTitle;
    private final LineChart mChart;

    public CustomLineChartNew(Context context, AttributeSet attrs, String title, List<String> labels,
                              ArrayList<Entry> entries, int labelCount, float minValue, float maxValue) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density + 0.5f);
        setPadding(pad, pad, pad, pad);

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setTextColor(getResources().getColor(R.color.text_normal));
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(title);
        }
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mChart = new LineChart(context);
        addView(mChart, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (CHART_HEIGHT_DP * density + 0.5f)));

        setupChart(labels, entries, labelCount, minValue, maxValue);
    }

    private void setupChart(List<String> labels, ArrayList<Entry> entries, int labelCount,
                            float minValue, float maxValue) {
        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setTouchEnabled(false);
        mChart.getLegend().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        int count = (labels == null) ? 0 : labels.size();
        xAxis.setLabelsToSkip(Math.max(0, (count + MAX_X_LABELS - 1) / MAX_X_LABELS - 1));

        YAxis left = mChart.getAxisLeft();
        left.setDrawAxisLine(false);
        if (labelCount > 0) {
            left.setLabelCount(labelCount, false);
        }
        if (minValue >= 0) {
            left.setAxisMinValue(minValue);
        }
        if (maxValue > Math.max(minValue, 0f)) {
            left.setAxisMaxValue(maxValue);
        }
        left.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return (value == (int) value) ? String.valueOf((int) value) : String.format("%.1f", value);
            }
        });
        mChart.getAxisRight().setEnabled(false);

        int color = getResources().getColor(R.color.main_green);
        LineDataSet dataSet = new LineDataSet(entries, "");
        dataSet.setColor(color);
        dataSet.setLineWidth(2f);
        // Dense series (a route's altitude) read better without a dot on every point.
        dataSet.setDrawCircles(entries != null && entries.size() <= 31);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawValues(false);

        mChart.setData(new LineData(labels, dataSet));
        mChart.invalidate();
    }
}
