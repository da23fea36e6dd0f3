// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line through the entries, with an optional circle on each. */
public class LineDataSet extends BaseDataSet<Entry> implements ILineDataSet {
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private Integer circleColor;
    private boolean drawCircles = true;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** In dp. */
    public void setLineWidth(float width) {
        this.lineWidth = Math.max(0.2f, width);
    }

    /** In dp. */
    public void setCircleRadius(float radius) {
        this.circleRadius = Math.max(1f, radius);
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    // The getters below are read by the stand-in's charts.

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    /** The line's colour unless a circle colour was set. */
    public int getCircleColor() {
        return circleColor != null ? circleColor : getColor();
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }
}
