/*
 * Client-side helper that reads and writes the cache tables through the content resolver, so every
 * call lands in MyCacheProvider. Api results are looked up first by api id and then by an exact
 * query-string match, then filtered by a lifetime in minutes taken from the id's bits 16-30.
 * Writes follow find-then-update-or-insert: updateApi and updateEventFeedRead query for an
 * existing row and either update it by _id or insert a new one. Event-feed reads are keyed by feed
 * id and keep only the latest log time.
 */
package com.miviria.challenge.contents;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.Time;

public class MyCacheProviderUtilsImpl implements MyCacheProviderUtils
{
  // the cache time in minutes is kept in bits 16-30 of the api id.
  static final int  CACHE_TIME_SHIFT_BIT    = 16;
  /**
   * Extracts bits 16-30. Bit 31 is excluded, so the shifted result is 0 to 32767; an api id of (5
   * << 16) | 3 = 327683 yields 5 minutes.
   */
  static final int  CACHE_TIME_MASK         = 0x7FFF0000;
  /**
   * Milliseconds in one minute, used to turn the cache lifetime into a time span.
   */
  static final long IN_CACHE_TIME_THREAD    = 60 * 1000;
  
  private final Context _context;
  
  public MyCacheProviderUtilsImpl(Context context)
  {
    _context   = context;
  }

  @Override
  public boolean updateApi(MWApi item)
  {
    // set time to now. The query time is not necessary to be the same as
    // the time when client provide it.
    item.setQDateTime(getCurrentTime());
    
    // update the existing entry if there is one, otherwise create a new entry
    MWApi found = findApi(item.getMWApiId(), item.getQStr(), 0);
    // Matching uses the api id and query string with expiry ignored, so a stale entry is
    // overwritten in place rather than duplicated. Success means exactly one row changed.
    if( found != null )
    {
      return _context.getContentResolver().update(MWApisColumns.CONTENT_URI,
                                       createContentValues(item),
                                       "_id=" + found.getId(),
                                       null) == 1;
    }

    return _context.getContentResolver().insert(MWApisColumns.CONTENT_URI,
                                              createContentValues(item)) != null;
  }
  
  /*
   * Query api.
   * query meaning that return a valid data from the cache
   * if the data does not expire, otherwise return null
   * @see com.miviria.challenge.contents.MyCacheProviderUtils#queryApi(int, java.lang.String)
   */
  @Override
  public MWApi queryApi(int api_id, String qstr)
  {
    // The api id is used unmasked both here and in the stored row, so callers must pass the same
    // packed id for both.
    int cache_time = (api_id & CACHE_TIME_MASK) >> CACHE_TIME_SHIFT_BIT;
    
    return findApi(api_id, qstr, (cache_time < 0) ? 0 : cache_time);
  }

  /*
   * clear all cache of a specific api
   * @see com.miviria.challenge.contents.MyCacheProviderUtils#clearApi(int)
   */
  @Override
  public void clearApi(int api_id)
  {
    // Removes every cached entry stored under this exact packed api id, whatever its query string.
    _context.getContentResolver().delete(MWApisColumns.CONTENT_URI,
                                         "apiid=" + api_id,
                                         null);
  }
  
  /**
   * _id is left out, so inserts get a fresh autoincrement key and updates keep the row's key.
   */
  private static ContentValues createContentValues(MWApi item)
  {
    ContentValues values = new ContentValues();
    values.put(MWApisColumns.MWAPIID,   item.getMWApiId());
    values.put(MWApisColumns.QDATETIME, item.getQDateTime());
    values.put(MWApisColumns.QSTR,      item.getQStr());
    values.put(MWApisColumns.RSTR,      item.getRStr());
    values.put(MWApisColumns.USTR,      item.getUStr());
    
    return values;
  }

  private static MWApi createMWApi(final Cursor cursor)
  {
    // A null cursor gives a null result. A column missing from the cursor makes
    // getColumnIndexOrThrow throw.
    if( cursor == null )
    {
      return null;
    }
    
    // get column indice
    int iid       = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int imwapiid  = cursor.getColumnIndexOrThrow(MWApisColumns.MWAPIID);
    int iqdatetime= cursor.getColumnIndexOrThrow(MWApisColumns.QDATETIME);
    int iqstr     = cursor.getColumnIndexOrThrow(MWApisColumns.QSTR);
    int irstr     = cursor.getColumnIndexOrThrow(MWApisColumns.RSTR);
    int iustr     = cursor.getColumnIndexOrThrow(MWApisColumns.USTR);

    // get values
    MWApi item = new MWApi();

    // Each null column is skipped, leaving the holder's default of 0 or null.
    if (!cursor.isNull(iid)) {
        item.setId(cursor.getLong(iid));
    }

    if (!cursor.isNull(imwapiid)) {
        item.setMWApiId(cursor.getInt(imwapiid));
    }

    if (!cursor.isNull(iqdatetime)) {
      item.setQDateTime(cursor.getLong(iqdatetime));
    }

    if (!cursor.isNull(iqstr)) {
        item.setQStr(cursor.getString(iqstr));
    }

    if (!cursor.isNull(irstr)) {
      item.setRStr(cursor.getString(irstr));
    }
    
    if (!cursor.isNull(iustr)) {
      item.setUStr(cursor.getString(iustr));
    }

    return item;
  }
  
  private long getCurrentTime()
  {
    Time t = new Time();
    t.setToNow();
    
    // Milliseconds since the epoch, the same unit stored in qdatetime.
    return t.toMillis(true);
  }

  private boolean inCacheTime(long qdatetime, int cache_minutes)
  {
    long time_now = getCurrentTime();
    // Fresh only if the stamp is not in the future and younger than the lifetime. With 5 minutes
    // and a stamp 200000 ms old, 200000 < 300000 gives true; at 300000 ms it gives false.
    return time_now >= qdatetime && time_now - qdatetime < cache_minutes * IN_CACHE_TIME_THREAD;
  }
  
  public MWApi findApi(int mwapi_id, String qstr, int cache_minutes)
  {
    MWApi found = findMWApiBy(MWApisColumns.MWAPIID + "=" + mwapi_id,
                              qstr);
    // A lifetime of 0 turns the expiry check off, so any matching row is returned regardless of
    // age.
    if( found != null && cache_minutes > 0 && inCacheTime(found.getQDateTime(), cache_minutes) == false )
    {
      found = null;
    }
    
    return found;
  }
  
  /*
   * Note: we go through all the cache entries matching the selection
   * and compare their query strings with the given one.
   */
  private MWApi findMWApiBy(String selection, String qstr)
  {
    MWApi found = null;

    ContentResolver resolver = _context.getContentResolver();

    Cursor cursor = null;
    try
    {
      // Every row for the api id is fetched, and the query-string comparison happens in Java.
      cursor = resolver.query(MWApisColumns.CONTENT_URI,
                              null,
                              selection,
                              null,
                              null);
      if(cursor != null && cursor.moveToFirst() )
      {
        do
        {
          MWApi api = createMWApi(cursor);
          // TextUtils.equals treats two nulls as equal, so a null query string matches a stored
          // null.
          if( TextUtils.equals(qstr, api.getQStr()) )
          {
            found = api; // <- found a match, we only need one
            break;
          }
        } while (cursor.moveToNext()); // while there is more data in the resultset
      }
    }
    catch (RuntimeException ex)
    {
      // every exception on the database should end up here
      ex.printStackTrace();
    }
    finally
    {
      // The cursor is closed on every path, including when the catch block above swallowed a
      // failure and found stays null.
      if (cursor != null)
      {
        cursor.close();
      }
    }
    
    return found;
  }
  
  @Override
  public EventFeedRead queryEventFeed(long eventFeedId) 
  {
    EventFeedRead eventFeedRead = null;
    
    String selection = EventFeedReadColumns.EVENT_FEED_ID + "=" + eventFeedId;
    Cursor cursor = _context.getContentResolver().query(EventFeedReadColumns.CONTENT_URI,
                                                        null, selection, null, null);
    // Only the first matching row is used, even if several rows share the feed id.
    if( cursor != null && cursor.getCount() > 0
        && cursor.moveToFirst() )
    {
      eventFeedRead = createEventFeedRead(cursor);
    }
    if( cursor != null )
    {
      cursor.close();
    }
    
    return eventFeedRead;
  }

  @Override
  public void updateEventFeedRead(long eventFeedId, long timeStamp) 
  {
    String selection = EventFeedReadColumns.EVENT_FEED_ID + "=" + eventFeedId;
    Cursor cursor = _context.getContentResolver().query(EventFeedReadColumns.CONTENT_URI,
                                                        null, selection, null, null);
    if( cursor != null && cursor.getCount() > 0
        && cursor.moveToFirst() )
    {
      EventFeedRead eventFeedRead = createEventFeedRead(cursor);
      // The cursor is closed before the update, which is issued through the resolver as a separate
      // call.
      cursor.close();
      eventFeedRead.setLogTime(timeStamp);
      
      // The row is updated by its _id, so only that one row gets the new log time.
      _context.getContentResolver().update(EventFeedReadColumns.CONTENT_URI,
                                           createContentValues(eventFeedRead),
                                           EventFeedReadColumns._ID + "=" + eventFeedRead.getId(),
                                           null);
    }
    else
    {
      if( cursor != null )
      {
        cursor.close();
      }
      // With no existing row, a new one is inserted carrying both columns that the provider
      // requires.
      EventFeedRead eventFeedRead = new EventFeedRead();
      eventFeedRead.setEventFeedId(eventFeedId);
      eventFeedRead.setLogTime(timeStamp);
      
      _context.getContentResolver().insert(EventFeedReadColumns.CONTENT_URI,
                                           createContentValues(eventFeedRead));
    }
    
  }
  
  private static EventFeedRead createEventFeedRead(final Cursor cursor)
  {
    // As in createMWApi, null columns leave the defaults and a missing column throws.
    if( cursor == null )
    {
      return null;
    }
    
    // get column indice
    int iId           = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int iEventFeedId  = cursor.getColumnIndexOrThrow(EventFeedReadColumns.EVENT_FEED_ID);
    int iLogTime      = cursor.getColumnIndexOrThrow(EventFeedReadColumns.LOG_TIME);

    // get values
    EventFeedRead item = new EventFeedRead();

    if (!cursor.isNull(iId)) {
        item.setId(cursor.getLong(iId));
    }

    if (!cursor.isNull(iEventFeedId)) {
        item.setEventFeedId(cursor.getLong(iEventFeedId));
    }

    if (!cursor.isNull(iLogTime)) {
      item.setLogTime(cursor.getLong(iLogTime));
    }

    return item;
  }
  
  private static ContentValues createContentValues(EventFeedRead item)
  {
    ContentValues values = new ContentValues();
    // _id is left out, so inserts get a fresh key and updates select the row through their where
    // clause.
    values.put(EventFeedReadColumns.EVENT_FEED_ID,   item.getEventFeedId());
    values.put(EventFeedReadColumns.LOG_TIME,        item.getLogTime());
    
    return values;
  }
}
