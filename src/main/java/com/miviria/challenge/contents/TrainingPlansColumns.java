package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names must equal those in the trainingplans CREATE TABLE in MyTracksProvider. The
 * CONTENT_URI path must match the "trainingplans" UriMatcher entry. One row is one session of a
 * user's training plan.
 */
public interface TrainingPlansColumns extends BaseColumns
{
    /**
     * Sessions are read back in date order.
     */
    static final String DEFAULT_SORT_ORDER = "date, _id";
    /*
     * table columns
     */
    static final String USERID      = "userid";
    static final String SESSIONID   = "sessionid";
    /**
     * yyyy-MM-dd
     */
    static final String DATE        = "date";
    static final String WEEK        = "week";
    static final String DAY         = "day";
    static final String TYPE        = "type";
    static final String TITLE       = "title";
    static final String CONTENT     = "content";
    /**
     * Kilometres.
     */
    static final String DISTANCE    = "distance";
    /**
     * Seconds.
     */
    static final String DURATION    = "duration";
    static final String PACE        = "pace";
    static final String STATUS      = "status";

    /*
     * content uri and specific mime types
     */
    static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.tracks/trainingplans");
    static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.tracks.trainingplans";
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.tracks.trainingplan";
}
