/*
 * Holds a user's personal bests for running, cycling and swimming, filled from a JSON string by
 * getInstances. Every value starts at 0, and SportBestAdapter treats 0 or less as no record, so a
 * key absent from the response simply produces no row.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SportBest {
    /**
     * These fields are package-private and are read elsewhere through the getters. Each sport
     * keeps its distance and its time as a separate pair.
     */
    double longestRunDistance = 0;
    long longestRunTime = 0;
    double longestRideDistance = 0;
    long longestRideTime = 0;
    double longestSwimDistance = 0;
    long longestSwimTime = 0;

    /**
     * SportBestAdapter reads these as speeds per hour and derives from each one the time needed to
     * cover 5, 10, 21 and 42 distance units.
     */
    double speedFastest5k = 0;
    double speedFastest10k = 0;
    double speedFastest21k = 0;
    double speedFastest42k = 0;


    public SportBest() {
    }

    public void setSpeedFastest21k(double speedFastest21k) {
        this.speedFastest21k = speedFastest21k;
    }

    public double getSpeedFastest21k() {
        return speedFastest21k;
    }


    public void setSpeedFastest42k(double speedFastest42k) {
        this.speedFastest42k = speedFastest42k;
    }

    public double getSpeedFastest42k() {
        return speedFastest42k;
    }

    public void setLongestRunDistance(double longestRunDistance) {
        this.longestRunDistance = longestRunDistance;
    }

    public double getLongestRunDistance() {
        return longestRunDistance;
    }

    public void setLongestRunTime(long longestRunTime) {
        this.longestRunTime = longestRunTime;
    }

    public long getLongestRunTime() {
        return longestRunTime;
    }

    /**
     * This int overload widens its argument into the same double field that the double setter
     * uses.
     */
    public void setLongestRideDistance(int longestRideDistance) {
        this.longestRideDistance = longestRideDistance;
    }

    public void setLongestRideDistance(double longestRideDistance) {
        this.longestRideDistance = longestRideDistance;
    }

    public double getLongestRideDistance() {
        return longestRideDistance;
    }

    public long getLongestRideTime() {
        return longestRideTime;
    }

    public void setLongestRideTime(long longestRideTime) {
        this.longestRideTime = longestRideTime;
    }

    public void setLongestSwimDistance(double longestSwimDistance) {
        this.longestSwimDistance = longestSwimDistance;
    }

    public double getLongestSwimDistance() {
        return longestSwimDistance;
    }

    public void setLongestSwimTime(long longestSwimTime) {
        this.longestSwimTime = longestSwimTime;
    }

    public long getLongestSwimTime() {
        return longestSwimTime;
    }

    public void setSpeedFastest5k(double speedFastest5k) {
        this.speedFastest5k = speedFastest5k;
    }

    public double getSpeedFastest5k() {
        return speedFastest5k;
    }

    public void setSpeedFastest10k(double speedFastest10k) {
        this.speedFastest10k = speedFastest10k;
    }

    public double getSpeedFastest10k() {
        return speedFastest10k;
    }

    /**
     * Always returns an object, never null; null or empty text gives all zeros. Keys are read in
     * the order below, and a value that cannot be converted ends parsing with only the earlier
     * fields set. For example, a non-numeric longest_bike_dist leaves the run values filled and
     * the bike, swim and fastest values at 0.
     */
    public static SportBest getInstances(String jsonString) {
        SportBest sportBest = new SportBest();
        if (!TextUtils.isEmpty(jsonString)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(jsonString);
                if (!jsonObject.isNull("longest_run_dist"))
                    sportBest.setLongestRunDistance(jsonObject.getDouble("longest_run_dist"));

                if (!jsonObject.isNull("longest_run_time"))
                    sportBest.setLongestRunTime(jsonObject.getLong("longest_run_time"));

                // The bike keys feed the Ride fields.
                if (!jsonObject.isNull("longest_bike_dist"))
                    sportBest.setLongestRideDistance(jsonObject.getDouble("longest_bike_dist"));

                if (!jsonObject.isNull("longest_bike_time"))
                    sportBest.setLongestRideTime(jsonObject.getLong("longest_bike_time"));

                if (!jsonObject.isNull("longest_swim_dist"))
                    sportBest.setLongestSwimDistance(jsonObject.getDouble("longest_swim_dist"));

                if (!jsonObject.isNull("longest_swim_time"))
                    sportBest.setLongestSwimTime(jsonObject.getLong("longest_swim_time"));

                // The fastest values are stored as given, and the conversion to a finishing time
                // happens in the adapter.
                if (!jsonObject.isNull("fastest_5k"))
                    sportBest.setSpeedFastest5k(jsonObject.getDouble("fastest_5k"));

                if (!jsonObject.isNull("fastest_10k"))
                    sportBest.setSpeedFastest10k(jsonObject.getDouble("fastest_10k"));

                if (!jsonObject.isNull("fastest_21k"))
                    sportBest.setSpeedFastest21k(jsonObject.getDouble("fastest_21k"));

                if (!jsonObject.isNull("fastest_42k"))
                    sportBest.setSpeedFastest42k(jsonObject.getDouble("fastest_42k"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sportBest;
    }

}
