// Stand-in of the app's server, written for this project's tests and start: summaries, bests and medals.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Everything computed from a user's records: statistics of the week and month, the personal
 * summary, sport summaries, personal bests and their detail, year summaries, consecutive sport days,
 * medals, counts, record summaries (MwRaceRecord) and the weekly and period reviews (MwReview).
 */
final class SummaryArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("getUserStatistics.php", this::statistics);
        reg.main("getPersonalSummary.php", this::personalSummary);
        reg.main("getConsecutiveSport.php", this::consecutive);
        reg.main("getConsecutiveSportNew.php", this::consecutive);
        reg.main("getSportSummary.php", req -> sportSummary(req, req.queryUid()));
        reg.main("getPersonalBest.php", req -> personalBest(req, req.queryUid()));
        reg.main("getSummaryInfoByUid.php", this::summaryInfo);
        reg.main("getPersonalBestDetail.php", this::bestDetail);
        reg.main("getYearSummary.php", this::yearSummary);
        reg.main("getPersonalMedals.php", this::medals);
        reg.main("getRacesShoesFriendsCount.php", this::counts);
        reg.main("getRecordSummary.php", this::recordSummaryOld);
        reg.main("getRecordSummaryNew.php", this::recordSummary);
        reg.main("getLastWeekReport.php", this::lastWeek);
        reg.main("getReviewPeriod.php", this::reviewPeriod);
    }

    /** The records of the queried user the logged-in user may see. */
    private static List<JsonObject> records(StubRequest req, String uid) {
        return Records.of(req.state(), uid, req.uid());
    }

    // ------------------------------------------------------------------ home

    /** UserProfile.setUserStat: this month's and this week's run and bike km, unread notifications. */
    private JsonObject statistics(StubRequest req) {
        State st = req.state();
        String uid = req.uid();
        long now = Dates.now();
        long[] m = Records.month(now);
        long weekStart = weekStart(now);
        int unread = 0;
        for (JsonObject n : st.all("notifications")) {
            if (J.is(n, "uid", uid) && !J.b(n, "is_viewed") && !J.b(n, "viewed")) unread++;
        }
        return J.obj("month_run_distance_km", Records.sum(st, uid, Records.SPORT_RUN, m[0], m[1]),
                "month_bike_distance_km", Records.sum(st, uid, Records.SPORT_BIKE, m[0], m[1]),
                "week_run_distance_km", Records.sum(st, uid, Records.SPORT_RUN, weekStart, weekStart + 7 * 86400L),
                "week_bike_distance_km", Records.sum(st, uid, Records.SPORT_BIKE, weekStart, weekStart + 7 * 86400L),
                "notify_num", unread);
    }

    /** Monday 00:00 of the week holding sec. */
    static long weekStart(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Dates.dayStart(sec) * 1000L);
        int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -sinceMonday);
        return c.getTimeInMillis() / 1000L;
    }

    /** UserProfile.setUserSummary: races, total time, distances, likes, comments, years with months. */
    private JsonObject personalSummary(StubRequest req) {
        List<JsonObject> list = records(req, req.queryUid());
        int races = 0;
        long time = 0;
        double run = 0, bike = 0, swim = 0;
        int likes = 0, comments = 0;
        java.util.Map<Integer, Set<Integer>> years = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JsonObject r : list) {
            if (J.b(r, "is_race")) races++;
            time += J.l(r, "time_interval");
            int sport = Records.sport(r);
            if (sport == Records.SPORT_RUN) run += J.d(r, "distance");
            if (sport == Records.SPORT_BIKE) bike += J.d(r, "distance");
            if (sport == Records.SPORT_SWIM) swim += J.d(r, "distance");
            likes += J.a(r, "likes").size();
            comments += J.a(r, "comments").size();
            long d = Records.date(r);
            years.computeIfAbsent(Dates.field(d, Calendar.YEAR), k -> new TreeSet<>()).add(Dates.field(d, Calendar.MONTH) + 1);
        }
        JsonArray ys = new JsonArray();
        for (java.util.Map.Entry<Integer, Set<Integer>> e : years.entrySet()) {
            ys.add(J.obj("year", e.getKey(), "months", J.arrOf(e.getValue())));
        }
        return J.obj("race_records_no", races, "total_time", time, "dist_run", Records.round(run),
                "dist_bike", Records.round(bike), "dist_swim", Records.round(swim), "nLike", likes,
                "nComment", comments, "years_summary", ys);
    }

    /** The days (midnights) on which uid has records. */
    private static Set<Long> days(State st, String uid) {
        Set<Long> days = new TreeSet<>();
        for (JsonObject r : st.all("records")) {
            if (J.is(r, "uid", uid)) days.add(Dates.dayStart(Records.date(r)));
        }
        return days;
    }

    /** Number of consecutive days with records that end on the given day (0 when none that day). */
    static int streakEndingAt(State st, String uid, long day) {
        Set<Long> days = days(st, uid);
        int n = 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day * 1000L);
        while (days.contains(c.getTimeInMillis() / 1000L)) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    /** The current streak (ending today, or yesterday when today has none): duration_days, consecutive_start/end. */
    private JsonObject consecutive(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        long today = Dates.today();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today * 1000L);
        c.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = c.getTimeInMillis() / 1000L;
        long end = streakEndingAt(st, uid, today) > 0 ? today : yesterday;
        int n = streakEndingAt(st, uid, end);
        c.setTimeInMillis(end * 1000L);
        c.add(Calendar.DAY_OF_MONTH, -Math.max(0, n - 1));
        return J.obj("duration_days", n, "consecutive_start", n == 0 ? 0 : c.getTimeInMillis() / 1000L,
                "consecutive_end", n == 0 ? 0 : end);
    }

    private JsonObject counts(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        int races = 0;
        for (JsonObject r : records(req, uid)) if (J.b(r, "is_race")) races++;
        int shoes = 0, bikes = 0, friends = 0;
        for (JsonObject s : st.all("shoes")) if (J.is(s, "uid", uid)) shoes++;
        for (JsonObject b : st.all("bikes")) if (J.is(b, "uid", uid)) bikes++;
        for (JsonObject f : st.all("follows")) if (J.is(f, "uid", uid)) friends++;
        return J.obj("uid", uid, "racesCount", races, "shoesCount", shoes, "bikesCount", bikes, "friendsCount", friends);
    }

    // ------------------------------------------------------------------ summaries and bests

    /** SportSummary: all-time distance, time and count per sport. */
    private static JsonObject sportSummary(StubRequest req, String uid) {
        double[] dist = new double[4];
        long[] time = new long[4];
        int[] count = new int[4];
        for (JsonObject r : records(req, uid)) {
            int s = Records.sport(r);
            dist[s] += J.d(r, "distance");
            time[s] += J.l(r, "time_interval");
            count[s]++;
        }
        return J.obj("run_dist", Records.round(dist[1]), "run_time", time[1], "run_count", count[1],
                "bike_dist", Records.round(dist[2]), "bike_time", time[2], "bike_count", count[2],
                "swim_dist", Records.round(dist[3]), "swim_time", time[3], "swim_count", count[3]);
    }

    private static final double[] FAST_KM = {5, 10, 21.0975, 42.195};
    private static final String[] FAST_KEYS = {"fastest_5k", "fastest_10k", "fastest_21k", "fastest_42k"};

    /** SportBest: longest distance and time per sport, fastest 5K..42K as speeds (km/h). */
    private static JsonObject personalBest(StubRequest req, String uid) {
        double[] longDist = new double[4];
        long[] longTime = new long[4];
        long[] fastest = new long[4];
        for (JsonObject r : records(req, uid)) {
            int s = Records.sport(r);
            longDist[s] = Math.max(longDist[s], J.d(r, "distance"));
            longTime[s] = Math.max(longTime[s], J.l(r, "time_interval"));
            if (s != Records.SPORT_RUN) continue;
            for (int k = 0; k < 4; k++) {
                long t = FeedArea.bestTime(r, FAST_KM[k]);
                if (t > 0 && (fastest[k] == 0 || t < fastest[k])) fastest[k] = t;
            }
        }
        JsonObject o = J.obj("longest_run_dist", Records.round(longDist[1]), "longest_run_time", longTime[1],
                "longest_bike_dist", Records.round(longDist[2]), "longest_bike_time", longTime[2],
                "longest_swim_dist", Records.round(longDist[3]), "longest_swim_time", longTime[3]);
        for (int k = 0; k < 4; k++) {
            o.addProperty(FAST_KEYS[k], fastest[k] == 0 ? 0 : Records.round(FAST_KM[k] / (fastest[k] / 3600.0)));
        }
        return o;
    }

    /** SummaryInfo: the keys of SportSummary and SportBest in one answer. */
    private JsonObject summaryInfo(StubRequest req) {
        JsonObject o = sportSummary(req, req.queryUid());
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : personalBest(req, req.queryUid()).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    /**
     * SportBestDetail of one type (1..3 longest run/ride/swim distance, 4..6 longest run/ride/swim
     * time, 7..10 fastest 5K, 10K, half, marathon): each month's best (newest month first) and the
     * best records, best first.
     */
    private JsonObject bestDetail(StubRequest req) {
        int type = req.integer("type", 1);
        if (type < 1 || type > 10) throw StubError.fail("unknown type " + type);
        int sport = type <= 6 ? ((type - 1) % 3) + 1 : Records.SPORT_RUN;
        List<JsonObject> best = new ArrayList<>();
        java.util.Map<String, JsonObject> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JsonObject r : records(req, req.queryUid())) {
            if (Records.sport(r) != sport) continue;
            double dist = -1;
            double time;
            if (type <= 3) {
                dist = J.d(r, "distance");
                time = J.l(r, "time_interval");
            } else if (type <= 6) {
                time = J.l(r, "time_interval");
            } else {
                time = FeedArea.bestTime(r, FAST_KM[type - 7]);
                if (time <= 0) continue;
            }
            JsonObject row = J.obj("record_id", J.s(r, "id"), "date", Dates.fmt(Records.date(r), "yyyy-MM-dd"),
                    "dist", dist, "time", (long) time, "_value", type <= 3 ? dist : type <= 6 ? time : -time);
            best.add(row);
            String ym = Dates.fmt(Records.date(r), "yyyy-MM");
            JsonObject m = months.get(ym);
            if (m == null || J.d(row, "_value") > J.d(m, "_value")) {
                months.put(ym, J.obj("month", Dates.field(Records.date(r), Calendar.MONTH) + 1, "dist", dist,
                        "time", (long) time, "_value", J.d(row, "_value")));
            }
        }
        best.sort((a, b) -> Double.compare(J.d(b, "_value"), J.d(a, "_value")));
        JsonArray records = new JsonArray();
        for (JsonObject r : Shapes.page(best, 0, 10)) {
            r.remove("_value");
            records.add(r);
        }
        JsonArray monthly = new JsonArray();
        for (JsonObject m : Shapes.page(new ArrayList<>(months.values()), 0, 12)) {
            m.remove("_value");
            monthly.add(m);
        }
        return J.obj("monthly", monthly, "records", records);
    }

    /** SummaryYear: the year's km per sport, total time, count and km per month (Jan..Dec). */
    private JsonObject yearSummary(StubRequest req) {
        int year = req.integer("year", Dates.field(Dates.now(), Calendar.YEAR));
        long[] y = Records.year(year);
        double run = 0, bike = 0, swim = 0;
        long time = 0;
        int count = 0;
        double[] monthly = new double[12];
        for (JsonObject r : records(req, req.queryUid())) {
            long d = Records.date(r);
            if (d < y[0] || d >= y[1]) continue;
            int s = Records.sport(r);
            double km = J.d(r, "distance");
            if (s == Records.SPORT_RUN) run += km;
            if (s == Records.SPORT_BIKE) bike += km;
            if (s == Records.SPORT_SWIM) swim += km;
            time += J.l(r, "time_interval");
            count++;
            monthly[Dates.field(d, Calendar.MONTH)] += km;
        }
        JsonArray m = new JsonArray();
        for (double v : monthly) m.add(Records.round(v));
        return J.obj("year", year, "run_dist", Records.round(run), "bike_dist", Records.round(bike),
                "swim_dist", Records.round(swim), "sport_count", count, "total_time", time, "monthly_distance", m);
    }

    // ------------------------------------------------------------------ medals

    private static final int[] RUN_MONTH = {100, 200, 300, 400, 500, 600, 700, 800};
    private static final int[] BIKE_MONTH = {300, 400, 500, 600, 700, 800, 900, 1000};
    private static final int[] SWIM_MONTH = {10, 20, 30, 40, 50};

    /**
     * Medal.getInstances ("Medals"): one medal per race result (by item and time) and one per month
     * whose run, ride or swim distance passed a level, newest first.
     */
    private JsonObject medals(StubRequest req) {
        State st = req.state();
        List<JsonObject> medals = new ArrayList<>();
        java.util.Map<String, double[]> monthSums = new java.util.TreeMap<>();
        for (JsonObject r : records(req, req.queryUid())) {
            long d = Records.date(r);
            String ym = Dates.fmt(d, "yyyy-MM");
            double[] sums = monthSums.computeIfAbsent(ym, k -> new double[4]);
            sums[Records.sport(r)] += J.d(r, "distance");
            if (!J.b(r, "is_race")) continue;
            int type = raceMedal(r);
            if (type == 0) continue;
            JsonObject race = st.find("races", J.s(r, "race_id"));
            long official = J.l(r, "race_official_time") > 0 ? J.l(r, "race_official_time") : J.l(r, "time_interval");
            medals.add(J.obj("id", J.l(r, "id"), "type", type, "date", d, "content", J.obj(
                    "medal_link", req.url("/img/medal_" + type + ".png"),
                    "record_id", J.s(r, "id"), "race_name", race == null ? "" : J.s(race, "name", ""),
                    "race_result", RacesArea.hms(official))));
        }
        for (java.util.Map.Entry<String, double[]> e : monthSums.entrySet()) {
            long start = Dates.toSec(e.getKey(), 0);
            int year = Dates.field(start, Calendar.YEAR);
            int month = Dates.field(start, Calendar.MONTH) + 1;
            int[][] levels = {RUN_MONTH, BIKE_MONTH, SWIM_MONTH};
            int[] bases = {21, 33, 41};
            for (int s = 0; s < 3; s++) {
                double km = e.getValue()[s + 1];
                int reached = -1;
                for (int i = 0; i < levels[s].length; i++) if (km >= levels[s][i]) reached = i;
                if (reached < 0) continue;
                int type = bases[s] + reached;
                medals.add(J.obj("id", (long) year * 100000 + month * 1000 + type, "type", type,
                        "date", Records.month(year, month)[1] - 1, "content", J.obj(
                        "medal_link", req.url("/img/medal_" + type + ".png"),
                        "year", year, "month", month, "month_dist", Records.round(km))));
            }
        }
        medals.sort((a, b) -> Long.compare(J.l(b, "date"), J.l(a, "date")));
        return J.obj("Medals", J.arrOf(medals));
    }

    /** The medal type of a race result (0 for none). */
    private static int raceMedal(JsonObject r) {
        int type = J.i(r, "workout_type");
        double km = J.d(r, "distance");
        long t = J.l(r, "race_official_time") > 0 ? J.l(r, "race_official_time") : J.l(r, "time_interval");
        switch (type) {
            case 1:
                return t > 0 && t < 3 * 3600 ? 3 : t > 0 && t < 4 * 3600 ? 4 : t > 0 && t < 5 * 3600 ? 5 : 6;
            case 2:
                return 7;
            case 3:
                return 1;
            case 4:
                return km >= 200 ? 10 : km >= 100 ? 11 : km >= 50 ? 12 : 13;
            case 5:
                return 14;
            case 11:
                return km > 500 ? 60 : km >= 500 ? 55 : km >= 400 ? 54 : km >= 300 ? 53 : km >= 200 ? 52 : 51;
            case 0:
                return km >= 10.5 ? 61 : km >= 9.5 ? 62 : km >= 9 ? 63 : 0;
            default:
                return 0;
        }
    }

    // ------------------------------------------------------------------ record summaries

    /** RecordSummaryNew: all-time distances and count, with each year and its months. */
    private JsonObject recordSummary(StubRequest req) {
        java.util.Map<Integer, java.util.Map<Integer, double[]>> years = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        double[] all = new double[5];
        for (JsonObject r : records(req, req.queryUid())) {
            long d = Records.date(r);
            double[] m = years.computeIfAbsent(Dates.field(d, Calendar.YEAR), k -> new java.util.TreeMap<>(java.util.Collections.reverseOrder()))
                    .computeIfAbsent(Dates.field(d, Calendar.MONTH) + 1, k -> new double[5]);
            int s = Records.sport(r);
            m[s] += J.d(r, "distance");
            m[4]++;
            all[s] += J.d(r, "distance");
            all[4]++;
        }
        JsonArray ys = new JsonArray();
        for (java.util.Map.Entry<Integer, java.util.Map<Integer, double[]>> y : years.entrySet()) {
            double[] yt = new double[5];
            JsonArray ms = new JsonArray();
            for (java.util.Map.Entry<Integer, double[]> m : y.getValue().entrySet()) {
                for (int i = 0; i < 5; i++) yt[i] += m.getValue()[i];
                JsonObject mo = summaryFields(m.getValue());
                mo.addProperty("year", y.getKey());
                mo.addProperty("month", m.getKey());
                ms.add(mo);
            }
            JsonObject yo = summaryFields(yt);
            yo.addProperty("year", y.getKey());
            yo.add("months", ms);
            ys.add(yo);
        }
        JsonObject o = summaryFields(all);
        o.add("years", ys);
        return o;
    }

    private static JsonObject summaryFields(double[] v) {
        return J.obj("run_dist", Records.round(v[1]), "bike_dist", Records.round(v[2]), "swim_dist", Records.round(v[3]),
                "sport_count", (int) v[4]);
    }

    /** The old summary: "recordSummary" [{monthOfYear "yyyy-M", runDist, sportCount}], newest month first. */
    private JsonObject recordSummaryOld(StubRequest req) {
        java.util.Map<Long, double[]> months = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
        for (JsonObject r : records(req, req.queryUid())) {
            double[] m = months.computeIfAbsent(Records.month(Records.date(r))[0], k -> new double[2]);
            if (Records.sport(r) == Records.SPORT_RUN) m[0] += J.d(r, "distance");
            m[1]++;
        }
        JsonArray a = new JsonArray();
        for (java.util.Map.Entry<Long, double[]> e : months.entrySet()) {
            a.add(J.obj("monthOfYear", Dates.field(e.getKey(), Calendar.YEAR) + "-" + (Dates.field(e.getKey(), Calendar.MONTH) + 1),
                    "runDist", Records.round(e.getValue()[0]), "sportCount", (int) e.getValue()[1]));
        }
        return J.obj("recordSummary", a);
    }

    // ------------------------------------------------------------------ reviews

    /** The review numbers of the user's records in [from, to). */
    private static JsonObject review(StubRequest req, long from, long to) {
        double dist = 0, bike = 0, swim = 0, time = 0, maxDist = 0, maxSpeed = 0;
        int calories = 0, count = 0;
        long maxTime = 0;
        Set<Long> days = new TreeSet<>();
        for (JsonObject r : Records.of(req.state(), req.uid(), req.uid())) {
            long d = Records.date(r);
            if (d < from || d >= to) continue;
            int s = Records.sport(r);
            double km = J.d(r, "distance");
            long t = J.l(r, "time_interval");
            if (s == Records.SPORT_RUN) dist += km;
            if (s == Records.SPORT_BIKE) bike += km;
            if (s == Records.SPORT_SWIM) swim += km;
            time += t;
            calories += J.i(r, "calories");
            count++;
            days.add(Dates.dayStart(d));
            maxDist = Math.max(maxDist, km);
            maxTime = Math.max(maxTime, t);
            if (t > 0) maxSpeed = Math.max(maxSpeed, km / (t / 3600.0));
        }
        long totalDays = Math.max(1, Math.round((to - from) / 86400.0));
        return J.obj("total_record_distance", Records.round(dist), "total_record_dist_bike", Records.round(bike),
                "total_record_dist_swim", Records.round(swim), "total_record_total_time", (long) time,
                "total_record_calories", calories, "record_count", count, "workout_days", days.size(),
                "total_days", totalDays, "max_record_distance", Records.round(maxDist),
                "max_record_total_time", maxTime, "max_record_avg_speed", Records.round(maxSpeed));
    }

    /** Last week (Monday to Monday) against the week before: review_data, compare_data. */
    private JsonObject lastWeek(StubRequest req) {
        long end = weekStart(Dates.now());
        long start = end - 7 * 86400L;
        return J.obj("start_time", start, "end_time", end, "review_data", review(req, start, end),
                "compare_data", review(req, start - 7 * 86400L, start));
    }

    private JsonObject reviewPeriod(StubRequest req) {
        long start = req.lng("start_time", 0);
        long end = req.lng("end_time", 0);
        if (end <= start) throw StubError.fail("bad period");
        long cs = req.lng("compare_start_time", 0);
        long ce = req.lng("compare_end_time", 0);
        return J.obj("review_data", review(req, start, end), "compare_data", review(req, cs, ce));
    }
}
