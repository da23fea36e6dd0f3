// Stand-in of the app's server, written for this project's tests and start: record events and shares.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The achievements a record earns and the posts users share (MwEvent, MwLike's event and share
 * lists, MwRecord's event and share likes). Both show on the wall beside records.
 *
 * "events": {id (from 50001), uid, rid, type, data {duration, distance, year, month, complete_type,
 * distance_achieve, consecutive_days, age_category, category_rank, my_category_rank}, create_time, likes, comments}. Types as PopupEvent reads them:
 * 6xxx this month, 7xxx this year, 8xxx all time; x000..x003 fastest 5K/10K/21K/42K (with
 * age_category, category_rank = runners of that category, my_category_rank), x004 longest
 * distance, x005 longest time, x006 first record, 6007 monthly goal reached, 6008 monthly distance
 * passed a multiple of 50 km, 10000 a streak of consecutive days.
 * "shares": {id (from 80001), uid, share_type, content, photos [{id, path, description, rotate}],
 * create_time, likes, comments}.
 */
final class FeedArea implements Area {

    static final long EVENT_ID_BASE = 50000;
    static final long SHARE_ID_BASE = 80000;

    private static final double[] BEST_KM = {5, 10, 21.0975, 42.195};

    @Override
    public void register(Registry reg) {
        reg.main("getRecordEvent.php", this::recordEvent);
        reg.main("getEventFeedById.php", req -> eventEntry(req, visibleEvent(req, "events", req.need("event_feed_id"))));
        reg.main("getShareById.php", req -> shareEntry(req, visibleEvent(req, "shares", req.need("share_id"))));
        reg.main("getEventCommentList.php", req -> J.obj("comments",
                Shapes.comments(req, J.a(visibleEvent(req, "events", req.need("event_id")), "comments"))));
        reg.main("getShareCommentList.php", req -> J.obj("comments",
                Shapes.comments(req, J.a(visibleEvent(req, "shares", req.need("share_id")), "comments"))));
        reg.main("getEventLikeList.php", req -> J.obj("likes",
                Shapes.users(req, J.a(visibleEvent(req, "events", req.need("event_id")), "likes"))));
        reg.main("getShareLikeList.php", req -> J.obj("likes",
                Shapes.users(req, J.a(visibleEvent(req, "shares", req.need("share_id")), "likes"))));
        reg.main("setEventLike.php", req -> like(req, "events", req.need("timeline_id")));
        reg.main("setEventLikeV2.php", req -> like(req, "events", req.need("event_id")));
        reg.main("setShareLike.php", req -> like(req, "shares", req.need("share_id")));
        reg.main("postShare.php", this::postShare);
        reg.main("postNewSharePhoto.php", this::postSharePhoto);
    }

    // ------------------------------------------------------------------ visibility and shapes

    /** Events and shares follow the privacy of their owner's default (privacy 1 = followers only). */
    static boolean visible(StubRequest req, JsonObject e) {
        String owner = J.s(e, "uid");
        if (owner.equals(req.uid())) return true;
        JsonObject rec = req.state().find("records", J.s(e, "rid"));
        if (rec != null) return Records.visible(req.state(), rec, req.uid());
        JsonObject u = req.state().user(owner);
        return u == null || J.i(u, "privacy") == 0 || Shapes.follows(req.state(), req.uid(), owner);
    }

    static boolean isPublic(State st, JsonObject e) {
        JsonObject rec = st.find("records", J.s(e, "rid"));
        if (rec != null) return J.i(rec, "view_level") == 0;
        JsonObject u = st.user(J.s(e, "uid"));
        return u == null || J.i(u, "privacy") == 0;
    }

    private static JsonObject visibleEvent(StubRequest req, String coll, String id) {
        JsonObject e = req.state().find(coll, id);
        if (e == null || !visible(req, e)) throw StubError.fail("not found: " + id);
        return e;
    }

    /** The common wall fields of an event or share. */
    private static JsonObject wallBase(StubRequest req, JsonObject e, int recordType) {
        JsonArray likes = J.a(e, "likes");
        JsonArray comments = Shapes.comments(req, J.a(e, "comments"));
        return J.obj("id", J.s(e, "id"), "record_type", recordType, "owner", Shapes.owner(req, J.s(e, "uid")),
                "create_time", J.l(e, "create_time"), "is_liked", Shapes.has(likes, req.uid()) ? 1 : 0,
                "like_cnt", likes.size(), "like_users", Shapes.users(req, likes),
                "comment_cnt", comments.size(), "comments", comments);
    }

    /** An event as a wall entry (record_type 2): event_type, event {type, rid, timelineId, ...}. */
    static JsonObject eventEntry(StubRequest req, JsonObject e) {
        JsonObject o = wallBase(req, e, 2);
        int type = J.i(e, "type");
        JsonObject event = J.o(e, "data") == null ? new JsonObject() : J.o(e, "data").deepCopy();
        event.addProperty("type", type);
        event.addProperty("rid", J.l(e, "rid"));
        event.addProperty("timelineId", J.l(e, "id"));
        o.addProperty("event_type", type);
        o.add("event", event);
        o.addProperty("description", describe(type, event));
        JsonObject rec = req.state().find("records", J.s(e, "rid"));
        if (rec != null) {
            o.addProperty("workout_type", J.i(rec, "workout_type"));
            o.addProperty("date_time_utc", J.l(rec, "date_time_utc"));
            o.addProperty("distance", J.d(rec, "distance"));
            o.addProperty("time_interval", J.l(rec, "time_interval"));
        }
        o.add("photos", new JsonArray());
        return o;
    }

    /** A share as a wall entry (record_type 3): its text as description, its photos. */
    static JsonObject shareEntry(StubRequest req, JsonObject s) {
        JsonObject o = wallBase(req, s, 3);
        o.addProperty("event_type", J.i(s, "share_type"));
        o.add("event", J.obj("share_id", J.l(s, "id"), "share_type", J.i(s, "share_type")));
        o.addProperty("description", J.s(s, "content", ""));
        JsonArray photos = new JsonArray();
        for (JsonObject p : J.objs(J.a(s, "photos"))) {
            String url = req.url(J.s(p, "path", ""));
            photos.add(J.obj("id", J.s(p, "id"), "url", url, "thumb_url", url, "width", J.i(p, "width"),
                    "height", J.i(p, "height"), "description", J.s(p, "description", "")));
        }
        o.add("photos", photos);
        return o;
    }

    private static String describe(int type, JsonObject ev) {
        String scope = type >= 8000 && type < 9000 ? "all-time" : type >= 7000 && type < 8000 ? "this year's" : "this month's";
        switch (type % 1000) {
            case 0:
            case 1:
            case 2:
            case 3:
                return "New " + scope + " best over " + new String[]{"5K", "10K", "21K", "42K"}[type % 1000]
                        + ": " + J.l(ev, "duration") + " s";
            case 4:
                return "New " + scope + " longest distance: " + J.l(ev, "distance") + " km";
            case 5:
                return "New " + scope + " longest workout: " + J.l(ev, "duration") + " s";
            case 6:
                return "First record " + (type == 6006 ? "of the month" : type == 7006 ? "of the year" : "ever");
            case 7:
                return "Monthly goal reached";
            case 8:
                return J.l(ev, "distance") + " km this month";
            default:
                return type == 10000 ? J.i(ev, "consecutive_days") + " days in a row" : "";
        }
    }

    // ------------------------------------------------------------------ events of a record

    /** Works out and stores the events a newly added record r earns (see the class comment). */
    static void recordEvents(State st, JsonObject r) {
        String uid = J.s(r, "uid");
        long date = Records.date(r);
        long[] month = Records.month(date);
        long[] year = Records.year(Dates.field(date, Calendar.YEAR));
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : st.all("records")) {
            if (J.is(o, "uid", uid) && o != r) others.add(o);
        }
        List<JsonObject> events = new ArrayList<>();
        long[][] scopes = {month, year, {Long.MIN_VALUE, Long.MAX_VALUE}};
        int[] bases = {6000, 7000, 8000};
        for (int s = 0; s < 3; s++) {
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject o : others) {
                long d = Records.date(o);
                if (d >= scopes[s][0] && d < scopes[s][1]) in.add(o);
            }
            if (in.isEmpty()) {
                events.add(event(bases[s] + 6, J.obj("year", Dates.field(date, Calendar.YEAR),
                        "month", Dates.field(date, Calendar.MONTH) + 1)));
                continue;
            }
            if (Records.sport(r) != Records.SPORT_RUN) continue;
            List<JsonObject> runs = new ArrayList<>();
            for (JsonObject o : in) if (Records.sport(o) == Records.SPORT_RUN) runs.add(o);
            if (runs.isEmpty()) continue;
            double maxDist = 0;
            long maxTime = 0;
            for (JsonObject o : runs) {
                maxDist = Math.max(maxDist, J.d(o, "distance"));
                maxTime = Math.max(maxTime, J.l(o, "time_interval"));
            }
            if (J.d(r, "distance") > maxDist) {
                events.add(event(bases[s] + 4, J.obj("distance", Math.round(J.d(r, "distance")))));
            }
            if (J.l(r, "time_interval") > maxTime) {
                events.add(event(bases[s] + 5, J.obj("duration", J.l(r, "time_interval"))));
            }
            for (int k = 0; k < BEST_KM.length; k++) {
                long mine = bestTime(r, BEST_KM[k]);
                if (mine <= 0) continue;
                long best = Long.MAX_VALUE;
                for (JsonObject o : runs) {
                    long t = bestTime(o, BEST_KM[k]);
                    if (t > 0) best = Math.min(best, t);
                }
                if (best != Long.MAX_VALUE && mine < best) {
                    JsonObject data = J.obj("duration", mine);
                    categoryRank(st, r, BEST_KM[k], scopes[s], data);
                    events.add(event(bases[s] + k, data));
                }
            }
        }
        // the month's goal and distance
        JsonObject goal = Records.goal(st, uid, month[0]);
        int sport = Records.sport(r);
        if (sport != Records.SPORT_OTHER) {
            double after = Records.sum(st, uid, sport, month[0], month[1]);
            double before = Records.round(after - J.d(r, "distance"));
            String key = sport == Records.SPORT_RUN ? "run" : sport == Records.SPORT_BIKE ? "bike" : "swim";
            double target = goal == null ? 0 : J.d(goal, key);
            if (target > 0 && before < target && after >= target) {
                events.add(event(6007, J.obj("complete_type", sport, "distance_achieve", Math.round(target),
                        "year", Dates.field(date, Calendar.YEAR), "month", Dates.field(date, Calendar.MONTH) + 1)));
            }
            if (sport == Records.SPORT_RUN && Math.floor(after / 50) > Math.floor(before / 50)) {
                events.add(event(6008, J.obj("distance", (long) (Math.floor(after / 50) * 50),
                        "year", Dates.field(date, Calendar.YEAR), "month", Dates.field(date, Calendar.MONTH) + 1)));
            }
        }
        int streak = SummaryArea.streakEndingAt(st, uid, Dates.dayStart(date));
        boolean firstOfDay = true;
        for (JsonObject o : others) {
            if (Dates.dayStart(Records.date(o)) == Dates.dayStart(date)) firstOfDay = false;
        }
        if (firstOfDay && streak >= 3) events.add(event(10000, J.obj("consecutive_days", streak)));
        for (JsonObject e : events) {
            // The popup names the record's month (6xxx) or year (7xxx) of every event.
            JsonObject data = J.o(e, "data");
            if (!data.has("year")) data.addProperty("year", Dates.field(date, Calendar.YEAR));
            if (!data.has("month")) data.addProperty("month", Dates.field(date, Calendar.MONTH) + 1);
            e.addProperty("id", st.nextSeq("events", Math.max(EVENT_ID_BASE, maxId(st, "events"))));
            e.addProperty("uid", J.l(r, "uid"));
            e.addProperty("rid", J.l(r, "id"));
            e.addProperty("create_time", Math.max(J.l(r, "create_time"), Dates.now()));
            e.add("likes", new JsonArray());
            e.add("comments", new JsonArray());
            st.list("events").add(e);
        }
    }

    /**
     * The age category of the record's owner in the record's year (gender_id 0: 1..6, 1: 7..12, for
     * under 20, 20-29, 30-39, 40-49, 50-59, 60 and over; 0 when unknown) and, among the users of that
     * category with a run over km in the scope, how many there are ("category_rank") and the place
     * of this record's time ("my_category_rank"), added to data.
     */
    static void categoryRank(State st, JsonObject r, double km, long[] scope, JsonObject data) {
        int category = ageCategory(st, J.s(r, "uid"), Records.date(r));
        if (category == 0) return;
        long mine = bestTime(r, km);
        java.util.Map<String, Long> best = new java.util.HashMap<>();
        for (JsonObject o : st.all("records")) {
            long d = Records.date(o);
            if (Records.sport(o) != Records.SPORT_RUN || d < scope[0] || d >= scope[1]) continue;
            String uid = J.s(o, "uid");
            if (uid.equals(J.s(r, "uid")) || ageCategory(st, uid, Records.date(r)) != category) continue;
            long t = bestTime(o, km);
            if (t > 0) best.merge(uid, t, Math::min);
        }
        int faster = 0;
        for (long t : best.values()) if (t < mine) faster++;
        data.addProperty("age_category", category);
        data.addProperty("category_rank", best.size() + 1);
        data.addProperty("my_category_rank", faster + 1);
    }

    static int ageCategory(State st, String uid, long date) {
        JsonObject u = st.user(uid);
        if (u == null || J.i(u, "birth_year") <= 0 || !u.has("gender_id")) return 0;
        int gender = J.i(u, "gender_id");
        if (gender != 0 && gender != 1) return 0;
        int age = Dates.field(date, Calendar.YEAR) - J.i(u, "birth_year");
        int band = age < 20 ? 0 : Math.min(5, age / 10 - 1);
        return gender * 6 + band + 1;
    }

    private static JsonObject event(int type, JsonObject data) {
        return J.obj("type", type, "data", data);
    }

    /** Seconds for km at the record's pace (official time for a race of that distance); 0 if too short. */
    static long bestTime(JsonObject r, double km) {
        double dist = J.d(r, "distance");
        long time = J.l(r, "race_official_time") > 0 ? J.l(r, "race_official_time") : J.l(r, "time_interval");
        if (dist < km * 0.99 || time <= 0) return 0;
        return Math.round(time * Math.min(1.0, km / dist));
    }

    private static long maxId(State st, String coll) {
        long max = 0;
        for (JsonObject o : st.all(coll)) max = Math.max(max, J.l(o, "id"));
        return max;
    }

    /** {"rid":..,"events":[{type, ...}]}: the events of the first listed record that has any. */
    private JsonObject recordEvent(StubRequest req) {
        State st = req.state();
        List<String> rids = RecordsArea.idsOf(req.need("rids"));
        for (String rid : rids) {
            JsonObject rec = st.find("records", rid);
            if (rec == null || !Records.visible(st, rec, req.uid())) continue;
            JsonArray events = new JsonArray();
            Set<Integer> seen = new HashSet<>();
            for (JsonObject e : st.all("events")) {
                if (!J.is(e, "rid", rid) || !seen.add(J.i(e, "type"))) continue;
                JsonObject o = J.o(e, "data") == null ? new JsonObject() : J.o(e, "data").deepCopy();
                o.addProperty("type", J.i(e, "type"));
                o.addProperty("event_id", J.l(e, "id"));
                if (!o.has("year")) o.addProperty("year", Dates.field(Records.date(rec), Calendar.YEAR));
                if (!o.has("month")) o.addProperty("month", Dates.field(Records.date(rec), Calendar.MONTH) + 1);
                events.add(o);
            }
            if (events.size() > 0) return J.obj("rid", Long.parseLong(rid), "events", events);
        }
        return J.obj("rid", rids.isEmpty() ? 0 : Long.parseLong(rids.get(0)), "events", new JsonArray());
    }

    // ------------------------------------------------------------------ likes and shares

    private JsonObject like(StubRequest req, String coll, String id) {
        JsonObject e = visibleEvent(req, coll, id);
        boolean liked = Shapes.toggle(J.a(e, "likes"), req.uid());
        return J.obj("isLike", liked ? 1 : 0, "like_cnt", J.a(e, "likes").size());
    }

    /** A new share: "share_id". */
    private JsonObject postShare(StubRequest req) {
        State st = req.state();
        String content = req.str("share_content", "");
        if (content.trim().isEmpty()) throw StubError.fail("empty share");
        JsonObject s = J.obj("id", st.nextSeq("shares", Math.max(SHARE_ID_BASE, maxId(st, "shares"))),
                "uid", Long.parseLong(req.uid()), "share_type", req.integer("share_type", 0), "content", content,
                "create_time", Dates.now(), "photos", new JsonArray(), "likes", new JsonArray(), "comments", new JsonArray());
        st.list("shares").add(s);
        return J.obj("share_id", J.s(s, "id"));
    }

    /** A photo of the user's share (multipart "photo"). */
    private JsonObject postSharePhoto(StubRequest req) {
        State st = req.state();
        JsonObject s = st.find("shares", req.need("share_id"));
        if (s == null || !J.is(s, "uid", req.uid())) throw StubError.fail("share not found");
        StubRequest.FilePart f = req.file("photo");
        if (f == null || f.bytes.length == 0) throw StubError.fail("no photo");
        int[] size = RecordsArea.imageSize(f.bytes);
        String path = st.storeImage(f.bytes, f.filename);
        JsonObject p = J.obj("id", J.a(s, "photos").size() + 1, "path", path, "width", size[0], "height", size[1],
                "description", req.str("description", ""), "rotate", req.integer("rotate", 0));
        J.a(s, "photos").add(p);
        return J.obj("url", req.url(path));
    }
}
