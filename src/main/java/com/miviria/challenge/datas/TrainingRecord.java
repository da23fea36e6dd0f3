package com.miviria.challenge.datas;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.miviria.challenge.contents.Training;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One training record (a workout, a race result, or on the wall an event or share), as the server
 * sends it or as built from a local Training before upload.
 * <p>
 * Units: distances in km (a watch training copied from a Training keeps the watch's unit), times
 * in seconds, _date_time_utc in milliseconds, _create_time in seconds. Running types keep their
 * distance in _distance_km; cycling (7, 11) also in _dist_bike and swimming (8) also in
 * _dist_swim.
 */
public class TrainingRecord {

    private static final String TAG = "TrainingRecord";

    /**
     * View level stored for each position of the privacy spinner (public, friends only, private).
     * Levels 1 and 4 hide the route map from other users.
     */
    private static final int[] PRIVACY_TYPES = {0, 1, 4};

    public String _id = "";
    /**
     * 1 is a normal record; other values are wall entries (3 a share, others events).
     */
    public int recordType = 1;
    public int eventType;
    public JSONObject eventJson = new JSONObject();

    public Owner _owner = null;

    public int _workout_type;
    public int _cond_type;
    /**
     * The feeling after the workout, 1 to 6; other values show none.
     */
    public int _status;
    public int _view_level;
    public String _upload_type = "";
    public long _create_time;
    public long _date_time_utc;
    public long _time_interval;
    public double _distance_km;
    public double _dist_bike;
    public double _dist_swim;
    public int _calories;
    public int cadence;
    public int avgBpm;
    public int hrMax;
    public JSONArray hrMin = null;
    public JSONArray hrKmBpm = null;
    public JSONArray hrBpm100m = null;
    public float[] hrSection = null;

    public String _description = "";
    public String _place = "";
    public String _weather = "";
    public String _shoed_id = "";
    public String _bike_id = "";
    public String _fb_share_dsc = "";
    public boolean hasMap;

    public ArrayList<PhotoItem> _photos = new ArrayList<PhotoItem>();
    public int _photo_idx = 0;

    public boolean _is_liked;
    int likeCount;
    ArrayList<UserBasicInfo> likeUsers = new ArrayList<UserBasicInfo>();
    /**
     * The number of comments the server counts (the list may hold only the latest ones).
     */
    public int _comment_cnt;
    public ArrayList<Comment> _comments = new ArrayList<Comment>();

    public boolean _is_race;
    long raceId;
    public String raceName = "";
    public String raceItemId = "";
    public long raceOfficialTime;
    int ratingScore;
    String ratingComment = "";
    String racePlanDeclaration = "";

    public boolean isMultiSport;
    public ArrayList<MultiSport> multiSports = null;
    public ArrayList<MultiSportData> multiSportDatas = null;

    public Ana _ana = null;
    public Summary _summary = null;
    public EquipShoes _equip_shoes = null;
    public EquipBike _equip_bike = null;
    public Wc _wc = null;
    /**
     * Loaded separately (WPT.getInstance) when the detail page shows the pace table.
     */
    public WPT _wpt = null;

    public TrainingRecord() {
    }

    /**
     * A record of a local training, before or after its upload (_id is the training's rid, "" until
     * uploaded).
     */
    public TrainingRecord(Training training) {
        if (training == null) return;
        _id = text(training.getRid());
        _workout_type = training.getWorkoutType();
        _cond_type = training.getCondType();
        _date_time_utc = training.getDateTime();
        _time_interval = training.getInterval();
        setDistance(training.getDistance());
        _status = training.getStatus();
        _weather = text(training.getWeather());
        _place = text(training.getPlace());
        _description = text(training.getDescription());
        _view_level = training.getViewLevel();
        _shoed_id = text(training.getShoesId());
        _bike_id = text(training.getBikeId());
        cadence = training.getCadence();
        _fb_share_dsc = text(training.getFBShareDsc());
        hasMap = training.getHasMap() > 0;
        raceItemId = text(training.getRaceItemId());
        raceOfficialTime = training.getRaceOfficialTime();
        if (training.getPhotoItems() != null)
            _photos = new ArrayList<PhotoItem>(training.getPhotoItems());
    }

    /**
     * Puts the distance (km) in _distance_km, and for cycling and swimming also in their own field.
     */
    private void setDistance(double distance) {
        _distance_km = distance;
        switch (_workout_type) {
            case 7:
            case 11:
                _dist_bike = distance;
                break;
            case 8:
                _dist_swim = distance;
                break;
        }
    }

    /**
     * The distance of the record's sport: _dist_bike for cycling, _dist_swim for swimming,
     * _distance_km otherwise.
     */
    public double getDistance() {
        switch (_workout_type) {
            case 7:
            case 11:
                return _dist_bike;
            case 8:
                return _dist_swim;
            default:
                return _distance_km;
        }
    }

    public int getAvgRPM() {
        return cadence;
    }

    /**
     * The upload type code of _upload_type, 0 when it is not a number (see UploadType).
     */
    public int getUploadType() {
        try {
            return Integer.parseInt(_upload_type.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public long getRaceId() {
        return raceId;
    }

    public int getRatingScore() {
        return ratingScore;
    }

    public String getRatingComment() {
        return ratingComment;
    }

    public String getRacePlanDeclaration() {
        return racePlanDeclaration;
    }

    public int get_like_cnt() {
        return likeCount;
    }

    public ArrayList<UserBasicInfo> getLikeUsers() {
        return likeUsers;
    }

    /**
     * The user liked the record: he goes first in the like list and the count goes up by one.
     */
    public void addLikeToFront(long userId, String userName, String userIcon) {
        removeUser(userId);
        UserBasicInfo info = new UserBasicInfo();
        info.uid = String.valueOf(userId);
        info.name = userName;
        info.icon = userIcon;
        likeUsers.add(0, info);
        likeCount++;
    }

    /**
     * The user took his like back: he leaves the like list and the count goes down by one.
     */
    public void removeLike(long userId) {
        removeUser(userId);
        if (likeCount > 0) likeCount--;
    }

    private void removeUser(long userId) {
        String uid = String.valueOf(userId);
        for (int i = likeUsers.size() - 1; i >= 0; i--) {
            if (uid.equals(likeUsers.get(i).uid))
                likeUsers.remove(i);
        }
    }

    /**
     * The user's own new comment: appended to the comments, and the count goes up by one.
     */
    public void addCommentByOwner(Comment comment) {
        if (comment == null) return;
        _comments.add(comment);
        _comment_cnt++;
    }

    public void addPhoto(PhotoItem photo) {
        if (photo != null) _photos.add(photo);
    }

    public void removePhoto(PhotoItem photo) {
        _photos.remove(photo);
    }

    public int photoNum() {
        return _photos.size();
    }

    /**
     * The view level stored for a position of the privacy spinner; positions outside it give the
     * public level.
     */
    public static int getPrivacyType(int index) {
        if (index >= 0 && index < PRIVACY_TYPES.length)
            return PRIVACY_TYPES[index];
        return PRIVACY_TYPES[0];
    }

    /**
     * The privacy spinner position of a view level; an unknown level gives position 0.
     */
    public static int getPrivacyIndex(int type) {
        for (int i = 0; i < PRIVACY_TYPES.length; i++) {
            if (PRIVACY_TYPES[i] == type) return i;
        }
        return 0;
    }

    //==============================================================================================
    // Parsing
    //==============================================================================================

    /**
     * One record whose object is the whole answer. Null when it is not a JSON object or has no
     * "id".
     */
    public static TrainingRecord getInstance(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            return newInstance(new JSONObject(jsonString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The records of {"records":[record, ...]}. Never null; entries without an "id" are skipped.
     */
    public static ArrayList<TrainingRecord> getInstances(String jsonString) {
        ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            JSONArray array = new JSONObject(jsonString).optJSONArray("records");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    TrainingRecord tr = newInstance(array.optJSONObject(i));
                    if (tr != null) list.add(tr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A wall entry: a record, or an event or share (record_type other than 1, with its "event"
     * object). Null without an "id".
     */
    public static TrainingRecord getInstanceForWall(JSONObject json) {
        return newInstance(json);
    }

    /**
     * The wall entries of {"records":[entry, ...]}, in answer order. Never null.
     */
    public static ArrayList<TrainingRecord> getInstancesForWall(String jsonString) {
        ArrayList<TrainingRecord> list = new ArrayList<TrainingRecord>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            JSONArray array = new JSONObject(jsonString).optJSONArray("records");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    TrainingRecord tr = getInstanceForWall(array.optJSONObject(i));
                    if (tr != null) list.add(tr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The [id, date] list of a record query: {"rids":[{"id":"42","date":1700000000}, ...]}, date
     * in seconds. Never null.
     */
    public static ArrayList<TrainingRecordIDDate> getIDDateList(String jsonString) {
        ArrayList<TrainingRecordIDDate> list = new ArrayList<TrainingRecordIDDate>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            JSONArray array = new JSONObject(jsonString).optJSONArray("rids");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null || item.isNull("id")) continue;
                    TrainingRecordIDDate idDate = new TrainingRecordIDDate();
                    idDate._id = item.optString("id", "");
                    idDate._date = item.optLong("date", 0);
                    list.add(idDate);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The [id, date] list of a wall query, in the same shape as getIDDateList.
     */
    public static ArrayList<TrainingRecordIDDate> getIDDateListForWall(String jsonString) {
        return getIDDateList(jsonString);
    }

    /**
     * The comments of {"comments":[{"comment_id":7,"uid":"12","name":"...","icon":"...",
     * "comment":"...","photo":"http://...","create_time":1700000000}, ...]}. Never null.
     */
    public static ArrayList<Comment> commentHandle(String jsonString) {
        ArrayList<Comment> list = new ArrayList<Comment>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            list = Comment.readList(new JSONObject(jsonString).optJSONArray("comments"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    static TrainingRecord newInstance(JSONObject json) {
        if (json == null || json.isNull("id")) return null;

        TrainingRecord tr = new TrainingRecord();
        tr._id = json.optString("id", "");
        tr.recordType = json.optInt("record_type", 1);
        tr.eventType = json.optInt("event_type", 0);
        JSONObject event = json.optJSONObject("event");
        if (event != null) tr.eventJson = event;

        tr._owner = Owner.newInstance(json.optJSONObject("owner"));

        tr._workout_type = json.optInt("workout_type", 0);
        tr._cond_type = json.optInt("cond_type", 0);
        tr._status = json.optInt("status", 0);
        tr._view_level = json.optInt("view_level", 0);
        tr._upload_type = optText(json, "upload_type");
        tr._create_time = json.optLong("create_time", 0);
        tr._date_time_utc = json.optLong("date_time_utc", 0);
        tr._time_interval = json.optLong("time_interval", 0);
        tr.setDistance(json.optDouble("distance", 0));
        tr._calories = json.optInt("calories", 0);
        tr.cadence = json.optInt("cadence", 0);
        tr.avgBpm = json.optInt("avg_bpm", 0);
        tr.hrMax = json.optInt("hr_max", 0);
        tr.hrMin = json.optJSONArray("hr_min");
        tr.hrKmBpm = json.optJSONArray("hr_km_bpm");
        tr.hrBpm100m = json.optJSONArray("hr_bpm_100m");
        JSONArray section = json.optJSONArray("hr_section");
        if (section != null) {
            tr.hrSection = new float[section.length()];
            for (int i = 0; i < section.length(); i++)
                tr.hrSection[i] = (float) section.optDouble(i, 0);
        }

        tr._description = optText(json, "description");
        tr._place = optText(json, "place");
        tr._weather = optText(json, "weather");
        tr._shoed_id = optText(json, "shoes_id");
        tr._bike_id = optText(json, "bike_id");
        tr.hasMap = optFlag(json, "has_map");

        JSONArray photos = json.optJSONArray("photos");
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                PhotoItem photo = readPhoto(photos.optJSONObject(i));
                if (photo != null) {
                    photo._idx = tr._photos.size();
                    tr._photos.add(photo);
                }
            }
        }

        tr._is_liked = optFlag(json, "is_liked");
        tr.likeCount = json.optInt("like_cnt", 0);
        JSONArray likes = json.optJSONArray("like_users");
        if (likes != null) {
            for (int i = 0; i < likes.length(); i++) {
                UserBasicInfo info = UserBasicInfo.newInstance(likes.optJSONObject(i));
                if (info != null) tr.likeUsers.add(info);
            }
        }
        tr._comment_cnt = json.optInt("comment_cnt", 0);
        tr._comments = Comment.readList(json.optJSONArray("comments"));

        tr._is_race = optFlag(json, "is_race");
        tr.raceId = json.optLong("race_id", 0);
        tr.raceName = optText(json, "race_name");
        tr.raceItemId = optText(json, "race_item_id");
        tr.raceOfficialTime = json.optLong("race_official_time", 0);
        tr.ratingScore = json.optInt("rating_score", 0);
        tr.ratingComment = optText(json, "rating_comment");
        tr.racePlanDeclaration = optText(json, "race_plan_declaration");

        tr.isMultiSport = optFlag(json, "is_multi_sport");
        JSONArray parts = json.optJSONArray("multi_sports");
        if (parts != null) {
            tr.multiSports = new ArrayList<MultiSport>();
            for (int i = 0; i < parts.length(); i++) {
                JSONObject part = parts.optJSONObject(i);
                if (part == null) continue;
                MultiSport ms = new MultiSport();
                ms.name = optText(part, "name");
                ms.dist = part.optDouble("dist", 0);
                ms.time = part.optLong("time", 0);
                tr.multiSports.add(ms);
            }
        }
        JSONArray datas = json.optJSONArray("multi_sport_datas");
        if (datas != null) {
            tr.multiSportDatas = new ArrayList<MultiSportData>();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject data = datas.optJSONObject(i);
                if (data == null) continue;
                MultiSportData msd = new MultiSportData();
                msd.sport = optText(data, "sport");
                JSONArray details = data.optJSONArray("details");
                if (details != null) {
                    for (int k = 0; k < details.length(); k++) {
                        JSONObject d = details.optJSONObject(k);
                        if (d == null) continue;
                        MultiSportDataDetail detail = new MultiSportDataDetail();
                        detail.split = optText(d, "split");
                        detail.data = optText(d, "data");
                        detail.accTime = optText(d, "acc_time");
                        msd.dataDetails.add(detail);
                    }
                }
                tr.multiSportDatas.add(msd);
            }
        }

        tr._ana = Ana.newInstance(json.optJSONObject("ana"));
        tr._summary = Summary.newInstance(json.optJSONObject("summary"));

        JSONObject shoes = json.optJSONObject("equip_shoes");
        if (shoes != null) {
            tr._equip_shoes = new EquipShoes();
            tr._equip_shoes.brand = optText(shoes, "brand");
            tr._equip_shoes.name = optText(shoes, "name");
            tr._equip_shoes.dist = shoes.optDouble("dist", 0);
        }
        JSONObject bike = json.optJSONObject("equip_bike");
        if (bike != null) {
            tr._equip_bike = new EquipBike();
            tr._equip_bike.name = optText(bike, "name");
            tr._equip_bike.dist = bike.optDouble("dist", 0);
        }

        JSONArray wc = json.optJSONArray("wc");
        if (wc != null) {
            tr._wc = new Wc();
            for (int i = 0; i < wc.length(); i++) {
                if (!wc.isNull(i)) tr._wc.wcs.add(wc.optString(i, ""));
            }
        }
        return tr;
    }

    /**
     * {"id":"p1","url":"http://...","thumb_url":"http://...","width":800,"height":600,
     * "description":"..."}; null without a url.
     */
    private static PhotoItem readPhoto(JSONObject json) {
        if (json == null || json.isNull("url")) return null;
        PhotoItem photo = new PhotoItem();
        photo._id = json.isNull("id") ? null : json.optString("id", null);
        photo.url = json.optString("url", "");
        photo.urlThumbnail = json.isNull("thumb_url") ? null : json.optString("thumb_url", null);
        photo.width = json.optInt("width", 0);
        photo.height = json.optInt("height", 0);
        photo.description = optText(json, "description");
        return photo;
    }

    /**
     * "" for an absent or null key.
     */
    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * 1 or true.
     */
    private static boolean optFlag(JSONObject json, String key) {
        return json.optInt(key, 0) == 1 || json.optBoolean(key, false);
    }

    private static String text(CharSequence value) {
        return (value == null) ? "" : value.toString();
    }

    private static long[] longArray(JSONArray array) {
        if (array == null) return null;
        long[] values = new long[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optLong(i, 0);
        return values;
    }

    private static double[] doubleArray(JSONArray array) {
        if (array == null) return null;
        double[] values = new double[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.optDouble(i, 0);
        return values;
    }

    /**
     * [lat, lng]; null when it is not a pair of numbers.
     */
    private static LatLng latLng(JSONArray pair) {
        if (pair == null || pair.length() < 2) return null;
        double lat = pair.optDouble(0, Double.NaN);
        double lng = pair.optDouble(1, Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) return null;
        return new LatLng(lat, lng);
    }

    /**
     * [[lat, lng], ...]; entries that are not pairs are skipped.
     */
    private static ArrayList<LatLng> latLngList(JSONArray array) {
        ArrayList<LatLng> list = new ArrayList<LatLng>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            LatLng point = latLng(array.optJSONArray(i));
            if (point != null) list.add(point);
        }
        return list;
    }

    //==============================================================================================
    // Nested types
    //==============================================================================================

    /**
     * The record's author: {"uid":"12","name":"...","icon":"http://...","is_followed":1}.
     */
    public static class Owner {
        public long id;
        public String name = "";
        public String photo_img;
        public boolean is_followed;

        public Owner() {
        }

        static Owner newInstance(JSONObject json) {
            Owner owner = new Owner();
            if (json == null) return owner;
            owner.id = json.optLong("uid", 0);
            owner.name = optText(json, "name");
            owner.photo_img = json.isNull("icon") ? null : json.optString("icon", null);
            owner.is_followed = optFlag(json, "is_followed");
            return owner;
        }
    }

    /**
     * A comment on a record: its author (uid, name, icon), the text, the photo URL of a photo
     * comment (null for text), create_time in seconds.
     */
    public static class Comment {
        public long comment_id;
        public long uid;
        public String name = "";
        public String icon;
        public String comment = "";
        public String photo;
        public long create_time;

        static ArrayList<Comment> readList(JSONArray array) {
            ArrayList<Comment> list = new ArrayList<Comment>();
            if (array == null) return list;
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) continue;
                Comment c = new Comment();
                c.comment_id = json.optLong("comment_id", 0);
                c.uid = json.optLong("uid", 0);
                c.name = optText(json, "name");
                c.icon = json.isNull("icon") ? null : json.optString("icon", null);
                c.comment = optText(json, "comment");
                c.photo = json.isNull("photo") ? null : json.optString("photo", null);
                c.create_time = json.optLong("create_time", 0);
                list.add(c);
            }
            return list;
        }
    }

    /**
     * One [id, date] pair of a record query (date in seconds); the full records are loaded for a
     * list of them.
     */
    public static class TrainingRecordIDDate {
        public String _id;
        public long _date;
    }

    /**
     * The analysis of a record: laps per km and per mile (seconds each, the last one partial), the
     * recorded laps (seconds and km), total distance (km), steps, steps per minute, stride (km),
     * ascent (m) and whether the route has a start point.
     */
    public static class Ana {
        public double total_distance;
        public int total_steps;
        public int SPM;
        public double stride;
        public double total_ascent;
        public double earth_total_ascent;
        public int alt_diff;
        public long[] lap_time_km = null;
        public long[] lap_time_mi = null;
        public long[] lap_time_ary = null;
        public double[] lap_dist_ary = null;
        LatLng startPoint = null;

        public boolean hasStartPoint() {
            return startPoint != null;
        }

        /**
         * {"total_distance":10.2,"total_steps":9000,"spm":170,"stride":0.0011,"total_ascent":80,
         * "earth_total_ascent":85,"alt_diff":30,"lap_time_km":[300,...],"lap_time_mi":[482,...],
         * "lap_time_ary":[...],"lap_dist_ary":[...],"start_point":[25.03,121.56]}; null when absent.
         */
        static Ana newInstance(JSONObject json) {
            if (json == null) return null;
            Ana ana = new Ana();
            ana.total_distance = json.optDouble("total_distance", 0);
            ana.total_steps = json.optInt("total_steps", 0);
            ana.SPM = json.optInt("spm", 0);
            ana.stride = json.optDouble("stride", 0);
            ana.total_ascent = json.optDouble("total_ascent", 0);
            ana.earth_total_ascent = json.optDouble("earth_total_ascent", 0);
            ana.alt_diff = json.optInt("alt_diff", 0);
            ana.lap_time_km = longArray(json.optJSONArray("lap_time_km"));
            ana.lap_time_mi = longArray(json.optJSONArray("lap_time_mi"));
            ana.lap_time_ary = longArray(json.optJSONArray("lap_time_ary"));
            ana.lap_dist_ary = doubleArray(json.optJSONArray("lap_dist_ary"));
            ana.startPoint = latLng(json.optJSONArray("start_point"));
            return ana;
        }
    }

    /**
     * The owner's totals (km) of the record's month and his monthly goals (km, 0 for none).
     */
    public static class Summary {
        public double sum_run_dist;
        public double sum_bike_dist;
        public double sum_swim_dist;
        public int goalRunDist;
        public int goalBikeDist;
        public int goalSwimDist;

        static Summary newInstance(JSONObject json) {
            if (json == null) return null;
            Summary s = new Summary();
            s.sum_run_dist = json.optDouble("sum_run_dist", 0);
            s.sum_bike_dist = json.optDouble("sum_bike_dist", 0);
            s.sum_swim_dist = json.optDouble("sum_swim_dist", 0);
            s.goalRunDist = json.optInt("goal_run_dist", 0);
            s.goalBikeDist = json.optInt("goal_bike_dist", 0);
            s.goalSwimDist = json.optInt("goal_swim_dist", 0);
            return s;
        }
    }

    /**
     * The shoes worn, with their total distance (km).
     */
    public static class EquipShoes {
        public String brand = "";
        public String name = "";
        public double dist;
    }

    /**
     * The bike ridden, with its total distance (km).
     */
    public static class EquipBike {
        public String name = "";
        public double dist;
    }

    /**
     * Weather conditions, each "temperature,humidity,...,...,PM2.5".
     */
    public static class Wc {
        public ArrayList<String> wcs = new ArrayList<String>();
    }

    /**
     * One part of a multi-sport record: "swimming", "cycling", "running" or another name, with
     * its distance (km) and time (s).
     */
    public static class MultiSport {
        public String name = "";
        public double dist;
        public long time;
    }

    /**
     * The split table of one sport of a multi-sport record.
     */
    public static class MultiSportData {
        public String sport = "";
        public ArrayList<MultiSportDataDetail> dataDetails = new ArrayList<MultiSportDataDetail>();
    }

    /**
     * One split row: the split, its value and the accumulated time, as display text.
     */
    public static class MultiSportDataDetail {
        public String split = "";
        public String data = "";
        public String accTime = "";
    }

    /**
     * The platform a record was uploaded from, told by its upload type code. The one constant is
     * set to the code of the record being shown and then read.
     */
    public enum UploadType {
        ANDROID_MANUAL;

        /**
         * Codes: 1 Android, 2 Android manual entry, 3 iOS, 4 iOS manual entry, 5 web manual entry,
         * 18 watch. Others have no platform name.
         */
        private int value = 2;

        public void setValue(int value) {
            this.value = value;
        }

        public boolean isManual() {
            return value == 2 || value == 4 || value == 5;
        }

        public String getString() {
            switch (value) {
                case 1:
                case 2:
                    return "Android";
                case 3:
                case 4:
                    return "iOS";
                case 5:
                    return "Web";
                case 18:
                    return "Watch";
                default:
                    return "";
            }
        }
    }

    /**
     * The route of a record: its points, the elapsed seconds at each point, the bounds
     * (south-west, north-east), the average speed and a marker position. On the "my tracks" map a
     * record of type 1 is drawn as a dot at the marker, others as a line.
     */
    public static class Map {
        public LatLng[] _bounds = new LatLng[2];
        public ArrayList<LatLng> _coordinates = new ArrayList<LatLng>();
        public int[] _ets = new int[0];
        public double avgSpeed;
        long recordId;
        int type;
        LatLng marker = null;

        public Map() {
        }

        public Long getRecord_id() {
            return recordId;
        }

        public int getType() {
            return type;
        }

        /**
         * The marker position, or the first point of the route when none was given.
         */
        public LatLng getLatLngMarker() {
            if (marker != null) return marker;
            return _coordinates.isEmpty() ? null : _coordinates.get(0);
        }

        /**
         * One route whose object is the whole answer: {"record_id":42,"type":0,
         * "coordinates":[[lat,lng],...],"ets":[0,5,...],"bounds":[[lat,lng],[lat,lng]],
         * "avg_speed":10.5,"marker":[lat,lng]}. Null when the answer is not a JSON object.
         */
        public static Map getInstance(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) return null;
            try {
                return newInstance(new JSONObject(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The routes of the "my tracks" map: {"maps":[route, ...],"lastRecordId":42}. Never null.
         */
        public static ArrayList<Map> getInstanceNew(String jsonString) {
            ArrayList<Map> maps = new ArrayList<Map>();
            if (TextUtils.isEmpty(jsonString)) return maps;
            try {
                JSONArray array = new JSONObject(jsonString).optJSONArray("maps");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Map map = newInstance(array.optJSONObject(i));
                        if (map != null) maps.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return maps;
        }

        /**
         * Bounds absent from the answer are taken from the route's points. _ets always has an
         * entry for every point (missing ones are 0).
         */
        static Map newInstance(JSONObject json) {
            if (json == null) return null;
            Map map = new Map();
            map.recordId = json.optLong("record_id", 0);
            map.type = json.optInt("type", 0);
            map.avgSpeed = json.optDouble("avg_speed", 0);
            map._coordinates = latLngList(json.optJSONArray("coordinates"));
            JSONArray ets = json.optJSONArray("ets");
            map._ets = new int[map._coordinates.size()];
            for (int i = 0; i < map._ets.length; i++)
                map._ets[i] = (ets == null) ? 0 : ets.optInt(i, 0);
            map.marker = latLng(json.optJSONArray("marker"));

            JSONArray bounds = json.optJSONArray("bounds");
            if (bounds != null) {
                map._bounds[0] = latLng(bounds.optJSONArray(0));
                map._bounds[1] = latLng(bounds.optJSONArray(1));
            } else if (!map._coordinates.isEmpty()) {
                double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
                for (LatLng p : map._coordinates) {
                    minLat = Math.min(minLat, p.latitude);
                    minLng = Math.min(minLng, p.longitude);
                    maxLat = Math.max(maxLat, p.latitude);
                    maxLng = Math.max(maxLng, p.longitude);
                }
                map._bounds[0] = new LatLng(minLat, minLng);
                map._bounds[1] = new LatLng(maxLat, maxLng);
            }
            return map;
        }
    }

    /**
     * The way points of a record's route, one every 100 m: altitude (m) and position. The slope per
     * block and its colour are filled in on the device.
     */
    public static class WPT {
        public int[] _altitudes = null;
        public ArrayList<LatLng> _coordinates = null;
        public double[] _slope = null;
        public String[] _slope_tag = null;

        /**
         * {"altitudes":[12,14,...],"coordinates":[[lat,lng],...]}; null when the answer is not a
         * JSON object. An absent array stays null.
         */
        public static WPT getInstance(String jsonString) {
            if (TextUtils.isEmpty(jsonString)) return null;
            try {
                JSONObject json = new JSONObject(jsonString);
                WPT wpt = new WPT();
                JSONArray altitudes = json.optJSONArray("altitudes");
                if (altitudes != null) {
                    wpt._altitudes = new int[altitudes.length()];
                    for (int i = 0; i < altitudes.length(); i++)
                        wpt._altitudes[i] = altitudes.optInt(i, 0);
                }
                JSONArray coordinates = json.optJSONArray("coordinates");
                if (coordinates != null)
                    wpt._coordinates = latLngList(coordinates);
                return wpt;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
