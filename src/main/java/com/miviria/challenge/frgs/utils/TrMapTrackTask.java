/*
 * Reads newly stored locations of the selected track from the local provider in the background and
 * appends them to the track. In lap mode it also accumulates distance and lap times. All progress
 * lives in the shared TrackData object: the last seen location ID, the previous location and the
 * lap totals carry over, so running the task again reads only rows after the last seen ID.
 * onPostExecute then draws the track on the map fragment and passes the latest location to it. It
 * also sends lap figures to the stat view, but only where the weakly held view still exists.
 */
package com.miviria.challenge.frgs.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.util.Log;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.frgs.SportFragment;
import com.miviria.challenge.utils.locations.MyLocation;
import com.miviria.challenge.views.StatView;

import java.lang.ref.WeakReference;

public class TrMapTrackTask extends AsyncTask<Void, Void, Track>
{
    Context _ctx;
    /**
     * Shared with the caller and changed in place on the background thread.
     */
    SportFragment.TrackData _track_data;
    MyTracksProviderUtils _provider_util;
    final WeakReference<GMapFragment> _gmapfrg_ref;
    final WeakReference<StatView> _statv_ref;

    public TrMapTrackTask(Context ctx, MyTracksProviderUtils util, SportFragment.TrackData track_data, GMapFragment gmapfrg, StatView statv)
    {
        _ctx = ctx;
        _track_data = track_data;
        _provider_util = util;
        _gmapfrg_ref = new WeakReference<GMapFragment>(gmapfrg);
        _statv_ref = new WeakReference<StatView>(statv);
    }

    @Override
    protected Track doInBackground(Void... voids)
    {
        if(_track_data._selected_track == null)
            return null;
        Cursor locationsCursor = null;
        try {
            // Retrieve the given track's points from the provider
            locationsCursor = _provider_util.getLocationsCursor(_track_data._selected_track.getId(),
                    _track_data._last_seen_location_id + 1, 10000 - _track_data._selected_track.getLocations().size(), true);

            // Check we have valid locations
            if (locationsCursor != null && locationsCursor.moveToLast()) {
                int idColumnIndex = locationsCursor.getColumnIndexOrThrow(BaseColumns._ID);

                // Rows are visited from the cursor's last row to its first, so
                // _last_seen_location_id ends at the ID of the first row.
                do {
                    // Remember the last seen location
                    _track_data._last_seen_location_id = locationsCursor.getLong(idColumnIndex);

                    // Extract the specified data from the location
                    MyLocation mLoc = _provider_util.createLocation(locationsCursor);
                    // The ID was already recorded, so a skipped row is not read again; continue
                    // jumps straight to moveToPrevious and leaves _last_loc unchanged.
                    if (mLoc == null) {
                        // Null indicates something failed, so just skip
                        continue;
                    }
                    _track_data._selected_track.addLocationWithBound(mLoc);

                    // Prepare statistics
                    if (_track_data._is_lap_mode) {
                        boolean is_init = false;
                        // The very first location only starts the lap clock; distance is measured
                        // from it onward.
                        if ( _track_data._last_loc == null)
                        {
                            _track_data._last_lap_time = mLoc.getTime();
                            is_init = true;
                        }
                        else
                        {
                            _track_data._total_distance += (_track_data._last_loc.distanceTo(mLoc));
                        }

                        //run if it is not the first location
                        if(!is_init && mLoc.isLap()) {
                            _track_data._laps_time.add(mLoc.getTime() - _track_data._last_lap_time);
                            _track_data._laps_dist.add(_track_data._total_distance - _track_data._last_lap_dist);
                            _track_data._last_lap_time = mLoc.getTime();
                            _track_data._last_lap_dist = _track_data._total_distance;
                        }
                    }

                    _track_data._last_loc = mLoc;

                } while (locationsCursor.moveToPrevious());

            }
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught; locations added before the failure stay on the
            // track, and the track is still returned.
            Log.w("MyTracks", "Caught an unexpected exception: ", e);
        } finally {
            // Closed on every path, including after an exception.
            if (locationsCursor != null) {
                locationsCursor.close();
            }
        }
        return _track_data._selected_track;
    }

    @Override
    protected void onPostExecute(Track t)
    {
        super.onPostExecute(t);


        GMapFragment fr = _gmapfrg_ref.get();
        //-------------- show map -----------
        if(t != null && t.getLocations().size() > 2 && fr != null)
        {
            fr.showTrack(t, false);
            // The last processed location may come from an earlier run if no new rows were read.
            if (_track_data._last_loc != null)
                fr.setMyLocation(_track_data._last_loc, true);
        }

        //------------- update laps status view
        if(_track_data._is_lap_mode) {
            // The full cumulative lap lists are passed each time, not only the laps added in this
            // run.
            if (_track_data._laps_time.size() > 0) {
                StatView statv = _statv_ref.get();
                if(statv != null) {
                    statv.setLaps(_track_data._laps_time, _track_data._laps_dist);
                }
            }
        }
    }
}
