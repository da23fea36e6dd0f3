package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's summary of one year: the year's distances per sport (km), total time (s), number of
 * workouts, and the distance of each month, January to December.
 */
public class SummaryYear {

    private static final String TAG = "SummaryYear";

    int year;
    double runDistance;
    double bikeDistance;
    double swimDistance;
    int sportCount;
    long totalTime;
    ArrayList<Double> monthlyDistance = new ArrayList<Double>();

    public int getYear() {
        return year;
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

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * km per month, index 0 being January; empty when the answer has none.
     */
    public ArrayList<Double> getMonthlyDistance() {
        return monthlyDistance;
    }

    /**
     * {"year":2024,"run_dist":..,"bike_dist":..,"swim_dist":..,"sport_count":..,"total_time":..,
     * "monthly_distance":[12 numbers, Jan..Dec]}. Null when the answer is not a JSON object.
     */
    public static SummaryYear getInstances(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            SummaryYear summary = new SummaryYear();
            summary.year = json.optInt("year", 0);
            summary.runDistance = json.optDouble("run_dist", 0);
            summary.bikeDistance = json.optDouble("bike_dist", 0);
            summary.swimDistance = json.optDouble("swim_dist", 0);
            summary.sportCount = json.optInt("sport_count", 0);
            summary.totalTime = json.optLong("total_time", 0);
            JSONArray monthly = json.optJSONArray("monthly_distance");
            if (monthly != null) {
                for (int i = 0; i < monthly.length(); i++)
                    summary.monthlyDistance.add(monthly.optDouble(i, 0));
            }
            return summary;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
