package com.miviria.challenge.contents;

import com.miviria.challenge.contents.utils.MyTracksUtils;
import com.miviria.challenge.utils.locations.MyLocation;

/**
 * A fixed-size window over a track's points. Each MyTracksProviderUtils.getTrackPoints(track,
 * buffer) call refills it with the next points after getLastLocationRead and moves that id on.
 */
public class TrackBuffer
{
    private final MyLocation[] _buffer;
    private int _locations_loaded = 0;
    private int _last_location_read = 0;

    public TrackBuffer(int size)
    {
        _buffer = new MyLocation[size];
    }

    int size()
    {
        return _buffer.length;
    }

    /**
     * Drops the loaded points; the read position stays.
     */
    void clear()
    {
        for (int i = 0; i < _locations_loaded; i++) {
            _buffer[i] = null;
        }
        _locations_loaded = 0;
    }

    void add(MyLocation location, int location_id)
    {
        _buffer[_locations_loaded] = location;
        _locations_loaded++;
        _last_location_read = location_id;
    }

    void setLastLocationRead(int location_id)
    {
        _last_location_read = location_id;
    }

    /**
     * Id of the last point read into the buffer, 0 before the first read.
     */
    public int getLastLocationRead()
    {
        return _last_location_read;
    }

    public int getLocationsLoaded()
    {
        return _locations_loaded;
    }

    public MyLocation get(int index)
    {
        if (index < 0 || index >= _locations_loaded) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return _buffer[index];
    }

    /**
     * The first valid point in the buffer, or null when the buffer holds none.
     */
    public MyLocation findStartLocation()
    {
        for (int i = 0; i < _locations_loaded; i++) {
            if (MyTracksUtils.isValidLocation(_buffer[i])) {
                return _buffer[i];
            }
        }
        return null;
    }
}
