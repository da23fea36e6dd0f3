// Stand-in of the app's server, written for this project's tests and start: training record helpers.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * The "records" collection and what is computed from it. A stored record: id, uid, workout_type,
 * date_time_utc (ms), create_time (s), time_interval (s), distance (km), calories, cadence, avg_bpm,
 * hr_max, status, description, place, weather, shoes_id, bike_id, view_level (0 public, 1 followers,
 * 4 private), cond_type, upload_type, is_race, race_id, race_item_id, race_official_time, total_rank,
 * total_people, grp_rank, grp_people, is_multi_sport, track [[lat, lng, alt, elapsed s], ...],
 * laps [[s, km], ...], photos [{id, path, width, height, description, is_cert}], likes [uid],
 * comments [...], hr [bpm at each track point] (heart-rate charts).
 */
final class Records {

    static final int SPORT_RUN = 1;
    static final int SPORT_BIKE = 2;
    static final int SPORT_SWIM = 3;
    static final int SPORT_OTHER = 0;

    private Records() {
    }

    /** 1 run (race types 0-3 and running 6), 2 bike (7, 11), 3 swim (8), 0 other. */
    static int sport(JsonObject r) {
        int t = J.i(r, "workout_type");
        if (t == 7 || t == 11) return SPORT_BIKE;
        if (t == 8) return SPORT_SWIM;
        if (t == 6 || (t >= 0 && t <= 3)) return SPORT_RUN;
        return SPORT_OTHER;
    }

    /** The record's start in epoch seconds. */
    static long date(JsonObject r) {
        return J.l(r, "date_time_utc") / 1000L;
    }

    /** True when viewer may see the record: its owner, a public record, or a follower's view of level 1. */
    static boolean visible(State st, JsonObject r, String viewer) {
        String owner = J.s(r, "uid");
        if (owner != null && owner.equals(viewer)) return true;
        int level = J.i(r, "view_level");
        if (level == 0) return true;
        if (level == 1) return Shapes.follows(st, viewer, owner);
        return false;
    }

    /** The records of uid that viewer may see, newest first. */
    static List<JsonObject> of(State st, String uid, String viewer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("records")) {
            if (J.is(r, "uid", uid) && visible(st, r, viewer)) list.add(r);
        }
        list.sort(NEWEST_FIRST);
        return list;
    }

    static final Comparator<JsonObject> NEWEST_FIRST =
            (a, b) -> Long.compare(J.l(b, "date_time_utc"), J.l(a, "date_time_utc"));

    /** Sum of distances (km) of a sport in [from, to) epoch seconds, of all records of uid. */
    static double sum(State st, String uid, int sport, long from, long to) {
        double s = 0;
        for (JsonObject r : st.all("records")) {
            if (!J.is(r, "uid", uid) || sport(r) != sport) continue;
            long d = date(r);
            if (d >= from && d < to) s += J.d(r, "distance");
        }
        return round(s);
    }

    /** A number as JSON: whole values as integers (the app often parses them with parseInt). */
    static com.google.gson.JsonPrimitive num(double v) {
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return new com.google.gson.JsonPrimitive((long) v);
        return new com.google.gson.JsonPrimitive(v);
    }

    static double round(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Start of the month (local) holding sec, and of the next month. */
    static long[] month(long sec) {
        long start = Dates.of(Dates.field(sec, Calendar.YEAR), Dates.field(sec, Calendar.MONTH) + 1, 1);
        return new long[]{start, Dates.addMonths(start, 1)};
    }

    static long[] month(int year, int month) {
        long start = Dates.of(year, month, 1);
        return new long[]{start, Dates.addMonths(start, 1)};
    }

    static long[] year(int year) {
        return new long[]{Dates.of(year, 1, 1), Dates.of(year + 1, 1, 1)};
    }

    // ------------------------------------------------------------------ track analysis

    /** Distance in km between two points (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The track's points as double[]{lat, lng, alt, elapsed s, cumulative km}. */
    static List<double[]> points(JsonObject r) {
        List<double[]> pts = new ArrayList<>();
        JsonArray track = r.has("track") && r.get("track").isJsonArray() ? r.getAsJsonArray("track") : null;
        if (track == null) return pts;
        double cum = 0;
        double[] prev = null;
        for (int i = 0; i < track.size(); i++) {
            if (!track.get(i).isJsonArray()) continue;
            JsonArray p = track.get(i).getAsJsonArray();
            if (p.size() < 2) continue;
            double lat = p.get(0).getAsDouble();
            double lng = p.get(1).getAsDouble();
            double alt = p.size() > 2 ? p.get(2).getAsDouble() : 0;
            double t = p.size() > 3 ? p.get(3).getAsDouble() : 0;
            if (prev != null) cum += km(prev[0], prev[1], lat, lng);
            double[] pt = {lat, lng, alt, t, cum};
            pts.add(pt);
            prev = pt;
        }
        return pts;
    }

    /**
     * Seconds of each whole unit (unitKm: 1 or 1.609344) along the track, the last one partial;
     * without a track, the average pace spread over the distance.
     */
    static JsonArray laps(JsonObject r, double unitKm) {
        JsonArray out = new JsonArray();
        List<double[]> pts = points(r);
        double dist = J.d(r, "distance");
        long total = J.l(r, "time_interval");
        if (pts.size() >= 2 && pts.get(pts.size() - 1)[4] > 0) {
            double scale = dist > 0 ? dist / pts.get(pts.size() - 1)[4] : 1;
            double next = unitKm;
            double lastT = 0;
            for (int i = 1; i < pts.size(); i++) {
                double[] a = pts.get(i - 1);
                double[] b = pts.get(i);
                while (b[4] * scale >= next && b[4] > a[4]) {
                    double f = (next / scale - a[4]) / (b[4] - a[4]);
                    double t = a[3] + f * (b[3] - a[3]);
                    out.add(Math.round(t - lastT));
                    lastT = t;
                    next += unitKm;
                }
            }
            double end = pts.get(pts.size() - 1)[3];
            if (end - lastT >= 1) out.add(Math.round(end - lastT));
        } else if (dist > 0 && total > 0) {
            double pace = total / dist * unitKm;
            int whole = (int) Math.floor(dist / unitKm);
            for (int i = 0; i < whole; i++) out.add(Math.round(pace));
            long rest = total - Math.round(pace) * whole;
            if (rest > 0) out.add(rest);
        }
        return out;
    }

    /** ana: distances, steps, ascent, laps and start point. */
    static JsonObject ana(JsonObject r) {
        List<double[]> pts = points(r);
        double dist = J.d(r, "distance");
        long time = J.l(r, "time_interval");
        int cadence = J.i(r, "cadence");
        long steps = cadence > 0 ? Math.round(cadence * time / 60.0) : 0;
        double ascent = 0;
        double minAlt = Double.MAX_VALUE;
        double maxAlt = -Double.MAX_VALUE;
        for (int i = 0; i < pts.size(); i++) {
            double alt = pts.get(i)[2];
            minAlt = Math.min(minAlt, alt);
            maxAlt = Math.max(maxAlt, alt);
            if (i > 0 && alt > pts.get(i - 1)[2]) ascent += alt - pts.get(i - 1)[2];
        }
        JsonObject ana = J.obj("total_distance", dist, "total_steps", steps, "spm", cadence,
                "stride", steps > 0 ? round(dist / steps * 100000.0) / 100000.0 : 0,
                "total_ascent", Math.round(ascent), "earth_total_ascent", Math.round(ascent),
                "alt_diff", pts.isEmpty() ? 0 : Math.round(maxAlt - minAlt),
                "lap_time_km", laps(r, 1.0), "lap_time_mi", laps(r, 1.609344));
        JsonArray lapT = new JsonArray();
        JsonArray lapD = new JsonArray();
        if (r.has("laps") && r.get("laps").isJsonArray()) {
            for (int i = 0; i < r.getAsJsonArray("laps").size(); i++) {
                JsonArray lap = r.getAsJsonArray("laps").get(i).getAsJsonArray();
                lapT.add(lap.get(0).getAsLong());
                lapD.add(lap.get(1).getAsDouble());
            }
        }
        ana.add("lap_time_ary", lapT);
        ana.add("lap_dist_ary", lapD);
        if (!pts.isEmpty()) ana.add("start_point", J.arr(pts.get(0)[0], pts.get(0)[1]));
        return ana;
    }

    // ------------------------------------------------------------------ the answer shape

    /** A record as TrainingRecord.newInstance reads it, seen by the logged-in user. */
    static JsonObject full(StubRequest req, JsonObject r) {
        State st = req.state();
        String owner = J.s(r, "uid");
        JsonObject o = J.obj("id", J.s(r, "id"), "record_type", 1, "owner", Shapes.owner(req, owner));
        for (String k : new String[]{"workout_type", "cond_type", "status", "view_level", "create_time",
                "date_time_utc", "time_interval", "distance", "calories", "cadence", "avg_bpm", "hr_max",
                "is_race", "race_official_time", "is_multi_sport"}) {
            o.add(k, num(J.d(r, k)));
        }
        for (String k : new String[]{"upload_type", "description", "place", "weather", "shoes_id", "bike_id", "race_item_id"}) {
            o.addProperty(k, J.s(r, k, ""));
        }
        o.addProperty("has_map", points(r).size() >= 2 ? 1 : 0);
        JsonArray photos = new JsonArray();
        for (JsonObject p : J.objs(J.a(r, "photos"))) {
            String url = req.url(J.s(p, "path", ""));
            photos.add(J.obj("id", J.s(p, "id"), "url", url, "thumb_url", url, "width", J.i(p, "width"),
                    "height", J.i(p, "height"), "description", J.s(p, "description", "")));
        }
        o.add("photos", photos);
        JsonArray likes = J.a(r, "likes");
        o.addProperty("is_liked", Shapes.has(likes, req.uid()) ? 1 : 0);
        o.addProperty("like_cnt", likes.size());
        o.add("like_users", Shapes.users(req, likes));
        JsonArray comments = Shapes.comments(req, J.a(r, "comments"));
        o.addProperty("comment_cnt", comments.size());
        o.add("comments", comments);
        if (J.b(r, "is_race")) {
            JsonObject race = st.find("races", J.s(r, "race_id"));
            o.addProperty("race_id", J.l(r, "race_id"));
            o.addProperty("race_name", race == null ? "" : J.s(race, "name", ""));
            for (JsonObject rt : st.all("race_ratings")) {
                if (J.is(rt, "uid", owner) && J.is(rt, "race_id", J.s(r, "race_id"))) {
                    o.addProperty("rating_score", J.i(rt, "score"));
                    o.addProperty("rating_comment", J.s(rt, "comment", ""));
                }
            }
            for (JsonObject p : st.all("race_plans")) {
                if (J.is(p, "uid", owner) && J.is(p, "race_id", J.s(r, "race_id"))) {
                    o.addProperty("race_plan_declaration", J.s(p, "comment", ""));
                }
            }
        }
        o.add("ana", ana(r));
        long[] m = month(date(r));
        JsonObject goal = goal(st, owner, m[0]);
        o.add("summary", J.obj("sum_run_dist", sum(st, owner, SPORT_RUN, m[0], m[1]),
                "sum_bike_dist", sum(st, owner, SPORT_BIKE, m[0], m[1]),
                "sum_swim_dist", sum(st, owner, SPORT_SWIM, m[0], m[1]),
                "goal_run_dist", goal == null ? 0 : J.i(goal, "run"),
                "goal_bike_dist", goal == null ? 0 : J.i(goal, "bike"),
                "goal_swim_dist", goal == null ? 0 : J.i(goal, "swim")));
        JsonObject shoes = st.find("shoes", J.s(r, "shoes_id"));
        if (shoes != null) {
            o.add("equip_shoes", J.obj("brand", J.s(shoes, "brand_name", ""), "name", J.s(shoes, "model_name", ""),
                    "dist", EquipmentArea.shoesDistance(st, shoes)));
        }
        JsonObject bike = st.find("bikes", J.s(r, "bike_id"));
        if (bike != null) {
            o.add("equip_bike", J.obj("name", J.s(bike, "brand_name", ""), "dist", EquipmentArea.bikeDistance(st, bike)));
        }
        if (r.has("weather_conditions")) o.add("wc", r.get("weather_conditions"));
        heartRate(r, o);
        return o;
    }

    /**
     * The heart-rate charts of a record whose "hr" holds the bpm at each track point: hr_bpm_100m
     * (every 100 m), hr_km_bpm (average of each whole km) and hr_section (percent of the time in
     * the zones of hr_max: below 79 %, 89 %, 92 %, 97.5 % and above). Nothing without them.
     */
    static void heartRate(JsonObject r, JsonObject o) {
        List<double[]> pts = points(r);
        JsonArray hr = r.has("hr") && r.get("hr").isJsonArray() ? r.getAsJsonArray("hr") : null;
        if (hr == null || pts.size() < 2 || hr.size() != pts.size()) return;
        double end = pts.get(pts.size() - 1)[4];
        double scale = end > 0 && J.d(r, "distance") > 0 ? J.d(r, "distance") / end : 1;
        JsonArray per100 = new JsonArray();
        JsonArray perKm = new JsonArray();
        double kmSum = 0;
        int kmCount = 0;
        int mark = 1;
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1);
            double[] b = pts.get(i);
            while (b[4] > a[4] && mark * 0.1 <= b[4] * scale + 1e-9) {
                double f = (mark * 0.1 / scale - a[4]) / (b[4] - a[4]);
                long bpm = Math.round(hr.get(i - 1).getAsDouble() + f * (hr.get(i).getAsDouble() - hr.get(i - 1).getAsDouble()));
                per100.add(bpm);
                kmSum += bpm;
                kmCount++;
                if (mark % 10 == 0) {
                    perKm.add(Math.round(kmSum / kmCount));
                    kmSum = 0;
                    kmCount = 0;
                }
                mark++;
            }
        }
        double max = J.d(r, "hr_max");
        if (max > 0) {
            double[] bounds = {0.79, 0.89, 0.92, 0.975};
            double[] zones = new double[5];
            double total = 0;
            for (int i = 1; i < pts.size(); i++) {
                double dt = pts.get(i)[3] - pts.get(i - 1)[3];
                double bpm = hr.get(i).getAsDouble();
                int z = 0;
                while (z < bounds.length && bpm >= max * bounds[z]) z++;
                zones[z] += dt;
                total += dt;
            }
            JsonArray section = new JsonArray();
            for (double z : zones) section.add(total > 0 ? Math.round(z / total * 1000.0) / 10.0 : 0);
            o.add("hr_section", section);
        }
        o.add("hr_bpm_100m", per100);
        o.add("hr_km_bpm", perKm);
    }

    /** The goal of uid for the month starting at monthStart (the "goals" collection), or null. */
    static JsonObject goal(State st, String uid, long monthStart) {
        String ym = Dates.fmt(monthStart, "yyyy-MM");
        for (JsonObject g : st.all("goals")) {
            if (J.is(g, "uid", uid) && ym.equals(J.s(g, "year_month"))) return g;
        }
        return null;
    }
}
