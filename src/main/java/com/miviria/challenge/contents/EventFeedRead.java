package com.miviria.challenge.contents;

/**
 * Mirrors one row of eventfeedreads in the cache provider: when the user last read an event feed.
 */
public class EventFeedRead
{
    private long _id            = 0;
    private long _event_feed_id = 0;
    private long _log_time      = 0;

    public EventFeedRead()
    {
    }

    /**
     * _id is the local row id; the feed is identified by _event_feed_id.
     */
    public void setId(long id)                     { _id = id; }
    public long getId()                            { return _id; }

    public void setEventFeedId(long event_feed_id) { _event_feed_id = event_feed_id; }
    public long getEventFeedId()                   { return _event_feed_id; }

    /**
     * Epoch milliseconds of the last read.
     */
    public void setLogTime(long log_time)          { _log_time = log_time; }
    public long getLogTime()                       { return _log_time; }
}
