/*
 * Stores tracks, track points, waypoints, trainings and training plans in one SQLite database and
 * serves them through a content provider. Each call maps its URI to a table with tableOf, then
 * runs the SQL on the single database handle that onCreate opens. Writes run inside a transaction
 * and notify observers of the request URI. Deleting tracks also deletes their points and waypoints
 * through a subquery. Queries accept a "limit" URI parameter and fall back to a per-table default
 * sort order.
 */
package com.miviria.challenge.contents;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.miviria.challenge.MWApplication;
import com.miviria.challenge.utils.M1Logger;

/**
 * Content provider for the recorded tracks, their points and waypoints, the trainings waiting for
 * upload and the stored training plan sessions. insert, query, update and delete accept only the
 * collection URIs (tracks, trackpoints, waypoints, trainings, trainingplans); the /# item URIs are
 * resolved only by getType, and anything else throws IllegalArgumentException.
 */
public class MyTracksProvider extends ContentProvider
{
    public static final String TAG = "MyTracksProvider";
    /**
     * Must equal the authority of every CONTENT_URI of the columns interfaces and of the provider
     * element in the manifest.
     */
    static final String AUTHORITY = "com.miviria.challenge.tracks";

    /**
     * Query parameter of a collection URI that caps the number of rows a query returns, for
     * example .../trackpoints?limit=100.
     */
    static final String LIMIT_PARAMETER = "limit";

    private static final String DATABASE_NAME    = "m1tracks.db";
    /**
     * Changing this runs onUpgrade, which drops every table and discards all stored rows.
     */
    private static final int    DATABASE_VERSION = 1;
    /**
     * contentUriOf and defaultSortOrderOf compare table names against these constants, so each
     * name must stay unique.
     */
    private static final String TRACKS_TABLE        = "tracks";
    private static final String TRACKPOINTS_TABLE   = "trackpoints";
    private static final String WAYPOINTS_TABLE     = "waypoints";
    private static final String TRAININGS_TABLE     = "trainings";
    private static final String TRAININGPLANS_TABLE = "trainingplans";

    // uri matcher constants
    private static final int TRACKS           = 1;
    /**
     * Each *_ID constant is the "/#" item form of the collection constant just before it. getType
     * is the only method that resolves them; tableOf rejects them.
     */
    private static final int TRACKS_ID        = 2;
    private static final int TRACKPOINTS      = 3;
    private static final int TRACKPOINTS_ID   = 4;
    private static final int WAYPOINTS        = 5;
    private static final int WAYPOINTS_ID     = 6;
    private static final int TRAININGS        = 7;
    private static final int TRAININGS_ID     = 8;
    private static final int TRAININGPLANS    = 9;
    private static final int TRAININGPLANS_ID = 10;

    /**
     * With the NO_MATCH root, match returns NO_MATCH (-1) for any URI that was not registered, and
     * every switch sends that value to its default branch.
     */
    private final UriMatcher _uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Stays null when the application context is not an MWApplication, so every use checks it
     * first.
     */
    private M1Logger _logger = null;

    /**
     * Opened once in onCreate and shared by every insert, query, update and delete, so those calls
     * depend on onCreate having succeeded.
     */
    private SQLiteDatabase _db;

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper(Context context)
        {
            // A null CursorFactory makes SQLite use its default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Column names here must stay equal to the *Columns constants.
            db.execSQL("CREATE TABLE " + TRACKS_TABLE + " ("
                    + TracksColumns._ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TracksColumns.NAME           + " TEXT, "
                    + TracksColumns.DESCRIPTION    + " TEXT, "
                    + TracksColumns.STARTTIME      + " INTEGER, "
                    + TracksColumns.STOPTIME       + " INTEGER, "
                    + TracksColumns.STARTID        + " INTEGER, "
                    + TracksColumns.STOPID         + " INTEGER, "
                    + TracksColumns.NUMPOINTS      + " INTEGER, "
                    + TracksColumns.TOTALDISTANCE  + " FLOAT, "
                    + TracksColumns.TOTALTIME      + " INTEGER, "
                    + TracksColumns.MOVINGTIME     + " INTEGER, "
                    + TracksColumns.AVGSPEED       + " FLOAT, "
                    + TracksColumns.AVGMOVINGSPEED + " FLOAT, "
                    + TracksColumns.MAXSPEED       + " FLOAT, "
                    + TracksColumns.MINELEVATION   + " FLOAT, "
                    + TracksColumns.MAXELEVATION   + " FLOAT, "
                    + TracksColumns.ELEVATIONGAIN  + " FLOAT, "
                    + TracksColumns.MINGRADE       + " FLOAT, "
                    + TracksColumns.MAXGRADE       + " FLOAT, "
                    + TracksColumns.MINLAT         + " INTEGER, "
                    + TracksColumns.MAXLAT         + " INTEGER, "
                    + TracksColumns.MINLON         + " INTEGER, "
                    + TracksColumns.MAXLON         + " INTEGER, "
                    + TracksColumns.RUNTRACKMODE   + " INTEGER, "
                    + TracksColumns.LAPCOUNT       + " INTEGER, "
                    + TracksColumns.BEACON1LAT     + " INTEGER, "
                    + TracksColumns.BEACON1LON     + " INTEGER, "
                    + TracksColumns.BEACON2LAT     + " INTEGER, "
                    + TracksColumns.BEACON2LON     + " INTEGER, "
                    + TracksColumns.CKTIMESTAMP    + " INTEGER);");

            // LATITUDE and LONGITUDE hold microdegrees (degrees times 1E6). This table also holds
            // the segment-break rows that MyTracksProviderUtilsImpl writes.
            db.execSQL("CREATE TABLE " + TRACKPOINTS_TABLE + " ("
                    + TrackPointsColumns._ID       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrackPointsColumns.TRACKID   + " INTEGER, "
                    + TrackPointsColumns.LATITUDE  + " INTEGER, "
                    + TrackPointsColumns.LONGITUDE + " INTEGER, "
                    + TrackPointsColumns.ALTITUDE  + " FLOAT, "
                    + TrackPointsColumns.TIME      + " INTEGER, "
                    + TrackPointsColumns.BEARING   + " FLOAT, "
                    + TrackPointsColumns.ACCURACY  + " FLOAT, "
                    + TrackPointsColumns.SPEED     + " FLOAT, "
                    + TrackPointsColumns.PROVIDER  + " TEXT, "
                    + TrackPointsColumns.LAP       + " INTEGER, "
                    + TrackPointsColumns.PAUSE     + " INTEGER);");

            // Waypoint coordinates are stored as integer microdegrees, the same as track points.
            db.execSQL("CREATE TABLE " + WAYPOINTS_TABLE + " ("
                    + WaypointsColumns._ID           + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + WaypointsColumns.NAME          + " TEXT, "
                    + WaypointsColumns.DESCRIPTION   + " TEXT, "
                    + WaypointsColumns.TRACKID       + " INTEGER, "
                    + WaypointsColumns.TYPE          + " INTEGER, "
                    + WaypointsColumns.LATITUDE      + " INTEGER, "
                    + WaypointsColumns.LONGITUDE     + " INTEGER, "
                    + WaypointsColumns.ALTITUDE      + " FLOAT, "
                    + WaypointsColumns.TIME          + " INTEGER, "
                    + WaypointsColumns.BEARING       + " FLOAT, "
                    + WaypointsColumns.ACCURACY      + " FLOAT, "
                    + WaypointsColumns.SPEED         + " FLOAT, "
                    + WaypointsColumns.PROVIDER      + " TEXT, "
                    + WaypointsColumns.TOTALDISTANCE + " FLOAT, "
                    + WaypointsColumns.TOTALTIME     + " INTEGER);");

            // PHOTOS holds the JSON array built by photosToJson, and FBSHAREPHOTO holds raw image
            // bytes as a BLOB.
            db.execSQL("CREATE TABLE " + TRAININGS_TABLE + " ("
                    + TrainingsColumns._ID              + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrainingsColumns.RID              + " TEXT, "
                    + TrainingsColumns.TRACKID          + " INTEGER, "
                    + TrainingsColumns.TRTYPE           + " INTEGER, "
                    + TrainingsColumns.TRSTATUS         + " INTEGER, "
                    + TrainingsColumns.TRGIVEUP         + " INTEGER, "
                    + TrainingsColumns.TRTIMESTAMP      + " INTEGER, "
                    + TrainingsColumns.FAILEDUPNUM      + " INTEGER, "
                    + TrainingsColumns.UPTIME           + " INTEGER, "
                    + TrainingsColumns.TIMEDIFF         + " INTEGER, "
                    + TrainingsColumns.DATETIME         + " INTEGER, "
                    + TrainingsColumns.WORKOUTTYPE      + " INTEGER, "
                    + TrainingsColumns.CONDTYPE         + " INTEGER, "
                    + TrainingsColumns.DISTANCE         + " DOUBLE, "
                    + TrainingsColumns.TIMEINTERVAL     + " INTEGER, "
                    + TrainingsColumns.RACEOFFICIALTIME + " INTEGER, "
                    + TrainingsColumns.RACEITEMID       + " TEXT, "
                    + TrainingsColumns.STATUS           + " INTEGER, "
                    + TrainingsColumns.WEATHER          + " TEXT, "
                    + TrainingsColumns.PLACE            + " TEXT, "
                    + TrainingsColumns.VIEWLEVEL        + " INTEGER, "
                    + TrainingsColumns.SHOESID          + " TEXT, "
                    + TrainingsColumns.BIKEID           + " TEXT, "
                    + TrainingsColumns.DESCRIPTION      + " TEXT, "
                    + TrainingsColumns.CADENCE          + " INTEGER, "
                    + TrainingsColumns.PHOTOS           + " TEXT, "
                    + TrainingsColumns.HASMAP           + " INTEGER, "
                    + TrainingsColumns.FBUP             + " INTEGER, "
                    + TrainingsColumns.FBSHAREDSC       + " TEXT, "
                    + TrainingsColumns.FBSHAREPHOTO     + " BLOB, "
                    + TrainingsColumns.TREXTRAID        + " INTEGER, "
                    + TrainingsColumns.TREXTRAPATH      + " TEXT);");

            // Rows are sorted by TrainingPlansColumns.DEFAULT_SORT_ORDER when a query gives no
            // order, because defaultSortOrderOf treats this table differently from the others.
            db.execSQL("CREATE TABLE " + TRAININGPLANS_TABLE + " ("
                    + TrainingPlansColumns._ID       + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TrainingPlansColumns.USERID    + " TEXT, "
                    + TrainingPlansColumns.SESSIONID + " INTEGER, "
                    + TrainingPlansColumns.DATE      + " TEXT, "
                    + TrainingPlansColumns.WEEK      + " INTEGER, "
                    + TrainingPlansColumns.DAY       + " INTEGER, "
                    + TrainingPlansColumns.TYPE      + " INTEGER, "
                    + TrainingPlansColumns.TITLE     + " TEXT, "
                    + TrainingPlansColumns.CONTENT   + " TEXT, "
                    + TrainingPlansColumns.DISTANCE  + " DOUBLE, "
                    + TrainingPlansColumns.DURATION  + " INTEGER, "
                    + TrainingPlansColumns.PACE      + " TEXT, "
                    + TrainingPlansColumns.STATUS    + " INTEGER);");

            // the points of a track are always read by track id
            db.execSQL("CREATE INDEX trackpoints_trackid_index ON " + TRACKPOINTS_TABLE
                    + " (" + TrackPointsColumns.TRACKID + ");");
        }

        /**
         * No migration: after a version change the tables come only from onCreate and start empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Dropping each table also drops its indexes, including trackpoints_trackid_index, so
            // onCreate can create them again without a name clash.
            db.execSQL("DROP TABLE IF EXISTS " + TRACKS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TRACKPOINTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + WAYPOINTS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TRAININGS_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TRAININGPLANS_TABLE);

            // Runs after every drop, so the new schema starts with no rows from the old version.
            onCreate(db);
        }
    }

    /**
     * These paths must match the CONTENT_URI paths of the *Columns interfaces under the same
     * authority.
     */
    public MyTracksProvider()
    {
        _uri_matcher.addURI(AUTHORITY, "tracks",          TRACKS);
        // "#" matches only a numeric segment, so a path such as tracks/abc is NO_MATCH and is
        // rejected.
        _uri_matcher.addURI(AUTHORITY, "tracks/#",        TRACKS_ID);
        _uri_matcher.addURI(AUTHORITY, "trackpoints",     TRACKPOINTS);
        _uri_matcher.addURI(AUTHORITY, "trackpoints/#",   TRACKPOINTS_ID);
        _uri_matcher.addURI(AUTHORITY, "waypoints",       WAYPOINTS);
        _uri_matcher.addURI(AUTHORITY, "waypoints/#",     WAYPOINTS_ID);
        _uri_matcher.addURI(AUTHORITY, "trainings",       TRAININGS);
        _uri_matcher.addURI(AUTHORITY, "trainings/#",     TRAININGS_ID);
        _uri_matcher.addURI(AUTHORITY, "trainingplans",   TRAININGPLANS);
        _uri_matcher.addURI(AUTHORITY, "trainingplans/#", TRAININGPLANS_ID);
    }

    @Override
    public boolean onCreate()
    {
        // The logger is taken from the application object when it is an MWApplication. Otherwise
        // only Log.w reports problems.
        Context app = getContext().getApplicationContext();
        if (app instanceof MWApplication) {
            _logger = ((MWApplication) app).getLogger();
        }
        // On the first open, getWritableDatabase runs DatabaseHelper.onCreate. When the stored
        // version differs from DATABASE_VERSION, it runs onUpgrade.
        _db = new DatabaseHelper(getContext()).getWritableDatabase();
        if (_db == null) {
            if (_logger != null) {
                _logger.warn("MyTracksProvider-OnCreate: null db!");
            }
            Log.w(TAG, "onCreate: null db!");
        }

        // Returning false reports a failed start to the system.
        return _db != null;
    }

    /**
     * The table behind a collection URI; IllegalArgumentException for any other URI.
     */
    private String tableOf(Uri uri)
    {
        // Only the five collection codes map to a table. The item URIs (for example tracks/5) fall
        // through to the exception as well.
        switch (_uri_matcher.match(uri)) {
            case TRACKS:
                return TRACKS_TABLE;
            case TRACKPOINTS:
                return TRACKPOINTS_TABLE;
            case WAYPOINTS:
                return WAYPOINTS_TABLE;
            case TRAININGS:
                return TRAININGS_TABLE;
            case TRAININGPLANS:
                return TRAININGPLANS_TABLE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Any name other than the first four maps to the training plans URI. Callers pass only values
     * returned by tableOf, which keeps this mapping complete.
     */
    private Uri contentUriOf(String table)
    {
        if (TRACKS_TABLE.equals(table)) {
            return TracksColumns.CONTENT_URI;
        } else if (TRACKPOINTS_TABLE.equals(table)) {
            return TrackPointsColumns.CONTENT_URI;
        } else if (WAYPOINTS_TABLE.equals(table)) {
            return WaypointsColumns.CONTENT_URI;
        } else if (TRAININGS_TABLE.equals(table)) {
            return TrainingsColumns.CONTENT_URI;
        }
        return TrainingPlansColumns.CONTENT_URI;
    }

    /**
     * Every table except trainingplans sorts by _id ascending, which for these AUTOINCREMENT
     * tables is insertion order.
     */
    private String defaultSortOrderOf(String table)
    {
        if (TRAININGPLANS_TABLE.equals(table)) {
            return TrainingPlansColumns.DEFAULT_SORT_ORDER;
        }
        return BaseColumns._ID;
    }

    /**
     * Deletes by where clause across a whole table; a null where removes every row. Deleting
     * tracks also removes their points and waypoints. Observers are notified only when at least
     * one row was removed.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        // The URI is resolved before the transaction begins, so an unknown URI throws without
        // opening one.
        String table = tableOf(uri);
        int count = 0;
        try {
            _db.beginTransaction();
            if (TRACKS_TABLE.equals(table)) {
                // The caller's where clause is reused inside a subquery. For example, where
                // "_id=?" with args {"5"} becomes "SELECT _id FROM tracks WHERE _id=?", and the
                // same whereArgs are bound again in each child delete. The clause must therefore
                // name only tracks columns.
                String tracks = "SELECT " + TracksColumns._ID + " FROM " + TRACKS_TABLE
                        + (where != null ? " WHERE " + where : "");
                // Points and waypoints are deleted before the track rows, because the subquery
                // selects from tracks; once those rows are gone it would match nothing and the
                // children would remain.
                _db.delete(TRACKPOINTS_TABLE, TrackPointsColumns.TRACKID + " IN (" + tracks + ")", whereArgs);
                _db.delete(WAYPOINTS_TABLE, WaypointsColumns.TRACKID + " IN (" + tracks + ")", whereArgs);
            }
            count = _db.delete(table, where, whereArgs);
            // If any delete throws, this line is skipped and endTransaction rolls back every
            // delete, including the child rows.
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        // A delete that matches nothing leaves observers unnotified.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }

    @Override
    public String getType(Uri uri)
    {
        // Unlike tableOf, this accepts the /# item URIs and returns the item MIME type for them.
        switch (_uri_matcher.match(uri)) {
            case TRACKS:
                return TracksColumns.CONTENT_TYPE;
            case TRACKS_ID:
                return TracksColumns.CONTENT_ITEMTYPE;
            case TRACKPOINTS:
                return TrackPointsColumns.CONTENT_TYPE;
            case TRACKPOINTS_ID:
                return TrackPointsColumns.CONTENT_ITEMTYPE;
            case WAYPOINTS:
                return WaypointsColumns.CONTENT_TYPE;
            case WAYPOINTS_ID:
                return WaypointsColumns.CONTENT_ITEMTYPE;
            case TRAININGS:
                return TrainingsColumns.CONTENT_TYPE;
            case TRAININGS_ID:
                return TrainingsColumns.CONTENT_ITEMTYPE;
            case TRAININGPLANS:
                return TrainingPlansColumns.CONTENT_TYPE;
            case TRAININGPLANS_ID:
                return TrainingPlansColumns.CONTENT_ITEMTYPE;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Returns CONTENT_URI plus the new row id, for example .../trackpoints/12; callers read the id
     * from the last path segment. SQLiteDatabase.insert returns -1 on failure, which becomes an
     * SQLException here.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
        String table = tableOf(uri);
        // A null values argument becomes an empty set. Passing _ID as the nullColumnHack lets
        // SQLite insert a row whose only column is a NULL _id, which AUTOINCREMENT fills in.
        ContentValues values = (initialValues != null) ? initialValues : new ContentValues();

        long rowId;
        try {
            _db.beginTransaction();
            // The insert and its transaction are finished before the result is checked, so a
            // failed insert (-1) commits nothing.
            rowId = _db.insert(table, BaseColumns._ID, values);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        // AUTOINCREMENT ids start at 1, so any positive id is a real row and -1 is the failure
        // case.
        if (rowId > 0) {
            // The URI is built from the table's CONTENT_URI, not from the request, so query
            // parameters such as ?limit are dropped. For example, an insert into trainings that
            // gets row 7 returns .../trainings/7.
            Uri inserted_uri = ContentUris.appendId(contentUriOf(table).buildUpon(), rowId).build();
            // Observers of the collection URI are notified, not observers of the new item URI.
            getContext().getContentResolver().notifyChange(uri, null);
            return inserted_uri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * The cursor is registered on the request URI, so any notifyChange on that URI lets cursor
     * holders requery. A sort order may carry a LIMIT, for example "_id LIMIT 1", or the URI a limit
     * parameter.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder)
    {
        String table = tableOf(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        // A caller's sortOrder is used verbatim as the ORDER BY text.
        String orderBy = (sortOrder == null) ? defaultSortOrderOf(table) : sortOrder;

        // An optional "limit" query parameter caps the row count; it must be a whole number.
        String limit = null;
        String limitParam = uri.getQueryParameter(LIMIT_PARAMETER);
        if (limitParam != null) {
            try {
                // For example, "limit=25" gives "25" and "limit=-3" is clamped to "0". A
                // non-number such as "limit=x", or a value outside int range, throws
                // IllegalArgumentException.
                limit = String.valueOf(Math.max(0, Integer.parseInt(limitParam)));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad limit in " + uri);
            }
        }

        // No GROUP BY or HAVING is applied. A null projection returns every column of the table.
        Cursor c = qb.query(_db, projection, selection, selectionArgs, null, null, orderBy, limit);
        // The cursor watches the exact request URI, query parameters included.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Observers on the request URI are notified even when no row changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs)
    {
        // Unknown or item URIs throw here, before any transaction opens.
        String table = tableOf(uri);
        int ret;
        try {
            _db.beginTransaction();
            // A null whereClause updates every row of the table.
            ret = _db.update(table, values, whereClause, whereArgs);
            _db.setTransactionSuccessful();
        } finally {
            _db.endTransaction();
        }

        // Observers are notified even when ret is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return ret;
    }
}
