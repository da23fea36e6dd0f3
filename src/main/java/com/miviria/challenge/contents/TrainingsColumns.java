package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names must equal those in the trainings CREATE TABLE in MyTracksProvider. The CONTENT_URI
 * path must match the "trainings" UriMatcher entry. One row is one training kept on the device
 * until TrainingUploadService has taken it through its upload states.
 */
public interface TrainingsColumns extends BaseColumns
{
    /**
     * _id is AUTOINCREMENT, so the last inserted training has the largest id.
     */
    static final String DEFAULT_SORT_ORDER = "_id";
    /*
     * table columns
     */
    /**
     * The server's record id, empty until the record is created there.
     */
    static final String RID              = "rid";
    /**
     * The tracks row the training was made from, 0 for none.
     */
    static final String TRACKID          = "trackid";
    /**
     * 0 a new record, 1 a watch file (TREXTRAPATH), 2 an update of an existing server record.
     */
    static final String TRTYPE           = "trtype";
    /**
     * Upload state: 0 added, 1 log created, 2 record created, 3 photos uploaded, 4 cancel
     * requested, 5 confirmed, 100 not to be uploaded.
     */
    static final String TRSTATUS         = "trstatus";
    /**
     * 0 while the upload goes on; 1 finished or given up here; 2 given up with the server.
     */
    static final String TRGIVEUP         = "trgiveup";
    /**
     * The record log time the server holds for this training, epoch milliseconds, 0 for none.
     */
    static final String TRTIMESTAMP      = "trtimestamp";
    static final String FAILEDUPNUM      = "failedupnum";
    static final String UPTIME           = "uptime";
    /**
     * Minutes east of UTC when the training was made.
     */
    static final String TIMEDIFF         = "timediff";
    /**
     * Start of the training, epoch milliseconds.
     */
    static final String DATETIME         = "datetime";
    static final String WORKOUTTYPE      = "workouttype";
    static final String CONDTYPE         = "condtype";
    static final String DISTANCE         = "distance";
    /**
     * Seconds.
     */
    static final String TIMEINTERVAL     = "timeinterval";
    static final String RACEOFFICIALTIME = "raceofficialtime";
    static final String RACEITEMID       = "raceitemid";
    /**
     * How the user felt, 1 to 6.
     */
    static final String STATUS           = "status";
    static final String WEATHER          = "weather";
    static final String PLACE            = "place";
    static final String VIEWLEVEL        = "viewlevel";
    static final String SHOESID          = "shoesid";
    static final String BIKEID           = "bikeid";
    static final String DESCRIPTION      = "description";
    static final String CADENCE          = "cadence";
    /**
     * The training's photos as a JSON array.
     */
    static final String PHOTOS           = "photos";
    static final String HASMAP           = "hasmap";
    /**
     * Above 0 when the record is to be published to Facebook after its upload.
     */
    static final String FBUP             = "fbup";
    static final String FBSHAREDSC       = "fbsharedsc";
    static final String FBSHAREPHOTO     = "fbsharephoto";
    /**
     * The watch's file id and the local path of its saved file.
     */
    static final String TREXTRAID        = "trextraid";
    static final String TREXTRAPATH      = "trextrapath";

    /*
     * content uri and specific mime types
     */
    static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.tracks/trainings");
    static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.tracks.trainings";
    static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.tracks.training";
}
