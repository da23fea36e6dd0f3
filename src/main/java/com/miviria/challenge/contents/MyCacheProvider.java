/*
 * Content provider that keeps a local SQLite cache of three tables: api results, records and
 * event-feed reads. A URI matcher turns each incoming address into a code, and each operation
 * branches on that code to pick a table. Delete, insert, query and update accept only the three
 * collection addresses and throw for the rest; addresses ending in an id are recognised only by
 * getType. Changes go out through the content resolver, and query cursors register for them, so
 * observers refresh after a write. onCreate must run before any operation, because it opens the
 * shared database handle.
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

import com.miviria.challenge.MWApplication;
import com.miviria.challenge.utils.M1Logger;

public class MyCacheProvider extends ContentProvider
{
  public static final String TAG = "MyCacheProvider";
  private static final String DATABASE_NAME    = "m1cache.db";
  /**
   * Raising this number makes onUpgrade run on existing installs, which drops every table and with
   * it all cached rows.
   */
  private static final int    DATABASE_VERSION = 2;
  private static final String MWAPIS_TABLE     = "mwapis";
  private static final String MWTRECORDS_TABLE = "mwtrecords";
  private static final String EVENT_FEED_READ_TABLE = "eventfeedreads";

  // uri matcher constants
  private static final int MWAPIS        = 1;
  /**
   * Codes 1, 3 and 5 are the collection addresses that the data operations accept. Codes 2, 4 and
   * 6 only resolve to item MIME types in getType.
   */
  private static final int MWAPIS_ID     = 2;
  private static final int MWTRECORDS    = 3;
  private static final int MWTRECORDS_ID = 4;
  private static final int EVENT_FEED_READS    = 5;
  private static final int EVENT_FEED_READS_ID = 6;
  
  /**
   * Starts with NO_MATCH, so an unregistered address yields -1 and falls through to the Unknown
   * URL exceptions.
   */
  private final UriMatcher _uri_matcher = new UriMatcher(UriMatcher.NO_MATCH);

  private M1Logger _logger = null;
  
  /**
   * Opened once in onCreate and shared by every operation, including the transactions in insert
   * and update.
   */
  private SQLiteDatabase _db;
  
  private class DatabaseHelper extends SQLiteOpenHelper
  {
    public DatabaseHelper(Context context)
    {
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
      // Column names here must stay identical to the constants in MWApisColumns, MWTRecordsColumns
      // and EventFeedReadColumns, which callers use in selections and content values.
      db.execSQL( "CREATE TABLE " + MWAPIS_TABLE     +
                  " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "   +
                  "apiid INTEGER, "                             +
                  "qdatetime INTEGER, "                         +
                  "qstr STRING, "                               +
                  "rstr STRING, "                               +
                  "ustr String); "
                 );

      db.execSQL( "CREATE TABLE " + MWTRECORDS_TABLE     +
                 " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "   +
                 "trid INTEGER, "                              +
                 "createtime INTEGER, "                        +
                 "modifytime INTEGER, "                        +
                 "userid INTEGER, "                            +
                 "groupid INTEGER, "                           +
                 "workouttype INTEGER, "                       +
                 "commentcnt INTEGER, "                        +
                 "data STRING, "                               +
                 "comments STRING); "
                 );
      
      db.execSQL( "CREATE TABLE " + EVENT_FEED_READ_TABLE +
                  " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                  "event_feed_id INTEGER, "                   +
                  "log_time INTEGER); "
                  );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      // drop all tables and recreate them
      db.execSQL("DROP TABLE IF EXISTS " + MWAPIS_TABLE        );
      // Every table is dropped whatever the old and new versions are, so an upgrade wipes the
      // cache instead of migrating it.
      db.execSQL("DROP TABLE IF EXISTS " + MWTRECORDS_TABLE    );
      db.execSQL("DROP TABLE IF EXISTS " + EVENT_FEED_READ_TABLE);
      
      onCreate(db);
    }
  }
  
  public MyCacheProvider()
  {
    // The # wildcard matches one numeric path segment, so mwapis/7 maps to MWAPIS_ID while plain
    // mwapis maps to MWAPIS.
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "mwapis",      MWAPIS        );
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "mwapis/#",    MWAPIS_ID     );
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "mwtrecords",     MWTRECORDS   );
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "mwtrecords/#",   MWTRECORDS_ID);
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "eventfeedreads",   EVENT_FEED_READS   );
    _uri_matcher.addURI( MyCacheProviderUtils.AUTHORITY, "eventfeedreads/#", EVENT_FEED_READS_ID);
  }
  
  @Override
  public boolean onCreate()
  {
    // The application object must be an MWApplication, otherwise this cast throws while the
    // provider starts.
    _logger   = ((MWApplication)getContext().getApplicationContext()).getLogger();
    // getWritableDatabase runs the helper's onCreate on first use, or onUpgrade when the stored
    // version is lower than DATABASE_VERSION.
    _db = new DatabaseHelper(getContext()).getWritableDatabase();
    // to help out during debugging
    if( _db == null )
    {
      _logger.warn( "MyCacheProvider-OnCreate: null db!");
    }
    
    // Returning false reports to the platform that the provider could not start.
    return (_db == null) ? false : true;
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs)
  {
    // The where clause and arguments pass straight to SQLite, so a null where removes every row of
    // the table.
    if( _uri_matcher.match(uri) == MWAPIS )
    {
      _logger.warn( "MyCacheProvider-delete!");
      int count = 0;
      count = _db.delete(MWAPIS_TABLE, where, whereArgs);
  
      if( count > 0 )
      {
        // Observers are notified only when at least one row was actually removed.
        getContext().getContentResolver().notifyChange(uri, null, true);
      }
      
      return count;
    }
    else if( _uri_matcher.match(uri) == MWTRECORDS )
    {
      int count = 0;
      count = _db.delete(MWTRECORDS_TABLE, where, whereArgs);
  
      if( count > 0 )
      {
        getContext().getContentResolver().notifyChange(uri, null, true);
      }
      
      return count;
    }
    else if(_uri_matcher.match(uri) == EVENT_FEED_READS)
    {
      int count = 0;
      count = _db.delete(EVENT_FEED_READ_TABLE, where, whereArgs);
      
      if(count > 0)
      {
        getContext().getContentResolver().notifyChange(uri, null, true);
      }
      
      return count;
    }
    
    throw new IllegalArgumentException("Unknown URL " + uri);
  }

  @Override
  public String getType(Uri uri)
  {
    // This is the only method that handles the item addresses, answering with a single-item MIME
    // type for them.
    switch (_uri_matcher.match(uri))
    {
      case MWAPIS:
          return MWApisColumns.CONTENT_TYPE;

      case MWAPIS_ID:
          return MWApisColumns.CONTENT_ITEMTYPE;

      case MWTRECORDS:
          return MWTRecordsColumns.CONTENT_TYPE;

      case MWTRECORDS_ID:
          return MWTRecordsColumns.CONTENT_ITEMTYPE;
         
      case EVENT_FEED_READS:
        return EventFeedReadColumns.CONTENT_TYPE;
        
      case EVENT_FEED_READS_ID:
        return EventFeedReadColumns.CONTENT_ITEMTYPE;
         
      default:
          throw new IllegalArgumentException("Unknown URL " + uri);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues initialValues)
  {
    ContentValues values;
    // A null argument becomes an empty set, which then fails the required-key check in each insert
    // helper and throws.
    if (initialValues != null)
    {
        values = initialValues;
    }
    else
    {
        values = new ContentValues();
    }

    Uri inserted_uri = null;
    try
    {
      // An exception from a helper skips setTransactionSuccessful, so endTransaction in the
      // finally block rolls the insert back before the exception propagates.
      _db.beginTransaction();
      
      if( _uri_matcher.match(uri) == MWAPIS )
      {
        inserted_uri = insertMWApi(uri, values);
      }
      else if( _uri_matcher.match(uri) == MWTRECORDS )
      {
        inserted_uri = insertMWTRecord(uri, values);
      }
      else if( _uri_matcher.match(uri) == EVENT_FEED_READS )
      {
        inserted_uri = insertEventFeedRead(uri, values);
      }
      else
      {
        throw new IllegalArgumentException("Unknown URL " + uri);
      }
          
      _db.setTransactionSuccessful();
    }
    finally
    {
      _db.endTransaction();
    }

    return inserted_uri;
  }

  private Uri insertMWApi(Uri uri, ContentValues values)
  {
    Uri inserted_uri = null;
    
    // Make sure require values are there.
    Boolean hasWord = values.containsKey(MWApisColumns.MWAPIID);
    Boolean hasUrl  = values.containsKey(MWApisColumns.QDATETIME);
    // Only the presence of the keys is checked; a key holding null still passes.
    if( hasWord == false || hasUrl == false )
    {
      throw new IllegalArgumentException("Both api id and query time values are required.");
    }
    
    // try inserting the values into the database and then handle
    // the returned row id value by constructing and returning an
    // appropriate uri.
    long rowId;
    // SQLiteDatabase.insert returns -1 on failure, and autoincrement keys start at 1, so any value
    // that is not positive means the row was not written.
    rowId = _db.insert(MWAPIS_TABLE, BaseColumns._ID, values);
    if( rowId > 0 )
    {
        inserted_uri = ContentUris.appendId(MWApisColumns.CONTENT_URI.buildUpon(), rowId).build();
        // The notification goes to the collection address, which is the address query cursors
        // register on.
        getContext().getContentResolver().notifyChange(uri, null, true);

        return inserted_uri;
    }
    
    throw new SQLException("Failed to insert row into " + uri);
  }

  private Uri insertMWTRecord(Uri uri, ContentValues values)
  {
    Uri inserted_uri = null;
    
    // Make sure require values are there.
    Boolean hasTRId         = values.containsKey(MWTRecordsColumns.MWTRECORDID);
    Boolean hasTRCreateTime = values.containsKey(MWTRecordsColumns.CREATETIME);
    Boolean hasTRUserId     = values.containsKey(MWTRecordsColumns.USERID);
    Boolean hasTRData       = values.containsKey(MWTRecordsColumns.DATA);
    // All four of trid, createtime, userid and data must be present, or the insert is refused.
    if( !hasTRId || !hasTRCreateTime || !hasTRUserId || !hasTRData)
    {
      throw new IllegalArgumentException("Both api id and query time values are required.");
    }
    
    // try inserting the values into the database and then handle
    // the returned row id value by constructing and returning an
    // appropriate uri.
    long rowId;
    
    rowId = _db.insert(MWTRECORDS_TABLE, BaseColumns._ID, values);
    if( rowId > 0 )
    {
        inserted_uri = ContentUris.appendId(MWTRecordsColumns.CONTENT_URI.buildUpon(), rowId).build();
        getContext().getContentResolver().notifyChange(uri, null, true);

        return inserted_uri;
    }
    
    throw new SQLException("Failed to insert row into " + uri);
  }
  
  private Uri insertEventFeedRead(Uri uri, ContentValues values)
  {
    Uri inserted_uri  = null;
    
    Boolean hasEventFeedId = values.containsKey(EventFeedReadColumns.EVENT_FEED_ID);
    Boolean hasLogTime     = values.containsKey(EventFeedReadColumns.LOG_TIME);
    // Both event_feed_id and log_time must be present, or the insert is refused.
    if(!hasEventFeedId || !hasLogTime)
    {
      throw new IllegalArgumentException("Both api id and query time values are required.");
    }
    
    long rowId;
    
    rowId = _db.insert(EVENT_FEED_READ_TABLE, BaseColumns._ID, values);
    if( rowId > 0 )
    {
      inserted_uri = ContentUris.appendId(EventFeedReadColumns.CONTENT_URI.buildUpon(), rowId).build();
      getContext().getContentResolver().notifyChange(uri, null, true);

      return inserted_uri;
    }
    
    throw new SQLException("Failed to insert row into " + uri);
  }
  
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder)
  {
    // using sql query builder for convenience
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    
    String orderBy;
    // Each branch sets the table and a sort order. A null sortOrder falls back to the _id column.
    if( _uri_matcher.match(uri) == MWAPIS )
    {
      qb.setTables(MWAPIS_TABLE);
      orderBy = sortOrder == null ? MWApisColumns.DEFAULT_SORT_ORDER : sortOrder;
    }
    else if( _uri_matcher.match(uri) == MWTRECORDS )
    {
      qb.setTables(MWTRECORDS_TABLE);
      orderBy = sortOrder == null ? MWTRecordsColumns.DEFAULT_SORT_ORDER : sortOrder;
    }
    else if( _uri_matcher.match(uri) == EVENT_FEED_READS )
    {
      qb.setTables(EVENT_FEED_READ_TABLE);
        // This uses the records table's constant, which has the same value "_id", so event-feed
        // reads also sort by row key.
        orderBy = sortOrder == null ? MWTRecordsColumns.DEFAULT_SORT_ORDER : sortOrder;
    }
    else
    {
      // After a table is chosen, the query runs with no grouping. The returned cursor is
      // registered on the request address so that notifyChange calls from the writes can reach it.
      throw new IllegalArgumentException("Unknown URL " + uri);
    }

    // query the underlying database
    Cursor c = qb.query(_db,
                        projection, 
                        selection, 
                        selectionArgs, 
                        null, 
                        null,
                        orderBy);

    // notify the context's ContentResolver if the cursor
    // result set changes
    c.setNotificationUri(getContext().getContentResolver(), uri);
            
    // return the result set cursor            
    return c;
  }

  @Override
  public int update(Uri uri, ContentValues values, String whereClause, String[] whereArgs)
  {   
    int ret = 0;
    try
    {
      // The update commits only if it reaches setTransactionSuccessful; an unknown address throws
      // first and rolls back.
      _db.beginTransaction();
      if( _uri_matcher.match(uri) == MWAPIS )
      {
        ret = _db.update(MWAPIS_TABLE, values, whereClause, whereArgs);
      }
      else if( _uri_matcher.match(uri) == MWTRECORDS )
      {
        ret = _db.update(MWTRECORDS_TABLE, values, whereClause, whereArgs);
      }
      else if( _uri_matcher.match(uri) == EVENT_FEED_READS )
      {
        ret = _db.update(EVENT_FEED_READ_TABLE, values, whereClause, whereArgs);
      }
      else
      {
        throw new IllegalArgumentException("Unknown URL " + uri);
      }
          
      _db.setTransactionSuccessful();
    }
    finally
    {
        _db.endTransaction();
    }
    
    // Unlike delete, this notifies even when no row matched, and only after the transaction has
    // ended.
    getContext().getContentResolver().notifyChange(uri, null, true);
    
    return ret;
  }
}
