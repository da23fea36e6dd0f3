// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A chart of lines through the entries, each at its x label. */
public class LineChart extends ChartView {
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    @Override
    List<String> xVals() {
        return data == null ? Collections.<String>emptyList() : data.getXVals();
    }

    @Override
    List<BarDataSet> barSets() {
        return Collections.emptyList();
    }

    @Override
    List<LineDataSet> lineSets() {
        List<LineDataSet> sets = new ArrayList<>();
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                // Only LineDataSet instances are drawn, unlike MPAndroidChart, which draws any
                // ILineDataSet implementation; other kinds are skipped here.
                if (set instanceof LineDataSet) {
                    sets.add((LineDataSet) set);
                }
            }
        }
        return sets;
    }

    @Override
    boolean hasData() {
        return data != null;
    }
}
