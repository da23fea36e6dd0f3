// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

/** A bar chart whose bars grow to the right, with the x labels down the left side. */
public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isHorizontal() {
        return true;
    }
}
