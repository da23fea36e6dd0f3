// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Bar and line data drawn together over the same x labels. */
public class CombinedData {
    private final List<String> xVals;
    private LineData lineData;
    private BarData barData;

    public CombinedData(List<String> xVals) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
    }

    public void setData(LineData data) {
        this.lineData = data;
    }

    public void setData(BarData data) {
        this.barData = data;
    }

    // The getters below are read by the stand-in's charts.

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    /** Null until set. */
    public LineData getLineData() {
        return lineData;
    }

    /** Null until set. */
    public BarData getBarData() {
        return barData;
    }
}
