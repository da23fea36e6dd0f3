package com.miviria.challenge.contents.utils;

import com.miviria.challenge.utils.locations.MyLocation;

/**
 * Helpers for the points of a recorded track.
 */
public class MyTracksUtils
{
    private MyTracksUtils()
    {
    }

    /**
     * A point is valid when it is a real position: latitude within +-90 and longitude within
     * +-180 degrees. The tracks provider marks a segment break with a latitude of 100, which fails
     * this test, and so does null.
     */
    public static boolean isValidLocation(MyLocation location)
    {
        return location != null
                && Math.abs(location.getLatitude()) <= 90
                && Math.abs(location.getLongitude()) <= 180;
    }
}
