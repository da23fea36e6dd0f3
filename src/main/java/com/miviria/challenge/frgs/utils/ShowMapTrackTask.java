/*
 * Loads on a background thread the locations stored since the last read, appends them to the
 * selected track, and keeps running lap totals in the shared TrackData. Because
 * _last_seen_location_id is advanced as rows are read, repeated runs pick up only locations they
 * have not seen before. In lap mode, each location adds its distance from the previous one, and
 * lap points close off a lap's time and distance. The updated track, or null when there is none,
 * goes to the callback on the UI thread.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.utils.locations.MyLocation;

public class ShowMapTrackTask extends AsyncTask<Void, Void, Track> {
    public interface ShowMapTrackCallback {
        void onFinish(Track track);
    }

    private ShowMapTrackCallback callback = null;

    Context _ctx;

    /**
     * Owned by the caller and changed in place here, so its fields must not be touched by other
     * code while the task runs.
     */
    SportFragment.TrackData _track_data;
    MyTracksProviderUtils _provider_util;

    public ShowMapTrackTask(Context context, MyTracksProviderUtils provider_util, SportFragment.TrackData track_data) {
        _ctx = context;
        _track_data = track_data;
        _provider_util = provider_util;
    }

    public void setupShowMapTrackCallback(ShowMapTrackCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Track doInBackground(Void... voids) {
        // The callback then receives null instead of a track.
        if (_track_data == null || _track_data._selected_track == null)
            return null;

        // Continue after the last location already read
        Cursor locationsCursor = null;
        long startId = _track_data._last_seen_location_id + 1;
        try {
            locationsCursor = _provider_util.getLocationsCursor(
                    _track_data._selected_track.getId(), startId,
                    10000 - _track_data._selected_track.getLocations().size(), true);
            // Rows are walked from the last one back to the first; an empty or null cursor adds
            // nothing and the unchanged track is returned.
            if (locationsCursor != null && locationsCursor.moveToLast()) {
                int indexColId = locationsCursor.getColumnIndexOrThrow("_id");
                do {
                    // Updated for every row, even one that createLocation rejects, so a bad row is
                    // skipped rather than read again next time.
                    _track_data._last_seen_location_id = locationsCursor.getLong(indexColId);
                    MyLocation location = _provider_util.createLocation(locationsCursor);
                    if (location != null) {
                        _track_data._selected_track.addLocationWithBound(location);

                        if (_track_data._is_lap_mode) {
                            if (_track_data._last_loc == null) {
                                // The first location of a session only starts the lap clock; with
                                // no previous point there is no distance to add.
                                _track_data._last_lap_time = location.getTime();
                            } else {
                                _track_data._total_distance += _track_data._last_loc
                                        .distanceTo(location);
                            }

                            // A lap point closes a lap. Example: with the last lap starting at
                            // time 1000 and distance 0, a lap point at 61000 with a total of 500 m
                            // adds 60000 to _laps_time and 500 to _laps_dist.
                            if (_track_data._last_loc != null && location.isLap()) {
                                _track_data._laps_time.add(location.getTime()
                                        - _track_data._last_lap_time);
                                _track_data._laps_dist.add(_track_data._total_distance
                                        - _track_data._last_lap_dist);
                                _track_data._last_lap_time = location.getTime();
                                _track_data._last_lap_dist = _track_data._total_distance;
                            }
                        }
                        // Updated in lap mode and outside it alike, so distance in lap mode is
                        // always measured from the most recent point added.
                        _track_data._last_loc = location;
                    }
                } while (locationsCursor.moveToPrevious());
            }
        } catch (RuntimeException e) {
            // Locations added before the exception stay on the track, and that partial track is
            // still returned.
            Log.w("MyTracks", "Caught an unexpected exception: ", e);
        } finally {
            if (locationsCursor != null) {
                locationsCursor.close();
            }
        }
        return _track_data._selected_track;
    }

    @Override
    protected void onPostExecute(Track track) {
        super.onPostExecute(track);
        if (callback != null) callback.onFinish(track);
    }
}
