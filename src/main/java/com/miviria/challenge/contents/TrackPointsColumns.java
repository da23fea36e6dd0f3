package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names must equal those in the trackpoints CREATE TABLE in MyTracksProvider. The
 * CONTENT_URI path must match the "trackpoints" UriMatcher entry.
 */
public interface TrackPointsColumns extends BaseColumns
{
    /**
     * _id is AUTOINCREMENT, so sorting by it returns the points in recording order.
     */
    static final String DEFAULT_SORT_ORDER = "_id";
    /*
     * table columns
     */
    static final String TRACKID   = "trackid";
    /**
     * Degrees times 1e6. A latitude above 90 degrees marks a segment break, not a position.
     */
    static final String LATITUDE  = "latitude";
    static final String LONGITUDE = "longitude";
    /**
     * Metres.
     */
    static final String ALTITUDE  = "altitude";
    /**
     * Epoch milliseconds.
     */
    static final String TIME      = "time";
    static final String BEARING   = "bearing";
    static final String ACCURACY  = "accuracy";
    /**
     * Metres per second.
     */
    static final String SPEED     = "speed";
    static final String PROVIDER  = "provider";
    /**
     * 1 on the first point of a lap, otherwise 0.
     */
    static final String LAP       = "lap";
    /**
     * 1 on the point where the workout was paused, otherwise 0.
     */
    static final String PAUSE     = "pause";

    /*
     * content uri and specific mime types
     */
    static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.tracks/trackpoints");
    static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.tracks.trackpoints";
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.tracks.trackpoint";
}
