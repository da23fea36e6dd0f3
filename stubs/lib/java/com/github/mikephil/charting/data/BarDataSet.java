// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** Bars: one per entry, in the data set's colour. */
public class BarDataSet extends BaseDataSet<BarEntry> implements IBarDataSet {
    private float barSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** The share of each x slot left empty beside its bar, in percent (50: the bar fills half the slot). */
    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = Math.max(0f, Math.min(100f, percent));
    }

    /** Read by the stand-in's charts. */
    public float getBarSpacePercent() {
        return barSpacePercent;
    }
}
