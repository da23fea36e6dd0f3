/*
 * Wraps a chart-library LineChart with the same bare setup as CustomBarChart: no touch, legend,
 * description or y axes, and x labels along the bottom. setupChart builds one green line with dots
 * and labels each point through CustomBarChart.formatValue. As a result, zero or negative points
 * are drawn but carry no text.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.challenge.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The line form of CustomBarChart: one point per x label, the value written over each point.
 * dataType 0 shows distances, dataType 1 times in seconds.
 */
public class CustomLineChart extends FrameLayout {

    private final LineChart mChart;

    public CustomLineChart(Context context) {
        this(context, null);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChart = new LineChart(context);
        // The chart fills the frame, so the layout's size sets the plot size.
        addView(mChart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initChart();
    }

    private void initChart() {
        mChart.setDescription("");
        mChart.setNoDataText("");
        mChart.setTouchEnabled(false);
        mChart.getLegend().setEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setSpaceBetweenLabels(0);

        YAxis left = mChart.getAxisLeft();
        left.setEnabled(false);
        // The axis is hidden, but fixing its bottom at 0 keeps points measured from zero rather
        // than from the lowest value.
        left.setAxisMinValue(0f);
        YAxis right = mChart.getAxisRight();
        right.setEnabled(false);
    }

    public void setupChart(ArrayList<Entry> yVals, List<String> xValues, final int dataType) {
        // The same colour is used for the line and the dots, so the points read as part of one
        // series.
        int color = getResources().getColor(R.color.main_green);
        LineDataSet dataSet = new LineDataSet(yVals, "");
        dataSet.setColor(color);
        dataSet.setLineWidth(2f);
        dataSet.setDrawCircles(true);
        dataSet.setCircleColor(color);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawValues(true);
        // Here the text size is set on the data set, not on the LineData as in CustomBarChart; the
        // resulting size is the same 9.
        dataSet.setValueTextSize(9f);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Calling the shared formatter keeps bar and line labels identical for the same
                // dataType.
                return CustomBarChart.formatValue(value, dataType);
            }
        });

        // Entries are placed at their x index into xValues.
        LineData data = new LineData(xValues, dataSet);
        mChart.setData(data);
        mChart.invalidate();
    }
}
