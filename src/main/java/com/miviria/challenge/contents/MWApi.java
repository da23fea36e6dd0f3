/*
 * Plain holder for one row of the mwapis cache table, filled from a cursor and turned back into
 * content values by MyCacheProviderUtilsImpl. The api id also carries the entry's cache lifetime
 * in minutes in bits 16-30, and the query string is the lookup key within one api id.
 */
package com.miviria.challenge.contents;

public class MWApi
{
  /**
   * Row key in the table; stays 0 until the object is built from a cursor row.
   */
  private long   _id         = 0;
  private int    _mwapi_id;
  private long   _qdatetime  = 0;
  private String _qstr       = null;
  private String _rstr       = null;
  private String _ustr       = null;
  
  public  MWApi()
  {
  }

  public void   setId(long id)            { _id = id; }
  public long   getId()                   { return _id;     }

  public void   setMWApiId(int mwapi_id)  { _mwapi_id = mwapi_id; }
  public int    getMWApiId()              { return _mwapi_id;    }

  public void   setQDateTime(long qdatetime) { _qdatetime = qdatetime; }
  public long   getQDateTime()               { return _qdatetime;      }

  public void   setQStr(String qstr)         { _qstr =qstr; }
  public String getQStr()                    { return _qstr;  }

  public void   setRStr(String rstr)         { _rstr = rstr; }
  public String getRStr()                    { return _rstr; }

  public void   setUStr(String ustr)         { _ustr = ustr; }
  public String getUStr()                    { return _ustr;  }

}
