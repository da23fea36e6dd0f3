/*
 * Column names, default order and content addresses for the mwtrecords table. Each name must match
 * the CREATE TABLE in MyCacheProvider. The CONTENT_URI path is the one the provider registers as
 * its collection match, and insert there requires MWTRECORDID, CREATETIME, USERID and DATA.
 */
package com.miviria.challenge.contents;

import android.net.Uri;
import android.provider.BaseColumns;

public interface MWTRecordsColumns extends BaseColumns
{
  /**
   * Sorting by row key returns rows in insertion order, because the key autoincrements.
   */
  static final String DEFAULT_SORT_ORDER = "_id";
  /*
   * table columns
   */
  static final String MWTRECORDID =   "trid";
  static final String CREATETIME  =   "createtime";
  static final String MODIFYTIME  =   "modifytime";
  static final String USERID      =   "userid";
  static final String GROUPID     =   "groupid";
  static final String WORKOUTTYPE =   "workouttype";
  static final String COMMENTCNT  =   "commentcnt";
  static final String DATA        =   "data";
  static final String COMMENTS    =   "comments";
  
  /*
   * content uri and specific mime types
   */
  static final Uri    CONTENT_URI      = Uri.parse("content://com.miviria.challenge.cache/mwtrecords");
  static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.miviria.cache.mwtrecords";
  static final String CONTENT_ITEMTYPE = "vnd.android.cursor.item/vnd.miviria.cache.mwtrecord";
}
