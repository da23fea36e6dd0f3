// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/** Turns a y-axis label value into its text. */
public interface YAxisValueFormatter {
    String getFormattedValue(float value, YAxis yAxis);
}
