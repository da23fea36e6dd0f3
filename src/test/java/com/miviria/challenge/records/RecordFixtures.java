package com.miviria.challenge.records;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.miviria.challenge.contents.MyTracksProviderUtils;
import com.miviria.challenge.contents.TracksColumns;

/** Data the tests put where Android or the app's recorder would have put it. */
public final class RecordFixtures {

    private RecordFixtures() {
    }

    /**
     * A finished GPS track as the recorder leaves it in the tracks provider: points heading north
     * from 25.03, 121.56, dLat apart and dt ms apart, and the track row with its totals. Returns its id.
     */
    public static long insertTrack(Context context, long start, int points, double dLat, long dt) {
        MyTracksProviderUtils utils = MyTracksProviderUtils.Factory.get(context);
        ContentValues track = new ContentValues();
        track.put(TracksColumns.NAME, "run");
        track.put(TracksColumns.STARTTIME, start);
        Uri uri = context.getContentResolver().insert(TracksColumns.CONTENT_URI, track);
        long trackId = Long.parseLong(uri.getLastPathSegment());
        long first = -1;
        long last = -1;
        float[] d = new float[1];
        double total = 0;
        for (int i = 0; i < points; i++) {
            Location loc = new Location("gps");
            loc.setLatitude(25.03 + i * dLat);
            loc.setLongitude(121.56);
            loc.setAltitude(10 + (i % 10));
            loc.setTime(start + i * dt);
            loc.setAccuracy(5);
            loc.setSpeed(3.5f);
            long id = Long.parseLong(utils.insertTrackPoint(loc, trackId, 0, 0, false).getLastPathSegment());
            if (first < 0) first = id;
            last = id;
            if (i > 0) {
                Location.distanceBetween(25.03 + (i - 1) * dLat, 121.56, 25.03 + i * dLat, 121.56, d);
                total += d[0];
            }
        }
        ContentValues totals = new ContentValues();
        totals.put(TracksColumns.STOPTIME, start + (points - 1) * dt);
        totals.put(TracksColumns.STARTID, first);
        totals.put(TracksColumns.STOPID, last);
        totals.put(TracksColumns.NUMPOINTS, points);
        totals.put(TracksColumns.TOTALDISTANCE, total);
        totals.put(TracksColumns.TOTALTIME, (points - 1) * dt);
        context.getContentResolver().update(TracksColumns.CONTENT_URI, totals, TracksColumns._ID + "=?",
                new String[]{String.valueOf(trackId)});
        return trackId;
    }
}
