// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chart of vertical bars, one per entry at its x label. */
public class BarChart extends ChartView {
    private BarData data;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    List<String> xVals() {
        return data == null ? Collections.<String>emptyList() : data.getXVals();
    }

    @Override
    List<BarDataSet> barSets() {
        List<BarDataSet> sets = new ArrayList<>();
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                // Only BarDataSet instances are drawn, unlike MPAndroidChart, which draws any
                // IBarDataSet implementation; other kinds are skipped here.
                if (set instanceof BarDataSet) {
                    sets.add((BarDataSet) set);
                }
            }
        }
        return sets;
    }

    @Override
    List<LineDataSet> lineSets() {
        return Collections.emptyList();
    }

    @Override
    boolean hasData() {
        return data != null;
    }
}
