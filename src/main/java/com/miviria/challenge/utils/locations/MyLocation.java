package com.miviria.challenge.utils.locations;

import android.location.Location;

/**
 * A recorded track point: a Location plus the two marks the tracks provider keeps per point. A lap
 * mark starts a new lap; a pause mark is the point where the workout was paused.
 */
public class MyLocation extends Location {

    private boolean _is_lap = false;
    private boolean _is_pause = false;

    public MyLocation(String provider, boolean is_lap, boolean is_pause) {
        super(provider);
        _is_lap = is_lap;
        _is_pause = is_pause;
    }

    public boolean isLap() {
        return _is_lap;
    }

    public void setLap(boolean is_lap) {
        _is_lap = is_lap;
    }

    public boolean isPause() {
        return _is_pause;
    }
}
