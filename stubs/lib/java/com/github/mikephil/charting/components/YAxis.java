// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/** A value axis (left or right of the plot): range, labels and line. */
public class YAxis {
    private boolean enabled = true;
    private boolean drawLabels = true;
    private boolean drawAxisLine = true;
    private Float axisMinValue;
    private Float axisMaxValue;
    private int labelCount = 6;
    private boolean forceLabels;
    private YAxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** Fixes the bottom of the axis instead of taking it from the data. */
    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    /** Fixes the top of the axis instead of taking it from the data. */
    public void setAxisMaxValue(float max) {
        this.axisMaxValue = max;
    }

    /** How many labels to draw; force: exactly that many, evenly spread (else round steps near that count). */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(2, Math.min(25, count));
        this.forceLabels = force;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    // The getters below are read by the stand-in's charts.

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** Null when taken from the data. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    /** Null when taken from the data. */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public boolean isForceLabelsEnabled() {
        return forceLabels;
    }

    /** Null when no formatter was set. */
    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }
}
