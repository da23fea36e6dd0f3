/*
 * Holds a user's totals per sport as package-visible fields that the summary adapters read
 * directly; parsing reads nine flat keys of one JSON object.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's all-time totals per sport: distance (km), time (s) and number of workouts.
 */
public class SportSummary {

    private static final String TAG = "SportSummary";

    double runDist;
    long runTime;
    int runCount;
    double bikeDist;
    long bikeTime;
    int bikeCount;
    double swimDist;
    long swimTime;
    int swimCount;

    /**
     * {"run_dist":512.3,"run_time":180000,"run_count":60,"bike_dist":..,"bike_time":..,
     * "bike_count":..,"swim_dist":..,"swim_time":..,"swim_count":..}; absent values are 0. Null
     * when the answer is not a JSON object.
     */
    public static SportSummary getInstances(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        // Empty or null text returns null before parsing; malformed text throws JSONException,
        // which is printed and also yields null.
        try {
            return newInstance(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Package-visible so SummaryInfo can read the same nine keys out of its combined answer; a key
     * that is missing or cannot be read as a number takes the 0 fallback.
     */
    static SportSummary newInstance(JSONObject json) {
        SportSummary s = new SportSummary();
        s.runDist = json.optDouble("run_dist", 0);
        s.runTime = json.optLong("run_time", 0);
        s.runCount = json.optInt("run_count", 0);
        s.bikeDist = json.optDouble("bike_dist", 0);
        s.bikeTime = json.optLong("bike_time", 0);
        s.bikeCount = json.optInt("bike_count", 0);
        s.swimDist = json.optDouble("swim_dist", 0);
        s.swimTime = json.optLong("swim_time", 0);
        s.swimCount = json.optInt("swim_count", 0);
        return s;
    }
}
