package com.miviria.challenge.contents;

/**
 * Authority must equal the one in every *Columns CONTENT_URI and in the provider's UriMatcher
 * entries.
 */
public interface MyCacheProviderUtils
{
  // Authority is cache
  static final String AUTHORITY = "com.miviria.challenge.cache";
  
  // update api. 
  public boolean updateApi(MWApi item);
  
  // query api with query string
  // query meaning that return a valid data from the cache
  // if the data does not expire, otherwise return null
  public MWApi    queryApi(int api_id, String qstr);
  
  // clear cache of a specific api
  public void     clearApi(int api_id);
  
  /**
   * Lookup is by event feed id, not by row _id.
   */
  public EventFeedRead queryEventFeed(long eventFeedId);
  public void updateEventFeedRead(long eventFeedId, long timeStamp);
}
