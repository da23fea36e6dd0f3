// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The data points of one data source. */
public final class DataSet {
    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("DataSource should be specified");
        }
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource.getDataType());
    }

    /**
     * This stub checks only that the point's data type matches, so a point from another source of
     * the same type is accepted; Google Fit compares data sources.
     */
    public void add(DataPoint dataPoint) {
        if (dataPoint.getDataType() != dataSource.getDataType()) {
            throw new IllegalArgumentException("Data point of " + dataPoint.getDataType().getName()
                    + " does not belong to a data set of " + dataSource.getDataType().getName());
        }
        dataPoints.add(dataPoint);
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }

    public DataType getDataType() {
        return dataSource.getDataType();
    }

    @Override
    public String toString() {
        return "DataSet{" + dataSource + " " + dataPoints + "}";
    }
}
