// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

/** Receives the live data points of a sensor registration. */
public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}
