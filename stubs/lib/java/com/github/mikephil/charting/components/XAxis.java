// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.components;

/** The axis of the x labels (above the plot unless set to BOTTOM). */
public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    /** -1: chosen so that labels do not overlap. */
    private int labelsToSkip = -1;
    private XAxisPosition position;
    private int spaceBetweenLabels = 4;

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    /** Draws one label, then leaves out the next count labels. */
    public void setLabelsToSkip(int count) {
        this.labelsToSkip = Math.max(0, count);
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    /** The least room between two labels, in characters. */
    public void setSpaceBetweenLabels(int characters) {
        this.spaceBetweenLabels = Math.max(0, characters);
    }

    // The getters below are read by the stand-in's charts.

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** -1 when not set. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }

    /** Null: the default place, above the plot. */
    public XAxisPosition getPosition() {
        return position;
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }
}
