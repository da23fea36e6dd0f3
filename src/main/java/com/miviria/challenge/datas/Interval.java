package com.miviria.challenge.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One interval of a race item, e.g. "42K" or "12 hours". Unit type 0 is a time-limited item,
 * whose workout target is the limit in seconds (the result is then a distance); any other unit
 * type is a distance item graded by time.
 */
public class Interval {
    private static final String INTERVAL_STRING = "interval_string";
    private static final String UNIT_TYPE = "unit_type";
    private static final String WORKOUT_TARGET = "workout_target";

    private String intervalString;
    private int unitType;
    private String workoutTarget;

    public String getIntervalString() {
        return intervalString;
    }

    public int getUnitType() {
        return unitType;
    }

    public String get_workout_target() {
        return workoutTarget;
    }

    /**
     * Parses one element of a race item's "intervals" array, given as its JSON text. Returns null
     * for text that is not a JSON object or lacks "interval_string".
     */
    public static Interval newInstance(String json) {
        Interval interval = null;
        try {
            JSONObject object = new JSONObject(json);
            if (!object.isNull(INTERVAL_STRING)) {
                interval = new Interval();
                interval.intervalString = object.getString(INTERVAL_STRING);
                interval.unitType = object.optInt(UNIT_TYPE, 1);
                if (!object.isNull(WORKOUT_TARGET))
                    interval.workoutTarget = object.getString(WORKOUT_TARGET);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return interval;
    }

    /**
     * The same keys newInstance reads, so a race item survives a round trip through its JSON.
     */
    public JSONObject genJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(INTERVAL_STRING, intervalString);
            object.put(UNIT_TYPE, unitType);
            if (workoutTarget != null)
                object.put(WORKOUT_TARGET, workoutTarget);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
