// Stand-in for the MPAndroidChart library (2.2.x API), which no registry serves here; written for this project.
package com.github.mikephil.charting.interfaces.datasets;

/** A data set drawn as bars (BarDataSet). */
public interface IBarDataSet {
}
