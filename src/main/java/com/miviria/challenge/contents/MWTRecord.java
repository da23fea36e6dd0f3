/*
 * Plain holder with one field for each column of the mwtrecords table, ten in all, including the
 * SQLite row key. Every field has a setter and getter and no logic of its own. The provider's
 * insert rejects a row unless the record id, create time, user id and data columns are present, so
 * those four must be set before such a record is stored. Unset numbers stay 0 and unset strings
 * stay null.
 */
package com.miviria.challenge.contents;

public class MWTRecord
{
  /**
   * SQLite row key, separate from the record id held in _trid.
   */
  private long   _id              = 0;
  
  private long   _trid;
  private long   _tr_create_time  = 0;
  private long   _tr_modify_time  = 0;
  private long   _tr_user_id      = 0;
  /**
   * The setter's parameter is named groupid, matching the groupid column name in
   * MWTRecordsColumns.
   */
  private long   _tr_club_id      = 0;
  private int    _tr_workout_type = 0;
  private int    _tr_comment_cnt  = 0;
  private String _tr_data         = null;
  private String _tr_comments     = null;
  
  public  MWTRecord()
  {
  }

  public void        setId(long id)                     { _id = id; }
  public long        getId()                            { return _id; }
                                                     
  public void        setTRId(long trid)                 { _trid = trid; }
  public long        getTRId()                          { return _trid; }
                                                     
  public void        setTRCreateTime(long createtime)   { _tr_create_time = createtime; }
  public long        getTRCreateTime()                  { return _tr_create_time; }
                                                     
  public void        setTRModifyTime(long modifytime)   { _tr_modify_time = modifytime; }
  public long        getTRModifyTime()                  { return _tr_modify_time; }
                                                     
  public void        setTRUserId(long userid)           { _tr_user_id = userid; }
  public long        getTRUserId()                      { return _tr_user_id; }

  public void        setTRClubId(long groupid)          { _tr_club_id = groupid; }
  public long        getTRClubId()                      { return _tr_club_id; }

  public void        setTRWorkoutType(int workout_type) { _tr_workout_type = workout_type; }
  public int         getTRWorkoutType()                 { return _tr_workout_type; }

  public void        setTRCommentCnt(int cmtcnt)        { _tr_comment_cnt = cmtcnt; }
  public int         getTRCommentCnt()                  { return _tr_comment_cnt; }

  public void        setTRData(String data)             { _tr_data = data; }
  public String      getTRData()                        { return _tr_data; }

  public void        setTRComments(String comments)     { _tr_comments = comments; }
  public String      getTRComments()                    { return _tr_comments; }
}
