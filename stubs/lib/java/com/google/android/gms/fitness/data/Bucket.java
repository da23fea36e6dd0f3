// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

/** The data sets read for one time slice of a bucketed read. */
public final class Bucket {
    private final List<DataSet> dataSets;

    /** Built by the stand-in's HistoryClient. */
    public Bucket(List<DataSet> dataSets) {
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
