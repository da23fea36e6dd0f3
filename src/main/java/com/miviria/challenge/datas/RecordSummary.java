package com.miviria.challenge.datas;

import org.json.JSONObject;

/**
 * One month of the old record summary list: "year-month" (e.g. "2024-3"), the running distance
 * (km) and the number of workouts.
 */
public class RecordSummary {

    private static final String TAG = "RecordSummary";

    String monthOfYear = "";
    double runDist;
    int sportCount;

    public String getMonthOfYear() {
        return monthOfYear;
    }

    public double getRunDist() {
        return runDist;
    }

    public int getSportCount() {
        return sportCount;
    }

    /**
     * {"monthOfYear":"2024-3","runDist":42.5,"sportCount":6}; null without a monthOfYear.
     */
    public static RecordSummary newInstance(JSONObject json) {
        if (json == null || json.isNull("monthOfYear")) return null;
        RecordSummary summary = new RecordSummary();
        summary.monthOfYear = json.optString("monthOfYear", "");
        summary.runDist = json.optDouble("runDist", 0);
        summary.sportCount = json.optInt("sportCount", 0);
        return summary;
    }
}
