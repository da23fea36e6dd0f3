// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/** A request for live data points of one data type at a sampling rate. */
public final class SensorRequest {
    private final DataType dataType;
    private final long samplingRateMicros;

    private SensorRequest(DataType dataType, long samplingRateMicros) {
        this.dataType = dataType;
        this.samplingRateMicros = samplingRateMicros;
    }

    /** Read by the stand-in's SensorsClient. */
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "SensorRequest{" + (dataType == null ? null : dataType.getName()) + ", every "
                + samplingRateMicros + "us}";
    }

    public static final class Builder {
        private DataType dataType;
        private long samplingRateMicros = -1;

        public Builder() {
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setSamplingRate(int interval, TimeUnit timeUnit) {
            this.samplingRateMicros = timeUnit.toMicros(interval);
            return this;
        }

        public SensorRequest build() {
            if (dataType == null) {
                throw new IllegalStateException("Must call setDataType");
            }
            return new SensorRequest(dataType, samplingRateMicros);
        }
    }
}
