package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's record summary: distances (km) per sport and the number of workouts, for all time, a
 * year or a month. The overall summary holds its years, and each year its months.
 */
public class RecordSummaryNew {

    private static final String TAG = "RecordSummaryNew";

    /**
     * 0 overall, 1 year, 2 month; set by the screen that lists the rows.
     */
    int summaryType;
    int year;
    int month;
    double runDistance;
    double bikeDistance;
    double swimDistance;
    int sportCount;
    ArrayList<RecordSummaryYear> summaryYears = new ArrayList<RecordSummaryYear>();

    public int getSummaryType() {
        return summaryType;
    }

    public void setSummaryType(int summaryType) {
        this.summaryType = summaryType;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public double getRunDistance() {
        return runDistance;
    }

    public double getBikeDistance() {
        return bikeDistance;
    }

    public double getSwimDistance() {
        return swimDistance;
    }

    public int getSportCount() {
        return sportCount;
    }

    public ArrayList<RecordSummaryYear> getSummaryYears() {
        return summaryYears;
    }

    /**
     * The overall summary is the whole answer: {"run_dist":..,"bike_dist":..,"swim_dist":..,
     * "sport_count":..,"years":[{"year":2024, same fields,"months":[{"year":2024,"month":3, same
     * fields}, ...]}, ...]}. Null when the answer is not a JSON object.
     */
    public static RecordSummaryNew getInstances(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            RecordSummaryNew summary = newInstance(json);
            JSONArray years = json.optJSONArray("years");
            if (years != null) {
                for (int i = 0; i < years.length(); i++) {
                    JSONObject item = years.optJSONObject(i);
                    if (item == null) continue;
                    RecordSummaryYear summaryYear = new RecordSummaryYear();
                    summaryYear.read(item);
                    JSONArray months = item.optJSONArray("months");
                    if (months != null) {
                        for (int k = 0; k < months.length(); k++) {
                            RecordSummaryNew summaryMonth = newInstance(months.optJSONObject(k));
                            if (summaryMonth == null) continue;
                            // A month without its own year belongs to the year it is listed in.
                            if (summaryMonth.year == 0) summaryMonth.year = summaryYear.year;
                            summaryYear.summaryMonth.add(summaryMonth);
                        }
                    }
                    summary.summaryYears.add(summaryYear);
                }
            }
            return summary;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The fields of one summary object ("year", "month", "run_dist", "bike_dist", "swim_dist",
     * "sport_count"); absent ones are 0. Null for a null object.
     */
    public static RecordSummaryNew newInstance(JSONObject json) {
        if (json == null) return null;
        RecordSummaryNew summary = new RecordSummaryNew();
        summary.read(json);
        return summary;
    }

    void read(JSONObject json) {
        year = json.optInt("year", 0);
        month = json.optInt("month", 0);
        runDistance = json.optDouble("run_dist", 0);
        bikeDistance = json.optDouble("bike_dist", 0);
        swimDistance = json.optDouble("swim_dist", 0);
        sportCount = json.optInt("sport_count", 0);
    }

    /**
     * One year's summary with its months.
     */
    public static class RecordSummaryYear extends RecordSummaryNew {
        ArrayList<RecordSummaryNew> summaryMonth = new ArrayList<RecordSummaryNew>();

        public ArrayList<RecordSummaryNew> getSummaryMonth() {
            return summaryMonth;
        }
    }
}
