// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;

import java.util.concurrent.TimeUnit;

/** Replaces the stored data of a data set's type inside a time interval with the data set's points. */
public final class DataUpdateRequest {
    private final DataSet dataSet;
    private final long startMillis;
    private final long endMillis;

    private DataUpdateRequest(DataSet dataSet, long startMillis, long endMillis) {
        this.dataSet = dataSet;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    // The getters below are read by the stand-in's HistoryClient.

    public DataSet getDataSet() {
        return dataSet;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataSet dataSet;
        private long startMillis;
        private long endMillis;

        public Builder() {
        }

        public Builder setDataSet(DataSet dataSet) {
            this.dataSet = dataSet;
            return this;
        }

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit timeUnit) {
            this.startMillis = timeUnit.toMillis(startTime);
            this.endMillis = timeUnit.toMillis(endTime);
            return this;
        }

        public DataUpdateRequest build() {
            if (dataSet == null) {
                throw new IllegalStateException("Must set the data set");
            }
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("Must specify a valid time interval");
            }
            for (DataPoint point : dataSet.getDataPoints()) {
                if (point.getStartTime(TimeUnit.MILLISECONDS) < startMillis
                        || point.getEndTime(TimeUnit.MILLISECONDS) > endMillis) {
                    throw new IllegalStateException("Data point " + point + " lies outside the update interval");
                }
            }
            return new DataUpdateRequest(dataSet, startMillis, endMillis);
        }
    }
}
