// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

/** A history read: one data type over a time range, summed into buckets of a fixed length. */
public final class DataReadRequest {
    private final DataType inputType;
    private final DataType aggregateType;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    private DataReadRequest(Builder builder) {
        this.inputType = builder.inputType;
        this.aggregateType = builder.aggregateType;
        this.startMillis = builder.startMillis;
        this.endMillis = builder.endMillis;
        this.bucketMillis = builder.bucketMillis;
    }

    // The getters below are read by the stand-in's HistoryClient.

    public DataType getInputType() {
        return inputType;
    }

    public DataType getAggregateType() {
        return aggregateType;
    }

    public long getStartTime(TimeUnit timeUnit) {
        return timeUnit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit timeUnit) {
        return timeUnit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    /** 0 when the read is not bucketed by time (one bucket for the whole range). An empty range gives no bucket. */
    public long getBucketDuration(TimeUnit timeUnit) {
        return timeUnit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private DataType inputType;
        private DataType aggregateType;
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        public Builder() {
        }

        public Builder aggregate(DataType inputType, DataType aggregateType) {
            this.inputType = inputType;
            this.aggregateType = aggregateType;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit timeUnit) {
            if (duration <= 0) {
                throw new IllegalArgumentException("Must specify a valid minimum duration for an activity segment: " + duration);
            }
            this.bucketMillis = timeUnit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit timeUnit) {
            this.startMillis = timeUnit.toMillis(start);
            this.endMillis = timeUnit.toMillis(end);
            return this;
        }

        public DataReadRequest build() {
            if (inputType == null) {
                throw new IllegalStateException("Must add at least one data type");
            }
            return new DataReadRequest(this);
        }
    }
}
