package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's current streak of days with a workout: its length and its first and last day.
 */
public class ConsecutiveSport {
    private int duration_days;
    /**
     * Seconds since the epoch.
     */
    private long consecutive_start;
    private long consecutive_end;

    public int getDuration_days() {
        return duration_days;
    }

    public long getConsecutive_start() {
        return consecutive_start;
    }

    public long getConsecutive_end() {
        return consecutive_end;
    }

    /**
     * Reads "duration_days", "consecutive_start" and "consecutive_end" from the root object.
     * Returns null for empty input, invalid JSON or a missing "duration_days"; missing dates read
     * as 0.
     */
    public static ConsecutiveSport getInstances(String json) {
        ConsecutiveSport result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("duration_days")) {
                    result = new ConsecutiveSport();
                    result.duration_days = object.getInt("duration_days");
                    result.consecutive_start = object.optLong("consecutive_start", 0);
                    result.consecutive_end = object.optLong("consecutive_end", 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
