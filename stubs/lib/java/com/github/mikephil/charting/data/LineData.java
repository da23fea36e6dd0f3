// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The x labels and line data sets of a line chart. */
public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this(xVals, Collections.<ILineDataSet>singletonList(dataSet));
    }

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    /** Turns the values' text on or off for every data set. */
    public void setDrawValues(boolean enabled) {
        for (ILineDataSet set : dataSets) {
            if (set instanceof LineDataSet) {
                ((LineDataSet) set).setDrawValues(enabled);
            }
        }
    }

    // The getters below are read by the stand-in's charts.

    public List<String> getXVals() {
        return Collections.unmodifiableList(xVals);
    }

    public List<ILineDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }
}
