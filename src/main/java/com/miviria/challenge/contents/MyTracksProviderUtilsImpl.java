/*
 * Reads and writes tracks, track points, waypoints and trainings by turning model objects into
 * ContentValues and cursor rows back into model objects, all through a ContentResolver. Row counts
 * are capped by appending the provider's "limit" query parameter to the collection URI. Track
 * points are stored as integer microdegrees, and a segment break is a point row with latitude 100
 * degrees: readLocation keeps those rows and createLocation drops them. Methods that return one
 * object close their cursor and log failures, returning null, -1 or false. Methods that return a
 * Cursor leave closing it to the caller and let exceptions propagate.
 */
package com.miviria.challenge.contents;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.miviria.challenge.contents.utils.MyTracksUtils;
import com.miviria.challenge.datas.PhotoItem;
import com.miviria.challenge.utils.locations.MyLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Client-side access to the tracks provider, going through a ContentResolver. Values in
 * selections are always passed as arguments.
 */
class MyTracksProviderUtilsImpl implements MyTracksProviderUtils
{
    private static final String TAG = "MyTracksProviderUtils";

    /**
     * Latitude stored for a segment break: 100 degrees, which is no position.
     */
    static final int SEGMENT_BREAK_LATITUDE = 100000000;

    /**
     * Every read and write goes through this resolver, so the provider's change notifications
     * reach observers.
     */
    private final ContentResolver _resolver;

    MyTracksProviderUtilsImpl(ContentResolver resolver)
    {
        _resolver = resolver;
    }

    /**
     * Negative limits are clamped to 0, so a limit of 0 or less returns no rows. For example,
     * withLimit(uri, -1) adds "?limit=0". The provider's UriMatcher ignores the query part, so the
     * URI still maps to the same table.
     */
    private static Uri withLimit(Uri uri, long limit)
    {
        return uri.buildUpon()
                .appendQueryParameter(MyTracksProvider.LIMIT_PARAMETER, String.valueOf(Math.max(0, limit)))
                .build();
    }

    // ------------------------------------------------------------------ tracks

    @Override
    public Track getLastTrack()
    {
        // Sorting by _id descending with a limit of 1 yields the row with the largest id.
        return findTrack(null, null, TracksColumns._ID + " DESC");
    }

    @Override
    public Track getTrack(long id)
    {
        // Negative ids are rejected before querying, so -1 can be passed for "no track".
        if (id < 0) {
            return null;
        }
        return findTrack(TracksColumns._ID + "=?", new String[] { String.valueOf(id) }, null);
    }

    /**
     * A null projection loads every column that createTrack needs. A missing column or a provider
     * error is logged and turns into a null result.
     */
    private Track findTrack(String selection, String[] args, String sortOrder)
    {
        Cursor cursor = null;
        try {
            cursor = _resolver.query(withLimit(TracksColumns.CONTENT_URI, 1), null, selection, args, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                return createTrack(cursor);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "findTrack failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private static Track createTrack(Cursor cursor)
    {
        Track track = new Track();
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column.
        // findTrack catches that and returns null.
        int iId             = cursor.getColumnIndexOrThrow(TracksColumns._ID);
        int iName           = cursor.getColumnIndexOrThrow(TracksColumns.NAME);
        int iDescription    = cursor.getColumnIndexOrThrow(TracksColumns.DESCRIPTION);
        int iStartTime      = cursor.getColumnIndexOrThrow(TracksColumns.STARTTIME);
        int iStopTime       = cursor.getColumnIndexOrThrow(TracksColumns.STOPTIME);
        int iStartId        = cursor.getColumnIndexOrThrow(TracksColumns.STARTID);
        int iStopId         = cursor.getColumnIndexOrThrow(TracksColumns.STOPID);
        int iNumPoints      = cursor.getColumnIndexOrThrow(TracksColumns.NUMPOINTS);
        int iTotalDistance  = cursor.getColumnIndexOrThrow(TracksColumns.TOTALDISTANCE);
        int iTotalTime      = cursor.getColumnIndexOrThrow(TracksColumns.TOTALTIME);
        int iMovingTime     = cursor.getColumnIndexOrThrow(TracksColumns.MOVINGTIME);
        int iAvgSpeed       = cursor.getColumnIndexOrThrow(TracksColumns.AVGSPEED);
        int iAvgMovingSpeed = cursor.getColumnIndexOrThrow(TracksColumns.AVGMOVINGSPEED);
        int iMaxSpeed       = cursor.getColumnIndexOrThrow(TracksColumns.MAXSPEED);
        int iMinElevation   = cursor.getColumnIndexOrThrow(TracksColumns.MINELEVATION);
        int iMaxElevation   = cursor.getColumnIndexOrThrow(TracksColumns.MAXELEVATION);
        int iElevationGain  = cursor.getColumnIndexOrThrow(TracksColumns.ELEVATIONGAIN);
        int iMinGrade       = cursor.getColumnIndexOrThrow(TracksColumns.MINGRADE);
        int iMaxGrade       = cursor.getColumnIndexOrThrow(TracksColumns.MAXGRADE);
        int iMinLat         = cursor.getColumnIndexOrThrow(TracksColumns.MINLAT);
        int iMaxLat         = cursor.getColumnIndexOrThrow(TracksColumns.MAXLAT);
        int iMinLon         = cursor.getColumnIndexOrThrow(TracksColumns.MINLON);
        int iMaxLon         = cursor.getColumnIndexOrThrow(TracksColumns.MAXLON);
        int iRunTrackMode   = cursor.getColumnIndexOrThrow(TracksColumns.RUNTRACKMODE);
        int iLapCount       = cursor.getColumnIndexOrThrow(TracksColumns.LAPCOUNT);
        int iBeacon1Lat     = cursor.getColumnIndexOrThrow(TracksColumns.BEACON1LAT);
        int iBeacon1Lon     = cursor.getColumnIndexOrThrow(TracksColumns.BEACON1LON);
        int iBeacon2Lat     = cursor.getColumnIndexOrThrow(TracksColumns.BEACON2LAT);
        int iBeacon2Lon     = cursor.getColumnIndexOrThrow(TracksColumns.BEACON2LON);
        int iCkTimeStamp    = cursor.getColumnIndexOrThrow(TracksColumns.CKTIMESTAMP);

        // A NULL column leaves the Track default.
        if (!cursor.isNull(iId))             track.setId(cursor.getLong(iId));
        if (!cursor.isNull(iName))           track.setName(cursor.getString(iName));
        if (!cursor.isNull(iDescription))    track.setDescription(cursor.getString(iDescription));
        if (!cursor.isNull(iStartTime))      track.setStartTime(cursor.getLong(iStartTime));
        if (!cursor.isNull(iStopTime))       track.setStopTime(cursor.getLong(iStopTime));
        if (!cursor.isNull(iStartId))        track.setStartId(cursor.getInt(iStartId));
        if (!cursor.isNull(iStopId))         track.setStopId(cursor.getInt(iStopId));
        if (!cursor.isNull(iNumPoints))      track.setNumberOfPoints(cursor.getInt(iNumPoints));
        if (!cursor.isNull(iTotalDistance))  track.setTotalDistance(cursor.getDouble(iTotalDistance));
        if (!cursor.isNull(iTotalTime))      track.setTotalTime(cursor.getLong(iTotalTime));
        if (!cursor.isNull(iMovingTime))     track.setMovingTime(cursor.getLong(iMovingTime));
        if (!cursor.isNull(iAvgSpeed))       track.setAverageSpeed(cursor.getDouble(iAvgSpeed));
        if (!cursor.isNull(iAvgMovingSpeed)) track.setAverageMovingSpeed(cursor.getDouble(iAvgMovingSpeed));
        if (!cursor.isNull(iMaxSpeed))       track.setMaxSpeed(cursor.getDouble(iMaxSpeed));
        if (!cursor.isNull(iMinElevation))   track.setMinElevation(cursor.getDouble(iMinElevation));
        if (!cursor.isNull(iMaxElevation))   track.setMaxElevation(cursor.getDouble(iMaxElevation));
        if (!cursor.isNull(iElevationGain))  track.setElevationGain(cursor.getDouble(iElevationGain));
        if (!cursor.isNull(iMinGrade))       track.setMinGrade(cursor.getDouble(iMinGrade));
        if (!cursor.isNull(iMaxGrade))       track.setMaxGrade(cursor.getDouble(iMaxGrade));
        if (!cursor.isNull(iRunTrackMode))   track.setRunTrackMode(cursor.getInt(iRunTrackMode));
        if (!cursor.isNull(iLapCount))       track.setLapCount(cursor.getInt(iLapCount));
        if (!cursor.isNull(iCkTimeStamp))    track.setCkTimeStamp(cursor.getLong(iCkTimeStamp));
        // The bounds are set only when all four columns are present. The arguments are passed as
        // max latitude, min latitude, min longitude, max longitude.
        if (!cursor.isNull(iMinLat) && !cursor.isNull(iMaxLat)
                && !cursor.isNull(iMinLon) && !cursor.isNull(iMaxLon)) {
            track.setBounds(cursor.getInt(iMaxLat), cursor.getInt(iMinLat),
                    cursor.getInt(iMinLon), cursor.getInt(iMaxLon));
        }
        // Each beacon is set only when both of its coordinates are non-NULL.
        if (!cursor.isNull(iBeacon1Lat) && !cursor.isNull(iBeacon1Lon)) {
            track.setBeacon1(cursor.getInt(iBeacon1Lat), cursor.getInt(iBeacon1Lon));
        }
        if (!cursor.isNull(iBeacon2Lat) && !cursor.isNull(iBeacon2Lon)) {
            track.setBeacon2(cursor.getInt(iBeacon2Lat), cursor.getInt(iBeacon2Lon));
        }
        return track;
    }

    @Override
    public void getTrackPoints(Track track, int maxPoints)
    {
        // A null track is ignored, so the caller gets no exception.
        if (track == null) {
            return;
        }
        // The point list is emptied first, so repeated calls replace the points instead of
        // appending to them.
        track.getLocations().clear();
        // In the same argument order as createTrack, each maximum starts at Integer.MIN_VALUE and
        // each minimum at Integer.MAX_VALUE. A track without valid points keeps these inverted
        // bounds.
        track.setBounds(Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE);

        Uri uri = TrackPointsColumns.CONTENT_URI;
        // Only a negative maxPoints (for example -1) skips the limit. A maxPoints of 0 adds
        // "limit=0" and loads nothing.
        if (maxPoints >= 0) {
            uri = withLimit(uri, maxPoints);
        }
        Cursor cursor = null;
        try {
            // Ordering by _id gives recording order, because point ids are assigned in increasing
            // order as points are inserted.
            cursor = _resolver.query(uri, null, TrackPointsColumns.TRACKID + "=?",
                    new String[] { String.valueOf(track.getId()) }, TrackPointsColumns._ID);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MyLocation location = createLocation(cursor);
                    // Segment breaks and rows that fail isValidLocation come back null and are
                    // skipped, so only real positions reach the track.
                    if (location != null) {
                        track.addLocationWithBound(location);
                    }
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getTrackPoints failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void getTrackPoints(Track track, TrackBuffer buffer)
    {
        // This overload has no null check, so track and buffer must be non-null.
        buffer.clear();
        int start = buffer.getLastLocationRead();
        Cursor cursor = null;
        try {
            // The query reads a window of ids. For example, with last read 200, stop id 450 and
            // buffer size 100, it fetches ids 201 to 300 in ascending order. Ids above the stop id
            // are never read.
            cursor = _resolver.query(withLimit(TrackPointsColumns.CONTENT_URI, buffer.size()), null,
                    TrackPointsColumns.TRACKID + "=? AND " + TrackPointsColumns._ID + ">? AND "
                            + TrackPointsColumns._ID + "<=?",
                    new String[] { String.valueOf(track.getId()), String.valueOf(start),
                            String.valueOf(track.getStopId()) },
                    TrackPointsColumns._ID);
            if (cursor != null && cursor.moveToFirst()) {
                int iId = cursor.getColumnIndexOrThrow(TrackPointsColumns._ID);
                do {
                    // readLocation is used instead of createLocation so that segment-break rows
                    // stay in the buffer with their ids.
                    buffer.add(readLocation(cursor), cursor.getInt(iId));
                } while (cursor.moveToNext());
            }
        } catch (RuntimeException e) {
            // If an error occurs partway through, the points already added stay in the buffer.
            Log.w(TAG, "getTrackPoints(buffer) failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Nothing left to read: move to the stop id so the reader's loop ends.
        if (buffer.getLocationsLoaded() == 0) {
            buffer.setLastLocationRead(track.getStopId());
        }
    }

    @Override
    public Cursor getLocationsCursor(long trackId, long minPointId, int maxLocations, boolean descending)
    {
        // The row with minPointId itself is included (>=). The caller must close the returned
        // cursor, and provider errors are not caught here.
        return _resolver.query(withLimit(TrackPointsColumns.CONTENT_URI, maxLocations), null,
                TrackPointsColumns.TRACKID + "=? AND " + TrackPointsColumns._ID + ">=?",
                new String[] { String.valueOf(trackId), String.valueOf(minPointId) },
                TrackPointsColumns._ID + (descending ? " DESC" : " ASC"));
    }

    /**
     * The point at the cursor's row as stored, segment breaks included.
     */
    private static MyLocation readLocation(Cursor cursor)
    {
        // Indexes are looked up for each row. Any missing column throws, and createLocation turns
        // that into null.
        int iLatitude  = cursor.getColumnIndexOrThrow(TrackPointsColumns.LATITUDE);
        int iLongitude = cursor.getColumnIndexOrThrow(TrackPointsColumns.LONGITUDE);
        int iAltitude  = cursor.getColumnIndexOrThrow(TrackPointsColumns.ALTITUDE);
        int iTime      = cursor.getColumnIndexOrThrow(TrackPointsColumns.TIME);
        int iBearing   = cursor.getColumnIndexOrThrow(TrackPointsColumns.BEARING);
        int iAccuracy  = cursor.getColumnIndexOrThrow(TrackPointsColumns.ACCURACY);
        int iSpeed     = cursor.getColumnIndexOrThrow(TrackPointsColumns.SPEED);
        int iProvider  = cursor.getColumnIndexOrThrow(TrackPointsColumns.PROVIDER);
        int iLap       = cursor.getColumnIndexOrThrow(TrackPointsColumns.LAP);
        int iPause     = cursor.getColumnIndexOrThrow(TrackPointsColumns.PAUSE);

        // Rows with a NULL provider, such as segment breaks, are read with the provider "gps".
        String provider = cursor.isNull(iProvider) ? "gps" : cursor.getString(iProvider);
        // A lap or pause column counts as set only when it is non-NULL and greater than 0.
        MyLocation location = new MyLocation(provider,
                !cursor.isNull(iLap) && cursor.getInt(iLap) > 0,
                !cursor.isNull(iPause) && cursor.getInt(iPause) > 0);
        // Stored microdegrees are converted to degrees. For example, 37566500 becomes 37.5665, and
        // a break's 100000000 becomes 100.0.
        location.setLatitude(cursor.getInt(iLatitude) / 1E6);
        location.setLongitude(cursor.getInt(iLongitude) / 1E6);
        if (!cursor.isNull(iAltitude)) location.setAltitude(cursor.getDouble(iAltitude));
        if (!cursor.isNull(iTime))     location.setTime(cursor.getLong(iTime));
        if (!cursor.isNull(iBearing))  location.setBearing(cursor.getFloat(iBearing));
        if (!cursor.isNull(iAccuracy)) location.setAccuracy(cursor.getFloat(iAccuracy));
        if (!cursor.isNull(iSpeed))    location.setSpeed(cursor.getFloat(iSpeed));
        return location;
    }

    @Override
    public MyLocation createLocation(Cursor cursor)
    {
        try {
            MyLocation location = readLocation(cursor);
            // Read errors and positions rejected by isValidLocation both produce null.
            return MyTracksUtils.isValidLocation(location) ? location : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "createLocation failed", e);
            return null;
        }
    }

    @Override
    public Location getLastLocation()
    {
        Cursor cursor = null;
        // The latitude bounds are ±90 degrees in microdegrees, which excludes break rows at
        // 100000000. The bound strings compare as numbers because SQLite applies the column's
        // INTEGER affinity. If createLocation still rejects the newest row, the method returns
        // null without looking at older rows.
        try {
            // the newest valid point: segment breaks are passed over
            cursor = _resolver.query(withLimit(TrackPointsColumns.CONTENT_URI, 1), null,
                    TrackPointsColumns.LATITUDE + "<=? AND " + TrackPointsColumns.LATITUDE + ">=?",
                    new String[] { "90000000", "-90000000" },
                    TrackPointsColumns._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return createLocation(cursor);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getLastLocation failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Uri insertTrackPoint(Location location, long trackId, int lap, int pause, boolean newSegment)
    {
        // The break row is inserted before the point, so it gets the lower id and sorts just ahead
        // of the point it precedes.
        if (newSegment) {
            ContentValues separator = new ContentValues();
            separator.put(TrackPointsColumns.TRACKID, trackId);
            // A latitude of 100 degrees is what getLastLocation's ±90 filter and createLocation's
            // validity check leave out.
            separator.put(TrackPointsColumns.LATITUDE, SEGMENT_BREAK_LATITUDE);
            separator.put(TrackPointsColumns.LONGITUDE, 0);
            // The break carries the time of the point that follows it.
            separator.put(TrackPointsColumns.TIME, location.getTime());
            separator.put(TrackPointsColumns.LAP, 0);
            separator.put(TrackPointsColumns.PAUSE, 0);
            // The URI returned for the break is not used.
            _resolver.insert(TrackPointsColumns.CONTENT_URI, separator);
        }

        ContentValues values = new ContentValues();
        values.put(TrackPointsColumns.TRACKID,   trackId);
        // The cast truncates toward zero. For example, -122.41946 degrees becomes -122419460.
        values.put(TrackPointsColumns.LATITUDE,  (int) (location.getLatitude() * 1E6));
        values.put(TrackPointsColumns.LONGITUDE, (int) (location.getLongitude() * 1E6));
        values.put(TrackPointsColumns.ALTITUDE,  location.getAltitude());
        values.put(TrackPointsColumns.TIME,      location.getTime());
        values.put(TrackPointsColumns.BEARING,   location.getBearing());
        values.put(TrackPointsColumns.ACCURACY,  location.getAccuracy());
        values.put(TrackPointsColumns.SPEED,     location.getSpeed());
        values.put(TrackPointsColumns.PROVIDER,  location.getProvider());
        values.put(TrackPointsColumns.LAP,       lap);
        values.put(TrackPointsColumns.PAUSE,     pause);
        // The provider throws SQLException when the insert fails, so a returned URI always names
        // the new point.
        return _resolver.insert(TrackPointsColumns.CONTENT_URI, values);
    }

    // ------------------------------------------------------------------ waypoints

    @Override
    public Cursor getWaypointsCursor(long trackId, long minWaypointId, long maxWaypoints)
    {
        // A maxWaypoints of 0 or less becomes "limit=0" and returns no rows. The caller closes the
        // cursor.
        return _resolver.query(withLimit(WaypointsColumns.CONTENT_URI, maxWaypoints), null,
                WaypointsColumns.TRACKID + "=? AND " + WaypointsColumns._ID + ">=?",
                new String[] { String.valueOf(trackId), String.valueOf(minWaypointId) },
                WaypointsColumns._ID);
    }

    @Override
    public Waypoint createWaypoint(Cursor cursor)
    {
        // Nothing is caught here, so a cursor missing any of these columns throws
        // IllegalArgumentException to the caller.
        int iId            = cursor.getColumnIndexOrThrow(WaypointsColumns._ID);
        int iName          = cursor.getColumnIndexOrThrow(WaypointsColumns.NAME);
        int iDescription   = cursor.getColumnIndexOrThrow(WaypointsColumns.DESCRIPTION);
        int iTrackId       = cursor.getColumnIndexOrThrow(WaypointsColumns.TRACKID);
        int iType          = cursor.getColumnIndexOrThrow(WaypointsColumns.TYPE);
        int iLatitude      = cursor.getColumnIndexOrThrow(WaypointsColumns.LATITUDE);
        int iLongitude     = cursor.getColumnIndexOrThrow(WaypointsColumns.LONGITUDE);
        int iAltitude      = cursor.getColumnIndexOrThrow(WaypointsColumns.ALTITUDE);
        int iTime          = cursor.getColumnIndexOrThrow(WaypointsColumns.TIME);
        int iBearing       = cursor.getColumnIndexOrThrow(WaypointsColumns.BEARING);
        int iAccuracy      = cursor.getColumnIndexOrThrow(WaypointsColumns.ACCURACY);
        int iSpeed         = cursor.getColumnIndexOrThrow(WaypointsColumns.SPEED);
        int iProvider      = cursor.getColumnIndexOrThrow(WaypointsColumns.PROVIDER);
        int iTotalDistance = cursor.getColumnIndexOrThrow(WaypointsColumns.TOTALDISTANCE);
        int iTotalTime     = cursor.getColumnIndexOrThrow(WaypointsColumns.TOTALTIME);

        Waypoint waypoint = new Waypoint();
        if (!cursor.isNull(iId))            waypoint.setId(cursor.getLong(iId));
        if (!cursor.isNull(iName))          waypoint.setName(cursor.getString(iName));
        if (!cursor.isNull(iDescription))   waypoint.setDescription(cursor.getString(iDescription));
        if (!cursor.isNull(iTrackId))       waypoint.setTrackId(cursor.getLong(iTrackId));
        if (!cursor.isNull(iType))          waypoint.setType(cursor.getInt(iType));
        if (!cursor.isNull(iTotalDistance)) waypoint.setTotalDistance(cursor.getDouble(iTotalDistance));
        if (!cursor.isNull(iTotalTime))     waypoint.setTotalTime(cursor.getLong(iTotalTime));
        // a waypoint without coordinates keeps a null location
        if (!cursor.isNull(iLatitude) && !cursor.isNull(iLongitude)) {
            // The provider defaults to "gps" when the column is NULL, the same as in readLocation.
            Location location = new Location(cursor.isNull(iProvider) ? "gps" : cursor.getString(iProvider));
            location.setLatitude(cursor.getInt(iLatitude) / 1E6);
            location.setLongitude(cursor.getInt(iLongitude) / 1E6);
            if (!cursor.isNull(iAltitude)) location.setAltitude(cursor.getDouble(iAltitude));
            if (!cursor.isNull(iTime))     location.setTime(cursor.getLong(iTime));
            if (!cursor.isNull(iBearing))  location.setBearing(cursor.getFloat(iBearing));
            if (!cursor.isNull(iAccuracy)) location.setAccuracy(cursor.getFloat(iAccuracy));
            if (!cursor.isNull(iSpeed))    location.setSpeed(cursor.getFloat(iSpeed));
            waypoint.setLocation(location);
        }
        return waypoint;
    }

    // ------------------------------------------------------------------ trainings

    @Override
    public void insertTraining(Training training)
    {
        // The provider returns .../trainings/<new id>.
        Uri uri = _resolver.insert(TrainingsColumns.CONTENT_URI, createContentValues(training));
        if (uri != null) {
            // parseId reads the last path segment. When the resolver returns null, the training
            // keeps its previous id.
            training.setId(ContentUris.parseId(uri));
        }
    }

    @Override
    public void updateTraining(Training training)
    {
        // A negative id marks a training that was never stored, so nothing is written.
        if (training == null || training.getId() < 0) {
            return;
        }
        // Every column except _id is overwritten with the object's current values.
        _resolver.update(TrainingsColumns.CONTENT_URI, createContentValues(training),
                TrainingsColumns._ID + "=?", new String[] { String.valueOf(training.getId()) });
    }

    @Override
    public void deleteTraining(long id)
    {
        // The training is read before its row is deleted, because its track id cannot be looked up
        // afterwards.
        Training training = getTraining(id);
        _resolver.delete(TrainingsColumns.CONTENT_URI, TrainingsColumns._ID + "=?",
                new String[] { String.valueOf(id) });
        // A track id of 0 or less means there is no linked track, so only the training row is
        // removed.
        if (training != null && training.getTrackId() > 0) {
            // Deleting through the tracks URI makes the provider remove the track's points and
            // waypoints in the same transaction.
            _resolver.delete(TracksColumns.CONTENT_URI, TracksColumns._ID + "=?",
                    new String[] { String.valueOf(training.getTrackId()) });
        }
    }

    @Override
    public Training getTraining(long id)
    {
        if (id < 0) {
            return null;
        }
        Cursor cursor = null;
        try {
            // No limit is needed, because _id is the primary key and matches at most one row.
            cursor = _resolver.query(TrainingsColumns.CONTENT_URI, null, TrainingsColumns._ID + "=?",
                    new String[] { String.valueOf(id) }, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The training is built before the finally block closes the cursor.
                return getTrainingByCursor(cursor);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getTraining failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public Training getTrainingByCursor(Cursor cursor)
    {
        // A null cursor returns null. A cursor that is not on a row makes createTraining throw,
        // which is caught below.
        if (cursor == null) {
            return null;
        }
        try {
            return createTraining(cursor);
        } catch (RuntimeException e) {
            Log.w(TAG, "getTrainingByCursor failed", e);
            return null;
        }
    }

    @Override
    public long getLastTrainingId()
    {
        Cursor cursor = null;
        try {
            // Only _id is projected, so column 0 is the id. Descending order with a limit of 1
            // gives the largest id.
            cursor = _resolver.query(withLimit(TrainingsColumns.CONTENT_URI, 1),
                    new String[] { TrainingsColumns._ID }, null, null, TrainingsColumns._ID + " DESC");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "getLastTrainingId failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    @Override
    public Cursor getUploadTrainingCursor()
    {
        // Rows whose TRGIVEUP or TRSTATUS is NULL fail these SQL comparisons and are not returned.
        // The bound strings compare as numbers under INTEGER affinity.
        return _resolver.query(TrainingsColumns.CONTENT_URI, null,
                TrainingsColumns.TRGIVEUP + "=? AND " + TrainingsColumns.TRSTATUS + "<>?",
                new String[] { "0", "100" }, TrainingsColumns._ID);
    }

    @Override
    public boolean needToUpload()
    {
        Cursor cursor = null;
        try {
            cursor = getUploadTrainingCursor();
            // getCount runs the whole query, so every pending row is read even though only the
            // count is used.
            return cursor != null && cursor.getCount() > 0;
        } catch (RuntimeException e) {
            Log.w(TAG, "needToUpload failed", e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public Cursor countTrainingCursor()
    {
        // Without a selection, count(*) aggregates the whole table into a single row.
        return _resolver.query(TrainingsColumns.CONTENT_URI, new String[] { "count(*)" },
                null, null, null);
    }

    private static ContentValues createContentValues(Training training)
    {
        ContentValues values = new ContentValues();
        // _id is left out, so an update keeps the row id and an insert gets a new one.
        values.put(TrainingsColumns.RID,              training.getRid());
        values.put(TrainingsColumns.TRACKID,          training.getTrackId());
        values.put(TrainingsColumns.TRTYPE,           training.getTrType());
        values.put(TrainingsColumns.TRSTATUS,         training.getTrStatus());
        values.put(TrainingsColumns.TRGIVEUP,         training.getTrGiveup());
        values.put(TrainingsColumns.TRTIMESTAMP,      training.getTrTimeStamp());
        values.put(TrainingsColumns.FAILEDUPNUM,      training.getFailedUpNum());
        values.put(TrainingsColumns.UPTIME,           training.getUpTime());
        values.put(TrainingsColumns.TIMEDIFF,         training.getTimeDiff());
        values.put(TrainingsColumns.DATETIME,         training.getDateTime());
        values.put(TrainingsColumns.WORKOUTTYPE,      training.getWorkoutType());
        values.put(TrainingsColumns.CONDTYPE,         training.getCondType());
        values.put(TrainingsColumns.DISTANCE,         training.getDistance());
        values.put(TrainingsColumns.TIMEINTERVAL,     training.getInterval());
        values.put(TrainingsColumns.RACEOFFICIALTIME, training.getRaceOfficialTime());
        values.put(TrainingsColumns.RACEITEMID,       training.getRaceItemId());
        values.put(TrainingsColumns.STATUS,           training.getStatus());
        values.put(TrainingsColumns.WEATHER,          training.getWeather());
        values.put(TrainingsColumns.PLACE,            training.getPlace());
        values.put(TrainingsColumns.VIEWLEVEL,        training.getViewLevel());
        values.put(TrainingsColumns.SHOESID,          training.getShoesId());
        values.put(TrainingsColumns.BIKEID,           training.getBikeId());
        values.put(TrainingsColumns.DESCRIPTION,      training.getDescription());
        values.put(TrainingsColumns.CADENCE,          training.getCadence());
        // The photo list is saved as a JSON string, not as objects, so photosFromJson must read
        // back the same keys.
        values.put(TrainingsColumns.PHOTOS,           photosToJson(training.getPhotoItems()));
        values.put(TrainingsColumns.HASMAP,           training.getHasMap());
        values.put(TrainingsColumns.FBUP,             training.getFBUp());
        values.put(TrainingsColumns.FBSHAREDSC,       training.getFBShareDsc());
        // The share image bytes go into the BLOB column as they are.
        values.put(TrainingsColumns.FBSHAREPHOTO,     training.getFbSharePhoto());
        values.put(TrainingsColumns.TREXTRAID,        training.getTrExtraId());
        values.put(TrainingsColumns.TREXTRAPATH,      training.getTrExtraPath());
        return values;
    }

    private static Training createTraining(Cursor cursor)
    {
        // A missing column throws IllegalArgumentException, which getTrainingByCursor turns into
        // null.
        int iId               = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        int iRid              = cursor.getColumnIndexOrThrow(TrainingsColumns.RID);
        int iTrackId          = cursor.getColumnIndexOrThrow(TrainingsColumns.TRACKID);
        int iTrType           = cursor.getColumnIndexOrThrow(TrainingsColumns.TRTYPE);
        int iTrStatus         = cursor.getColumnIndexOrThrow(TrainingsColumns.TRSTATUS);
        int iTrGiveup         = cursor.getColumnIndexOrThrow(TrainingsColumns.TRGIVEUP);
        int iTrTimeStamp      = cursor.getColumnIndexOrThrow(TrainingsColumns.TRTIMESTAMP);
        int iFailedUpNum      = cursor.getColumnIndexOrThrow(TrainingsColumns.FAILEDUPNUM);
        int iUpTime           = cursor.getColumnIndexOrThrow(TrainingsColumns.UPTIME);
        int iTimeDiff         = cursor.getColumnIndexOrThrow(TrainingsColumns.TIMEDIFF);
        int iDateTime         = cursor.getColumnIndexOrThrow(TrainingsColumns.DATETIME);
        int iWorkoutType      = cursor.getColumnIndexOrThrow(TrainingsColumns.WORKOUTTYPE);
        int iCondType         = cursor.getColumnIndexOrThrow(TrainingsColumns.CONDTYPE);
        int iDistance         = cursor.getColumnIndexOrThrow(TrainingsColumns.DISTANCE);
        int iInterval         = cursor.getColumnIndexOrThrow(TrainingsColumns.TIMEINTERVAL);
        int iRaceOfficialTime = cursor.getColumnIndexOrThrow(TrainingsColumns.RACEOFFICIALTIME);
        int iRaceItemId       = cursor.getColumnIndexOrThrow(TrainingsColumns.RACEITEMID);
        int iStatus           = cursor.getColumnIndexOrThrow(TrainingsColumns.STATUS);
        int iWeather          = cursor.getColumnIndexOrThrow(TrainingsColumns.WEATHER);
        int iPlace            = cursor.getColumnIndexOrThrow(TrainingsColumns.PLACE);
        int iViewLevel        = cursor.getColumnIndexOrThrow(TrainingsColumns.VIEWLEVEL);
        int iShoesId          = cursor.getColumnIndexOrThrow(TrainingsColumns.SHOESID);
        int iBikeId           = cursor.getColumnIndexOrThrow(TrainingsColumns.BIKEID);
        int iDescription      = cursor.getColumnIndexOrThrow(TrainingsColumns.DESCRIPTION);
        int iCadence          = cursor.getColumnIndexOrThrow(TrainingsColumns.CADENCE);
        int iPhotos           = cursor.getColumnIndexOrThrow(TrainingsColumns.PHOTOS);
        int iHasMap           = cursor.getColumnIndexOrThrow(TrainingsColumns.HASMAP);
        int iFbUp             = cursor.getColumnIndexOrThrow(TrainingsColumns.FBUP);
        int iFbShareDsc       = cursor.getColumnIndexOrThrow(TrainingsColumns.FBSHAREDSC);
        int iFbSharePhoto     = cursor.getColumnIndexOrThrow(TrainingsColumns.FBSHAREPHOTO);
        int iTrExtraId        = cursor.getColumnIndexOrThrow(TrainingsColumns.TREXTRAID);
        int iTrExtraPath      = cursor.getColumnIndexOrThrow(TrainingsColumns.TREXTRAPATH);

        // The training type goes to the constructor rather than a setter. A NULL type becomes 0.
        Training training = new Training(cursor.isNull(iTrType) ? 0 : cursor.getInt(iTrType));
        // A NULL column leaves the Training default.
        if (!cursor.isNull(iId))               training.setId(cursor.getLong(iId));
        if (!cursor.isNull(iRid))              training.setRid(cursor.getString(iRid));
        if (!cursor.isNull(iTrackId))          training.setTrackId(cursor.getLong(iTrackId));
        if (!cursor.isNull(iTrStatus))         training.setTrStatus(cursor.getInt(iTrStatus));
        if (!cursor.isNull(iTrGiveup))         training.setTrGiveup(cursor.getInt(iTrGiveup));
        if (!cursor.isNull(iTrTimeStamp))      training.setTrTimeStamp(cursor.getLong(iTrTimeStamp));
        if (!cursor.isNull(iFailedUpNum))      training.setFailedUpNum(cursor.getInt(iFailedUpNum));
        if (!cursor.isNull(iUpTime))           training.setUpTime(cursor.getLong(iUpTime));
        if (!cursor.isNull(iTimeDiff))         training.setTimeDiff(cursor.getInt(iTimeDiff));
        if (!cursor.isNull(iDateTime))         training.setDateTime(cursor.getLong(iDateTime));
        if (!cursor.isNull(iWorkoutType))      training.setWorkoutType(cursor.getInt(iWorkoutType));
        if (!cursor.isNull(iCondType))         training.setCondType(cursor.getInt(iCondType));
        if (!cursor.isNull(iDistance))         training.setDistance(cursor.getDouble(iDistance));
        if (!cursor.isNull(iInterval))         training.setInterval(cursor.getLong(iInterval));
        if (!cursor.isNull(iRaceOfficialTime)) training.setRaceOfficialTime(cursor.getLong(iRaceOfficialTime));
        if (!cursor.isNull(iRaceItemId))       training.setRaceItemId(cursor.getString(iRaceItemId));
        if (!cursor.isNull(iStatus))           training.setStatus(cursor.getInt(iStatus));
        if (!cursor.isNull(iWeather))          training.setWeather(cursor.getString(iWeather));
        if (!cursor.isNull(iPlace))            training.setPlace(cursor.getString(iPlace));
        if (!cursor.isNull(iViewLevel))        training.setViewLevel(cursor.getInt(iViewLevel));
        if (!cursor.isNull(iShoesId))          training.setShoesId(cursor.getString(iShoesId));
        if (!cursor.isNull(iBikeId))           training.setBikeId(cursor.getString(iBikeId));
        if (!cursor.isNull(iDescription))      training.setDescription(cursor.getString(iDescription));
        if (!cursor.isNull(iCadence))          training.setCadence(cursor.getInt(iCadence));
        if (!cursor.isNull(iPhotos))           training.setPhotoItems(photosFromJson(cursor.getString(iPhotos)));
        // Any positive HASMAP value reads back as true.
        if (!cursor.isNull(iHasMap))           training.setHasMap(cursor.getInt(iHasMap) > 0);
        if (!cursor.isNull(iFbUp))             training.setFBUp(cursor.getInt(iFbUp));
        if (!cursor.isNull(iFbShareDsc))       training.setFBShareDsc(cursor.getString(iFbShareDsc));
        if (!cursor.isNull(iFbSharePhoto))     training.setFbSharePhoto(cursor.getBlob(iFbSharePhoto));
        if (!cursor.isNull(iTrExtraId))        training.setTrExtraId(cursor.getLong(iTrExtraId));
        if (!cursor.isNull(iTrExtraPath))      training.setTrExtraPath(cursor.getString(iTrExtraPath));
        return training;
    }

    /**
     * Photos are kept as a JSON array of their stored fields; the view objects are not kept.
     */
    private static String photosToJson(ArrayList<PhotoItem> photos)
    {
        // The array is built field by field. photosFromJson must use the same keys to read it
        // back.
        JSONArray array = new JSONArray();
        try {
            for (PhotoItem item : photos) {
                // Null entries are skipped, so they are not stored.
                if (item == null) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                // JSONObject.put with a null value removes the key, so null string fields are left
                // out of the object.
                obj.put("id", item._id);
                obj.put("url", item.url);
                obj.put("url_thumbnail", item.urlThumbnail);
                obj.put("description", item.description);
                obj.put("rotate", item.rotateValue);
                obj.put("width", item.width);
                obj.put("height", item.height);
                obj.put("idx", item._idx);
                obj.put("is_cert", item._is_cert);
                obj.put("is_del", item._is_del);
                array.put(obj);
            }
        } catch (JSONException e) {
            // On an error, the array keeps the photos that were added before it.
            Log.w(TAG, "photosToJson failed", e);
        }
        return array.toString();
    }

    private static ArrayList<PhotoItem> photosFromJson(String json)
    {
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        try {
            // Malformed JSON is logged and yields an empty list, or the items read before the
            // failure.
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects are skipped.
                JSONObject obj = array.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                PhotoItem item = new PhotoItem();
                // isNull is true both for a missing key and for JSON null. Without that check,
                // optString would return "", so this keeps null fields null after the round trip.
                item._id = obj.isNull("id") ? null : obj.optString("id");
                item.url = obj.isNull("url") ? null : obj.optString("url");
                item.urlThumbnail = obj.isNull("url_thumbnail") ? null : obj.optString("url_thumbnail");
                item.description = obj.isNull("description") ? null : obj.optString("description");
                // Missing numeric keys read as 0, and missing flags read as false.
                item.rotateValue = obj.optInt("rotate");
                item.width = obj.optInt("width");
                item.height = obj.optInt("height");
                item._idx = obj.optInt("idx");
                item._is_cert = obj.optBoolean("is_cert");
                item._is_del = obj.optBoolean("is_del");
                photos.add(item);
            }
        } catch (JSONException e) {
            Log.w(TAG, "photosFromJson failed", e);
        }
        return photos;
    }
}
