package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names must equal those in the tracks CREATE TABLE in MyTracksProvider, and SportFragment
 * reads several of them by their literal names. The CONTENT_URI path must match the "tracks"
 * UriMatcher entry.
 */
public interface TracksColumns extends BaseColumns
{
    static final String DEFAULT_SORT_ORDER = "_id";
    /*
     * table columns
     */
    static final String NAME            = "name";
    static final String DESCRIPTION     = "description";
    /**
     * Start and stop times are epoch milliseconds.
     */
    static final String STARTTIME       = "starttime";
    static final String STOPTIME        = "stoptime";
    /**
     * Ids of the first and last point of the track in the trackpoints table.
     */
    static final String STARTID         = "startid";
    static final String STOPID          = "stopid";
    static final String NUMPOINTS       = "numpoints";
    /**
     * Metres.
     */
    static final String TOTALDISTANCE   = "totaldistance";
    /**
     * Milliseconds with pauses taken out.
     */
    static final String TOTALTIME       = "totaltime";
    static final String MOVINGTIME      = "movingtime";
    /**
     * Metres per second.
     */
    static final String AVGSPEED        = "avgspeed";
    static final String AVGMOVINGSPEED  = "avgmovingspeed";
    static final String MAXSPEED        = "maxspeed";
    /**
     * Metres.
     */
    static final String MINELEVATION    = "minelevation";
    static final String MAXELEVATION    = "maxelevation";
    static final String ELEVATIONGAIN   = "elevationgain";
    /**
     * Percent.
     */
    static final String MINGRADE        = "mingrade";
    static final String MAXGRADE        = "maxgrade";
    /**
     * Bounds and beacons are degrees times 1e6, so 25.033 is stored as 25033000.
     */
    static final String MINLAT          = "minlat";
    static final String MAXLAT          = "maxlat";
    static final String MINLON          = "minlon";
    static final String MAXLON          = "maxlon";
    /**
     * Above 0 when the workout counted laps; the first point of each segment is then a lap mark.
     */
    static final String RUNTRACKMODE    = "runtrackmode";
    static final String LAPCOUNT        = "lapcount";
    static final String BEACON1LAT      = "beacon1Lat";
    static final String BEACON1LON      = "beacon1Lon";
    static final String BEACON2LAT      = "beacon2Lat";
    static final String BEACON2LON      = "beacon2Lon";
    /**
     * The time the server logged for this record's creation, 0 until it is known.
     */
    static final String CKTIMESTAMP     = "cktimestamp";

    /*
     * content uri and specific mime types
     */
    static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.tracks/tracks");
    static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.tracks.tracks";
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.tracks.track";
}
