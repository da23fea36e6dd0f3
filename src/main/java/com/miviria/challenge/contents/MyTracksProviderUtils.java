package com.miviria.challenge.contents;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;

import com.miviria.challenge.utils.locations.MyLocation;

/**
 * Access to the tracks provider (MyTracksProvider): recorded tracks with their points and
 * waypoints, and the trainings that wait on the device for their upload. Obtained through
 * Factory.get(context). Cursors returned here belong to the caller, who must close them.
 */
public interface MyTracksProviderUtils
{
    /**
     * Creates the access layer for a context.
     */
    class Factory
    {
        private Factory()
        {
        }

        public static MyTracksProviderUtils get(Context context)
        {
            return new MyTracksProviderUtilsImpl(context.getContentResolver());
        }
    }

    // ---- tracks and their points

    /**
     * The track row with the largest id, or null when there is none. Its point list is empty.
     */
    public Track    getLastTrack();

    /**
     * The track row with this id, or null. Its point list is empty; getTrackPoints fills it.
     */
    public Track    getTrack(long id);

    /**
     * Loads the track's valid points, in recording order, into its point list (replacing what it
     * held) and sets its bounds. maxPoints limits how many are loaded; -1 loads every point.
     */
    public void     getTrackPoints(Track track, int maxPoints);

    /**
     * Refills the buffer with the track's next points after buffer.getLastLocationRead(), up to
     * the buffer's size and the track's stop id, segment breaks included. The read position
     * always moves on: when no point is left, it jumps to the track's stop id.
     */
    public void     getTrackPoints(Track track, TrackBuffer buffer);

    /**
     * Points of a track whose id is at least minPointId, newest first when descending, at most
     * maxLocations rows (none when maxLocations is 0 or less).
     */
    public Cursor   getLocationsCursor(long trackId, long minPointId, int maxLocations, boolean descending);

    /**
     * The point at the cursor's row, or null when it is no valid position (a segment break) or
     * cannot be read.
     */
    public MyLocation createLocation(Cursor cursor);

    /**
     * The newest recorded point of any track, or null when there is none.
     */
    public Location getLastLocation();

    /**
     * Stores a point of the track with its lap and pause marks (1 or 0). With newSegment, a
     * segment break is stored first. Returns the new point's URI, whose last path segment is its
     * id.
     */
    public Uri      insertTrackPoint(Location location, long trackId, int lap, int pause, boolean newSegment);

    /**
     * Waypoints of a track whose id is at least minWaypointId, oldest first, at most maxWaypoints
     * rows.
     */
    public Cursor   getWaypointsCursor(long trackId, long minWaypointId, long maxWaypoints);

    public Waypoint createWaypoint(Cursor cursor);

    // ---- trainings

    /**
     * Stores the training as a new row and sets its id to the new row's id.
     */
    public void     insertTraining(Training training);

    /**
     * Writes every value of the training into its row (by getId()).
     */
    public void     updateTraining(Training training);

    /**
     * Deletes the training's row; a track it was made from goes with it, with the track's points
     * and waypoints.
     */
    public void     deleteTraining(long id);

    /**
     * The training with this id, or null.
     */
    public Training getTraining(long id);

    /**
     * The training at the cursor's row, or null when the row cannot be read.
     */
    public Training getTrainingByCursor(Cursor cursor);

    /**
     * The id of the last inserted training, -1 when there is none.
     */
    public long     getLastTrainingId();

    /**
     * Trainings still to be uploaded: not given up (TRGIVEUP 0) and not marked 100, oldest first.
     */
    public Cursor   getUploadTrainingCursor();

    /**
     * True when getUploadTrainingCursor would return at least one row.
     */
    public boolean  needToUpload();

    /**
     * One row whose column 0 holds the number of stored trainings.
     */
    public Cursor   countTrainingCursor();
}
