package com.miviria.challenge.services.stats;

import android.location.Location;

import com.miviria.challenge.utils.consts.Consts;

/**
 * Running totals of one workout, fed one location at a time. Distance is in metres, times in
 * milliseconds, speeds in metres per second. The total time is the time since the statistics
 * started, pauses included; the average speed uses only the time spent moving between counted
 * locations.
 */
public class TripStatistics {

    private final int _workout_type;
    private final long _start_time;

    private double _total_distance = 0;
    private long _moving_time = 0;

    private Location _last_location = null;
    private long _last_location_time = 0;
    private boolean _paused = false;

    /**
     * workoutType picks the speed limit above which a step between two locations is taken as a
     * GPS jump and left out (see Consts.isNormalSpeed).
     */
    public TripStatistics(int workoutType) {
        _workout_type = workoutType;
        _start_time = System.currentTimeMillis();
    }

    /**
     * Adds the step from the previous location, unless the statistics are paused or the step is
     * too fast to be real. The first location after a pause only becomes the new start point.
     */
    public void addLocation(Location location, long time) {
        if (location == null || _paused) {
            return;
        }
        if (_last_location != null) {
            if (Consts.isNormalSpeed(location, _last_location, _workout_type)) {
                _total_distance += location.distanceTo(_last_location);
                if (time > _last_location_time) {
                    _moving_time += time - _last_location_time;
                }
            }
        }
        _last_location = location;
        _last_location_time = time;
    }

    /**
     * Stops counting; the step across the pause is never added.
     */
    public void pause() {
        _paused = true;
    }

    public void resume() {
        _paused = false;
        _last_location = null;
        _last_location_time = 0;
    }

    public double getTotalDistance() {
        return _total_distance;
    }

    public long getTotalTime() {
        return System.currentTimeMillis() - _start_time;
    }

    /**
     * Distance over moving time; 0 before any movement.
     */
    public double getAverageSpeed() {
        if (_moving_time <= 0) {
            return 0;
        }
        return _total_distance / (_moving_time / 1000.0);
    }
}
