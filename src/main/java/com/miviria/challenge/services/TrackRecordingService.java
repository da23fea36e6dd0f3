/*
 * A track starts from onStartCommand or from the binder: the track row is inserted, then GPS is
 * requested, the service goes foreground and the once-a-second tick begins. Each GPS fix or
 * recordLocation call passes through onNewLocation, PauseUtils and Trainer.addLocation before
 * storePoint inserts it and updateTrackRow rewrites the row's totals from the running fields. The
 * recording track id guards every step: above 0 means recording, and ending the track sets it back
 * to -1 so late fixes, ticks and binder calls do nothing. Methods that touch this state
 * synchronize on the service; GPS callbacks and ticks run on the main looper.
 */
package com.miviria.challenge.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.contents.TracksColumns;
import com.miviria.challenge.contents.Waypoint;
import com.miviria.challenge.contents.WaypointsColumns;
import com.miviria.challenge.datas.WorkoutPref;
import com.miviria.challenge.frgs.utils.TrRecordCreateTimeLog;
import com.miviria.challenge.services.utils.PauseUtils;
import com.miviria.challenge.services.utils.RunTrackBeacon;
import com.miviria.challenge.services.utils.Trainer;
import com.miviria.challenge.utils.prefs.MwPref;

/**
 * Records a GPS workout into the tracks provider. Starting the service starts a new track;
 * clients bind to it (ITrackRecordingService) to pause, resume and end the track and to read the
 * pause times. Each kept location becomes a track point, and the track row's totals are updated
 * with it, so observers of TracksColumns.CONTENT_URI see every change. Trainer does the coaching:
 * auto pause, laps, voice prompts and the metronome. Indoor workouts record no GPS points; their
 * points and distance come from SportFragment's step counter.
 */
public class TrackRecordingService extends Service {
    private static final String TAG = TrackRecordingService.class.getSimpleName();

    private static final String CHANNEL_ID = "mw_record";
    /**
     * The upload service uses id 1, so the two notifications stay apart.
     */
    private static final int NOTIFICATION_ID = 0x02;
    /**
     * GPS updates at most once a second; the coaching checks run once a second too.
     */
    private static final long LOCATION_MIN_TIME_MS = 1000;
    private static final long TICK_MS = 1000;

    private MwPref _mw_pref;
    private MyTracksProviderUtils _provider_utils;
    private LocationManager _location_manager;
    private NotificationManager _noti_mgr;
    private Handler _handler;
    private Trainer _trainer;

    // the track being recorded; -1 while not recording
    private long _recording_track_id = -1;
    /**
     * Read back once after the insert, and null if that read fails. Each row update copies its ck
     * timestamp, which stays unwritten while this is null.
     */
    private Track _recording_track = null;
    private long _start_time = 0;
    /**
     * Read from the preferences when the track starts and fixed for that track. When true, GPS is
     * never requested and row updates leave the point columns alone.
     */
    private boolean _is_indoor = false;
    /**
     * Set only after a successful GPS request, so a second start does not register the listener
     * twice and a stop without a request does nothing.
     */
    private boolean _listening = false;

    // totals of the recorded points
    private Location _last_location = null;
    private int _num_points = 0;
    /**
     * Row ids of the first and last stored point, -1 until a point of this track is stored.
     */
    private long _start_point_id = -1;
    private long _stop_point_id = -1;
    private double _max_speed = 0;
    /**
     * Min and max start at opposite extremes so the first altitude sets both. While no altitude
     * has been seen, max stays below min, which updateTrackRow uses to skip the elevation columns.
     */
    private double _min_elevation = Double.MAX_VALUE;
    private double _max_elevation = -Double.MAX_VALUE;
    private double _elevation_gain = 0;
    /**
     * Bounding box in integer microdegrees, for example latitude 37.5 is stored as 37500000.
     */
    private int _min_lat = Integer.MAX_VALUE;
    private int _max_lat = Integer.MIN_VALUE;
    private int _min_lon = Integer.MAX_VALUE;
    private int _max_lon = Integer.MIN_VALUE;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        _mw_pref = new MwPref(this);
        _provider_utils = MyTracksProviderUtils.Factory.get(this);
        _location_manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        _noti_mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On the main looper, so the tick runs on the same thread as the GPS callbacks.
        _handler = new Handler(Looper.getMainLooper());
        _trainer = new Trainer(this, _mw_pref);
    }

    /**
     * A start while no track is recorded starts one. The service is not restarted after its
     * process dies; the track recorded so far stays in the provider.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: " + startId);
        // Repeated starts while a track is recorded keep the running track instead of opening
        // another.
        if (!isRecordingNow()) {
            startNewTrackNow();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return _binder;
    }

    /**
     * A track still recording when the service goes away is ended, so its row is complete.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (isRecordingNow()) {
            endCurrentTrackNow();
        }
        // Stops the tick chain even when no track was running.
        _handler.removeCallbacks(_tick);
        _trainer.onDestroy();
        super.onDestroy();
    }

    // ------------------------------------------------------------------ recording

    private synchronized boolean isRecordingNow() {
        // Provider row ids are taken as positive, so both -1 and 0 read as idle.
        return _recording_track_id > 0;
    }

    /**
     * Returns the running track's id when one exists, the new id on success, and -1 when the row
     * insert fails.
     */
    private synchronized long startNewTrackNow() {
        if (_recording_track_id > 0) {
            return _recording_track_id;
        }
        _start_time = System.currentTimeMillis();
        _is_indoor = _mw_pref.isIndoorRun();
        // Clears the previous track's totals here and not at the end, so hasRecorded still reports
        // the last track after it ends.
        resetTotals();

        // Settings are read again before newTrack, so the lap mode written into the row matches
        // the current settings.
        _trainer.setTrainer();
        PauseUtils pause_util = _trainer.getPauseUtil();
        // Trainer.newTrack does not hand the event on, so it is set here.
        pause_util.setEvent(_pause_event);
        _trainer.newTrack(_pause_event);

        ContentValues values = new ContentValues();
        values.put(TracksColumns.NAME, DateFormat.format("yyyy-MM-dd kk:mm", _start_time).toString());
        values.put(TracksColumns.DESCRIPTION, "");
        values.put(TracksColumns.STARTTIME, _start_time);
        // Stop time equals start time and all counts are zero, so the row is complete before the
        // first point arrives.
        values.put(TracksColumns.STOPTIME, _start_time);
        values.put(TracksColumns.STARTID, 0);
        values.put(TracksColumns.STOPID, 0);
        values.put(TracksColumns.NUMPOINTS, 0);
        values.put(TracksColumns.TOTALDISTANCE, 0.0);
        values.put(TracksColumns.TOTALTIME, 0L);
        values.put(TracksColumns.MOVINGTIME, 0L);
        values.put(TracksColumns.AVGSPEED, 0.0);
        values.put(TracksColumns.AVGMOVINGSPEED, 0.0);
        values.put(TracksColumns.MAXSPEED, 0.0);
        values.put(TracksColumns.RUNTRACKMODE, _trainer.lapMode() ? 1 : 0);
        values.put(TracksColumns.LAPCOUNT, 0);
        values.put(TracksColumns.CKTIMESTAMP, 0L);
        Uri uri = getContentResolver().insert(TracksColumns.CONTENT_URI, values);
        // On failure the id stays -1, so GPS, the notification and the tick are never started and
        // the service stays idle, although the trainer has already been prepared.
        if (uri == null) {
            Log.e(TAG, "startNewTrack: the track row was not stored");
            return -1;
        }
        // The new row id is the last path segment of the returned content URI.
        _recording_track_id = ContentUris.parseId(uri);
        _recording_track = _provider_utils.getTrack(_recording_track_id);
        Log.d(TAG, "startNewTrack: " + _recording_track_id);

        // The server logs the record's creation; the logged time is stamped on the track and
        // written with the next row update.
        if (_recording_track != null) {
            new TrRecordCreateTimeLog(_mw_pref, _recording_track).execute();
        }

        startLocationUpdates();
        showNotification();
        // Removing any pending tick before posting keeps exactly one tick chain alive.
        _handler.removeCallbacks(_tick);
        _handler.postDelayed(_tick, TICK_MS);
        return _recording_track_id;
    }

    /**
     * GPS stops first so no fix arrives while the track ends. The final row update then uses the
     * current time, and the id is cleared last so later calls return early.
     */
    private synchronized void endCurrentTrackNow() {
        if (_recording_track_id <= 0) {
            return;
        }
        Log.d(TAG, "endCurrentTrack: " + _recording_track_id);
        stopLocationUpdates();
        _handler.removeCallbacks(_tick);
        updateTrackRow(System.currentTimeMillis());
        _trainer.endTrack();

        _recording_track_id = -1;
        _recording_track = null;
        // true also removes the recording notification.
        stopForeground(true);
    }

    private void resetTotals() {
        _last_location = null;
        _num_points = 0;
        _start_point_id = -1;
        _stop_point_id = -1;
        _max_speed = 0;
        _min_elevation = Double.MAX_VALUE;
        _max_elevation = -Double.MAX_VALUE;
        _elevation_gain = 0;
        _min_lat = Integer.MAX_VALUE;
        _max_lat = Integer.MIN_VALUE;
        _min_lon = Integer.MAX_VALUE;
        _max_lon = Integer.MIN_VALUE;
    }

    /**
     * A fix from GPS or from recordLocation. Nothing is kept during a manual pause; otherwise
     * auto pause decides, and Trainer drops fixes that did not move.
     */
    private synchronized void onNewLocation(Location location) {
        if (_recording_track_id <= 0 || location == null) {
            return;
        }
        PauseUtils pause_util = _trainer.getPauseUtil();
        // During a manual pause every fix is dropped, so pause time adds no points or distance.
        if (pause_util.onPause()) {
            return;
        }
        // When autoPause returns true the fix is recorded at once. Otherwise it is not stored
        // here, and the pause event's goodLocation is the other way a fix reaches recordPoint.
        if (pause_util.autoPause(location)) {
            recordPoint(location);
        }
    }

    /**
     * Not synchronized itself. The call from onNewLocation already holds the service lock.
     */
    private void recordPoint(Location location) {
        Trainer.AddLocationRetValue ret = _trainer.addLocation(location);
        if (!ret.keep_this_location) {
            return;
        }
        // The lap flag is 1 when Trainer reports that this fix starts a lap; ordinary points carry
        // no pause mark.
        storePoint(location, ret.is_lap_start ? 1 : 0, 0);
    }

    /**
     * Stores one point and brings the track row up to date.
     */
    private void storePoint(Location location, int lap, int pause) {
        Uri uri;
        try {
            // A failed insert returns before the counters change, so the point count and the first
            // and last ids match stored rows.
            uri = _provider_utils.insertTrackPoint(location, _recording_track_id, lap, pause, false);
        } catch (RuntimeException e) {
            Log.e(TAG, "insertTrackPoint: " + e.toString());
            return;
        }
        if (uri == null) {
            return;
        }
        long point_id = ContentUris.parseId(uri);
        // Set once per track, since resetTotals puts it back to -1.
        if (_start_point_id < 0) {
            _start_point_id = point_id;
        }
        _stop_point_id = point_id;
        _num_points++;

        // Location.getSpeed gives 0 for a fix without speed, so such fixes never raise the
        // maximum.
        if (location.getSpeed() > _max_speed) {
            _max_speed = location.getSpeed();
        }
        if (location.hasAltitude()) {
            double altitude = location.getAltitude();
            // Gain counts only rises between consecutive stored points that both have altitude.
            // For example, 100, 103, 101, 104 gives 3 + 3 = 6.
            if (_last_location != null && _last_location.hasAltitude()
                    && altitude > _last_location.getAltitude()) {
                _elevation_gain += altitude - _last_location.getAltitude();
            }
            _min_elevation = Math.min(_min_elevation, altitude);
            _max_elevation = Math.max(_max_elevation, altitude);
        }
        // The cast truncates toward zero, for example 37.1234567 becomes 37123456.
        int lat = (int) (location.getLatitude() * 1E6);
        int lon = (int) (location.getLongitude() * 1E6);
        _min_lat = Math.min(_min_lat, lat);
        _max_lat = Math.max(_max_lat, lat);
        _min_lon = Math.min(_min_lon, lon);
        _max_lon = Math.max(_max_lon, lon);
        _last_location = location;

        // A fix with time 0 falls back to the wall clock so the stop time never drops to 0.
        updateTrackRow(location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
    }

    /**
     * Marks where the workout paused: a copy of the last stored point, timed now, with its pause
     * mark set.
     */
    private void storePauseMark() {
        // With no stored point there is no position to mark, so the pause leaves no point.
        if (_last_location == null) {
            return;
        }
        // The copy keeps the stored last point unchanged; the mark then becomes the new last point
        // and adds no elevation gain.
        Location mark = new Location(_last_location);
        mark.setTime(System.currentTimeMillis());
        mark.setSpeed(0);
        storePoint(mark, 0, 1);
    }

    /**
     * Writes the track's totals. The time is the time since the start without the pauses. An
     * indoor track keeps the distance SportFragment writes; its points come from there too.
     */
    private void updateTrackRow(long stop_time) {
        if (_recording_track_id <= 0) {
            return;
        }
        // For example, a stop 600000 ms after the start with 120000 ms of pauses gives 480000 ms.
        // The clamp covers a stop time that lies before the start.
        long total_time = stop_time - _start_time - _trainer.getPauseUtil().getTotalPauseTime();
        if (total_time < 0) {
            total_time = 0;
        }

        ContentValues values = new ContentValues();
        values.put(TracksColumns.STOPTIME, stop_time);
        values.put(TracksColumns.TOTALTIME, total_time);
        // Moving time is written as the same unpaused time.
        values.put(TracksColumns.MOVINGTIME, total_time);
        values.put(TracksColumns.LAPCOUNT, _trainer.getFinishLapCount());
        if (_recording_track != null) {
            values.put(TracksColumns.CKTIMESTAMP, _recording_track.getCkTimeStamp());
        }
        // Indoors, or before the first point, only the time, lap count and timestamp columns
        // change; the point, distance and bounds columns keep what is already stored.
        if (!_is_indoor && _num_points > 0) {
            double distance = _trainer.getTripStat().getTotalDistance();
            values.put(TracksColumns.STARTID, _start_point_id);
            values.put(TracksColumns.STOPID, _stop_point_id);
            values.put(TracksColumns.NUMPOINTS, _num_points);
            values.put(TracksColumns.TOTALDISTANCE, distance);
            // Distance per second of unpaused time, for example 1200 over 480000 ms gives 2.5; a
            // zero time gives 0 instead of a division by zero.
            values.put(TracksColumns.AVGSPEED, total_time > 0 ? distance / (total_time / 1000.0) : 0.0);
            values.put(TracksColumns.AVGMOVINGSPEED, _trainer.getTripStat().getAverageSpeed());
            values.put(TracksColumns.MAXSPEED, _max_speed);
            values.put(TracksColumns.MINLAT, _min_lat);
            values.put(TracksColumns.MAXLAT, _max_lat);
            values.put(TracksColumns.MINLON, _min_lon);
            values.put(TracksColumns.MAXLON, _max_lon);
            // Holds only after at least one altitude was stored.
            if (_max_elevation >= _min_elevation) {
                values.put(TracksColumns.MINELEVATION, _min_elevation);
                values.put(TracksColumns.MAXELEVATION, _max_elevation);
                values.put(TracksColumns.ELEVATIONGAIN, _elevation_gain);
            }
        }
        RunTrackBeacon beacon = _trainer.getRunTrackBeacon();
        // Beacon positions are written only in lap mode with lap type 2, and only once the beacon
        // reports itself fixed.
        if (_trainer.lapMode() && _trainer.lapType() == 2 && beacon != null && beacon.isFixed()) {
            values.put(TracksColumns.BEACON1LAT, beacon.getBeacon1Lat());
            values.put(TracksColumns.BEACON1LON, beacon.getBeacon1Lon());
            values.put(TracksColumns.BEACON2LAT, beacon.getBeacon2Lat());
            values.put(TracksColumns.BEACON2LON, beacon.getBeacon2Lon());
        }
        try {
            // A failed update is only logged, so the row keeps its last written totals until the
            // next update.
            getContentResolver().update(TracksColumns.CONTENT_URI, values, TracksColumns._ID + "=?",
                    new String[] { String.valueOf(_recording_track_id) });
        } catch (RuntimeException e) {
            Log.e(TAG, "updateTrackRow: " + e.toString());
        }
    }

    /**
     * Ignored when idle or already manually paused. The mark is stored before Trainer.pauseOn, and
     * the row is then rewritten with the new pause state.
     */
    private synchronized void pauseOnNow() {
        if (_recording_track_id <= 0 || _trainer.getPauseUtil().onPause()) {
            return;
        }
        storePauseMark();
        // PauseUtils only takes a pause that does not come from the watch, hence false.
        _trainer.pauseOn(false);
        updateTrackRow(System.currentTimeMillis());
    }

    private synchronized void pauseOffNow() {
        // Ignored when idle or when no manual pause runs, so an auto pause cannot be ended from
        // here.
        if (_recording_track_id <= 0 || !_trainer.getPauseUtil().onPause()) {
            return;
        }
        _trainer.pauseOff(false);
        updateTrackRow(System.currentTimeMillis());
    }

    /**
     * Receives auto pause changes and held-back fixes from PauseUtils. An auto pause leaves a
     * pause mark and halts the trip statistics and the metronome until it ends.
     */
    private final PauseUtils.Event _pause_event = new PauseUtils.Event() {
        @Override
        public void autoPauseOn() {
            storePauseMark();
            _trainer.getTripStat().pause();
            _trainer.pauseMetronome(true);
        }

        @Override
        public void autoPauseOff() {
            _trainer.getTripStat().resume();
            _trainer.pauseMetronome(false);
        }

        @Override
        public void goodLocation(Location l) {
            // This path does not check the manual pause or the recording id; it relies on the
            // caller.
            recordPoint(l);
        }
    };

    /**
     * Once a second while recording: the time-based voice prompts and the speed monitor.
     */
    private final Runnable _tick = new Runnable() {
        @Override
        public void run() {
            // The Trainer calls run under the service lock. Once no track records, the early
            // return skips the repost and the tick chain ends.
            synchronized (TrackRecordingService.this) {
                if (_recording_track_id <= 0) {
                    return;
                }
                if (_trainer.enableLapVoice()) {
                    _trainer.voiceByTime();
                }
                _trainer.voiceBySpeed();
            }
            _handler.postDelayed(this, TICK_MS);
        }
    };

    // ------------------------------------------------------------------ GPS

    private final LocationListener _location_listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Delivered on the main looper and passed to onNewLocation.
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void startLocationUpdates() {
        // Indoor tracks, a listener already registered and a missing LocationManager all skip the
        // request.
        if (_is_indoor || _listening || _location_manager == null) {
            return;
        }
        try {
            if (_location_manager.getProvider(LocationManager.GPS_PROVIDER) == null) {
                Log.e(TAG, "no GPS provider");
                return;
            }
            // A minimum distance of 0 means only the one-second interval limits the rate of
            // updates.
            _location_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    LOCATION_MIN_TIME_MS, 0, _location_listener, Looper.getMainLooper());
            _listening = true;
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission: " + e.toString());
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "requestLocationUpdates: " + e.toString());
        }
    }

    private void stopLocationUpdates() {
        if (!_listening || _location_manager == null) {
            return;
        }
        // Called only when a listener is registered, so the removal always matches a successful
        // request.
        _location_manager.removeUpdates(_location_listener);
        _listening = false;
    }

    // ------------------------------------------------------------------ markers

    private synchronized long insertWaypoint(String name, String description, int type, Location location) {
        // Markers need a recording track; otherwise -1 is returned and nothing is stored.
        if (_recording_track_id <= 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(WaypointsColumns.NAME, name != null ? name : "");
        values.put(WaypointsColumns.DESCRIPTION, description != null ? description : "");
        values.put(WaypointsColumns.TRACKID, _recording_track_id);
        values.put(WaypointsColumns.TYPE, type);
        // Without a location, only name, description, type, track id and totals are stored.
        if (location != null) {
            // Stored in the same microdegrees as the track bounds.
            values.put(WaypointsColumns.LATITUDE, (int) (location.getLatitude() * 1E6));
            values.put(WaypointsColumns.LONGITUDE, (int) (location.getLongitude() * 1E6));
            values.put(WaypointsColumns.ALTITUDE, location.getAltitude());
            values.put(WaypointsColumns.TIME, location.getTime());
            values.put(WaypointsColumns.BEARING, location.getBearing());
            values.put(WaypointsColumns.ACCURACY, location.getAccuracy());
            values.put(WaypointsColumns.SPEED, location.getSpeed());
            values.put(WaypointsColumns.PROVIDER, location.getProvider());
        }
        values.put(WaypointsColumns.TOTALDISTANCE, _trainer.getTripStat().getTotalDistance());
        // Unpaused time up to this moment, computed as in updateTrackRow but with the wall clock.
        values.put(WaypointsColumns.TOTALTIME, System.currentTimeMillis() - _start_time
                - _trainer.getPauseUtil().getTotalPauseTime());
        try {
            Uri uri = getContentResolver().insert(WaypointsColumns.CONTENT_URI, values);
            // -1 when the provider returns no URI or throws.
            return (uri != null) ? ContentUris.parseId(uri) : -1;
        } catch (RuntimeException e) {
            Log.e(TAG, "insertWaypoint: " + e.toString());
            return -1;
        }
    }

    // ------------------------------------------------------------------ notification

    /**
     * Keeps the service in the foreground while a track is recorded. Tapping the notification
     * opens the app, which shows the workout screen while this service runs.
     */
    private void showNotification() {
        if (_noti_mgr == null) {
            return;
        }
        // The channel is created once, with its id as its name. Its low importance shows the
        // notification without sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && _noti_mgr.getNotificationChannel(CHANNEL_ID) == null) {
            _noti_mgr.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The immutable flag is added from API 23 on, where it exists; newer releases reject a
        // PendingIntent that does not declare it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MWMainActivity.class), flags);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.recording_workout))
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .build();
        // The same id is reused each time, so a later start replaces the notification instead of
        // adding one.
        startForeground(NOTIFICATION_ID, notification);
    }

    // ------------------------------------------------------------------ binder

    private final ITrackRecordingService.Stub _binder = new ITrackRecordingService.Stub() {
        @Override
        public long startNewTrack() {
            return startNewTrackNow();
        }

        @Override
        public boolean isRecording() {
            return isRecordingNow();
        }

        @Override
        public void pauseOn() {
            pauseOnNow();
        }

        @Override
        public void pauseOff() {
            pauseOffNow();
        }

        /**
         * A manual pause.
         */
        @Override
        public boolean isPause() {
            return isRecordingNow() && _trainer.getPauseUtil().onPause();
        }

        /**
         * True while auto pause holds the recording.
         */
        @Override
        public boolean autoPause() {
            return isRecordingNow() && _trainer.getPauseUtil().onAutoPause();
        }

        /**
         * Paused either way.
         */
        @Override
        public boolean nowPausing() {
            return isRecordingNow() && _trainer.getPauseUtil().currentOnPause();
        }

        /**
         * When the running pause began, 0 when none runs.
         */
        @Override
        public long getPauseStartTime() {
            // The pause start time, read from PauseUtils.
            return isRecordingNow() ? _trainer.getPauseUtil().getPauseAt() : 0;
        }

        /**
         * All paused time of the track in milliseconds, the running pause included.
         */
        @Override
        public long getPauseTotalTime() {
            return isRecordingNow() ? _trainer.getPauseUtil().getTotalPauseTime() : 0;
        }

        @Override
        public long getRecordingTrackId() {
            synchronized (TrackRecordingService.this) {
                // Read under the lock, so the caller sees -1 or a finished start, never one in
                // progress.
                return _recording_track_id;
            }
        }

        /**
         * Stores the marker on the recording track, at its own location or else at the last
         * point. Returns the waypoint's id, -1 when nothing records.
         */
        @Override
        public long insertWaypointMarker(Waypoint waypoint) {
            if (waypoint == null) {
                return -1;
            }
            // Falls back to the last stored point, which may be a pause mark. With no point stored
            // yet, the marker has no position.
            Location location = (waypoint.getLocation() != null) ? waypoint.getLocation() : _last_location;
            return insertWaypoint(waypoint.getName(), waypoint.getDescription(), 0, location);
        }

        /**
         * Stores the track's totals so far as a statistics marker at the location.
         */
        @Override
        public long insertStatisticsMarker(Location location) {
            // Type 1 marks statistics, and waypoints use type 0. Both fall back to the last stored
            // point.
            return insertWaypoint("", "", 1, (location != null) ? location : _last_location);
        }

        @Override
        public void recordLocation(Location location) {
            onNewLocation(location);
        }

        @Override
        public void endCurrentTrack() {
            endCurrentTrackNow();
        }

        /**
         * True once the current or last track got a point from this service.
         */
        @Override
        public boolean hasRecorded() {
            synchronized (TrackRecordingService.this) {
                // resetTotals runs only when the next track starts, so this stays true after the
                // track ends.
                return _num_points > 0;
            }
        }

        /**
         * Deletes every track with its points and waypoints; refused while recording.
         */
        @Override
        public void deleteAllTracks() {
            if (isRecordingNow()) {
                Log.w(TAG, "deleteAllTracks refused while recording");
                return;
            }
            // Deletes every row under the tracks URI, since no selection is given.
            getContentResolver().delete(TracksColumns.CONTENT_URI, null, null);
        }

        /**
         * Workout settings changed: the coaching settings are read again.
         */
        @Override
        public void sharedPreferenceChanged(String key) {
            synchronized (TrackRecordingService.this) {
                // Settings are read again under the lock, so a running tick or fix never sees them
                // half loaded.
                _trainer.setTrainer();
            }
        }

        @Override
        public void setWorkoutPreference(WorkoutPref workoutPref) {
            if (workoutPref == null) {
                return;
            }
            synchronized (TrackRecordingService.this) {
                // A null preference is ignored and leaves the current settings in place.
                _trainer.setTrainer(workoutPref);
            }
        }
    };
}
