// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What line and bar data sets share: entries, a label, a colour and how values are written. */
abstract class BaseDataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color = Color.rgb(64, 137, 215);
    private boolean drawValues = true;
    private ValueFormatter valueFormatter;
    private float valueTextSize = 9f;

    BaseDataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<T>() : entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    // The getters below are read by the stand-in's charts.

    public List<T> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    /** Null when no formatter was set. */
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
