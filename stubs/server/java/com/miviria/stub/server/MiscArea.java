// Stand-in of the app's server, written for this project's tests and start: the remaining MwUser scripts.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The MwUser scripts no other area serves: home banners and online-race status, wall banners, ad
 * boards, workout-screen materials, world rankings, coins, course tracks, firmware, daily steps,
 * Epson sync status, the fitness figures of the home and summary pages (stamina, VO2max, training
 * load and effect, estimated from the user's records), and the logs the app sends. Each script is
 * registered only when no area before this one serves it (so this area goes last in
 * StandInServer.areas()).
 *
 * The GoMore workout initialisation (initGomoreWorkout.php) needs a checksum signed for a licensed
 * device: the stand-in makes none and answers that the feature is not activated.
 *
 * Collections: "drag_icons" {id, action, area_top {...bg_image path}, area_icon {..., image_gif path}},
 * "wall_banners" {id, type, image, click_action, width, height}, "ads_boards" {id, page, board_url,
 * board_height, need_auth, board_url_2nd, board_height_2nd, need_auth_2nd, store_entry_slogan},
 * "activity_materials" {id, date_end, style, message, bottom_text, background_path,
 * background_path_bottom}, "ranking_types" {id, title, image, page}, "firmware" {id, file_name,
 * description, released}, "epson_links" {id, uid, linked, pending}; written at run time:
 * "daily_steps" {uid, date, steps}, "steps_sync" {uid, time}, "heart_rate_logs", "gomore_logs",
 * "experiment_feedback".
 */
final class MiscArea implements Area {

    @Override
    public void register(Registry reg) {
        add(reg, "getIndexTopBanner.php", this::indexTopBanner);
        add(reg, "getSliderBanners.php", this::sliderBanners);
        add(reg, "showAdsBoard.php", this::adsBoard);
        add(reg, "getUserActivityMaterial.php", this::activityMaterial);
        add(reg, "getRankingAllType.php", this::rankingTypes);
        add(reg, "getMwCoins.php", this::coins);
        add(reg, "getRecordTracks.php", this::recordTracks);
        add(reg, "getDownloadFwVersion.php", this::firmware);
        add(reg, "getStepsLastSyncTime.php", this::stepsLastSync);
        add(reg, "syncDailySteps.php", this::syncSteps);
        add(reg, "checkEpsonTraining.php", this::checkEpson);
        add(reg, "getEpsonSyncStatus.php", this::epsonStatus);
        add(reg, "getGomoreStatus.php", this::fitnessStatus);
        add(reg, "getGomoreSummary.php", this::fitnessSummary);
        add(reg, "getGomoreTrainingLoad.php", this::trainingLoad);
        add(reg, "getGomoreData.php", this::trainingEffect);
        add(reg, "initGomoreWorkout.php", req -> {
            throw StubError.fail("The training analysis is not activated for this device.");
        });
        add(reg, "logGomoreLicense.php", this::logDeviceKey);
        add(reg, "logUserHeartRate.php", this::logHeartRate);
        add(reg, "ExperimentFeedback.php", this::experimentFeedback);
    }

    private static void add(Registry reg, String script, Script s) {
        if (reg.find(Registry.MAIN + script) == null) reg.main(script, s);
    }

    // ------------------------------------------------------------------ banners and boards

    /** Floating icons (drag_icons) and the status bars of the online races still to come (online_status). */
    private JsonObject indexTopBanner(StubRequest req) {
        State st = req.state();
        JsonArray icons = new JsonArray();
        for (JsonObject d : st.all("drag_icons")) {
            JsonObject o = J.obj("action", J.s(d, "action"));
            JsonObject top = J.o(d, "area_top");
            if (top != null) {
                JsonObject t = top.deepCopy();
                if (J.s(t, "bg_image") != null) t.addProperty("bg_image", req.url(J.s(t, "bg_image")));
                o.add("area_top", t);
            }
            JsonObject icon = J.o(d, "area_icon");
            if (icon != null) {
                JsonObject i = icon.deepCopy();
                if (J.s(i, "image_gif") != null) i.addProperty("image_gif", req.url(J.s(i, "image_gif")));
                o.add("area_icon", i);
            }
            icons.add(o);
        }
        JsonArray status = new JsonArray();
        long now = Dates.now();
        List<JsonObject> races = new ArrayList<>();
        for (JsonObject r : st.all("races")) {
            if (J.b(r, "online") && J.l(r, "date") > now) races.add(r);
        }
        races.sort((a, b) -> Long.compare(J.l(a, "date"), J.l(b, "date")));
        for (JsonObject r : races) {
            boolean open = J.l(r, "signup_start") <= now && now <= J.l(r, "signup_end");
            String text = open ? "Online race on " + Dates.fmt(J.l(r, "date"), "yyyy-MM-dd") + ": sign-up open until "
                    + Dates.fmt(J.l(r, "signup_end"), "yyyy-MM-dd")
                    : "Online race on " + Dates.fmt(J.l(r, "date"), "yyyy-MM-dd");
            String banner = J.s(r, "banner", "");
            status.add(J.obj("title", J.s(r, "name", ""), "text", text, "image", banner.isEmpty() ? "" : req.url(banner),
                    "click_action", "mwapp:" + J.obj("cmd", "racedetail", "raceid", J.s(r, "id"))));
        }
        return J.obj("drag_icons", icons, "online_status", status);
    }

    /** The wall's banners. */
    private JsonObject sliderBanners(StubRequest req) {
        JsonArray out = new JsonArray();
        for (JsonObject b : req.state().all("wall_banners")) {
            out.add(J.obj("type", J.i(b, "type", 1), "image", req.url(J.s(b, "image", "")),
                    "click_action", J.s(b, "click_action", ""), "width", J.i(b, "width", 720), "height", J.i(b, "height", 240)));
        }
        return J.obj("banners", out);
    }

    /** The ad board of a page (show_page: ads_on_home, ads_on_more, ads_on_workout, ads_on_group). */
    private JsonObject adsBoard(StubRequest req) {
        JsonObject b = req.state().find("ads_boards", "page", req.need("show_page"));
        if (b == null) throw StubError.fail("No board for this page.");
        JsonObject o = J.obj("board_url", req.url(J.s(b, "board_url", "")), "board_height", J.i(b, "board_height"),
                "need_auth", J.i(b, "need_auth"), "store_entry_slogan", J.s(b, "store_entry_slogan"));
        if (J.s(b, "board_url_2nd") != null) {
            o.addProperty("board_url_2nd", req.url(J.s(b, "board_url_2nd")));
            o.addProperty("board_height_2nd", J.i(b, "board_height_2nd"));
            o.addProperty("need_auth_2nd", J.i(b, "need_auth_2nd"));
        }
        return o;
    }

    /** The workout screen's materials still valid. */
    private JsonObject activityMaterial(StubRequest req) {
        long now = Dates.now();
        JsonArray out = new JsonArray();
        for (JsonObject m : req.state().all("activity_materials")) {
            if (J.l(m, "date_end") < now) continue;
            JsonObject o = J.obj("date_end", J.l(m, "date_end"), "style", J.i(m, "style"), "message", J.s(m, "message", ""),
                    "bottom_text", J.s(m, "bottom_text", ""));
            if (J.s(m, "background_path") != null) o.addProperty("background_path", req.url(J.s(m, "background_path")));
            if (J.s(m, "background_path_bottom") != null) {
                o.addProperty("background_path_bottom", req.url(J.s(m, "background_path_bottom")));
            }
            out.add(o);
        }
        return J.obj("materials", out);
    }

    /** The world rankings: each opens its page in the web view. */
    private JsonObject rankingTypes(StubRequest req) {
        JsonArray out = new JsonArray();
        for (JsonObject r : req.state().all("ranking_types")) {
            out.add(J.obj("title", J.s(r, "title", ""), "image", req.url(J.s(r, "image", "")),
                    "click_action", "mwapp:" + J.obj("cmd", "webview", "auth", "1", "url", req.url(J.s(r, "page", "/web/ranking")))));
        }
        return J.obj("ranking_type", out);
    }

    /** One coin per kilometre logged. */
    private JsonObject coins(StubRequest req) {
        double km = 0;
        for (JsonObject r : req.state().all("records")) {
            if (J.is(r, "uid", req.uid())) km += J.d(r, "distance");
        }
        return J.obj("coins_obj", J.obj("title", "Coins", "coins", (int) Math.floor(km), "url", req.url("/web/coins")));
    }

    /**
     * The race courses a watch can follow: races to come with a course of the sport (s_type 0 all, 1
     * run, 2 ride) and, when area is not 0, in that country.
     */
    private JsonObject recordTracks(StubRequest req) {
        State st = req.state();
        int sport = req.integer("s_type", 0);
        int area = req.integer("area", 0);
        long now = Dates.now();
        JsonArray out = new JsonArray();
        for (JsonObject r : st.all("races")) {
            if (J.l(r, "date") < now || (area != 0 && J.i(r, "country_id") != area)) continue;
            for (JsonObject item : J.objs(J.a(r, "items"))) {
                int type = J.i(item, "item_type");
                boolean ride = type == 11;
                if (sport == 1 && ride || sport == 2 && !ride) continue;
                String id = J.s(item, "item_id");
                JsonObject info = J.o(item, "info");
                String name = J.s(r, "name", "") + (info != null && J.s(info, "item_name") != null ? " " + J.s(info, "item_name") : "");
                out.add(J.obj("targetId", id, "tName", name, "binZipPath", req.url("/img/tracks/" + id + ".zip")));
            }
        }
        return J.obj("tracks", out);
    }

    /** The latest watch firmware. */
    private JsonObject firmware(StubRequest req) {
        JsonObject last = null;
        for (JsonObject f : req.state().all("firmware")) {
            if (last == null || J.l(f, "released") > J.l(last, "released")) last = f;
        }
        if (last == null) throw StubError.fail("No firmware available.");
        return J.obj("file_name", J.s(last, "file_name"), "description", J.s(last, "description", ""));
    }

    // ------------------------------------------------------------------ steps, devices, logs

    private JsonObject stepsLastSync(StubRequest req) {
        JsonObject s = req.state().find("steps_sync", "uid", req.uid());
        return J.obj("last_sync_time", s == null ? 0 : J.l(s, "time"));
    }

    /** steps_ary = {"yyyy-MM-dd" (or any day text): steps, ...}: a day sent again replaces its count. */
    private JsonObject syncSteps(StubRequest req) {
        State st = req.state();
        JsonObject days;
        try {
            days = J.parse(req.need("steps_ary"));
        } catch (RuntimeException e) {
            throw StubError.fail("steps_ary is not readable");
        }
        for (Map.Entry<String, com.google.gson.JsonElement> e : days.entrySet()) {
            JsonObject row = null;
            for (JsonObject d : st.all("daily_steps")) {
                if (J.is(d, "uid", req.uid()) && J.is(d, "date", e.getKey())) row = d;
            }
            if (row == null) row = st.insert("daily_steps", J.obj("uid", Long.parseLong(req.uid()), "date", e.getKey()));
            row.add("steps", e.getValue());
        }
        JsonObject s = st.find("steps_sync", "uid", req.uid());
        if (s == null) s = st.insert("steps_sync", J.obj("uid", Long.parseLong(req.uid())));
        s.addProperty("time", Dates.now());
        return null;
    }

    /** sync_epson: when the user linked an Epson account (s), 0 when not linked. */
    private JsonObject checkEpson(StubRequest req) {
        JsonObject l = req.state().find("epson_links", "uid", req.uid());
        return J.obj("sync_epson", l == null ? 0 : J.l(l, "linked"));
    }

    /** training_count: Epson trainings still waiting to be synced. */
    private JsonObject epsonStatus(StubRequest req) {
        JsonObject l = req.state().find("epson_links", "uid", req.uid());
        return J.obj("training_count", l == null ? 0 : J.l(l, "pending"));
    }

    private JsonObject logDeviceKey(StubRequest req) {
        req.state().insert("gomore_logs", J.obj("uid", Long.parseLong(req.uid()), "device_id", req.need("device_id"),
                "secret_key", req.str("secret_key", ""), "time", Dates.now()));
        return null;
    }

    private JsonObject logHeartRate(StubRequest req) {
        int hr = req.integer("heart_rate", 0);
        if (hr <= 20 || hr > 250) throw StubError.fail("heart_rate out of range");
        req.state().insert("heart_rate_logs", J.obj("uid", Long.parseLong(req.uid()), "heart_rate", hr, "time", Dates.now()));
        return null;
    }

    private JsonObject experimentFeedback(StubRequest req) {
        req.state().insert("experiment_feedback", J.obj("uid", Long.parseLong(req.uid()), "time", Dates.now()));
        return null;
    }

    // ------------------------------------------------------------------ fitness figures

    private static final long DAY = 86400;

    private static List<JsonObject> recordsOf(State st, String uid, long from, long to) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("records")) {
            long d = Records.date(r);
            if (J.is(r, "uid", uid) && d >= from && d < to) list.add(r);
        }
        return list;
    }

    /** VDOT (Daniels) of a run: VO2 of its speed over the share of VO2max held for its time. */
    static double vdot(JsonObject r) {
        double km = J.d(r, "distance");
        double min = J.d(r, "time_interval") / 60.0;
        if (Records.sport(r) != Records.SPORT_RUN || km < 1 || min < 3) return 0;
        double v = km * 1000 / min;
        double pct = 0.8 + 0.1894393 * Math.exp(-0.012778 * min) + 0.2989558 * Math.exp(-0.1932605 * min);
        return (-4.60 + 0.182258 * v + 0.000104 * v * v) / pct;
    }

    /** The run with the best VDOT in the 90 days before `at`, or null. */
    private static JsonObject bestRun(State st, String uid, long at) {
        JsonObject best = null;
        for (JsonObject r : recordsOf(st, uid, at - 90 * DAY, at)) {
            if (vdot(r) > 0 && (best == null || vdot(r) > vdot(best))) best = r;
        }
        return best;
    }

    private static double vo2max(State st, String uid, long at) {
        JsonObject best = bestRun(st, uid, at);
        return best == null ? 0 : Math.round(vdot(best) * 10) / 10.0;
    }

    /** 0..100 from the minutes trained in the 28 days before `at`. */
    private static int stamina(State st, String uid, long at) {
        double min = 0;
        for (JsonObject r : recordsOf(st, uid, at - 28 * DAY, at)) min += J.d(r, "time_interval") / 60.0;
        return (int) Math.min(100, Math.round(min / 10));
    }

    /** 1 improving, -1 declining, 0 steady: the last 14 days' distance against the 14 before. */
    private static int trainingStatus(State st, String uid, long at) {
        double now = 0;
        double before = 0;
        for (JsonObject r : recordsOf(st, uid, at - 14 * DAY, at)) now += J.d(r, "distance");
        for (JsonObject r : recordsOf(st, uid, at - 28 * DAY, at - 14 * DAY)) before += J.d(r, "distance");
        if (now > before * 1.1 && now > 0) return 1;
        if (now < before * 0.9) return -1;
        return 0;
    }

    private static int maxHr(State st, String uid) {
        JsonObject u = st.user(uid);
        int hr = J.i(u, "max_heart_rate");
        return hr > 0 ? hr : 190;
    }

    /** Stamina level, VO2max and training status (workout_type run or cycle: both from the runs). */
    private JsonObject fitnessStatus(StubRequest req) {
        State st = req.state();
        long now = Dates.now();
        return J.obj("data", J.obj("stamina_level", stamina(st, req.uid(), now),
                "vo2max", vo2max(st, req.uid(), now), "training_status", trainingStatus(st, req.uid(), now)));
    }

    /**
     * data[0]: eight weekly values (this week first) of stamina level, VO2max, threshold heart rate
     * and threshold pace (s per km); the training status and the race times the best run predicts
     * (Riegel), in seconds.
     */
    private JsonObject fitnessSummary(StubRequest req) {
        State st = req.state();
        String uid = req.uid();
        long now = Dates.now();
        JsonArray staminas = new JsonArray();
        JsonArray vo2 = new JsonArray();
        JsonArray lthr = new JsonArray();
        JsonArray ltsp = new JsonArray();
        for (int w = 0; w < 8; w++) {
            long at = now - w * 7 * DAY;
            double v = vo2max(st, uid, at);
            staminas.add(stamina(st, uid, at));
            vo2.add(Records.num(v));
            lthr.add(Math.round(maxHr(st, uid) * 0.89));
            ltsp.add(thresholdPace(v));
        }
        JsonObject best = bestRun(st, uid, now);
        long[] est = new long[3];
        double[] km = {10, 21.0975, 42.195};
        for (int i = 0; i < 3; i++) {
            est[i] = best == null ? 0 : Math.round(J.d(best, "time_interval") * Math.pow(km[i] / J.d(best, "distance"), 1.06));
        }
        JsonObject data = J.obj("summary_stamina_level", staminas, "summary_vo2max", vo2, "summary_lthr2", lthr,
                "summary_ltsp2", ltsp);
        return J.obj("data", J.arr(data), "training_status", trainingStatus(st, uid, now),
                "10km_est_time", est[0], "21km_est_time", est[1], "42km_est_time", est[2]);
    }

    /** Seconds per km at 88 % of VO2max (0 when unknown). */
    private static long thresholdPace(double vdot) {
        if (vdot <= 0) return 0;
        double vo2 = 0.88 * vdot;
        double a = 0.000104;
        double b = 0.182258;
        double c = -4.60 - vo2;
        double v = (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
        return Math.round(60000 / v);
    }

    /** Load of a workout: minutes times the intensity (average heart rate over the maximum, 0.7 when unknown). */
    private static double load(State st, JsonObject r) {
        double min = J.d(r, "time_interval") / 60.0;
        double hr = J.d(r, "avg_bpm");
        double intensity = hr > 0 ? hr / maxHr(st, J.s(r, "uid")) : 0.7;
        return min * intensity;
    }

    /** The last 10 days, oldest first: the day's load and the weighted load carried (7-day decay). */
    private JsonObject trainingLoad(StubRequest req) {
        State st = req.state();
        long today = Dates.today();
        double carried = 0;
        for (int d = 41; d >= 10; d--) carried = carried * Math.exp(-1 / 7.0) + dayLoad(st, req.uid(), today - d * DAY);
        JsonArray out = new JsonArray();
        for (int d = 9; d >= 0; d--) {
            long day = today - d * DAY;
            double work = dayLoad(st, req.uid(), day);
            carried = carried * Math.exp(-1 / 7.0) + work;
            out.add(J.obj("time", Dates.fmt(day, "yyyy-MM-dd"), "legacy_load_stamina", Records.num(Records.round(carried / 7)),
                    "work_load_stamina", Records.num(Records.round(work))));
        }
        return J.obj("data", J.obj("training_load", out));
    }

    private static double dayLoad(State st, String uid, long dayStart) {
        double sum = 0;
        for (JsonObject r : recordsOf(st, uid, dayStart, dayStart + DAY)) sum += load(st, r);
        return sum;
    }

    /** Training effect (0.0..5.9) of a record the user may see. */
    private JsonObject trainingEffect(StubRequest req) {
        State st = req.state();
        JsonObject r = st.find("records", req.need("rid"));
        if (r == null || !Records.visible(st, r, req.uid())) throw StubError.fail("No such record.");
        double min = J.d(r, "time_interval") / 60.0;
        double hr = J.d(r, "avg_bpm");
        double intensity = hr > 0 ? hr / maxHr(st, J.s(r, "uid")) : 0.7;
        double aerobic = Math.min(5.9, min / 60 * 2.5 * intensity / 0.7);
        double anaerobic = intensity > 0.85 ? Math.min(5.9, (intensity - 0.85) * 30 * Math.min(1, min / 30)) : 0;
        double staminaEffect = Math.min(5.9, (aerobic * 2 + anaerobic) / 3 + min / 120);
        return J.obj("data", J.obj("training_effect_stamina", Records.num(Math.round(staminaEffect * 10) / 10.0),
                "training_effect_aerobic", Records.num(Math.round(aerobic * 10) / 10.0),
                "training_effect_anaerobic", Records.num(Math.round(anaerobic * 10) / 10.0)));
    }
}
