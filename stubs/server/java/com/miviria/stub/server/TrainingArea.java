// Stand-in of the app's server, written for this project's tests and start: training plans, weather, workout lists.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Training plans (MwTrainingPlan): the run level and training paces are worked out from the user's
 * best recent run with Daniels' VO2 formulas; a plan is a list of sessions on the chosen weekdays up
 * to the race day, built from that level ("training_plans": {uid, target_type, grade_type, grade,
 * end_date, training_days, sessions [...]}). Also the weather at a place (MwWeather, a small model of
 * the stand-in: no outside service) and the workout type and status lists (MwWorkout, from the seed's
 * "workout_types" and "workout_statuses").
 */
final class TrainingArea implements Area {

    /** Race distances of target types 0..3 (km). */
    private static final double[] TARGET_KM = {5, 10, 21.0975, 42.195};
    private static final int DEFAULT_LEVEL = 35;

    @Override
    public void register(Registry reg) {
        reg.main("getUserRunLevel.php", this::runLevel);
        reg.main("getTrainingPlanEstimate.php", this::estimate);
        reg.main("createTrainingPlan.php", this::create);
        reg.main("getTrainingPlan.php", this::plan);
        reg.main("deleteTrainingPlan.php", this::delete);
        reg.main("getWeather.php", this::weather);
        reg.open("getWorkoutTypeList.php", this::workoutTypes);
        reg.open("getWorkoutStatusList.php", this::workoutStatuses);
    }

    // ------------------------------------------------------------------ VDOT

    /** VO2 (ml/kg/min) at a speed in m/min. */
    private static double vo2(double v) {
        return -4.60 + 0.182258 * v + 0.000104 * v * v;
    }

    /** Share of VO2max sustainable for t minutes. */
    private static double share(double t) {
        return 0.8 + 0.1894393 * Math.exp(-0.012778 * t) + 0.2989558 * Math.exp(-0.1932605 * t);
    }

    static double vdot(double km, double seconds) {
        double t = seconds / 60.0;
        return vo2(km * 1000 / t) / share(t);
    }

    /** Speed (m/min) whose VO2 is the given value. */
    private static double speed(double vo2) {
        double a = 0.000104, b = 0.182258, c = -4.60 - vo2;
        return (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
    }

    /** The time (s) for km at a VDOT (bisection). */
    static double predict(double vdot, double km) {
        double lo = 60, hi = 60 * 60 * 12;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (vdot(km, mid) > vdot) lo = mid;
            else hi = mid;
        }
        return (lo + hi) / 2;
    }

    /** "m:ss" per km at a share of VDOT. */
    private static String pace(double vdot, double pct) {
        double secPerKm = 1000.0 / speed(vdot * pct) * 60.0;
        long s = Math.round(secPerKm);
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    /** The user's run level: the best VDOT of the runs (3 km and more) of the last 180 days. */
    private static int level(StubRequest req) {
        double best = 0;
        for (JsonObject r : Records.of(req.state(), req.uid(), req.uid())) {
            if (Records.sport(r) != Records.SPORT_RUN || Records.date(r) < Dates.now() - 180L * 86400L) continue;
            double km = J.d(r, "distance");
            long t = J.l(r, "race_official_time") > 0 ? J.l(r, "race_official_time") : J.l(r, "time_interval");
            if (km >= 3 && t > 0) best = Math.max(best, vdot(km, t));
        }
        return best <= 0 ? DEFAULT_LEVEL : (int) Math.round(best);
    }

    private JsonObject runLevel(StubRequest req) {
        int v = level(req);
        return J.obj("run_level", v, "e_pace", pace(v, 0.70), "m_pace", pace(v, 0.80), "t_pace", pace(v, 0.88),
                "i_pace", pace(v, 0.98), "r_pace", pace(v, 1.05));
    }

    // ------------------------------------------------------------------ plans

    private static final class Setup {
        int target;
        int gradeType;
        String grade;
        long end;
        List<Integer> days = new ArrayList<>();
    }

    /** The setup fields, checked: target 0..3, grade type 0 (time "h:mm:ss") or 1, a race day to come, weekdays 1..7. */
    private static Setup setup(StubRequest req) {
        Setup s = new Setup();
        s.target = req.integer("target_type", -1);
        if (s.target < 0 || s.target > 3) throw StubError.fail("unknown target");
        s.gradeType = req.integer("grade_type", 1);
        s.grade = req.str("grade", "");
        if (s.gradeType == 0 && seconds(s.grade) <= 0) throw StubError.fail("finish time must be h:mm:ss");
        s.end = Dates.parse(req.need("end_date"), "yyyy-MM-dd", -1);
        if (s.end < 0) throw StubError.fail("end date must be yyyy-MM-dd");
        for (String d : RecordsArea.idsOf(req.str("training_days", "[]"))) {
            int day;
            try {
                day = Integer.parseInt(d.trim());
            } catch (NumberFormatException e) {
                throw StubError.fail("weekdays are 1 to 7");
            }
            if (day < 1 || day > 7) throw StubError.fail("weekdays are 1 to 7");
            if (!s.days.contains(day)) s.days.add(day);
        }
        if (s.days.isEmpty()) throw StubError.fail("choose the days to train on");
        return s;
    }

    private static long seconds(String hms) {
        if (hms == null || !hms.trim().matches("\\d{1,2}:\\d{2}:\\d{2}")) return 0;
        String[] p = hms.trim().split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    /** The level a finish-time goal needs, or the user's level for "just finish". */
    private static int targetLevel(StubRequest req, Setup s) {
        if (s.gradeType == 0) return (int) Math.round(vdot(TARGET_KM[s.target], seconds(s.grade)));
        return level(req);
    }

    /** "level" (the user's run level) and "target_grade" (the expected finish time). */
    private JsonObject estimate(StubRequest req) {
        Setup s = setup(req);
        int v = level(req);
        long weeks = Math.max(0, (s.end - Dates.today()) / (7 * 86400L));
        double trained = v + Math.min(weeks, 16) * 0.25;
        return J.obj("level", v, "target_grade", RacesArea.hms(Math.round(predict(trained, TARGET_KM[s.target]))));
    }

    /**
     * "status": 0 created, 1 the race day is less than two weeks away, 2 the goal is beyond reach
     * (more than 8 levels above the user's). A new plan replaces the old one.
     */
    private JsonObject create(StubRequest req) {
        State st = req.state();
        Setup s = setup(req);
        if (s.end - Dates.today() < 14 * 86400L) return J.obj("status", 1, "msg", "the race day is less than two weeks away");
        int have = level(req);
        int want = targetLevel(req, s);
        if (want - have > 8) return J.obj("status", 2, "msg", "the goal is too far above your level " + have);
        JsonObject old = st.find("training_plans", "uid", req.uid());
        if (old != null) J.remove(st.list("training_plans"), old);
        int v = Math.max(have, want);
        JsonArray sessions = new JsonArray();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Dates.today() * 1000L);
        c.add(Calendar.DAY_OF_MONTH, 1);
        long start = c.getTimeInMillis() / 1000L;
        int lastDay = s.days.stream().mapToInt(Integer::intValue).max().orElse(7);
        long id = st.nextSeq("sessions", 0);
        while (c.getTimeInMillis() / 1000L <= s.end) {
            long day = c.getTimeInMillis() / 1000L;
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (s.days.contains(weekday)) {
                int week = (int) ((day - start) / (7 * 86400L)) + 1;
                boolean raceDay = Dates.dayStart(day) == Dates.dayStart(s.end);
                boolean taper = s.end - day < 7 * 86400L;
                JsonObject session = session(s, v, weekday, lastDay, raceDay, taper);
                session.addProperty("session_id", id++);
                session.addProperty("date", Dates.fmt(day, "yyyy-MM-dd"));
                session.addProperty("week", week);
                session.addProperty("day", weekday);
                sessions.add(session);
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        st.nextSeq("sessions", id);
        st.list("training_plans").add(J.obj("uid", Long.parseLong(req.uid()), "target_type", s.target,
                "grade_type", s.gradeType, "grade", s.grade, "end_date", Dates.fmt(s.end, "yyyy-MM-dd"),
                "training_days", J.arrOf(s.days), "level", v, "sessions", sessions));
        return J.obj("status", 0);
    }

    /** One session: race day, easy taper runs, a long run on the last weekday, tempo and interval days. */
    private static JsonObject session(Setup s, int v, int weekday, int lastDay, boolean raceDay, boolean taper) {
        double raceKm = TARGET_KM[s.target];
        if (raceDay) {
            return J.obj("type", 1, "title", "Race day", "content", "Race " + raceKm + " km.", "distance", raceKm,
                    "duration", Math.round(predict(v, raceKm)), "pace", pace(v, 0.80), "status", 0);
        }
        String kind;
        double km;
        double pct;
        if (taper) {
            kind = "Easy run";
            km = Math.max(3, raceKm * 0.2);
            pct = 0.70;
        } else if (weekday == lastDay) {
            kind = "Long run";
            km = Math.min(32, Math.max(6, raceKm * 0.7));
            pct = 0.72;
        } else if (weekday % 3 == 0) {
            kind = "Tempo run";
            km = Math.max(4, raceKm * 0.3);
            pct = 0.88;
        } else if (weekday % 3 == 1) {
            kind = "Intervals";
            km = Math.max(4, Math.min(10, raceKm * 0.25));
            pct = 0.98;
        } else {
            kind = "Easy run";
            km = Math.max(4, raceKm * 0.3);
            pct = 0.70;
        }
        km = Math.round(km * 10) / 10.0;
        double secPerKm = 1000.0 / speed(v * pct) * 60.0;
        return J.obj("type", 6, "title", kind, "content", kind + " of " + km + " km at " + pace(v, pct) + " /km.",
                "distance", km, "duration", Math.round(km * secPerKm), "pace", pace(v, pct), "status", 0);
    }

    /** TrainingPlan.getInstances: "sessions"; a session is done (status 1) when a run was recorded that day. */
    private JsonObject plan(StubRequest req) {
        State st = req.state();
        JsonObject p = st.find("training_plans", "uid", req.uid());
        if (p == null) return J.obj("sessions", new JsonArray());
        JsonArray out = new JsonArray();
        for (JsonObject s : J.objs(J.a(p, "sessions"))) {
            JsonObject o = s.deepCopy();
            long day = Dates.parse(J.s(s, "date"), "yyyy-MM-dd", 0);
            boolean done = false;
            for (JsonObject r : st.all("records")) {
                if (J.is(r, "uid", req.uid()) && Records.sport(r) == Records.SPORT_RUN
                        && Dates.dayStart(Records.date(r)) == day) done = true;
            }
            o.addProperty("status", done ? 1 : 0);
            out.add(o);
        }
        return J.obj("sessions", out, "end_date", J.s(p, "end_date"), "target_type", J.i(p, "target_type"));
    }

    private JsonObject delete(StubRequest req) {
        JsonObject p = req.state().find("training_plans", "uid", req.uid());
        if (p == null) throw StubError.fail("no training plan");
        J.remove(req.state().list("training_plans"), p);
        return null;
    }

    // ------------------------------------------------------------------ weather and lists

    /**
     * "observation" [{icon {type}, humidity, temp_c, air_quitly_pm25}]: a small model of the
     * stand-in from latitude, season and hour (no outside service).
     */
    private JsonObject weather(StubRequest req) {
        double lat = req.dbl("lat", 25);
        double lng = req.dbl("lng", 121.5);
        long now = Dates.now();
        int month = Dates.field(now, Calendar.MONTH);
        int hour = Dates.field(now, Calendar.HOUR_OF_DAY);
        double season = Math.cos((month - 6.5) / 6.0 * Math.PI) * (lat >= 0 ? 1 : -1);
        double temp = 27 - Math.abs(lat - 15) * 0.45 + season * 8 + Math.cos((hour - 14) / 12.0 * Math.PI) * 4;
        int seed = (int) Math.abs(Math.round(lat * 7 + lng * 13) + Dates.today() / 86400L) % 10;
        String type = seed < 4 ? "sunny" : seed < 7 ? "cloudy" : seed < 9 ? "rain" : "thunder";
        int humidity = 55 + seed * 4;
        int pm25 = 8 + (int) Math.abs(Math.round(lng)) % 30;
        return J.obj("observation", J.arr(J.obj("icon", J.obj("type", type), "humidity", String.valueOf(humidity),
                "temp_c", String.valueOf(Math.round(temp)), "air_quitly_pm25", String.valueOf(pm25))));
    }

    /** The seed's workout types (type 0 trainings, 1 races) named in language_id (English otherwise). */
    private JsonObject workoutTypes(StubRequest req) {
        int type = req.integer("type", 0);
        JsonArray a = new JsonArray();
        for (JsonObject w : req.state().all("workout_types")) {
            if (J.i(w, "kind") == type) a.add(J.obj("id", J.i(w, "id"), "name", name(w, req)));
        }
        return J.obj("workout_types", a);
    }

    private JsonObject workoutStatuses(StubRequest req) {
        JsonArray a = new JsonArray();
        for (JsonObject w : req.state().all("workout_statuses")) a.add(J.obj("id", J.i(w, "id"), "name", name(w, req)));
        return J.obj("workout_statuses", a);
    }

    private static String name(JsonObject w, StubRequest req) {
        JsonObject names = J.o(w, "names");
        String n = names == null ? null : J.s(names, req.str("language_id", "2"));
        return n != null ? n : names == null ? "" : J.s(names, "2", "");
    }
}
