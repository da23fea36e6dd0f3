/*
 * Records a log entry on the server in the background, stamped with the current wall-clock time in
 * milliseconds, and on success writes that same time onto the track. doInBackground returns the
 * timestamp when the server reports OK and 0 otherwise, so onPostExecute treats any positive value
 * as success. The track is held weakly and is skipped if it has been collected by the time the
 * result arrives.
 */
package com.miviria.challenge.frgs.utils;

import android.os.AsyncTask;
import android.text.format.Time;

import com.miviria.challenge.connects.mwapiv1.MwBase;
import com.miviria.challenge.connects.mwapiv1.MwRecord;
import com.miviria.challenge.contents.Track;
import com.miviria.challenge.utils.prefs.MwPref;

import java.lang.ref.WeakReference;

public class TrRecordCreateTimeLog extends AsyncTask<Void, Void, Long> {
    MwPref _pref;
    /**
     * Weak so that a pending request does not keep the track alive.
     */
    final WeakReference<Track> _track_ref;

    public TrRecordCreateTimeLog(MwPref pref, Track track) {
        _pref = pref;
        _track_ref = new WeakReference<>(track);
    }

    @Override
    protected Long doInBackground(Void... params) {
        try {
            if (_pref != null) {
                Time now = new Time();
                now.setToNow();
                // The same millisecond value is sent to the server and later stored on the track,
                // so the two always match.
                long cutTime = now.toMillis(false);
                MwRecord mwRecord = new MwRecord(_pref);
                MwBase.RetVal retVal = mwRecord.createRecordLog(cutTime, _pref.getAppVersion(), null);
                if (retVal.isOK()) {
                    return cutTime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 covers a null pref, a non-OK reply and any exception alike; onPostExecute then leaves
        // the track unchanged.
        return 0L;
    }

    @Override
    protected void onPostExecute(Long cTs) {
        super.onPostExecute(cTs);
        if (cTs > 0) {
            Track track = _track_ref.get();
            if (track != null) {
                track.setCkTimeStamp(cTs);
            }
        }
    }
}
