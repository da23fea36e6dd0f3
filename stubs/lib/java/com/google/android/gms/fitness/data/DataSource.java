// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.data;

import android.content.Context;

/** Where data points come from: an app's stream of one data type. */
public final class DataSource {
    public static final int TYPE_RAW = 0;

    private final DataType dataType;
    private final String appPackageName;
    private final String streamName;
    private final int type;

    private DataSource(Builder builder) {
        this.dataType = builder.dataType;
        this.appPackageName = builder.appPackageName;
        this.streamName = builder.streamName;
        this.type = builder.type;
    }

    /** Read by DataSet.create (the data set takes its type from its source). */
    public DataType getDataType() {
        return dataType;
    }

    @Override
    public String toString() {
        return "DataSource{" + type + ":" + (dataType == null ? null : dataType.getName()) + ":"
                + appPackageName + ":" + streamName + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private String appPackageName;
        private String streamName = "";
        private int type = TYPE_RAW;

        public Builder() {
        }

        public Builder setAppPackageName(Context context) {
            this.appPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }
}
