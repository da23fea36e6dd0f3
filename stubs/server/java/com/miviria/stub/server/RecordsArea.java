// Stand-in of the app's server, written for this project's tests and start: training records.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Training records (MwRecord): the upload steps (record log, create from fields or GPX, photos added,
 * changed and removed, update, delete, privacy), the lists (by date, by month, of a race, the wall) and details
 * (preloadTrainingRecords, getTrainingRecord, map, way points), likes and comments. Records are the
 * "records" collection (see Records); upload logs are "record_logs" {uid, time_stamp, state,
 * app_version, device, rid}.
 */
final class RecordsArea implements Area {

    /** The record fields create and update read, as MwRecord.recordFields sends them. */
    private static final String[] INT_FIELDS = {"workout_type", "time_interval", "calories", "cadence",
            "status", "view_level", "cond_type", "race_official_time", "is_multi_sport"};
    private static final String[] TEXT_FIELDS = {"description", "place", "weather", "shoes_id", "bike_id", "upload_type"};

    @Override
    public void register(Registry reg) {
        reg.main("createRecordLog.php", this::createLog);
        reg.main("changeStateRecLog.php", req -> logState(req, "state " + req.str("state", "")));
        reg.main("confirmRecordLog.php", req -> logState(req, "confirmed"));
        reg.main("cancelRecordLog.php", req -> logState(req, "cancelled"));
        reg.main("giveupRecordLog.php", req -> logState(req, "given_up"));
        reg.main("addEventLog.php", this::eventLog);
        reg.main("createTrainingRecord.php", req -> create(req, false));
        reg.main("createTrainingRecordByGPX.php", req -> create(req, true));
        reg.main("createTrainingRecordByGPXNew.php", req -> create(req, true));
        reg.main("createRaceRecord.php", this::createRaceRecord);
        reg.main("createRecordPhoto.php", this::createPhoto);
        reg.main("updateRecordPhotoNew.php", this::updatePhoto);
        reg.main("deleteRecordPhoto.php", this::deletePhoto);
        reg.main("updateTrainingRecord.php", this::update);
        reg.main("deleteTrainingRecord.php", this::delete);
        reg.main("setupRecordPrivacy.php", this::privacy);
        reg.main("getTrainingRecord.php", req -> Records.full(req, visibleRecord(req, req.need("rid"))));
        reg.main("preloadTrainingRecords.php", this::preload);
        reg.main("queryTrainingRecordByDate.php", this::byDate);
        reg.main("queryTrainingRecordByMonth.php", this::byMonth);
        reg.main("queryRaceTrainingRecordByDate.php", this::byRace);
        reg.main("getWallRecord.php", this::wall);
        reg.main("getWallRecordDetail.php", this::wallDetail);
        reg.main("getRecordMap.php", this::map);
        reg.main("getRecordWPT.php", this::wpt);
        reg.main("getRecordComments.php", req -> J.obj("comments",
                Shapes.comments(req, J.a(commented(req, req.need("rid")), "comments"))));
        reg.main("addRecordComment.php", this::addComment);
        reg.main("setCommentLike.php", this::commentLike);
        reg.main("setRecordLike.php", this::like);
        reg.main("getLikeListRecord.php", req -> J.obj("likes",
                Shapes.users(req, J.a(visibleRecord(req, req.need("rid")), "likes"))));
        reg.main("getLastUploadTimeByDevice.php", this::lastUpload);
        reg.main("getMyTracks.php", this::myTracks);
        reg.main("getMyTracksStatus.php", req -> J.obj("enable", 1));
    }

    // ------------------------------------------------------------------ lookups

    /** The record with that id the logged-in user may see; FAIL otherwise. */
    static JsonObject visibleRecord(StubRequest req, String rid) {
        JsonObject r = req.state().find("records", rid);
        if (r == null || !Records.visible(req.state(), r, req.uid())) throw StubError.fail("record not found");
        return r;
    }

    /** A record of the logged-in user; FAIL otherwise. */
    static JsonObject ownRecord(StubRequest req, String rid) {
        JsonObject r = req.state().find("records", rid);
        if (r == null || !J.is(r, "uid", req.uid())) throw StubError.fail("record not found");
        return r;
    }

    /** A record, wall event or share (ids of the three never overlap) that takes comments. */
    private static JsonObject commented(StubRequest req, String id) {
        JsonObject r = req.state().find("records", id);
        if (r != null) {
            if (!Records.visible(req.state(), r, req.uid())) throw StubError.fail("record not found");
            return r;
        }
        JsonObject e = req.state().find("events", id);
        if (e == null) e = req.state().find("shares", id);
        if (e == null) throw StubError.fail("not found: " + id);
        return e;
    }

    // ------------------------------------------------------------------ upload log

    private JsonObject createLog(StubRequest req) {
        String ts = req.need("time_stamp");
        JsonObject log = req.state().find("record_logs", "time_stamp", ts);
        if (log == null || !J.is(log, "uid", req.uid())) {
            log = req.state().insert("record_logs", J.obj("uid", Long.parseLong(req.uid()), "time_stamp", ts));
        }
        log.addProperty("state", "created");
        log.addProperty("app_version", req.str("app_version", ""));
        if (req.str("device") != null) log.addProperty("device", req.str("device"));
        log.addProperty("updated", Dates.now());
        return null;
    }

    private JsonObject logState(StubRequest req, String state) {
        String ts = req.need("time_stamp");
        JsonObject log = null;
        for (JsonObject l : req.state().all("record_logs")) {
            if (J.is(l, "uid", req.uid()) && J.is(l, "time_stamp", ts)) log = l;
        }
        if (log == null) throw StubError.fail("no upload log " + ts);
        log.addProperty("state", state);
        log.addProperty("updated", Dates.now());
        return null;
    }

    private JsonObject eventLog(StubRequest req) {
        req.state().insert("event_logs", J.obj("uid", Long.parseLong(req.uid()), "event", req.str("event", ""),
                "msg", req.str("msg", ""), "time", Dates.now()));
        return null;
    }

    // ------------------------------------------------------------------ create / update / delete

    /** createTrainingRecord(ByGPX)(New): "record_id", "datetime_utc"; error_type 4 for a known record. */
    private JsonObject create(StubRequest req, boolean gpx) {
        State st = req.state();
        JsonObject r = J.obj("uid", Long.parseLong(req.uid()));
        readFields(req, r);
        long dateMs = req.lng("date_time_utc", 0);
        String ts = req.str("time_stamp", "");
        if (gpx) {
            StubRequest.FilePart f = req.file("gpx_file");
            if (f == null) throw StubError.fail("no gpx_file");
            long[] start = new long[1];
            JsonArray track = parseGpx(new String(f.bytes, StandardCharsets.UTF_8), start);
            if (track.size() > 0) r.add("track", track);
            List<double[]> pts = Records.points(r);
            if (dateMs <= 0 && start[0] > 0) dateMs = start[0] * 1000L;
            if (J.d(r, "distance") <= 0 && pts.size() >= 2) r.addProperty("distance", Records.round(pts.get(pts.size() - 1)[4]));
            if (J.l(r, "time_interval") <= 0 && pts.size() >= 2) r.addProperty("time_interval", (long) pts.get(pts.size() - 1)[3]);
            if (req.file("bin_file") != null) r.addProperty("bin_size", req.file("bin_file").bytes.length);
        }
        if (dateMs <= 0) dateMs = System.currentTimeMillis();
        r.addProperty("date_time_utc", dateMs);
        for (JsonObject o : st.all("records")) {
            if (!J.is(o, "uid", req.uid())) continue;
            boolean sameLog = !ts.isEmpty() && !ts.equals("0") && ts.equals(J.s(o, "time_stamp"));
            if (sameLog || J.l(o, "date_time_utc") == dateMs) {
                throw new StubError(StubError.RECORD_ALREADY_EXIST, "the record already exists");
            }
        }
        r.addProperty("time_stamp", ts);
        r.addProperty("time_diff", req.integer("time_diff", 0));
        r.addProperty("create_time", Dates.now());
        if (!r.has("status")) r.addProperty("status", 0);
        // The app sends no upload type for its own uploads: a GPX one is a recorded workout (1),
        // one from fields alone an entry by hand (2).
        if (J.s(r, "upload_type", "").isEmpty()) r.addProperty("upload_type", gpx ? "1" : "2");
        linkRace(st, r);
        r.add("photos", new JsonArray());
        r.add("likes", new JsonArray());
        r.add("comments", new JsonArray());
        st.insert("records", r);
        for (JsonObject l : st.all("record_logs")) {
            if (J.is(l, "uid", req.uid()) && J.is(l, "time_stamp", ts)) l.addProperty("rid", J.l(r, "id"));
        }
        FeedArea.recordEvents(st, r);
        return J.obj("record_id", J.s(r, "id"), "datetime_utc", gmt(J.l(r, "date_time_utc") / 1000L));
    }

    static String gmt(long sec) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(sec * 1000L));
    }

    /** Copies the record fields that were sent into r. */
    private static void readFields(StubRequest req, JsonObject r) {
        for (String k : INT_FIELDS) {
            if (req.has(k)) r.addProperty(k, req.lng(k, 0));
        }
        for (String k : TEXT_FIELDS) {
            if (req.has(k)) r.addProperty(k, req.str(k, ""));
        }
        if (req.has("distance")) r.addProperty("distance", Records.round(req.dbl("distance", 0) * 1000.0) / 1000.0);
        if (req.has("race_item_id")) r.addProperty("race_item_id", req.str("race_item_id", ""));
        if (req.has("date_time_utc") && req.lng("date_time_utc", 0) > 0) r.addProperty("date_time_utc", req.lng("date_time_utc", 0));
    }

    /** A record with a race item becomes a race record of that item's race. */
    private static void linkRace(State st, JsonObject r) {
        String itemId = J.s(r, "race_item_id", "");
        JsonObject race = itemId.isEmpty() || itemId.equals("0") ? null : RacesArea.raceOfItem(st, itemId);
        if (race != null) {
            r.addProperty("is_race", 1);
            r.addProperty("race_id", J.l(race, "id"));
        } else {
            r.addProperty("is_race", 0);
            r.addProperty("race_item_id", "");
        }
    }

    /** A race result entered by hand: a race record of the item's race ("race_record_id"). */
    private JsonObject createRaceRecord(StubRequest req) {
        State st = req.state();
        String itemId = req.need("race_item_id");
        JsonObject race = RacesArea.raceOfItem(st, itemId);
        if (race == null) throw StubError.fail("no such race item");
        JsonObject item = RacesArea.item(race, itemId);
        long official = req.lng("official_time", 0);
        if (official <= 0) throw StubError.fail("missing official time");
        JsonObject r = J.obj("uid", Long.parseLong(req.uid()), "workout_type", J.i(item, "item_type"),
                "date_time_utc", J.l(race, "date") * 1000L, "create_time", Dates.now(), "time_interval", official,
                "distance", J.d(item, "total_distance"), "calories", 0, "status", 0, "view_level", 0,
                "description", req.str("description", ""), "upload_type", "2", "is_race", 1,
                "race_id", J.l(race, "id"), "race_item_id", itemId, "race_official_time", official,
                "total_rank", req.lng("total_rank", 0), "total_people", req.lng("total_people", 0),
                "grp_rank", req.lng("grp_rank", 0), "grp_people", req.lng("grp_people", 0),
                "photos", new JsonArray(), "likes", new JsonArray(), "comments", new JsonArray());
        st.insert("records", r);
        FeedArea.recordEvents(st, r);
        return J.obj("race_record_id", J.s(r, "id"));
    }

    /** A photo (or the race certificate) of the user's record, multipart "photo". */
    private JsonObject createPhoto(StubRequest req) {
        State st = req.state();
        JsonObject r = ownRecord(req, req.need("rid"));
        StubRequest.FilePart f = req.file("photo");
        if (f == null || f.bytes.length == 0) throw StubError.fail("no photo");
        long max = 0;
        for (JsonObject o : st.all("records")) {
            for (JsonObject p : J.objs(J.a(o, "photos"))) max = Math.max(max, J.l(p, "id"));
        }
        int[] size = imageSize(f.bytes);
        String path = st.storeImage(f.bytes, f.filename);
        JsonObject p = J.obj("id", st.nextSeq("photos", max), "path", path, "width", size[0], "height", size[1],
                "description", req.str("description", ""), "rotate", req.integer("rotate", 0),
                "idx", req.integer("idx", 0), "is_cert", req.integer("is_cert", 0));
        J.a(r, "photos").add(p);
        return J.obj("photo_id", J.s(p, "id"), "url", req.url(path));
    }

    /** A photo of one of the user's records, with that record: {record, photo}; FAIL otherwise. */
    private static JsonObject[] ownPhoto(StubRequest req, String photoId) {
        for (JsonObject r : req.state().all("records")) {
            if (!J.is(r, "uid", req.uid())) continue;
            for (JsonObject p : J.objs(J.a(r, "photos"))) {
                if (J.is(p, "id", photoId)) return new JsonObject[]{r, p};
            }
        }
        throw StubError.fail("photo not found");
    }

    /** A photo's new text and turn (photo_id, description, rotate). */
    private JsonObject updatePhoto(StubRequest req) {
        JsonObject p = ownPhoto(req, req.need("photo_id"))[1];
        if (req.has("description")) p.addProperty("description", req.str("description", ""));
        if (req.has("rotate")) p.addProperty("rotate", req.integer("rotate", 0));
        return null;
    }

    private JsonObject deletePhoto(StubRequest req) {
        JsonObject[] rp = ownPhoto(req, req.need("photo_id"));
        J.remove(J.a(rp[0], "photos"), rp[1]);
        return null;
    }

    /** Width and height of a PNG or JPEG (0, 0 when unknown). */
    static int[] imageSize(byte[] b) {
        if (b.length > 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        if (b.length > 4 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) {
            int i = 2;
            while (i + 9 < b.length) {
                if ((b[i] & 0xff) != 0xFF) {
                    i++;
                    continue;
                }
                int marker = b[i + 1] & 0xff;
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if (marker >= 0xC0 && marker <= 0xC3) {
                    int h = ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff);
                    int w = ((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff);
                    return new int[]{w, h};
                }
                i += 2 + len;
            }
        }
        return new int[]{0, 0};
    }

    private static int int32(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    private JsonObject update(StubRequest req) {
        JsonObject r = ownRecord(req, req.need("rid"));
        readFields(req, r);
        if (req.has("race_item_id")) linkRace(req.state(), r);
        if (req.has("is_race") && req.integer("is_race", 0) == 0) {
            r.addProperty("is_race", 0);
            r.addProperty("race_item_id", "");
            r.remove("race_id");
        }
        r.addProperty("update_time", Dates.now());
        return null;
    }

    private JsonObject delete(StubRequest req) {
        State st = req.state();
        JsonObject r = ownRecord(req, req.need("rid"));
        J.remove(st.list("records"), r);
        for (JsonObject e : st.all("events")) {
            if (J.is(e, "rid", J.s(r, "id"))) J.remove(st.list("events"), e);
        }
        return null;
    }

    private JsonObject privacy(StubRequest req) {
        JsonObject r = ownRecord(req, req.need("rid"));
        int level = req.integer("privacy", -1);
        if (level != 0 && level != 1 && level != 4) throw StubError.fail("unknown privacy " + req.str("privacy"));
        r.addProperty("view_level", level);
        return null;
    }

    // ------------------------------------------------------------------ lists

    /** {"records":[...]} for record_id = [[id, date], ...] (dates ignored), in the order given. */
    private JsonObject preload(StubRequest req) {
        JsonArray out = new JsonArray();
        for (String id : idsOf(req.need("record_id"))) {
            JsonObject r = req.state().find("records", id);
            if (r != null && Records.visible(req.state(), r, req.uid())) out.add(Records.full(req, r));
        }
        return J.obj("records", out);
    }

    /** The ids of a [[id, date], ...] (or [id, ...]) text. */
    static List<String> idsOf(String text) {
        List<String> ids = new ArrayList<>();
        JsonElement e;
        try {
            e = JsonParser.parseString(text);
        } catch (RuntimeException ex) {
            throw StubError.fail("bad record_id");
        }
        if (!e.isJsonArray()) {
            ids.add(text.trim());
            return ids;
        }
        for (JsonElement x : e.getAsJsonArray()) {
            if (x.isJsonArray() && x.getAsJsonArray().size() > 0) ids.add(x.getAsJsonArray().get(0).getAsString());
            else if (x.isJsonPrimitive()) ids.add(x.getAsString());
        }
        return ids;
    }

    private static JsonObject idDate(String id, long date) {
        return J.obj("id", id, "date", date);
    }

    /** start_time in seconds; 0 (or absent) means now. */
    private static long before(StubRequest req, String name) {
        long t = req.lng(name, 0);
        return t <= 0 ? Long.MAX_VALUE : t;
    }

    /**
     * queryTrainingRecordByDate: "rids" of up to count records uploaded before start_time, of query_uid
     * (rtype 4 and others), of the user and the users he follows (rtype 3), or of the members of
     * group query_uid (rtype 8, 9).
     */
    private JsonObject byDate(StubRequest req) {
        State st = req.state();
        long before = before(req, "start_time");
        int count = req.integer("count", 10);
        JsonArray rids = new JsonArray();
        for (JsonObject r : recordsFor(req, req.integer("rtype", 4))) {
            if (J.l(r, "create_time") >= before) continue;
            if (rids.size() >= count) break;
            rids.add(idDate(J.s(r, "id"), J.l(r, "create_time")));
        }
        return J.obj("rids", rids);
    }

    /** The records an rtype lists, visible to the user, newest first. */
    static List<JsonObject> recordsFor(StubRequest req, int rtype) {
        State st = req.state();
        List<String> owners = owners(req, rtype);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("records")) {
            if (!Records.visible(st, r, req.uid())) continue;
            if (owners == null ? J.i(r, "view_level") == 0 : owners.contains(J.s(r, "uid"))) list.add(r);
        }
        list.sort(NEWEST_CREATED_FIRST);
        return list;
    }

    /** Lists page by upload time: the app sends the last entry's create_time - 1 as the next start_time. */
    static final java.util.Comparator<JsonObject> NEWEST_CREATED_FIRST = (a, b) ->
            J.l(b, "create_time") != J.l(a, "create_time") ? Long.compare(J.l(b, "create_time"), J.l(a, "create_time"))
                    : Long.compare(J.l(b, "id"), J.l(a, "id"));

    /** The uids an rtype shows; null for everybody's public records (rtype 0 hot, 1 nearby). */
    static List<String> owners(StubRequest req, int rtype) {
        State st = req.state();
        List<String> owners = new ArrayList<>();
        switch (rtype) {
            case 0:
            case 1:
                return null;
            case 3:
                owners.add(req.uid());
                for (JsonObject f : st.all("follows")) {
                    if (J.is(f, "uid", req.uid())) owners.add(J.s(f, "fid"));
                }
                return owners;
            case 8:
            case 9:
                JsonObject g = st.find("groups", req.queryUid());
                if (g != null) {
                    for (JsonElement m : J.a(g, "members")) {
                        if (m.isJsonObject()) owners.add(J.s(m.getAsJsonObject(), "uid"));
                        else if (m.isJsonPrimitive()) owners.add(m.getAsString());
                    }
                }
                return owners;
            default:
                owners.add(req.queryUid());
                return owners;
        }
    }

    /** "summary_month" (RecordSummaryNew) and the "rids" of the month's records. */
    private JsonObject byMonth(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        int year = req.integer("year", Dates.field(Dates.now(), Calendar.YEAR));
        int month = req.integer("month", Dates.field(Dates.now(), Calendar.MONTH) + 1);
        long[] m = Records.month(year, month);
        long before = before(req, "start_time");
        int count = req.integer("count", 10);
        JsonArray rids = new JsonArray();
        int sports = 0;
        for (JsonObject r : Records.of(st, uid, req.uid())) {
            long d = Records.date(r);
            if (d < m[0] || d >= m[1]) continue;
            sports++;
            if (J.l(r, "create_time") < before && rids.size() < count) rids.add(idDate(J.s(r, "id"), J.l(r, "create_time")));
        }
        JsonObject summary = J.obj("year", year, "month", month,
                "run_dist", Records.sum(st, uid, Records.SPORT_RUN, m[0], m[1]),
                "bike_dist", Records.sum(st, uid, Records.SPORT_BIKE, m[0], m[1]),
                "swim_dist", Records.sum(st, uid, Records.SPORT_SWIM, m[0], m[1]),
                "sport_count", sports);
        return J.obj("summary_month", summary, "rids", rids);
    }

    /** "rids" of the race records of race_id, older than start_time. */
    private JsonObject byRace(StubRequest req) {
        State st = req.state();
        String raceId = req.need("race_id");
        long before = before(req, "start_time");
        int count = req.integer("count", 10);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("records")) {
            if (J.b(r, "is_race") && J.is(r, "race_id", raceId) && Records.visible(st, r, req.uid())) list.add(r);
        }
        list.sort(NEWEST_CREATED_FIRST);
        JsonArray rids = new JsonArray();
        for (JsonObject r : list) {
            if (J.l(r, "create_time") >= before) continue;
            if (rids.size() >= count) break;
            rids.add(idDate(J.s(r, "id"), J.l(r, "create_time")));
        }
        return J.obj("rids", rids);
    }

    /**
     * The wall: records uploaded before start_time with events and shares made before
     * event_before_time, newest first ("date" = create_time, the app's paging cursor).
     */
    private JsonObject wall(StubRequest req) {
        State st = req.state();
        int rtype = req.integer("rtype", 4);
        long before = before(req, "start_time");
        long eventBefore = req.has("event_before_time") ? before(req, "event_before_time") : before;
        int count = req.integer("count", 10);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonObject r : recordsFor(req, rtype)) {
            if (J.l(r, "create_time") < before) entries.add(idDate(J.s(r, "id"), J.l(r, "create_time")));
        }
        List<String> owners = owners(req, rtype);
        for (String coll : new String[]{"events", "shares"}) {
            for (JsonObject e : st.all(coll)) {
                boolean mine = owners == null ? FeedArea.isPublic(st, e) : owners.contains(J.s(e, "uid"));
                if (mine && J.l(e, "create_time") < eventBefore && FeedArea.visible(req, e)) {
                    entries.add(idDate(J.s(e, "id"), J.l(e, "create_time")));
                }
            }
        }
        entries.sort((a, b) -> Long.compare(J.l(b, "date"), J.l(a, "date")));
        return J.obj("rids", J.arrOf(Shapes.page(entries, 0, count)));
    }

    /** The wall entries in full: records, events (record_type 2) and shares (record_type 3). */
    private JsonObject wallDetail(StubRequest req) {
        State st = req.state();
        JsonArray out = new JsonArray();
        for (String id : idsOf(req.need("record_id"))) {
            JsonObject r = st.find("records", id);
            if (r != null) {
                if (Records.visible(st, r, req.uid())) out.add(Records.full(req, r));
                continue;
            }
            JsonObject e = st.find("events", id);
            if (e != null && FeedArea.visible(req, e)) out.add(FeedArea.eventEntry(req, e));
            JsonObject s = st.find("shares", id);
            if (s != null && FeedArea.visible(req, s)) out.add(FeedArea.shareEntry(req, s));
        }
        return J.obj("records", out);
    }

    // ------------------------------------------------------------------ route

    /** TrainingRecord.Map: coordinates, ets, bounds, avg_speed (km/h), marker. */
    private JsonObject map(StubRequest req) {
        return mapOf(visibleRecord(req, req.need("rid")));
    }

    private static JsonObject mapOf(JsonObject r) {
        List<double[]> pts = Records.points(r);
        if (pts.isEmpty()) throw StubError.fail("this record has no route");
        JsonArray coords = new JsonArray();
        JsonArray ets = new JsonArray();
        double minLat = 90, minLng = 180, maxLat = -90, maxLng = -180;
        for (double[] p : pts) {
            coords.add(J.arr(p[0], p[1]));
            ets.add((long) p[3]);
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        long time = J.l(r, "time_interval");
        double speed = time > 0 ? Records.round(J.d(r, "distance") / (time / 3600.0)) : 0;
        return J.obj("record_id", J.l(r, "id"), "type", 0, "coordinates", coords, "ets", ets,
                "bounds", J.arr(J.arr(minLat, minLng), J.arr(maxLat, maxLng)), "avg_speed", speed,
                "marker", J.arr(pts.get(0)[0], pts.get(0)[1]));
    }

    /**
     * The "my tracks" map (TrainingRecord.Map.getInstanceNew): the routes of the user's records with an
     * id above rid, oldest first, 5 at a time, and "lastRecordId" (the newest such record).
     */
    private JsonObject myTracks(StubRequest req) {
        long after = req.lng("rid", 0);
        List<JsonObject> list = new ArrayList<>();
        long last = 0;
        for (JsonObject r : req.state().all("records")) {
            if (!J.is(r, "uid", req.uid()) || Records.points(r).size() < 2) continue;
            last = Math.max(last, J.l(r, "id"));
            if (J.l(r, "id") > after) list.add(r);
        }
        list.sort(java.util.Comparator.comparingLong(r -> J.l(r, "id")));
        JsonArray maps = new JsonArray();
        for (JsonObject r : Shapes.page(list, 0, 5)) maps.add(mapOf(r));
        return J.obj("maps", maps, "lastRecordId", last);
    }

    /** TrainingRecord.WPT: altitude and position every 100 m along the route. */
    private JsonObject wpt(StubRequest req) {
        JsonObject r = visibleRecord(req, req.need("rid"));
        List<double[]> pts = Records.points(r);
        if (pts.size() < 2) throw StubError.fail("this record has no route");
        JsonArray alts = new JsonArray();
        JsonArray coords = new JsonArray();
        double next = 0;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1);
            double[] b = pts.get(i);
            while (next <= b[4] && b[4] > a[4]) {
                double f = (next - a[4]) / (b[4] - a[4]);
                alts.add(Math.round(a[2] + f * (b[2] - a[2])));
                coords.add(J.arr(a[0] + f * (b[0] - a[0]), a[1] + f * (b[1] - a[1])));
                next += 0.1;
            }
        }
        return J.obj("altitudes", alts, "coordinates", coords);
    }

    // ------------------------------------------------------------------ likes and comments

    /** A text or photo (multipart "photo") comment; answers the comments with the new one last. */
    private JsonObject addComment(StubRequest req) {
        JsonObject target = commented(req, req.need("rid"));
        String text = req.str("comment");
        StubRequest.FilePart f = req.file("photo");
        String photo = (f != null && f.bytes.length > 0) ? req.state().storeImage(f.bytes, f.filename) : null;
        if ((text == null || text.trim().isEmpty()) && photo == null) throw StubError.fail("empty comment");
        JsonObject c = Shapes.addComment(req, target, text, photo);
        JsonArray all = Shapes.comments(req, J.a(target, "comments"));
        return J.obj("comment_id", J.l(c, "comment_id"), "comments", all);
    }

    private JsonObject commentLike(StubRequest req) {
        JsonObject c = Shapes.findComment(req.state(), req.need("comment_id"));
        if (c == null) throw StubError.fail("comment not found");
        boolean liked = Shapes.toggle(J.a(c, "likes"), req.uid());
        return J.obj("isLike", liked ? 1 : 0, "like_cnt", J.a(c, "likes").size());
    }

    /** Toggles the like: "isLike" 1 when the record is now liked. */
    private JsonObject like(StubRequest req) {
        JsonObject r = visibleRecord(req, req.need("rid"));
        boolean liked = Shapes.toggle(J.a(r, "likes"), req.uid());
        return J.obj("isLike", liked ? 1 : 0, "like_cnt", J.a(r, "likes").size());
    }

    /** "datetime_utc" (GMT "yyyy-MM-dd HH:mm:ss") of the user's newest record from that device (upload_type). */
    private JsonObject lastUpload(StubRequest req) {
        String device = req.need("device_id");
        long last = 0;
        for (JsonObject r : req.state().all("records")) {
            if (J.is(r, "uid", req.uid()) && device.equals(J.s(r, "upload_type"))) last = Math.max(last, Records.date(r));
        }
        return J.obj("datetime_utc", gmt(last));
    }

    // ------------------------------------------------------------------ GPX

    private static final Pattern TRKPT = Pattern.compile(
            "<(?:\\w+:)?trkpt\\b([^>]*)>(.*?)</(?:\\w+:)?trkpt>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("(lat|lon)\\s*=\\s*\"([-0-9.eE]+)\"");
    private static final Pattern ELE = Pattern.compile("<(?:\\w+:)?ele>\\s*([-0-9.eE]+)\\s*<");
    private static final Pattern TIME = Pattern.compile("<(?:\\w+:)?time>\\s*([^<]+?)\\s*<");

    /** The track points of a GPX text as [lat, lng, alt, elapsed s]; start[0] = first point time (s). */
    static JsonArray parseGpx(String gpx, long[] start) {
        JsonArray track = new JsonArray();
        Matcher m = TRKPT.matcher(gpx);
        long first = -1;
        while (m.find()) {
            Double lat = null;
            Double lng = null;
            Matcher a = ATTR.matcher(m.group(1));
            while (a.find()) {
                if (a.group(1).equals("lat")) lat = Double.parseDouble(a.group(2));
                else lng = Double.parseDouble(a.group(2));
            }
            if (lat == null || lng == null) continue;
            Matcher e = ELE.matcher(m.group(2));
            double alt = e.find() ? Double.parseDouble(e.group(1)) : 0;
            Matcher t = TIME.matcher(m.group(2));
            long sec = t.find() ? isoSeconds(t.group(1)) : -1;
            if (sec >= 0 && first < 0) first = sec;
            long elapsed = (sec >= 0 && first >= 0) ? sec - first : track.size();
            track.add(J.arr(lat, lng, alt, elapsed));
        }
        start[0] = Math.max(first, 0);
        return track;
    }

    private static long isoSeconds(String text) {
        try {
            return java.time.OffsetDateTime.parse(text).toEpochSecond();
        } catch (RuntimeException e) {
            try {
                return java.time.LocalDateTime.parse(text.replace("Z", "")).atZone(java.time.ZoneOffset.UTC).toEpochSecond();
            } catch (RuntimeException e2) {
                return -1;
            }
        }
    }
}
