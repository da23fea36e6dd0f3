/*
 * Wraps a chart-library BarChart that fills this FrameLayout. initChart sets up the chart once in
 * the constructor, and setupChart replaces the data set on each call. Bar labels come from
 * formatValue, which CustomLineChart also uses, so both charts label values the same way.
 */
package com.miviria.challenge.views.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.miviria.challenge.R;
import com.miviria.challenge.utils.consts.Consts;

import java.util.ArrayList;
import java.util.List;

/**
 * A small monthly bar chart (one bar per x label) inside a summary row. dataType 0 shows the
 * values as distances, dataType 1 as times in seconds ("mm:ss" or "hh:mm:ss" over each bar).
 * The chart takes no touches and has no legend, description or y axis.
 */
public class CustomBarChart extends FrameLayout {

    private final BarChart mChart;

    public CustomBarChart(Context context) {
        this(context, null);
    }

    public CustomBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChart = new BarChart(context);
        // The inner chart fills this frame, so the size given in the layout is the chart's size.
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
        // The axis is hidden, but fixing its bottom at 0 keeps bar heights proportional to their
        // values.
        left.setAxisMinValue(0f);
        YAxis right = mChart.getAxisRight();
        right.setEnabled(false);
    }

    public void setupChart(ArrayList<BarEntry> barEntries, List<String> xValues, final int dataType) {
        BarDataSet dataSet = new BarDataSet(barEntries, "");
        dataSet.setColor(getResources().getColor(R.color.star_yellow));
        // 40% of each x slot is left as gap between bars.
        dataSet.setBarSpacePercent(40f);
        dataSet.setDrawValues(true);
        dataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // dataType is captured as a final value, so each call to setupChart keeps its own
                // formatting.
                return formatValue(value, dataType);
            }
        });

        // Each entry is drawn at the position of its x index in xValues.
        BarData data = new BarData(xValues, dataSet);
        data.setValueTextSize(9f);
        mChart.setData(data);
        // The chart is redrawn so new data shows at once, including on later calls.
        mChart.invalidate();
    }

    /**
     * Values of 0 are left blank so empty months carry no label.
     */
    static String formatValue(float value, int dataType) {
        // Negative values are blank too.
        if (value <= 0) {
            return "";
        }
        if (dataType == 1) {
            // The float is cut to whole seconds before formatting.
            return Consts.strTime((long) value);
        }
        // Any dataType other than 1 shows the integer part, so 12.7 is shown as "12".
        return String.valueOf((int) value);
    }
}
