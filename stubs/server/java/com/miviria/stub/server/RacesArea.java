// Stand-in of the app's server, written for this project's tests and start: races, plans and ratings.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Races (MwRace, MwRating): lists by month, country, type and sign-up state, search, detail, the
 * featured lists, plans (with likes and comments), ratings (with likes and comments), a user's race
 * results and best races.
 *
 * "races": {id, name, series, date (s), country_id, city_id, place, race_start_location, race_host,
 * description, signup_start, signup_end (s), one_key_sign_up_id, online_marathon_open, online,
 * featured, banner, logo, race_url..., url_analysis, items [{item_id, item_type, total_distance,
 * intervals [{interval_string, unit_type, workout_target}], info {item_name, item_start_time "HH:mm",
 * item_limit_time "HH:mm:ss" (the app shows both up to their second colon), ...}}]}. An interval of
 * unit_type 0 is graded by distance in a set time (workout_target, seconds); 1 by time.
 * Item types: 0 other run, 1 marathon, 2 half, 3 ultra, 4 triathlon, 5 duathlon, 11 cycling.
 * "race_plans": {id, uid, race_id, race_item_id, comment, bib_number, create_time, likes, comments}.
 * "race_ratings": {id, uid, race_id, score 1..5, comment, create_time, likes, comments}.
 * "bib_numbers": {id, uid, race_id, race_item_id, bib_number} (preSetBibNumber).
 * A race result is a record with is_race 1, race_id and race_item_id (see Records).
 */
final class RacesArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("getRaceById.php", req -> race(req, needRace(req.state(), req.need("race_id"))));
        reg.main("getRaces.php", this::races);
        reg.main("getRaceList.php", this::raceList);
        reg.main("getRaceListWithDay.php", this::raceList);
        reg.main("searchRace.php", this::search);
        reg.main("getMainRaces.php", this::mainRaces);
        reg.main("getRaceNew.php", this::sections);
        reg.main("getRaceCondition.php", this::condition);
        reg.main("getRaceCount.php", this::raceCount);
        reg.main("getRaceFrameLogo.php", this::frameLogo);
        reg.main("getActiveOnlineRace.php", this::onlineRaces);
        reg.main("getRaceStatus.php", this::status);
        reg.main("getBestRaces.php", this::bestRaces);
        reg.main("getUserRaceList.php", this::userRaces);
        reg.main("getRacePlans.php", this::plans);
        reg.main("getRacePlansNew.php", this::plansNew);
        reg.main("getRacePlansByUser.php", this::plansByUser);
        reg.main("addRacePlan.php", this::addPlan);
        reg.main("addRacePlanNew.php", this::addPlan);
        reg.main("removeRacePlan.php", this::removePlan);
        // A plan's like is only ever set: SetLikeRacePlanTask reads no answer and counts the plan liked.
        reg.main("setLikeRacePlan.php", req -> likeOnce(req, "race_plans", req.need("plan_id")));
        reg.main("addRacePlanComment.php", req -> comment(req, "race_plans", req.need("plan_id")));
        reg.main("preSetBibNumber.php", this::bib);
        reg.main("getRaceRatings.php", this::ratings);
        reg.main("addRaceRating.php", this::addRating);
        reg.main("setLikeRaceRating.php", req -> like(req, "race_ratings", req.need("rating_id")));
        reg.main("addRaceRatingComment.php", req -> comment(req, "race_ratings", req.need("rating_id")));
    }

    // ------------------------------------------------------------------ lookups

    static JsonObject needRace(State st, String id) {
        JsonObject r = st.find("races", id);
        if (r == null) throw StubError.fail("race not found");
        return r;
    }

    /** The race holding that item id, or null. */
    static JsonObject raceOfItem(State st, String itemId) {
        for (JsonObject r : st.all("races")) {
            if (item(r, itemId) != null) return r;
        }
        return null;
    }

    static JsonObject item(JsonObject race, String itemId) {
        for (JsonObject i : J.objs(J.a(race, "items"))) {
            if (J.is(i, "item_id", itemId)) return i;
        }
        return null;
    }

    /** "42.195K" / "10K|5K" style text of an item (its intervals joined with "|"). */
    static String itemName(JsonObject item) {
        JsonObject info = J.o(item, "info");
        if (info != null && J.s(info, "item_name") != null) return J.s(info, "item_name");
        StringBuilder sb = new StringBuilder();
        for (JsonObject iv : J.objs(J.a(item, "intervals"))) {
            if (sb.length() > 0) sb.append('|');
            sb.append(J.s(iv, "interval_string", ""));
        }
        return sb.toString();
    }

    private static boolean signupOpen(JsonObject r) {
        long now = Dates.now();
        return J.l(r, "signup_start") > 0 && J.l(r, "signup_start") <= now && now <= J.l(r, "signup_end");
    }

    private static String gmt(long sec) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new java.util.Date(sec * 1000L));
    }

    private static final Comparator<JsonObject> BY_DATE = Comparator.comparingLong(r -> J.l(r, "date"));

    // ------------------------------------------------------------------ the Race shape

    /** A race as Race.newInstance reads it, with the logged-in user's plan, record and rating. */
    static JsonObject race(StubRequest req, JsonObject r) {
        State st = req.state();
        String id = J.s(r, "id");
        JsonObject o = J.obj("id", id, "name", J.s(r, "name", ""), "date", Dates.fmt(J.l(r, "date"), "yyyy-MM-dd"),
                "city_id", J.i(r, "city_id"), "country_id", J.i(r, "country_id"), "place", J.s(r, "place", ""),
                "description", J.s(r, "description", ""),
                "signup_date", J.l(r, "signup_start") > 0 ? gmt(J.l(r, "signup_start")) : "",
                "signup_end", J.l(r, "signup_end") > 0 ? gmt(J.l(r, "signup_end")) : "");
        JsonArray items = new JsonArray();
        JsonArray infos = new JsonArray();
        for (JsonObject i : J.objs(J.a(r, "items"))) {
            items.add(J.obj("item_id", J.s(i, "item_id"), "item_type", J.s(i, "item_type", "0"),
                    "intervals", J.a(i, "intervals").deepCopy(), "total_distance", J.d(i, "total_distance")));
            JsonObject info = J.o(i, "info");
            if (info != null) {
                JsonObject in = info.deepCopy();
                if (!in.has("item_start_location")) in.addProperty("item_start_location", J.s(r, "race_start_location", ""));
                if (J.s(in, "item_start_location", "").isEmpty()) in.addProperty("item_start_location", J.s(r, "race_start_location", ""));
                infos.add(in);
            }
        }
        o.add("race_items", items);
        if (infos.size() > 0) o.add("race_item_info", infos);
        JsonObject plan = planOf(st, req.uid(), id);
        if (plan != null) o.add("planed", planed(req, plan, false));
        o.addProperty("has_record", recordTime(st, req.uid(), id));
        JsonObject myRating = ratingOf(st, req.uid(), id);
        o.addProperty("has_rating", myRating == null ? 0 : Math.max(1, J.l(myRating, "create_time")));
        int[] counts = new int[6];
        double total = 0;
        int n = 0;
        for (JsonObject rt : st.all("race_ratings")) {
            if (!J.is(rt, "race_id", id)) continue;
            int s = Math.max(1, Math.min(5, J.i(rt, "score")));
            counts[s]++;
            total += s;
            n++;
        }
        o.addProperty("avg_score", n == 0 ? 0 : Math.round(total / n * 10) / 10.0);
        for (int s = 1; s <= 5; s++) o.addProperty("rating" + s + "_count", counts[s]);
        o.addProperty("one_key_sign_up_id", J.i(r, "one_key_sign_up_id"));
        o.addProperty("online_marathon_open", J.i(r, "online_marathon_open"));
        for (String k : new String[]{"race_url", "race_url_regulation", "race_url_signup", "url_analysis"}) {
            String v = J.s(r, k, "");
            o.addProperty(k, v.isEmpty() ? "" : req.url(v));
        }
        o.addProperty("race_host", J.s(r, "race_host", ""));
        o.addProperty("race_start_location", J.s(r, "race_start_location", ""));
        o.add("past_score_histories", histories(req, r));
        return o;
    }

    /** Past editions of the race's series with their year, average score and number of ratings. */
    private static JsonArray histories(StubRequest req, JsonObject r) {
        JsonArray a = new JsonArray();
        String series = J.s(r, "series");
        if (series == null) return a;
        List<JsonObject> past = new ArrayList<>();
        for (JsonObject o : req.state().all("races")) {
            if (o != r && series.equals(J.s(o, "series")) && J.l(o, "date") < J.l(r, "date")) past.add(o);
        }
        past.sort(BY_DATE.reversed());
        for (JsonObject p : past) {
            double total = 0;
            int n = 0;
            for (JsonObject rt : req.state().all("race_ratings")) {
                if (J.is(rt, "race_id", J.s(p, "id"))) {
                    total += J.i(rt, "score");
                    n++;
                }
            }
            a.add(J.obj("race_id", J.s(p, "id"), "past_score", J.obj("year",
                    String.valueOf(Dates.field(J.l(p, "date"), Calendar.YEAR)),
                    "score", n == 0 ? 0 : Math.round(total / n * 10) / 10.0, "count", n)));
        }
        return a;
    }

    static JsonObject planOf(State st, String uid, String raceId) {
        for (JsonObject p : st.all("race_plans")) {
            if (J.is(p, "uid", uid) && J.is(p, "race_id", raceId)) return p;
        }
        return null;
    }

    static JsonObject ratingOf(State st, String uid, String raceId) {
        for (JsonObject rt : st.all("race_ratings")) {
            if (J.is(rt, "uid", uid) && J.is(rt, "race_id", raceId)) return rt;
        }
        return null;
    }

    static boolean hasRecord(State st, String uid, String raceId) {
        return recordTime(st, uid, raceId) > 0;
    }

    /** The create_time of the user's result of the race (0 when none): the app reads it as a flag. */
    static long recordTime(State st, String uid, String raceId) {
        for (JsonObject rec : st.all("records")) {
            if (J.is(rec, "uid", uid) && J.b(rec, "is_race") && J.is(rec, "race_id", raceId)) {
                return Math.max(1, J.l(rec, "create_time"));
            }
        }
        return 0;
    }

    /** A plan as PlanedRaceItem reads it (race_id, race_item_id, comment, race_date, race_name, remain_day, ...). */
    private static JsonObject planed(StubRequest req, JsonObject p, boolean withOwner) {
        JsonObject race = req.state().find("races", J.s(p, "race_id"));
        long date = race == null ? 0 : J.l(race, "date");
        long days = Math.max(0, (Dates.dayStart(date) - Dates.today()) / 86400L);
        JsonObject o = J.obj("race_id", J.s(p, "race_id"), "race_item_id", J.s(p, "race_item_id"),
                "comment", J.s(p, "comment", ""), "race_date", date, "race_name", race == null ? "" : J.s(race, "name", ""),
                "remain_day", String.valueOf(days), "create_time", J.l(p, "create_time"));
        if (withOwner) o.add("owner", Shapes.basic(req, J.s(p, "uid")));
        return o;
    }

    // ------------------------------------------------------------------ lists

    private static JsonObject racesAnswer(StubRequest req, List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list) a.add(race(req, r));
        return J.obj("races", a);
    }

    /**
     * getRaces: the races of the month holding "time" (s) in country_id, with an item of type
     * filter_index (-1 any) and in state filter_apply (-1 any, 0 upcoming, 1 sign-up open, 2 past).
     */
    private JsonObject races(StubRequest req) {
        long time = req.lng("time", 0);
        if (time <= 0) time = Dates.now();
        long[] m = Records.month(time);
        String country = req.str("country_id", "0");
        int type = req.integer("filter_index", -1);
        int apply = req.integer("filter_apply", -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : req.state().all("races")) {
            long d = J.l(r, "date");
            if (d < m[0] || d >= m[1]) continue;
            if (!country.equals("0") && !J.is(r, "country_id", country)) continue;
            if (type >= 0 && !hasItemType(r, type)) continue;
            if (apply == 0 && d < Dates.now()) continue;
            if (apply == 1 && !signupOpen(r)) continue;
            if (apply == 2 && d >= Dates.now()) continue;
            list.add(r);
        }
        list.sort(BY_DATE);
        return racesAnswer(req, list);
    }

    private static boolean hasItemType(JsonObject r, int type) {
        for (JsonObject i : J.objs(J.a(r, "items"))) {
            if (J.i(i, "item_type") == type) return true;
        }
        return false;
    }

    /** getRaceList(WithDay): races of country_id between start_date and end_date ("yyyy-MM" or "yyyy-MM-dd"), inclusive. */
    private JsonObject raceList(StubRequest req) {
        String startText = req.need("start_date");
        String endText = req.str("end_date", startText);
        long start = Dates.toSec(startText, 0);
        long endBase = Dates.toSec(endText, start);
        long end = endText.trim().length() <= 7 ? Dates.addMonths(endBase, 1) : endBase + 86400L;
        String country = req.str("country_id", "0");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : req.state().all("races")) {
            long d = J.l(r, "date");
            if (d < start || d >= end) continue;
            if (!country.equals("0") && !J.is(r, "country_id", country)) continue;
            list.add(r);
        }
        list.sort(BY_DATE);
        return racesAnswer(req, list);
    }

    /** Races whose name holds "name" (any case), dated on a day after "time" (s; 0 = any), 20 at most. */
    private JsonObject search(StubRequest req) {
        String name = req.str("name", "").trim().toLowerCase(Locale.ROOT);
        long time = req.lng("time", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : req.state().all("races")) {
            if (!J.s(r, "name", "").toLowerCase(Locale.ROOT).contains(name)) continue;
            if (time > 0 && Dates.dayStart(J.l(r, "date")) <= time) continue;
            list.add(r);
        }
        list.sort(BY_DATE);
        return racesAnswer(req, Shapes.page(list, 0, 20));
    }

    /** RaceCT: the featured upcoming races. */
    private JsonObject mainRaces(StubRequest req) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : req.state().all("races")) {
            if (J.b(r, "featured") && J.l(r, "date") >= Dates.today()) list.add(r);
        }
        list.sort(BY_DATE);
        JsonArray a = new JsonArray();
        for (JsonObject r : list) {
            JsonObject city = req.state().find("cities", J.s(r, "city_id"));
            String status = signupOpen(r) ? "Sign-up open" : J.l(r, "signup_start") > Dates.now() ? "Sign-up soon" : "Sign-up closed";
            String page = J.s(r, "race_url", "").isEmpty() ? "/web/race/" + J.s(r, "id") : J.s(r, "race_url");
            a.add(J.obj("online", J.i(r, "online"), "race_banner", req.url(J.s(r, "banner", "/img/race_banner.png")),
                    "status", status, "date", Dates.fmt(J.l(r, "date"), "yyyy-MM-dd"),
                    "date_str", Dates.fmt(J.l(r, "date"), "yyyy/MM/dd"), "name", J.s(r, "name", ""),
                    "city_id", J.i(r, "city_id"), "place", city == null ? J.s(r, "place", "") : J.s(city, "name"),
                    "url_target", req.url(page), "url_app_entry", req.url("/web/race/" + J.s(r, "id") + "/app"),
                    "race_id", J.i(r, "id")));
        }
        return J.obj("races", a);
    }

    /**
     * RaceModelSection: upcoming races with open sign-up, the other upcoming races, and the recent past,
     * of the races that meet the filter the app sends (see meetsCondition), if it sends one.
     */
    private JsonObject sections(StubRequest req) {
        List<JsonObject> open = new ArrayList<>();
        List<JsonObject> upcoming = new ArrayList<>();
        List<JsonObject> past = new ArrayList<>();
        long now = Dates.now();
        for (JsonObject r : req.state().all("races")) {
            if (!meetsCondition(req, r)) continue;
            long d = J.l(r, "date");
            if (d >= now && signupOpen(r)) open.add(r);
            else if (d >= now) upcoming.add(r);
            else if (d >= now - 90L * 86400L) past.add(r);
        }
        open.sort(BY_DATE);
        upcoming.sort(BY_DATE);
        past.sort(BY_DATE.reversed());
        JsonArray sections = new JsonArray();
        String[] titles = {"Sign-up open", "Upcoming races", "Recent races"};
        List<List<JsonObject>> lists = List.of(open, upcoming, past);
        for (int i = 0; i < 3; i++) {
            if (lists.get(i).isEmpty()) continue;
            sections.add(J.obj("title", titles[i], "races", racesAnswer(req, lists.get(i)).getAsJsonArray("races")));
        }
        return J.obj("sections", sections);
    }

    /**
     * Whether the race meets the filter sent: area_index (R.array.area_items' order, 0 all) is its
     * city's; one of its items is of a ticked TYPE_RACE_* type (types other than marathon, half and
     * triathlon count as TYPE_RACE_OTHER); with race_sign_up 1, its sign-up is open.
     */
    private static boolean meetsCondition(StubRequest req, JsonObject r) {
        if (!req.has("area_index")) return true;
        int area = req.integer("area_index", 0);
        JsonObject city = req.state().find("cities", J.s(r, "city_id"));
        if (area > 0 && (city == null || J.i(city, "area_index") != area)) return false;
        if (req.integer("race_sign_up", 0) == 1 && !signupOpen(r)) return false;
        for (JsonObject i : J.objs(J.a(r, "items"))) {
            int t = J.i(i, "item_type");
            String type = t == 1 ? "TYPE_RACE_MARATHON" : t == 2 ? "TYPE_RACE_HALF" : t == 4 ? "TYPE_RACE_TRIATHLON" : "TYPE_RACE_OTHER";
            if (req.integer(type, 0) == 1) return true;
        }
        return false;
    }

    /** RaceCondition: the user's race filter (the "race_condition" of the user, all types by default). */
    private JsonObject condition(StubRequest req) {
        JsonObject c = J.o(req.user(), "race_condition");
        if (c == null) {
            c = J.obj("area_index", 0, "race_item_info", J.obj("TYPE_RACE_OTHER", 1, "TYPE_RACE_MARATHON", 1,
                    "TYPE_RACE_HALF", 1, "TYPE_RACE_TRIATHLON", 1), "race_sign_up", 0);
        }
        return c.deepCopy();
    }

    /** This year's race results of the user: "race_year", "race_count". */
    private JsonObject raceCount(StubRequest req) {
        int year = Dates.field(Dates.now(), Calendar.YEAR);
        long[] y = Records.year(year);
        int n = 0;
        for (JsonObject rec : req.state().all("records")) {
            if (J.is(rec, "uid", req.uid()) && J.b(rec, "is_race") && Records.date(rec) >= y[0] && Records.date(rec) < y[1]) n++;
        }
        return J.obj("race_year", String.valueOf(year), "race_count", String.valueOf(n));
    }

    private JsonObject frameLogo(StubRequest req) {
        JsonObject r = needRace(req.state(), req.need("race_id"));
        String logo = J.s(r, "logo", "");
        JsonObject o = J.obj("race_name", J.s(r, "name", ""), "has_logo", logo.isEmpty() ? 0 : 1);
        if (!logo.isEmpty()) {
            o.addProperty("race_logo", req.url(logo));
            o.addProperty("width", 64);
            o.addProperty("height", 64);
        }
        return o;
    }

    /** OnlineRace: the upcoming online races with the user's sign-up state. */
    private JsonObject onlineRaces(StubRequest req) {
        JsonArray a = new JsonArray();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : req.state().all("races")) {
            if (J.b(r, "online") && J.l(r, "date") >= Dates.today()) list.add(r);
        }
        list.sort(BY_DATE);
        for (JsonObject r : list) {
            String id = J.s(r, "id");
            boolean signed = SignupArea.signupOf(req.state(), req.uid(), id) != null;
            int status = signed ? 2 : signupOpen(r) ? 1 : 0;
            String page = J.s(r, "race_url", "").isEmpty() ? "/web/race/" + id : J.s(r, "race_url");
            a.add(J.obj("ads_icon", req.url(J.s(r, "banner", "/img/race_banner.png")), "url_introduction", req.url(page),
                    "url_confirm", req.url(page + "/confirm"), "ads_height", 160, "sign_up_status", status,
                    "sign_up_token", signed ? State.md5("signup" + id + req.uid()).substring(0, 12) : "",
                    "sign_up_status_str", status == 2 ? "Signed up" : status == 1 ? "Sign up now" : "Sign-up closed"));
        }
        return J.obj("race_info", a);
    }

    private JsonObject status(StubRequest req) {
        String id = needRace(req.state(), req.need("race_id")).get("id").getAsString();
        JsonObject rating = ratingOf(req.state(), req.uid(), id);
        return J.obj("bHasRecord", recordTime(req.state(), req.uid(), id),
                "bHasRating", rating == null ? 0 : Math.max(1, J.l(rating, "create_time")));
    }

    // ------------------------------------------------------------------ results of a user

    static String hms(long sec) {
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60);
    }

    /**
     * getBestRaces: longest distance and time, fastest 5K and 10K of the user's runs, and the
     * personal bests of marathon (1) and half marathon (2) races.
     */
    private JsonObject bestRaces(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        JsonObject longest = null;
        JsonObject longTime = null;
        JsonObject fast5 = null;
        JsonObject fast10 = null;
        JsonObject pbFull = null;
        JsonObject pbHalf = null;
        for (JsonObject r : Records.of(st, uid, req.uid())) {
            if (Records.sport(r) != Records.SPORT_RUN) continue;
            if (longest == null || J.d(r, "distance") > J.d(longest, "distance")) longest = r;
            if (longTime == null || J.l(r, "time_interval") > J.l(longTime, "time_interval")) longTime = r;
            long t5 = FeedArea.bestTime(r, 5);
            if (t5 > 0 && (fast5 == null || t5 < FeedArea.bestTime(fast5, 5))) fast5 = r;
            long t10 = FeedArea.bestTime(r, 10);
            if (t10 > 0 && (fast10 == null || t10 < FeedArea.bestTime(fast10, 10))) fast10 = r;
            if (J.b(r, "is_race")) {
                int type = J.i(r, "workout_type");
                long official = J.l(r, "race_official_time");
                if (type == 1 && (pbFull == null || official < J.l(pbFull, "race_official_time"))) pbFull = r;
                if (type == 2 && (pbHalf == null || official < J.l(pbHalf, "race_official_time"))) pbHalf = r;
            }
        }
        JsonObject o = new JsonObject();
        if (longest != null) o.add("longest_distance", J.obj("longest_distance_id", J.s(longest, "id"),
                "longest_distance_value", String.valueOf(J.d(longest, "distance"))));
        if (longTime != null) o.add("longest_time", J.obj("longest_time_id", J.s(longTime, "id"),
                "longest_time_value", hms(J.l(longTime, "time_interval"))));
        if (fast5 != null) o.add("fast_5k", J.obj("5k_id", J.s(fast5, "id"), "5k_time", hms(FeedArea.bestTime(fast5, 5))));
        if (fast10 != null) o.add("fast_10k", J.obj("10k_id", J.s(fast10, "id"), "10k_time", hms(FeedArea.bestTime(fast10, 10))));
        JsonArray best = new JsonArray();
        if (pbFull != null) best.add(J.obj("raceRecordId", J.s(pbFull, "id"), "raceType", 1,
                "raceValue", hms(J.l(pbFull, "race_official_time"))));
        if (pbHalf != null) best.add(J.obj("raceRecordId", J.s(pbHalf, "id"), "raceType", 2,
                "raceValue", hms(J.l(pbHalf, "race_official_time"))));
        o.add("bestRaces", best);
        return o;
    }

    /** RaceItemNew: the user's race results grouped by type (1, 2, 8, 11, 30 and 0 for the rest), newest first. */
    private JsonObject userRaces(StubRequest req) {
        State st = req.state();
        int[] order = {1, 2, 0, 8, 11, 30};
        JsonArray groups = new JsonArray();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : Records.of(st, req.queryUid(), req.uid())) {
            if (J.b(r, "is_race")) mine.add(r);
        }
        for (int type : order) {
            JsonArray races = new JsonArray();
            for (JsonObject r : mine) {
                int t = J.i(r, "workout_type");
                int group = (t == 1 || t == 2 || t == 8 || t == 11 || t == 30) ? t : 0;
                if (group != type) continue;
                JsonObject race = st.find("races", J.s(r, "race_id"));
                races.add(J.obj("race_record_id", J.s(r, "id"), "race_name", race == null ? "" : J.s(race, "name", ""),
                        "race_type", t, "race_date", Dates.fmt(Records.date(r), "yyyy/MM/dd"),
                        "race_result", hms(J.l(r, "race_official_time") > 0 ? J.l(r, "race_official_time") : J.l(r, "time_interval"))));
            }
            if (races.size() > 0) groups.add(J.obj("type", type, "races", races));
        }
        return J.obj("race_records", groups);
    }

    // ------------------------------------------------------------------ plans

    private List<JsonObject> plansOf(State st, String raceId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.all("race_plans")) {
            if (J.is(p, "race_id", raceId)) list.add(p);
        }
        list.sort((a, b) -> Long.compare(J.l(b, "create_time"), J.l(a, "create_time")));
        return list;
    }

    /** PlanedRaceItem list of a race ("plans"), paged by start and count. */
    private JsonObject plans(StubRequest req) {
        JsonObject race = needRace(req.state(), req.need("race_id"));
        JsonArray a = new JsonArray();
        for (JsonObject p : Shapes.page(plansOf(req.state(), J.s(race, "id")), req.integer("start", 0), req.integer("count", 10))) {
            a.add(planed(req, p, true));
        }
        return J.obj("plans", a);
    }

    /** RacePlan list of a race ("plans"): plan_id, item, comment, owner, likes, comments. */
    private JsonObject plansNew(StubRequest req) {
        JsonObject race = needRace(req.state(), req.need("race_id"));
        JsonArray a = new JsonArray();
        for (JsonObject p : Shapes.page(plansOf(req.state(), J.s(race, "id")), req.integer("start", 0), req.integer("count", 10))) {
            JsonArray likes = J.a(p, "likes");
            JsonArray comments = Shapes.comments(req, J.a(p, "comments"));
            a.add(J.obj("plan_id", J.s(p, "id"), "race_item_id", J.s(p, "race_item_id"), "comment", J.s(p, "comment", ""),
                    "owner", Shapes.basic(req, J.s(p, "uid")), "like_cnt", likes.size(),
                    "is_liked", Shapes.has(likes, req.uid()) ? 1 : 0, "comment_cnt", comments.size(), "comments", comments));
        }
        return J.obj("plans", a);
    }

    /** The user's plans of races to come, soonest first. */
    private JsonObject plansByUser(StubRequest req) {
        State st = req.state();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : st.all("race_plans")) {
            JsonObject race = st.find("races", J.s(p, "race_id"));
            if (J.is(p, "uid", req.queryUid()) && race != null && J.l(race, "date") >= Dates.today()) list.add(p);
        }
        list.sort(Comparator.comparingLong(p -> J.l(st.find("races", J.s(p, "race_id")), "date")));
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(planed(req, p, true));
        return J.obj("plans", a);
    }

    /** One plan per user and race: a new item replaces the old one. Only races to come take plans. */
    private JsonObject addPlan(StubRequest req) {
        State st = req.state();
        JsonObject race = needRace(st, req.need("race_id"));
        String itemId = req.need("race_item_id");
        if (item(race, itemId) == null) throw StubError.fail("no such race item");
        if (J.l(race, "date") < Dates.today()) throw StubError.fail("the race is over");
        JsonObject p = planOf(st, req.uid(), J.s(race, "id"));
        if (p == null) {
            p = st.insert("race_plans", J.obj("uid", Long.parseLong(req.uid()), "race_id", J.l(race, "id"),
                    "likes", new JsonArray(), "comments", new JsonArray()));
        }
        p.addProperty("race_item_id", Long.parseLong(itemId));
        p.addProperty("comment", req.str("comment", J.s(p, "comment", "")));
        p.addProperty("create_time", Dates.now());
        return J.obj("plan_id", J.s(p, "id"));
    }

    private JsonObject removePlan(StubRequest req) {
        State st = req.state();
        JsonObject p = planOf(st, req.uid(), req.need("race_id"));
        if (p == null) throw StubError.fail("no plan for this race");
        String item = req.str("race_item_id");
        if (item != null && !item.isEmpty() && !J.is(p, "race_item_id", item)) throw StubError.fail("no plan for this item");
        J.remove(st.list("race_plans"), p);
        return null;
    }

    /**
     * The user's bib number for an item of a race (whose result analysis looks it up): kept in
     * "bib_numbers" {uid, race_id, race_item_id, bib_number}, and on the user's plan of the race.
     */
    private JsonObject bib(StubRequest req) {
        State st = req.state();
        JsonObject race = needRace(st, req.need("race_id"));
        String itemId = req.need("race_item_id");
        if (item(race, itemId) == null) throw StubError.fail("no such race item");
        String bib = req.need("bib_number");
        JsonObject entry = null;
        for (JsonObject b : st.all("bib_numbers")) {
            if (J.is(b, "uid", req.uid()) && J.is(b, "race_id", J.s(race, "id"))) entry = b;
        }
        if (entry == null) {
            entry = st.insert("bib_numbers", J.obj("uid", Long.parseLong(req.uid()), "race_id", J.l(race, "id")));
        }
        entry.addProperty("race_item_id", Long.parseLong(itemId));
        entry.addProperty("bib_number", bib);
        JsonObject p = planOf(st, req.uid(), J.s(race, "id"));
        if (p != null) p.addProperty("bib_number", bib);
        return null;
    }

    // ------------------------------------------------------------------ ratings

    private JsonObject ratings(StubRequest req) {
        State st = req.state();
        JsonObject race = needRace(st, req.need("race_id"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject rt : st.all("race_ratings")) {
            if (J.is(rt, "race_id", J.s(race, "id"))) list.add(rt);
        }
        list.sort((a, b) -> Long.compare(J.l(b, "create_time"), J.l(a, "create_time")));
        JsonArray a = new JsonArray();
        for (JsonObject rt : Shapes.page(list, req.integer("start", 0), req.integer("count", 10))) {
            JsonArray likes = J.a(rt, "likes");
            JsonArray comments = Shapes.comments(req, J.a(rt, "comments"));
            a.add(J.obj("rating_id", J.s(rt, "id"), "score", J.i(rt, "score"), "comment", J.s(rt, "comment", ""),
                    "owner", Shapes.basic(req, J.s(rt, "uid")), "like_cnt", likes.size(),
                    "is_liked", Shapes.has(likes, req.uid()) ? 1 : 0, "comment_cnt", comments.size(), "comments", comments));
        }
        return J.obj("ratings", a);
    }

    /** Score 1 to 5 and a description; a second rating of the same race replaces the first. */
    private JsonObject addRating(StubRequest req) {
        State st = req.state();
        JsonObject race = needRace(st, req.need("race_id"));
        int score = req.integer("score", 0);
        if (score < 1 || score > 5) throw StubError.fail("score must be 1 to 5");
        if (J.l(race, "date") > Dates.now()) throw StubError.fail("the race has not taken place yet");
        JsonObject rt = ratingOf(st, req.uid(), J.s(race, "id"));
        if (rt == null) {
            rt = st.insert("race_ratings", J.obj("uid", Long.parseLong(req.uid()), "race_id", J.l(race, "id"),
                    "likes", new JsonArray(), "comments", new JsonArray()));
        }
        rt.addProperty("score", score);
        rt.addProperty("comment", req.str("description", ""));
        rt.addProperty("create_time", Dates.now());
        return J.obj("rating_id", J.s(rt, "id"));
    }

    // ------------------------------------------------------------------ likes and comments

    private JsonObject like(StubRequest req, String coll, String id) {
        JsonObject o = req.state().find(coll, id);
        if (o == null) throw StubError.fail("not found: " + id);
        boolean liked = Shapes.toggle(J.a(o, "likes"), req.uid());
        return J.obj("isLike", liked ? 1 : 0, "like_cnt", J.a(o, "likes").size());
    }

    private JsonObject likeOnce(StubRequest req, String coll, String id) {
        JsonObject o = req.state().find(coll, id);
        if (o == null) throw StubError.fail("not found: " + id);
        JsonArray likes = J.a(o, "likes");
        if (!Shapes.toggle(likes, req.uid())) {
            Shapes.toggle(likes, req.uid());
        }
        return J.obj("isLike", 1, "like_cnt", likes.size());
    }

    private JsonObject comment(StubRequest req, String coll, String id) {
        JsonObject o = req.state().find(coll, id);
        if (o == null) throw StubError.fail("not found: " + id);
        String text = req.str("comment", "").trim();
        if (text.isEmpty()) throw StubError.fail("empty comment");
        JsonObject c = Shapes.addComment(req, o, text, null);
        return J.obj("comment_id", J.l(c, "comment_id"));
    }
}
