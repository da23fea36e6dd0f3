package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names must equal those in the waypoints CREATE TABLE in MyTracksProvider. The CONTENT_URI
 * path must match the "waypoints" UriMatcher entry.
 */
public interface WaypointsColumns extends BaseColumns
{
    static final String DEFAULT_SORT_ORDER = "_id";
    /*
     * table columns
     */
    static final String NAME          = "name";
    static final String DESCRIPTION   = "description";
    static final String TRACKID       = "trackid";
    /**
     * 0 for a marker the user placed, 1 for a statistics marker.
     */
    static final String TYPE          = "type";
    /**
     * Degrees times 1e6, as in the trackpoints table.
     */
    static final String LATITUDE      = "latitude";
    static final String LONGITUDE     = "longitude";
    static final String ALTITUDE      = "altitude";
    static final String TIME          = "time";
    static final String BEARING       = "bearing";
    static final String ACCURACY      = "accuracy";
    static final String SPEED         = "speed";
    static final String PROVIDER      = "provider";
    /**
     * Track totals when the marker was placed: metres and milliseconds.
     */
    static final String TOTALDISTANCE = "totaldistance";
    static final String TOTALTIME     = "totaltime";

    /*
     * content uri and specific mime types
     */
    static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.tracks/waypoints");
    static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.tracks.waypoints";
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.tracks.waypoint";
}
