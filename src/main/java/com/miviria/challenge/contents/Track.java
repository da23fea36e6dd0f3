/*
 * Holds one recorded track: summary figures that package code fills through the package-private
 * setters, and the list of points loaded for it. Points enter through addLocationWithBound, which
 * appends each point and grows a bounding box kept as whole degrees times 1e6. The bounds start at
 * opposite extremes, so hasBounds turns true only once a valid point has been added or setBounds
 * has stored real values.
 */
package com.miviria.challenge.contents;

import com.miviria.challenge.contents.utils.MyTracksUtils;
import com.miviria.challenge.utils.locations.MyLocation;

import java.util.ArrayList;

/**
 * Mirrors one row of the tracks table, plus the points loaded into it. getTrack leaves the point
 * list empty; getTrackPoints(track, -1) and the map tasks fill it.
 */
public class Track
{
    /**
     * Stays -1 until setId gives the track a row id.
     */
    private long   _id              = -1;
    private String _name            = "";
    private String _description     = "";
    private long   _start_time      = 0;
    private long   _stop_time       = 0;
    private int    _start_id        = 0;
    private int    _stop_id         = 0;
    private int    _num_points      = 0;
    /**
     * Metres.
     */
    private double _total_distance  = 0;
    /**
     * Milliseconds with pauses taken out.
     */
    private long   _total_time      = 0;
    private long   _moving_time     = 0;
    /**
     * Metres per second.
     */
    private double _avg_speed       = 0;
    private double _avg_moving_speed = 0;
    private double _max_speed       = 0;
    private double _min_elevation   = 0;
    private double _max_elevation   = 0;
    private double _elevation_gain  = 0;
    private double _min_grade       = 0;
    private double _max_grade       = 0;
    private int    _run_track_mode  = 0;
    private int    _lap_count       = 0;
    /**
     * Bounds and beacons are degrees times 1e6. A bottom above the top means no bound is set yet.
     */
    private int    _top             = Integer.MIN_VALUE;
    /**
     * Bottom and left start at the largest int and top and right at the smallest, so the first
     * valid point replaces all four. A lone point at latitude 25.033 leaves top and bottom both
     * 25033000.
     */
    private int    _bottom          = Integer.MAX_VALUE;
    private int    _left            = Integer.MAX_VALUE;
    private int    _right           = Integer.MIN_VALUE;
    private int    _beacon1_lat     = 0;
    private int    _beacon1_lon     = 0;
    private int    _beacon2_lat     = 0;
    private int    _beacon2_lon     = 0;
    private long   _ck_time_stamp   = 0;

    /**
     * Final, so every caller of getLocations shares this one list for the life of the Track.
     */
    private final ArrayList<MyLocation> _locations = new ArrayList<MyLocation>();

    /**
     * Package-private, so only code in this package can build a Track.
     */
    Track()
    {
    }

    public long   getId()                           { return _id; }
    void          setId(long id)                    { _id = id; }

    public String getName()                         { return _name; }
    void          setName(String name)              { _name = name; }

    public String getDescription()                  { return _description; }
    void          setDescription(String description) { _description = description; }

    public long   getStartTime()                    { return _start_time; }
    void          setStartTime(long start_time)     { _start_time = start_time; }

    long          getStopTime()                     { return _stop_time; }
    void          setStopTime(long stop_time)       { _stop_time = stop_time; }

    int           getStartId()                      { return _start_id; }
    void          setStartId(int start_id)          { _start_id = start_id; }

    /**
     * Id of the track's last point; TrackWriter2 reads points until it reaches this id.
     */
    public int    getStopId()                       { return _stop_id; }
    void          setStopId(int stop_id)            { _stop_id = stop_id; }

    int           getNumberOfPoints()               { return _num_points; }
    void          setNumberOfPoints(int num_points) { _num_points = num_points; }

    public double getTotalDistance()                { return _total_distance; }
    void          setTotalDistance(double distance) { _total_distance = distance; }

    public long   getTotalTime()                    { return _total_time; }
    public void   setTotalTime(long total_time)     { _total_time = total_time; }

    long          getMovingTime()                   { return _moving_time; }
    void          setMovingTime(long moving_time)   { _moving_time = moving_time; }

    double        getAverageSpeed()                 { return _avg_speed; }
    void          setAverageSpeed(double speed)     { _avg_speed = speed; }

    double        getAverageMovingSpeed()           { return _avg_moving_speed; }
    void          setAverageMovingSpeed(double speed) { _avg_moving_speed = speed; }

    double        getMaxSpeed()                     { return _max_speed; }
    void          setMaxSpeed(double speed)         { _max_speed = speed; }

    double        getMinElevation()                 { return _min_elevation; }
    void          setMinElevation(double elevation) { _min_elevation = elevation; }

    double        getMaxElevation()                 { return _max_elevation; }
    void          setMaxElevation(double elevation) { _max_elevation = elevation; }

    double        getElevationGain()                { return _elevation_gain; }
    void          setElevationGain(double gain)     { _elevation_gain = gain; }

    double        getMinGrade()                     { return _min_grade; }
    void          setMinGrade(double grade)         { _min_grade = grade; }

    double        getMaxGrade()                     { return _max_grade; }
    void          setMaxGrade(double grade)         { _max_grade = grade; }

    /**
     * Above 0 when the workout counted laps.
     */
    public int    getRunTrackMode()                 { return _run_track_mode; }
    void          setRunTrackMode(int mode)         { _run_track_mode = mode; }

    int           getLapCount()                     { return _lap_count; }
    void          setLapCount(int lap_count)        { _lap_count = lap_count; }

    /**
     * The stored ints are widened to double but are still degrees times 1e6, not degrees. While no
     * bound is set, getTop returns Integer.MIN_VALUE and getBottom returns Integer.MAX_VALUE.
     */
    public double getTop()                          { return _top; }
    public double getBottom()                       { return _bottom; }
    public double getLeft()                         { return _left; }
    public double getRight()                        { return _right; }

    /**
     * Bounds as stored; a track with no valid point keeps the empty bounds.
     */
    void setBounds(int top, int bottom, int left, int right)
    {
        _top = top;
        _bottom = bottom;
        _left = left;
        _right = right;
    }

    /**
     * Uses <= so a track whose valid points all share one latitude, where top equals bottom, still
     * counts as bounded.
     */
    boolean hasBounds()                             { return _bottom <= _top; }

    /**
     * A Beacon1Lat of 0 means the track has no lap line.
     */
    public int    getBeacon1Lat()                   { return _beacon1_lat; }
    /**
     * Returns the same stored E6 value as getBeacon1LonE6, widened to double.
     */
    public double getBeacon1Lon()                   { return _beacon1_lon; }
    public double getBeacon2Lat()                   { return _beacon2_lat; }
    public double getBeacon2Lon()                   { return _beacon2_lon; }

    public void setBeacon1(int lat, int lon)
    {
        // Takes degrees times 1e6, matching the bounds. Nothing here checks the range.
        _beacon1_lat = lat;
        _beacon1_lon = lon;
    }

    public void setBeacon2(int lat, int lon)
    {
        _beacon2_lat = lat;
        _beacon2_lon = lon;
    }

    /**
     * These return the raw E6 ints, where the public getters above return the same values as
     * doubles.
     */
    int getBeacon1LonE6()                           { return _beacon1_lon; }
    int getBeacon2LatE6()                           { return _beacon2_lat; }
    int getBeacon2LonE6()                           { return _beacon2_lon; }

    public long getCkTimeStamp()                    { return _ck_time_stamp; }

    /**
     * A null time stamp is stored as 0, meaning none.
     */
    public void setCkTimeStamp(Long time_stamp)
    {
        // The null test comes first because unboxing a null Long would throw a
        // NullPointerException. A non-null value is unboxed to long.
        _ck_time_stamp = (time_stamp != null) ? time_stamp : 0;
    }

    public ArrayList<MyLocation> getLocations()
    {
        // Returns the live list, not a copy. Points added or removed through it bypass the bound
        // update, so the bounds can then disagree with the list.
        return _locations;
    }

    /**
     * Adds the point and widens the bounds to include it. A point that is not a valid position,
     * such as a segment break, is still added but leaves the bounds as they are.
     */
    public void addLocationWithBound(MyLocation location)
    {
        _locations.add(location);
        if (MyTracksUtils.isValidLocation(location)) {
            // The cast truncates toward zero. For example, 25.0330009 becomes 25033000, and
            // -121.5000009 becomes -121500000. Even 180 degrees is 180000000, which fits in an
            // int.
            int lat = (int) (location.getLatitude() * 1E6);
            int lon = (int) (location.getLongitude() * 1E6);
            // These four checks are separate ifs, not else-ifs. On the first valid point each
            // bound is still at its start value, so all four must be updated from that one point;
            // an else-if would leave some bounds unset.
            if (lat > _top)    _top = lat;
            if (lat < _bottom) _bottom = lat;
            if (lon < _left)   _left = lon;
            if (lon > _right)  _right = lon;
        }
    }
}
