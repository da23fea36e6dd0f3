/*
 * Column names and content addresses for the event-feed read table. The names must match the
 * eventfeedreads schema in MyCacheProvider, and the provider's insert rejects rows lacking either
 * column.
 */
package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

public interface EventFeedReadColumns extends BaseColumns
{
  static final String DEFAULT_SORT_ORDER = "_id";
  /*
   * table columns
   */
  static final String EVENT_FEED_ID = "event_feed_id";
  static final String LOG_TIME = "log_time";
  /*
   * content uri and specific mime types
   */
  static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.cache/eventfeedreads");
  /**
   * The directory type answers getType for the collection address, and the item type answers it
   * for an address ending in a row id.
   */
  static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.cache.eventfeedreads";
  static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.eventfeedread";
}
