// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Bars with lines drawn over them, sharing one set of x labels. */
public class CombinedChart extends ChartView {
    private CombinedData data;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(CombinedData data) {
        this.data = data;
        invalidate();
    }

    /** Draws a light shade over the whole height of each bar's place. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** Fills the plot area with a light grey. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    /** Kept for the caller; this plain stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Kept for the caller; this plain stand-in does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    @Override
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        super.animateY(durationMillis, easing);
    }

    @Override
    List<String> xVals() {
        return data == null ? Collections.<String>emptyList() : data.getXVals();
    }

    @Override
    List<BarDataSet> barSets() {
        List<BarDataSet> sets = new ArrayList<>();
        BarData bars = data == null ? null : data.getBarData();
        if (bars != null) {
            for (IBarDataSet set : bars.getDataSets()) {
                if (set instanceof BarDataSet) {
                    sets.add((BarDataSet) set);
                }
            }
        }
        return sets;
    }

    @Override
    List<LineDataSet> lineSets() {
        List<LineDataSet> sets = new ArrayList<>();
        LineData lines = data == null ? null : data.getLineData();
        if (lines != null) {
            for (ILineDataSet set : lines.getDataSets()) {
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
