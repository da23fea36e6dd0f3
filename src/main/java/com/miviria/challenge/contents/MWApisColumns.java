/*
 * Column names, default order and content addresses for the mwapis cache table. The names must
 * match the CREATE TABLE in MyCacheProvider, and the authority in CONTENT_URI matches the one its
 * URI matcher registers.
 */
package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MWApisColumns extends BaseColumns
{
  static final String DEFAULT_SORT_ORDER = "_id";
  /*
   * table columns
   */
  static final String MWAPIID   = "apiid";
  /**
   * Insert requires both the api id and this column to be present.
   */
  static final String QDATETIME = "qdatetime";
  static final String QSTR      = "qstr";
  static final String RSTR      = "rstr";
  static final String USTR      = "ustr";
  /*
   * content uri and specific mime types
   */
  static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.cache/mwapis");
  static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.cache.mwapis";
  static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.mwapi";
}
