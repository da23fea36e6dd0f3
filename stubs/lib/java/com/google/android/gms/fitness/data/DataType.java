// Stand-in for the Google Fit library (play-services-fitness), which no registry serves here; written for this project.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A kind of fitness data: a name and the fields each of its points holds. */
public final class DataType {
    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE =
            new DataType("com.google.step_count.cumulative", Field.FIELD_STEPS);
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", new Field("calories"));
    public static final DataType TYPE_MOVE_MINUTES =
            new DataType("com.google.active_minutes", new Field("duration"));
    public static final DataType TYPE_ACTIVITY_SEGMENT =
            new DataType("com.google.activity.segment", new Field("activity"));
    public static final DataType TYPE_LOCATION_SAMPLE =
            new DataType("com.google.location.sample", new Field("latitude"), new Field("longitude"));
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY =
            new DataType("com.google.heart_rate.summary", new Field("average"), new Field("max"), new Field("min"));
    /** Step deltas summed over a bucket are again step deltas. */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = TYPE_STEP_COUNT_DELTA;

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "DataType{" + name + fields + "}";
    }
}
