// Stand-in of the app's server, written for this project's tests and start: log in, sign up, users.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Accounts and profiles: login.php (e-mail + password), signup.php (refuses a known e-mail with
 * error_type 3), fbLogin.php (finds or creates the account of a Facebook uid), fbLogout.php (ends the
 * session), setupCtUser.php, the profile (getUserInfo / updateUserInfo), monthly goals ("goals":
 * {uid, year_month "yyyy-MM", run, bike, swim} km), settings (privacy, sport mode, language, push
 * registration id, login time), follow and block checks, phone verification and weights ("weights":
 * {uid, date s, weight kg}).
 *
 * Seed users ("users"): id, email, password, name, birth_year/month/day, height, weight,
 * max_heart_rate, gender_id, country_id, city_id, unit, language_id, img (a path served here),
 * phone, phone_verified, fb_uid, sport_mode, privacy, ...
 */
final class UsersArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.open("login.php", this::login);
        reg.open("signup.php", this::signup);
        reg.open("fbLogin.php", this::fbLogin);
        reg.main("fbLogout.php", this::logout);
        reg.main("setupCtUser.php", this::setupCtUser);
        reg.main("getUserInfo.php", this::userInfo);
        reg.main("updateUserInfo.php", this::updateInfo);
        reg.main("getPersonalGoal.php", this::goal);
        reg.main("setPersonalGoal.php", this::setGoal);
        reg.main("getUserGoalMsg.php", this::goalMsg);
        reg.main("setLoginTime.php", this::loginTime);
        reg.main("UpdateGCMRegistrationIdNew.php", this::registrationId);
        reg.main("isFollowedFriend.php", req -> J.obj("isFollowed",
                Shapes.follows(req.state(), req.uid(), req.need("fid")) ? "1" : "0"));
        reg.main("isFriendBlock.php", this::isBlock);
        reg.main("getPrivacySetting.php", req -> J.obj("default_privacy", String.valueOf(J.i(req.user(), "privacy"))));
        reg.main("setPrivacySetting.php", this::setPrivacy);
        reg.main("getUserSportMode.php", req -> J.obj("sport_mode", J.i(req.user(), "sport_mode")));
        reg.main("setUserSportMode.php", this::setSportMode);
        reg.main("setUserLanguage.php", this::setLanguage);
        reg.main("isPhoneVerify.php", this::phoneState);
        reg.main("setVerifyPhone.php", this::sendPhoneCode);
        reg.main("verifyPhoneCode.php", this::verifyPhone);
        reg.main("getUserWeight.php", this::weights);
        reg.main("setUserWeight.php", this::addWeight);
    }

    /** MdbLogin: "uid", "signature"; a wrong e-mail or password fails. */
    private JsonObject login(StubRequest req) {
        State st = req.state();
        JsonObject u = st.userByEmail(req.str("email"));
        String pw = req.str("password");
        if (u == null || pw == null || !pw.equals(J.s(u, "password"))) {
            throw StubError.fail("wrong e-mail or password");
        }
        registration(u, req);
        String uid = J.s(u, "id");
        return J.obj("uid", uid, "signature", st.openSession(uid, pw));
    }

    /** MdbLogin after an OK; error_type 3 when the e-mail has an account. */
    private JsonObject signup(StubRequest req) {
        State st = req.state();
        String email = req.need("email");
        String pw = req.need("password");
        if (!email.contains("@")) throw StubError.fail("invalid e-mail");
        if (st.userByEmail(email) != null) {
            throw new StubError(StubError.SIGNUP_EMAIL_EXIST, "this e-mail already has an account");
        }
        JsonObject u = newUser(st, req.str("name", email.substring(0, email.indexOf('@'))), email);
        u.addProperty("password", pw);
        String uid = J.s(u, "id");
        return J.obj("uid", uid, "signature", st.openSession(uid, pw));
    }

    /** MdbFbLogin: "uid", "signature", "is_new"; the token's password is fb_uid + access_token. */
    private JsonObject fbLogin(StubRequest req) {
        State st = req.state();
        String fbUid = req.need("fb_uid");
        String access = req.need("access_token");
        JsonObject u = st.find("users", "fb_uid", fbUid);
        boolean isNew = false;
        if (u == null) {
            String email = req.str("email");
            u = (email == null || email.isEmpty()) ? null : st.userByEmail(email);
            if (u == null) {
                String name = (email != null && email.contains("@")) ? email.substring(0, email.indexOf('@')) : "fb" + fbUid;
                u = newUser(st, name, email);
                isNew = true;
            }
            u.addProperty("fb_uid", fbUid);
        }
        registration(u, req);
        String uid = J.s(u, "id");
        return J.obj("uid", uid, "signature", st.openSession(uid, fbUid + access), "is_new", isNew ? 1 : 0);
    }

    private static JsonObject newUser(State st, String name, String email) {
        JsonObject u = J.obj("name", name, "email", email, "country_id", 1, "city_id", 0, "unit", 1,
                "language_id", 2, "gender_id", 0, "birth_year", 0, "birth_month", 0, "birth_day", 0,
                "height", 0, "weight", 0, "max_heart_rate", 0, "img", "", "phone", "", "phone_verified", 0,
                "sport_mode", 1, "privacy", 0, "created", Dates.now());
        return st.insert("users", u);
    }

    private static void registration(JsonObject u, StubRequest req) {
        String reg = req.str("registration_id");
        if (reg != null && !reg.isEmpty()) u.addProperty("registration_id", reg);
    }

    /** Ends the session the request's token belongs to. */
    private JsonObject logout(StubRequest req) {
        State.Session s = req.state().session(req.uid(), req.str("token"));
        if (s != null) s.expired = true;
        return null;
    }

    private JsonObject setupCtUser(StubRequest req) {
        req.user().addProperty("ct_user", 1);
        return null;
    }

    // ------------------------------------------------------------------ profile and settings

    /**
     * The profile form (multipart, with an optional picture "file"). Values are checked like a form
     * would: a name, a known country and city (-1, none chosen, and a city of another country leave
     * no city), unit 1 or 2, sane numbers.
     */
    private JsonObject updateInfo(StubRequest req) {
        State st = req.state();
        JsonObject u = req.user();
        String name = req.str("name", J.s(u, "name", "")).trim();
        if (name.isEmpty()) throw StubError.fail("name needed");
        int country = req.integer("country_id", J.i(u, "country_id"));
        if (country != 0 && st.find("countries", country) == null) throw StubError.fail("unknown country");
        int city = req.integer("city_id", J.i(u, "city_id"));
        if (city > 0) {
            JsonObject c = st.find("cities", city);
            if (c == null) throw StubError.fail("unknown city");
            // The form lists the cities of the country the user had when it opened, so a new
            // country comes with a city of the old one: the profile then has no city.
            if (!J.is(c, "country_id", country)) city = 0;
        } else {
            city = 0;
        }
        int unit = req.integer("unit", J.i(u, "unit", 1));
        if (unit != 1 && unit != 2) throw StubError.fail("unit must be 1 or 2");
        double height = req.dbl("height", J.d(u, "height"));
        double weight = req.dbl("weight", J.d(u, "weight"));
        if (height < 0 || height > 300 || weight < 0 || weight > 500) throw StubError.fail("height or weight out of range");
        u.addProperty("name", name);
        for (String k : new String[]{"birth_year", "birth_month", "birth_day", "max_heart_rate", "gender_id", "language_id"}) {
            if (req.has(k)) u.addProperty(k, req.integer(k, J.i(u, k)));
        }
        u.add("height", Records.num(height));
        u.add("weight", Records.num(weight));
        u.addProperty("country_id", country);
        u.addProperty("city_id", city);
        u.addProperty("unit", unit);
        StubRequest.FilePart f = req.file("file");
        if (f != null && f.bytes.length > 0) u.addProperty("img", st.storeImage(f.bytes, f.filename));
        return null;
    }

    /** UserProfile.Goal: the month's sums, calories and likes, and the goal (HasGoal, Goal*Dist). */
    private JsonObject goal(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        int year = req.integer("query_year", Dates.field(Dates.now(), java.util.Calendar.YEAR));
        int month = req.integer("query_month", Dates.field(Dates.now(), java.util.Calendar.MONTH) + 1);
        long[] m = Records.month(year, month);
        int calories = 0;
        int likes = 0;
        for (JsonObject r : Records.of(st, uid, req.uid())) {
            long d = Records.date(r);
            if (d < m[0] || d >= m[1]) continue;
            calories += J.i(r, "calories");
            likes += J.a(r, "likes").size();
        }
        JsonObject g = Records.goal(st, uid, m[0]);
        JsonObject o = J.obj("year", year, "month", month, "Calories", calories, "LikeCnt", likes,
                "SumRunDist", Records.sum(st, uid, Records.SPORT_RUN, m[0], m[1]),
                "SumBikeDist", Records.sum(st, uid, Records.SPORT_BIKE, m[0], m[1]),
                "SumSwimDist", Records.sum(st, uid, Records.SPORT_SWIM, m[0], m[1]),
                "HasGoal", g == null ? 0 : 1);
        if (g != null) {
            o.addProperty("GoalRunDist", J.d(g, "run"));
            o.addProperty("GoalBikeDist", J.d(g, "bike"));
            o.addProperty("GoalSwimDist", J.d(g, "swim"));
        }
        return o;
    }

    /** Sets the goals of year/month (a negative goal counts as none; all none removes the goal). */
    private JsonObject setGoal(StubRequest req) {
        State st = req.state();
        int year = req.integer("year", 0);
        int month = req.integer("month", 0);
        if (year < 1970 || month < 1 || month > 12) throw StubError.fail("bad month");
        double run = Math.max(0, req.dbl("goal_run_dist", 0));
        double bike = Math.max(0, req.dbl("goal_bike_dist", 0));
        double swim = Math.max(0, req.dbl("goal_swim_dist", 0));
        long[] m = Records.month(year, month);
        JsonObject g = Records.goal(st, req.uid(), m[0]);
        if (run == 0 && bike == 0 && swim == 0) {
            if (g != null) J.remove(st.list("goals"), g);
            return null;
        }
        if (g == null) {
            g = J.obj("uid", Long.parseLong(req.uid()), "year_month", Dates.fmt(m[0], "yyyy-MM"));
            st.list("goals").add(g);
        }
        g.add("run", Records.num(run));
        g.add("bike", Records.num(bike));
        g.add("swim", Records.num(swim));
        return null;
    }

    /** "msg": needSetting (no goal for this month yet) and the text shown on the goal screen. */
    private JsonObject goalMsg(StubRequest req) {
        long[] m = Records.month(Dates.now());
        boolean need = Records.goal(req.state(), req.uid(), m[0]) == null;
        return J.obj("msg", J.obj("needSetting", need,
                "msg", need ? "Set your goals for " + Dates.fmt(m[0], "MMMM yyyy") : ""));
    }

    private JsonObject loginTime(StubRequest req) {
        JsonObject u = req.user();
        u.addProperty("login_time", Dates.now());
        u.addProperty("login_device", req.str("device", ""));
        return null;
    }

    private JsonObject registrationId(StubRequest req) {
        JsonObject u = req.user();
        u.addProperty("registration_id", req.need("registration_id"));
        u.addProperty("app_version", req.str("app_version", ""));
        u.addProperty("app_system", req.str("app_system", ""));
        return null;
    }

    private JsonObject isBlock(StubRequest req) {
        String fid = req.need("fid");
        boolean blocked = false;
        for (JsonObject b : req.state().all("blocks")) {
            if (J.is(b, "uid", req.uid()) && J.is(b, "fid", fid)) blocked = true;
        }
        return J.obj("isBlock", blocked ? "1" : "0");
    }

    /** Default privacy of new records: 0 public, 1 followers, 4 private. */
    private JsonObject setPrivacy(StubRequest req) {
        int p = req.integer("privacy", -1);
        if (p != 0 && p != 1 && p != 4) throw StubError.fail("unknown privacy");
        req.user().addProperty("privacy", p);
        return null;
    }

    private JsonObject setSportMode(StubRequest req) {
        int mode = req.integer("mode", -1);
        if (mode < 0 || mode > 3) throw StubError.fail("unknown sport mode");
        req.user().addProperty("sport_mode", mode);
        return null;
    }

    private JsonObject setLanguage(StubRequest req) {
        int lang = req.integer("language_id", 0);
        if (lang <= 0) throw StubError.fail("unknown language");
        req.user().addProperty("language_id", lang);
        return null;
    }

    // ------------------------------------------------------------------ phone verification

    /** "isVerify" 1 for a verified phone, 0 otherwise; "phone". */
    private JsonObject phoneState(StubRequest req) {
        JsonObject u = req.user();
        return J.obj("isVerify", J.b(u, "phone_verified") ? 1 : 0, "phone", J.s(u, "phone", ""));
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[\\s()+-]", "");
    }

    /**
     * Sends a code to the phone: a new 6-digit code kept on the user as "phone_code" (with
     * "phone_pending"); tests read it from the state, as a user reads the text message.
     */
    private JsonObject sendPhoneCode(StubRequest req) {
        String phone = digits(req.str("phone"));
        if (!phone.matches("\\d{8,15}")) {
            throw new StubError(StubError.FAIL, "invalid phone number", J.obj("phone_verify_error_msg", "invalid phone number"));
        }
        State st = req.state();
        for (JsonObject o : st.all("users")) {
            if (o != req.user() && J.b(o, "phone_verified") && phone.equals(digits(J.s(o, "phone")))) {
                throw new StubError(StubError.FAIL, "phone number in use",
                        J.obj("phone_verify_error_msg", "this phone number is already verified by another account"));
            }
        }
        JsonObject u = req.user();
        u.addProperty("phone_pending", phone);
        u.addProperty("phone_code", st.code(6));
        u.addProperty("phone_code_time", Dates.now());
        return null;
    }

    /** Checks the code the stand-in issued for that phone (valid 10 minutes); the phone becomes verified. */
    private JsonObject verifyPhone(StubRequest req) {
        JsonObject u = req.user();
        String phone = digits(req.str("phone"));
        String code = req.str("code", "").trim();
        String msg = null;
        if (J.s(u, "phone_code") == null || !phone.equals(J.s(u, "phone_pending"))) msg = "no code was sent to this phone";
        else if (Dates.now() - J.l(u, "phone_code_time") > 600) msg = "the code has expired";
        else if (!code.equals(J.s(u, "phone_code"))) msg = "wrong code";
        if (msg != null) throw new StubError(StubError.FAIL, msg, J.obj("phone_verify_error_msg", msg));
        u.addProperty("phone", phone);
        u.addProperty("phone_verified", 1);
        u.remove("phone_code");
        u.remove("phone_pending");
        return null;
    }

    // ------------------------------------------------------------------ weight

    /** UserWeight: "weight_array" [{date, weight, bmi}] of the user between date_start and date_end (s). */
    private JsonObject weights(StubRequest req) {
        return J.obj("weight_array", weightArray(req, req.lng("date_start", 0), req.lng("date_end", Long.MAX_VALUE)));
    }

    private static JsonArray weightArray(StubRequest req, long from, long to) {
        JsonObject u = req.user();
        double h = J.d(u, "height") / 100.0;
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject w : req.state().all("weights")) {
            if (J.is(w, "uid", req.uid()) && J.l(w, "date") >= from && J.l(w, "date") <= to) list.add(w);
        }
        list.sort(java.util.Comparator.comparingLong(w -> J.l(w, "date")));
        JsonArray a = new JsonArray();
        for (JsonObject w : list) {
            double bmi = h > 0 ? Records.round(J.d(w, "weight") / (h * h)) : 0;
            a.add(J.obj("date", J.l(w, "date"), "weight", J.d(w, "weight"), "bmi", bmi));
        }
        return a;
    }

    /** A weight at time_stamp (s; one per day, a second one replaces it); answers the weights of the last 90 days. */
    private JsonObject addWeight(StubRequest req) {
        State st = req.state();
        double weight = req.dbl("weight", -1);
        if (weight <= 0 || weight > 500) throw StubError.fail("weight out of range");
        long ts = req.lng("time_stamp", Dates.now());
        if (ts > 100000000000L) ts /= 1000L;
        JsonObject w = null;
        for (JsonObject o : st.all("weights")) {
            if (J.is(o, "uid", req.uid()) && Dates.dayStart(J.l(o, "date")) == Dates.dayStart(ts)) w = o;
        }
        if (w == null) {
            w = J.obj("uid", Long.parseLong(req.uid()));
            st.list("weights").add(w);
        }
        w.addProperty("date", ts);
        w.addProperty("weight", weight);
        req.user().add("weight", Records.num(weight));
        return J.obj("weight_array", weightArray(req, ts - 90L * 86400L, Long.MAX_VALUE));
    }

    /** UserProfile.getInstance: uid, name, birth_*, height, weight, max_heart_rate, gender_id, ... */
    private JsonObject userInfo(StubRequest req) {
        return profile(req, req.user());
    }

    /** The profile fields UserProfile.getInstance reads, of any user. */
    static JsonObject profile(StubRequest req, JsonObject u) {
        JsonObject o = J.obj("uid", J.s(u, "id"), "name", J.s(u, "name", ""));
        for (String k : new String[]{"birth_year", "birth_month", "birth_day", "height", "weight",
                "max_heart_rate", "gender_id", "country_id", "unit", "city_id", "language_id"}) {
            if (u.has(k)) o.add(k, u.get(k));
        }
        o.addProperty("img_url", imgUrl(req, u));
        return o;
    }

    /** The full URL of a user's picture ("" when none). */
    static String imgUrl(StubRequest req, JsonObject u) {
        String img = J.s(u, "img", "");
        return img.isEmpty() ? "" : req.url(img);
    }
}
