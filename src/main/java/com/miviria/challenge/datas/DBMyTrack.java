package com.miviria.challenge.datas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Local store of the "my tracks" map data, so the map can draw the user's tracks before the
 * server sync catches up. One row per user and record: the map's type (1 a dot, otherwise a
 * track), the span of its bounds in metres, and the map itself as Gson JSON.
 */
public class DBMyTrack {
    private static final String TAG = DBMyTrack.class.getSimpleName();

    private static final String DB_NAME = "my_tracks.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "my_tracks";
    private static final String COL_UID = "uid";
    private static final String COL_RID = "rid";
    private static final String COL_TYPE = "type";
    private static final String COL_GAP = "gap";
    private static final String COL_DATA = "data";

    /**
     * Map type of a record drawn as a dot only.
     */
    private static final int TYPE_DOT = 1;

    private final DbHelper mHelper;
    private final Gson mGson = new Gson();

    public DBMyTrack(FragmentActivity activity) {
        mHelper = new DbHelper(activity.getApplicationContext());
    }

    public void closeDB() {
        mHelper.close();
    }

    /**
     * Rows of the user: the tracks when isMap is true, the dots otherwise.
     */
    public int countTotalTracks(long uid, boolean isMap) {
        int count = 0;
        String where = COL_UID + " = ? AND " + COL_TYPE + (isMap ? " != ?" : " = ?");
        Cursor cursor = null;
        try {
            cursor = mHelper.getReadableDatabase().query(TABLE, new String[] { "COUNT(*)" }, where,
                    new String[] { String.valueOf(uid), String.valueOf(TYPE_DOT) }, null, null, null);
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * The user's maps whose bounds span at least minDist metres and, when maxDist is above 0,
     * less than maxDist, in record order. E.g. (uid, 50000, 0) gives spans of 50 km and more,
     * (uid, 0, 30000) spans under 30 km.
     */
    public ArrayList<TrainingRecord.Map> getMyTracks(long uid, int minDist, int maxDist) {
        String where = COL_UID + " = ? AND " + COL_GAP + " >= ?";
        String[] args;
        if (maxDist > 0) {
            where += " AND " + COL_GAP + " < ?";
            args = new String[] { String.valueOf(uid), String.valueOf(minDist), String.valueOf(maxDist) };
        } else {
            args = new String[] { String.valueOf(uid), String.valueOf(minDist) };
        }
        return queryMaps(where, args);
    }

    /**
     * The stored maps of the given records (any user), in record order. An empty or null list
     * gives an empty result.
     */
    public ArrayList<TrainingRecord.Map> getMapByNew(ArrayList<Long> rids) {
        if (rids == null || rids.isEmpty())
            return new ArrayList<TrainingRecord.Map>();
        StringBuilder placeholders = new StringBuilder();
        String[] args = new String[rids.size()];
        for (int i = 0; i < rids.size(); i++) {
            placeholders.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(rids.get(i));
        }
        return queryMaps(COL_RID + " IN (" + placeholders + ")", args);
    }

    /**
     * The highest stored record id of the user, 0 when none is stored. The sync asks the server
     * for records after it.
     */
    public long getMyTracksLastRid(long uid) {
        long rid = 0;
        Cursor cursor = null;
        try {
            cursor = mHelper.getReadableDatabase().query(TABLE, new String[] { "MAX(" + COL_RID + ")" },
                    COL_UID + " = ?", new String[] { String.valueOf(uid) }, null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0))
                rid = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return rid;
    }

    /**
     * Stores the map of one record, replacing an earlier copy. A null record id or map stores
     * nothing.
     */
    public void insertMap(long uid, Long rid, TrainingRecord.Map map) {
        if (rid == null || map == null)
            return;
        try {
            ContentValues values = new ContentValues();
            values.put(COL_UID, uid);
            values.put(COL_RID, rid);
            values.put(COL_TYPE, map.getType());
            values.put(COL_GAP, boundsSpan(map));
            values.put(COL_DATA, mGson.toJson(map));
            mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "insertMap rid: " + rid, e);
        }
    }

    private ArrayList<TrainingRecord.Map> queryMaps(String where, String[] args) {
        ArrayList<TrainingRecord.Map> maps = new ArrayList<TrainingRecord.Map>();
        Cursor cursor = null;
        try {
            cursor = mHelper.getReadableDatabase().query(TABLE, new String[] { COL_DATA }, where, args,
                    null, null, COL_RID + " ASC");
            while (cursor.moveToNext()) {
                TrainingRecord.Map map = mGson.fromJson(cursor.getString(0), TrainingRecord.Map.class);
                if (map != null)
                    maps.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return maps;
    }

    /**
     * Distance in metres between the two corners of the map's bounds; 0 when they are missing.
     */
    private static float boundsSpan(TrainingRecord.Map map) {
        LatLng[] bounds = map._bounds;
        if (bounds == null || bounds.length < 2 || bounds[0] == null || bounds[1] == null)
            return 0f;
        float[] result = new float[1];
        Location.distanceBetween(bounds[0].latitude, bounds[0].longitude, bounds[1].latitude, bounds[1].longitude, result);
        return result[0];
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COL_UID + " INTEGER NOT NULL, "
                    + COL_RID + " INTEGER NOT NULL, "
                    + COL_TYPE + " INTEGER NOT NULL, "
                    + COL_GAP + " REAL NOT NULL, "
                    + COL_DATA + " TEXT NOT NULL, "
                    + "PRIMARY KEY (" + COL_UID + ", " + COL_RID + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
