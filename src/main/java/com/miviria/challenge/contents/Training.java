package com.miviria.challenge.contents;

import com.miviria.challenge.datas.PhotoItem;

import java.util.ArrayList;

/**
 * Mirrors one row of the trainings table: a training kept on the device until TrainingUploadService
 * has taken it through its upload states (see TrainingsColumns). Text values are never null.
 */
public class Training
{
    private long    _id                 = -1;
    /**
     * The server's record id, "" until the record exists there.
     */
    private String  _rid                = "";
    private long    _track_id           = 0;
    /**
     * 0 a new record, 1 a watch file, 2 an update of a record the server already has.
     */
    private int     _tr_type            = 0;
    /**
     * 0 added, 1 log created, 2 record created, 3 photos uploaded, 4 cancel requested,
     * 5 confirmed, 100 not to be uploaded.
     */
    private int     _tr_status          = 0;
    /**
     * 0 still to upload, 1 finished or given up here, 2 given up with the server.
     */
    private int     _tr_giveup          = 0;
    /**
     * The server's record log time, epoch milliseconds, 0 while no log exists.
     */
    private long    _tr_time_stamp      = 0;
    private int     _failed_up_num      = 0;
    private long    _up_time            = 0;
    /**
     * Minutes east of UTC.
     */
    private int     _time_diff          = 0;
    /**
     * Epoch milliseconds.
     */
    private long    _date_time          = 0;
    private int     _workout_type       = 0;
    private int     _cond_type          = 0;
    private double  _distance           = 0;
    /**
     * Seconds.
     */
    private long    _interval           = 0;
    private long    _race_official_time = 0;
    private String  _race_item_id       = "";
    /**
     * How the user felt, 1 to 6.
     */
    private int     _status             = 0;
    private String  _weather            = "";
    private String  _place              = "";
    private int     _view_level         = 0;
    private String  _shoes_id           = "";
    private String  _bike_id            = "";
    private String  _description        = "";
    private int     _cadence            = 0;
    private ArrayList<PhotoItem> _photo_items = new ArrayList<PhotoItem>();
    private boolean _has_map            = false;
    private int     _fb_up              = 0;
    private String  _fb_share_dsc       = "";
    private byte[]  _fb_share_photo     = null;
    private long    _tr_extra_id        = 0;
    private String  _tr_extra_path      = "";

    public Training(int tr_type)
    {
        _tr_type = tr_type;
    }

    private static String text(CharSequence value)
    {
        return (value != null) ? value.toString() : "";
    }

    /**
     * The local row id, -1 until the training is stored.
     */
    public long    getId()                                { return _id; }
    public void    setId(long id)                         { _id = id; }

    public String  getRid()                               { return _rid; }
    public void    setRid(String rid)                     { _rid = text(rid); }

    public long    getTrackId()                           { return _track_id; }
    public void    setTrackId(long track_id)              { _track_id = track_id; }

    public int     getTrType()                            { return _tr_type; }
    public void    setTrType(int tr_type)                 { _tr_type = tr_type; }

    public int     getTrStatus()                          { return _tr_status; }
    public void    setTrStatus(int tr_status)             { _tr_status = tr_status; }

    public int     getTrGiveup()                          { return _tr_giveup; }
    public void    setTrGiveup(int tr_giveup)             { _tr_giveup = tr_giveup; }

    public long    getTrTimeStamp()                       { return _tr_time_stamp; }
    public void    setTrTimeStamp(long time_stamp)        { _tr_time_stamp = time_stamp; }

    public int     getFailedUpNum()                       { return _failed_up_num; }
    public void    setFailedUpNum(int failed_up_num)      { _failed_up_num = failed_up_num; }

    /**
     * Time of the last upload attempt, 0 for none.
     */
    public long    getUpTime()                            { return _up_time; }
    public void    setUpTime(long up_time)                { _up_time = up_time; }

    public int     getTimeDiff()                          { return _time_diff; }
    public void    setTimeDiff(int time_diff)             { _time_diff = time_diff; }

    public long    getDateTime()                          { return _date_time; }
    public void    setDateTime(long date_time)            { _date_time = date_time; }

    public int     getWorkoutType()                       { return _workout_type; }
    public void    setWorkoutType(int workout_type)       { _workout_type = workout_type; }

    public int     getCondType()                          { return _cond_type; }
    public void    setCondType(int cond_type)             { _cond_type = cond_type; }

    public double  getDistance()                          { return _distance; }
    public void    setDistance(double distance)           { _distance = distance; }

    public long    getInterval()                          { return _interval; }
    public void    setInterval(long interval)             { _interval = interval; }

    public long    getRaceOfficialTime()                  { return _race_official_time; }
    public void    setRaceOfficialTime(long official_time) { _race_official_time = official_time; }

    public String  getRaceItemId()                        { return _race_item_id; }
    public void    setRaceItemId(String race_item_id)     { _race_item_id = text(race_item_id); }

    public int     getStatus()                            { return _status; }
    public void    setStatus(int status)                  { _status = status; }

    public String  getWeather()                           { return _weather; }
    public void    setWeather(CharSequence weather)       { _weather = text(weather); }

    public String  getPlace()                             { return _place; }
    public void    setPlace(CharSequence place)           { _place = text(place); }

    public int     getViewLevel()                         { return _view_level; }
    public void    setViewLevel(int view_level)           { _view_level = view_level; }

    public String  getShoesId()                           { return _shoes_id; }
    public void    setShoesId(String shoes_id)            { _shoes_id = text(shoes_id); }

    public String  getBikeId()                            { return _bike_id; }
    public void    setBikeId(String bike_id)              { _bike_id = text(bike_id); }

    public String  getDescription()                       { return _description; }
    public void    setDescription(CharSequence description) { _description = text(description); }

    public int     getCadence()                           { return _cadence; }
    public void    setCadence(int cadence)                { _cadence = cadence; }

    /**
     * Never null; empty when the training has no photo.
     */
    public ArrayList<PhotoItem> getPhotoItems()           { return _photo_items; }

    public void setPhotoItems(ArrayList<PhotoItem> photo_items)
    {
        _photo_items = (photo_items != null) ? photo_items : new ArrayList<PhotoItem>();
    }

    /**
     * 1 when the record has a map, otherwise 0.
     */
    public int     getHasMap()                            { return _has_map ? 1 : 0; }
    public void    setHasMap(boolean has_map)             { _has_map = has_map; }

    /**
     * Above 0 when the record is to be published to Facebook after its upload.
     */
    public int     getFBUp()                              { return _fb_up; }
    void           setFBUp(int fb_up)                     { _fb_up = fb_up; }

    public String  getFBShareDsc()                        { return _fb_share_dsc; }
    public void    setFBShareDsc(String fb_share_dsc)     { _fb_share_dsc = text(fb_share_dsc); }

    public byte[]  getFbSharePhoto()                      { return _fb_share_photo; }
    public void    setFbSharePhoto(byte[] photo)          { _fb_share_photo = photo; }

    /**
     * The watch's id of the file this training was read from.
     */
    long           getTrExtraId()                         { return _tr_extra_id; }
    public void    setTrExtraId(long tr_extra_id)         { _tr_extra_id = tr_extra_id; }

    /**
     * The local path of the watch file.
     */
    public String  getTrExtraPath()                       { return _tr_extra_path; }
    public void    setTrExtraPath(String tr_extra_path)   { _tr_extra_path = text(tr_extra_path); }
}
