// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The x labels and bar data sets of a bar chart. */
public class BarData {
    private final List<String> xVals;
    private final List<IBarDataSet> dataSets;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this(xVals, Collections.<IBarDataSet>singletonList(dataSet));
    }

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<IBarDataSet>() : dataSets;
    }

    /** Sets the value text size (dp) of every data set. */
    public void setValueTextSize(float size) {
        for (IBarDataSet set : dataSets) {
            if (set instanceof BarDataSet) {
                ((BarDataSet) set).setValueTextSize(size);
            }
        }
    }

    // The getters below are read by the stand-in's charts.

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    public List<IBarDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }
}
