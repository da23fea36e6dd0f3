/*
 * Holds one waypoint record in memory and carries it across process boundaries as a Parcel. Fields
 * start at defaults (ids of -1, empty strings, no location, zero totals) and are filled through
 * package-private setters or by the parcel reader. writeToParcel emits the fields in declaration
 * order, with an int flag before the optional Location. CREATOR.createFromParcel reads that same
 * sequence back into a fresh instance.
 */
package com.miviria.challenge.contents;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mirrors one row of the waypoints table: a marker on a track. Parcelable so it can go through
 * ITrackRecordingService; writeToParcel and CREATOR must keep the same field order.
 */
public class Waypoint implements Parcelable
{
    /**
     * A marker the user placed, and a marker holding the track totals at its point.
     */
    static final int TYPE_WAYPOINT   = 0;
    static final int TYPE_STATISTICS = 1;

    /**
     * Stays -1 until setId or createFromParcel stores a value.
     */
    private long     _id             = -1;
    private String   _name           = "";
    private String   _description    = "";
    private long     _track_id       = -1;
    private int      _type           = TYPE_WAYPOINT;
    /**
     * Stays null unless set. writeToParcel then writes only the 0 flag, and createFromParcel
     * leaves it null on the receiving side.
     */
    private Location _location       = null;
    private double   _total_distance = 0;
    private long     _total_time     = 0;

    /**
     * Package-private, so code outside this package cannot call it. Such code gets instances from
     * CREATOR; all fields keep their defaults until set.
     */
    Waypoint()
    {
    }

    long     getId()                            { return _id; }
    void     setId(long id)                     { _id = id; }

    public String getName()                     { return _name; }
    void     setName(String name)               { _name = name; }

    public String getDescription()              { return _description; }
    void     setDescription(String description) { _description = description; }

    long     getTrackId()                       { return _track_id; }
    void     setTrackId(long track_id)          { _track_id = track_id; }

    int      getType()                          { return _type; }
    void     setType(int type)                  { _type = type; }

    /**
     * Null when the row holds no position; GpxTrackWriter skips such markers.
     */
    public Location getLocation()               { return _location; }
    void     setLocation(Location location)     { _location = location; }

    double   getTotalDistance()                 { return _total_distance; }
    void     setTotalDistance(double distance)  { _total_distance = distance; }

    long     getTotalTime()                     { return _total_time; }
    void     setTotalTime(long total_time)      { _total_time = total_time; }

    @Override
    public int describeContents()
    {
        // No file descriptors are written into the parcel, so there are no special content flags
        // to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(_id);
        dest.writeString(_name);
        dest.writeString(_description);
        dest.writeLong(_track_id);
        dest.writeInt(_type);
        // presence flag, then the location
        if (_location != null) {
            // Flag 1 tells the reader a Location block follows. Without the flag the reader could
            // not tell an absent location from the next field.
            dest.writeInt(1);
            _location.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        // The totals come after the variable-length location block, so where they sit in the
        // parcel depends on the flag above.
        dest.writeDouble(_total_distance);
        dest.writeLong(_total_time);
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator<Waypoint>()
    {
        @Override
        public Waypoint createFromParcel(Parcel source)
        {
            // Each read below must follow writeToParcel's sequence. One field out of step would
            // make every later field read the wrong bytes.
            Waypoint waypoint = new Waypoint();
            waypoint._id = source.readLong();
            waypoint._name = source.readString();
            waypoint._description = source.readString();
            waypoint._track_id = source.readLong();
            waypoint._type = source.readInt();
            // A zero flag means no Location bytes were written, so nothing is consumed for it and
            // the next read is the total distance.
            if (source.readInt() != 0) {
                waypoint._location = Location.CREATOR.createFromParcel(source);
            }
            waypoint._total_distance = source.readDouble();
            waypoint._total_time = source.readLong();
            return waypoint;
        }

        @Override
        public Waypoint[] newArray(int size)
        {
            return new Waypoint[size];
        }
    };
}
