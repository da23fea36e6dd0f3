// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.components;

/** The row of colour keys with the data sets' labels under a chart. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Read by the stand-in's charts. */
    public boolean isEnabled() {
        return enabled;
    }
}
