// Stand-in of the app's server, written for this project's tests and start: clubs (groups) and their challenges.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Clubs (MwClub): my clubs, search, a club's page, settings, members, invitations, applications,
 * kicking and leaving, rankings, notification switches and challenges.
 *
 * "groups": {id, name, logo (path), permission "10" public / "0" private, property, pw (join password,
 * absent when none), child_number, created, members [{uid, level 10 admin / 3 member, joined}],
 * invites [{uid, from, time}], applicants [{uid, time}]}. The level a user has in a club
 * (level_in_club): 10 admin, 3 member, 2 invited, 1 applied, 0 none. A club with a password is
 * joined at once (the app checks the password the club answers, the request does not carry it);
 * other clubs take an application that an admin answers.
 * "challenges": {id, club_id, name, type (0 km, 1 workouts), goal (0 = none), start, end (s, the end is
 * the first second after the last day), description, medal (path), uid (creator), created}; a user's
 * progress is computed from his records in [start, end).
 */
final class ClubsArea implements Area {

    static final int ADMIN = 10;
    static final int MEMBER = 3;
    static final int INVITED = 2;
    static final int APPLIED = 1;

    @Override
    public void register(Registry reg) {
        reg.main("getMyClub.php", this::myClubs);
        reg.main("searchClubList.php", this::search);
        reg.main("getClub.php", this::club);
        reg.main("getClubInfo.php", this::clubInfo);
        reg.main("getClubMembers.php", this::members);
        reg.main("getClubApplicant.php", this::applicants);
        reg.main("searchMoreUser.php", this::searchUsers);
        reg.main("updateClub.php", this::update);
        reg.main("clubInvite.php", this::invite);
        reg.main("sendClubApply.php", this::apply);
        reg.main("replyClubInviteOrApply.php", this::reply);
        reg.main("leaveClub.php", this::leave);
        reg.main("clubKickMember.php", this::kick);
        reg.main("getClubRanking.php", this::ranking);
        reg.main("getNotifySetting.php", this::notifySettings);
        reg.main("setNotifySetting.php", this::setNotifySetting);
        reg.main("getClubChallenges.php", this::clubChallenges);
        reg.main("getMyChallenges.php", this::myChallenges);
        reg.main("getChallengeInfo.php", this::challengeInfo);
        reg.main("getFinishChallengers.php", this::challengers);
        reg.main("createChallenge.php", this::createChallenge);
    }

    // ------------------------------------------------------------------ membership

    static JsonObject member(JsonObject g, String uid) {
        for (JsonObject m : J.objs(J.a(g, "members"))) {
            if (J.is(m, "uid", uid)) return m;
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String uid) {
        for (JsonObject o : J.objs(list)) {
            if (J.is(o, "uid", uid)) return o;
        }
        return null;
    }

    /** The level of uid in the club: 10 admin, 3 member, 2 invited, 1 applied, 0 none. */
    static int level(JsonObject g, String uid) {
        JsonObject m = member(g, uid);
        if (m != null) return J.i(m, "level", MEMBER) >= ADMIN ? ADMIN : MEMBER;
        if (find(J.a(g, "invites"), uid) != null) return INVITED;
        if (find(J.a(g, "applicants"), uid) != null) return APPLIED;
        return 0;
    }

    static List<String> memberIds(JsonObject g) {
        List<String> ids = new ArrayList<>();
        for (JsonObject m : J.objs(J.a(g, "members"))) ids.add(J.s(m, "uid"));
        return ids;
    }

    private static JsonObject club(StubRequest req, String id) {
        if (id == null || id.trim().isEmpty()) throw StubError.fail("missing club_id");
        JsonObject g = req.state().find("groups", id.trim());
        if (g == null) throw StubError.fail("This club no longer exists.");
        return g;
    }

    private static JsonObject asMember(StubRequest req, String id) {
        JsonObject g = club(req, id);
        if (member(g, req.uid()) == null) throw StubError.fail("Only members of the club can do this.");
        return g;
    }

    private static JsonObject asAdmin(StubRequest req, String id) {
        JsonObject g = club(req, id);
        if (level(g, req.uid()) != ADMIN) throw StubError.fail("Only the club's managers can do this.");
        return g;
    }

    private static void addMember(JsonObject g, String uid, int level) {
        J.remove(J.a(g, "invites"), find(J.a(g, "invites"), uid));
        J.remove(J.a(g, "applicants"), find(J.a(g, "applicants"), uid));
        if (member(g, uid) == null) {
            J.a(g, "members").add(J.obj("uid", Long.parseLong(uid), "level", level, "joined", Dates.now()));
        }
    }

    /** Total distance (km) of the members' records. */
    static int totalDistance(State st, JsonObject g) {
        Set<String> ids = new HashSet<>(memberIds(g));
        double d = 0;
        for (JsonObject r : st.all("records")) {
            if (ids.contains(J.s(r, "uid"))) d += J.d(r, "distance");
        }
        return (int) Math.round(d);
    }

    /** A club as Group reads it, with the user's level in it. */
    static JsonObject clubJson(StubRequest req, JsonObject g) {
        String logo = J.s(g, "logo", "");
        JsonObject o = J.obj("club_id", J.s(g, "id"), "name", J.s(g, "name", ""),
                "club_logo", logo.isEmpty() ? "" : req.url(logo), "club_member_num", J.a(g, "members").size(),
                "club_permission", J.s(g, "permission", "10"), "club_property", J.s(g, "property", "0"),
                "club_total_distance", totalDistance(req.state(), g), "level_in_club", level(g, req.uid()),
                "child_number", J.i(g, "child_number"));
        String pw = J.s(g, "pw");
        if (pw != null && !pw.isEmpty()) o.addProperty("club_pw", pw);
        return o;
    }

    /** The user's clubs: managed and joined first, then applications, then invitations (the app heads those). */
    private JsonObject myClubs(StubRequest req) {
        State st = req.state();
        JsonArray out = new JsonArray();
        for (int lv : new int[]{ADMIN, MEMBER, APPLIED, INVITED}) {
            for (JsonObject g : st.all("groups")) {
                if (level(g, req.uid()) == lv) out.add(clubJson(req, g));
            }
        }
        return J.obj("clubs", out);
    }

    /** Clubs whose name holds the text; private clubs only for those who have a place in them. */
    private JsonObject search(StubRequest req) {
        State st = req.state();
        String q = req.str("query_string", "").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonObject g : st.all("groups")) {
            boolean visible = !"0".equals(J.s(g, "permission")) || level(g, req.uid()) > 0;
            if (visible && J.s(g, "name", "").toLowerCase(Locale.ROOT).contains(q)) out.add(clubJson(req, g));
        }
        return J.obj("clubs", out);
    }

    private JsonObject club(StubRequest req) {
        return J.obj("club_info", clubJson(req, club(req, req.str("club_id"))));
    }

    /** The club's settings and the user's followed friends who can still be invited. */
    private JsonObject clubInfo(StubRequest req) {
        State st = req.state();
        JsonObject g = club(req, req.str("club_id"));
        JsonArray friends = new JsonArray();
        for (JsonObject f : st.all("follows")) {
            if (!J.is(f, "uid", req.uid())) continue;
            String fid = J.s(f, "fid");
            if (st.user(fid) == null || level(g, fid) >= INVITED) continue;
            JsonObject u = Shapes.basic(req, fid);
            friends.add(J.obj("uid", fid, "name", J.s(u, "name"), "icon", J.s(u, "icon"), "level_in_club", level(g, fid)));
        }
        return J.obj("club_name", J.s(g, "name", ""), "club_member_num", J.a(g, "members").size(),
                "club_permission", J.s(g, "permission", "10"), "club_attribute", J.s(g, "property", "0"),
                "club_child_number", J.i(g, "child_number"), "friends", friends);
    }

    /** Members, managers first, then by the time they joined. */
    private JsonObject members(StubRequest req) {
        JsonObject g = club(req, req.str("club_id"));
        List<JsonObject> list = J.objs(J.a(g, "members"));
        list.sort((a, b) -> J.i(b, "level") != J.i(a, "level") ? Integer.compare(J.i(b, "level"), J.i(a, "level"))
                : Long.compare(J.l(a, "joined"), J.l(b, "joined")));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject u = Shapes.basic(req, J.s(m, "uid"));
            out.add(J.obj("uid", J.s(m, "uid"), "name", J.s(u, "name"), "icon", J.s(u, "icon"),
                    "level_in_club", level(g, J.s(m, "uid"))));
        }
        return J.obj("members", out);
    }

    /** Open applications, for the club's managers (others get an empty list). */
    private JsonObject applicants(StubRequest req) {
        JsonObject g = club(req, req.str("club_id"));
        JsonArray out = new JsonArray();
        if (level(g, req.uid()) == ADMIN) {
            for (JsonObject a : J.objs(J.a(g, "applicants"))) {
                JsonObject u = Shapes.basic(req, J.s(a, "uid"));
                out.add(J.obj("uid", J.s(a, "uid"), "name", J.s(u, "name"), "icon", J.s(u, "icon")));
            }
        }
        return J.obj("applicants", out);
    }

    /** Users (not oneself, not those who blocked one) whose name or e-mail holds the text, a page of them. */
    private JsonObject searchUsers(StubRequest req) {
        List<JsonObject> hits = FriendsArea.searchUsers(req, req.str("name", ""));
        JsonArray out = new JsonArray();
        for (JsonObject u : Shapes.page(hits, req.integer("offset", 0), req.integer("limit", 50))) {
            JsonObject b = Shapes.basic(req, J.s(u, "id"));
            out.add(J.obj("uid", J.s(u, "id"), "name", J.s(b, "name"), "icon", J.s(b, "icon")));
        }
        return J.obj("users", out);
    }

    /** The uids of invite_ids as the app sends them: "[2, 5]", "2,5" or a JSON array. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text == null) return ids;
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (part.matches("\\d+") && !ids.contains(part)) ids.add(part);
        }
        return ids;
    }

    /** Invites users who have no place in the club yet; returns how many. */
    private static int inviteAll(StubRequest req, JsonObject g, List<String> uids) {
        State st = req.state();
        int n = 0;
        for (String uid : uids) {
            if (st.user(uid) == null || level(g, uid) >= INVITED || uid.equals(req.uid())) continue;
            JsonObject applied = find(J.a(g, "applicants"), uid);
            if (applied != null) {
                addMember(g, uid, MEMBER);
                continue;
            }
            J.a(g, "invites").add(J.obj("uid", Long.parseLong(uid), "from", Long.parseLong(req.uid()), "time", Dates.now()));
            NotifyArea.add(st, uid, req.uid(), 20, "invited you to join " + J.s(g, "name"), NotifyArea.clubCmd(J.s(g, "id")), null);
            n++;
        }
        return n;
    }

    /** Creates a club (club_id absent or "0"; the user becomes its manager) or changes one (managers). */
    private JsonObject update(StubRequest req) {
        State st = req.state();
        String id = req.str("club_id", "").trim();
        String name = req.str("club_name", "").trim();
        String permission = req.str("club_permission", "").trim();
        JsonObject g;
        if (id.isEmpty() || id.equals("0")) {
            if (name.isEmpty()) throw StubError.fail("Please enter the club's name.");
            g = J.obj("name", name, "logo", "", "permission", permission.equals("0") ? "0" : "10",
                    "property", req.str("club_property", "0"), "child_number", 0, "created", Dates.now(),
                    "members", new JsonArray(), "invites", new JsonArray(), "applicants", new JsonArray());
            st.insert("groups", g);
            addMember(g, req.uid(), ADMIN);
        } else {
            g = asAdmin(req, id);
            if (!name.isEmpty()) g.addProperty("name", name);
            if (!permission.isEmpty()) g.addProperty("permission", permission.equals("0") ? "0" : "10");
            String property = req.str("club_property");
            if (property != null && !property.trim().isEmpty()) g.addProperty("property", property.trim());
        }
        StubRequest.FilePart f = req.file("background_img");
        if (f != null && f.bytes.length > 0) g.addProperty("logo", st.storeImage(f.bytes, f.filename));
        inviteAll(req, g, ids(req.str("invite_ids")));
        return null;
    }

    /** Members invite users (invite_ids); an applicant invited is taken in. */
    private JsonObject invite(StubRequest req) {
        JsonObject g = asMember(req, req.str("club_id"));
        List<String> uids = ids(req.str("invite_ids"));
        if (uids.isEmpty()) throw StubError.fail("Please choose whom to invite.");
        inviteAll(req, g, uids);
        return null;
    }

    /**
     * Joins a club: an invited user, or any user of a club with a password, becomes a member at once;
     * otherwise an application waits for a manager.
     */
    private JsonObject apply(StubRequest req) {
        State st = req.state();
        JsonObject g = club(req, req.str("club_id"));
        int lv = level(g, req.uid());
        if (lv >= MEMBER) throw StubError.fail("You are already a member of this club.");
        String pw = J.s(g, "pw");
        if (lv == INVITED || (pw != null && !pw.isEmpty())) {
            addMember(g, req.uid(), MEMBER);
            return null;
        }
        if (lv == APPLIED) return null;
        J.a(g, "applicants").add(J.obj("uid", Long.parseLong(req.uid()), "time", Dates.now()));
        for (JsonObject m : J.objs(J.a(g, "members"))) {
            if (J.i(m, "level") >= ADMIN) {
                NotifyArea.add(st, J.s(m, "uid"), req.uid(), 21, "asked to join " + J.s(g, "name"),
                        NotifyArea.clubCmd(J.s(g, "id")), null);
            }
        }
        return null;
    }

    /**
     * reply_status 1 accepts, 2 refuses. Without to_uid the user answers his invitation; with to_uid a
     * manager answers that user's application.
     */
    private JsonObject reply(StubRequest req) {
        State st = req.state();
        JsonObject g = club(req, req.str("club_id"));
        String status = req.need("reply_status");
        if (!status.equals("1") && !status.equals("2")) throw StubError.fail("reply_status must be 1 or 2");
        boolean accept = status.equals("1");
        String to = req.str("to_uid");
        if (to == null || to.trim().isEmpty()) {
            JsonObject inv = find(J.a(g, "invites"), req.uid());
            if (inv == null) throw StubError.fail("This invitation is no longer open.");
            if (accept) {
                addMember(g, req.uid(), MEMBER);
                NotifyArea.add(st, J.s(inv, "from"), req.uid(), 23, "joined " + J.s(g, "name"),
                        NotifyArea.clubCmd(J.s(g, "id")), null);
            } else {
                J.remove(J.a(g, "invites"), inv);
            }
            return null;
        }
        if (level(g, req.uid()) != ADMIN) throw StubError.fail("Only the club's managers can do this.");
        JsonObject app = find(J.a(g, "applicants"), to.trim());
        if (app == null) throw StubError.fail("This application is no longer open.");
        if (accept) {
            addMember(g, to.trim(), MEMBER);
            NotifyArea.add(st, to.trim(), req.uid(), 22, "accepted you into " + J.s(g, "name"),
                    NotifyArea.clubCmd(J.s(g, "id")), null);
        } else {
            J.remove(J.a(g, "applicants"), app);
        }
        return null;
    }

    /**
     * Leaves a club (or withdraws an application, or turns down an invitation). When its last manager
     * leaves, the longest member becomes manager; a club left empty is removed with its challenges.
     */
    private JsonObject leave(StubRequest req) {
        State st = req.state();
        JsonObject g = club(req, req.str("club_id"));
        int lv = level(g, req.uid());
        if (lv == 0) throw StubError.fail("You are not in this club.");
        J.remove(J.a(g, "members"), member(g, req.uid()));
        J.remove(J.a(g, "invites"), find(J.a(g, "invites"), req.uid()));
        J.remove(J.a(g, "applicants"), find(J.a(g, "applicants"), req.uid()));
        List<JsonObject> rest = J.objs(J.a(g, "members"));
        if (rest.isEmpty()) {
            J.remove(st.list("groups"), g);
            for (JsonObject c : st.all("challenges")) {
                if (J.is(c, "club_id", J.s(g, "id"))) J.remove(st.list("challenges"), c);
            }
            return null;
        }
        boolean admin = false;
        for (JsonObject m : rest) admin |= J.i(m, "level") >= ADMIN;
        if (!admin) {
            rest.sort((a, b) -> Long.compare(J.l(a, "joined"), J.l(b, "joined")));
            rest.get(0).addProperty("level", ADMIN);
        }
        return null;
    }

    /** A manager removes a member who is not a manager. */
    private JsonObject kick(StubRequest req) {
        JsonObject g = asAdmin(req, req.str("club_id"));
        String who = req.need("kick_uid");
        JsonObject m = member(g, who);
        if (m == null) throw StubError.fail("This user is not a member of the club.");
        if (J.i(m, "level") >= ADMIN) throw StubError.fail("Managers cannot be removed.");
        J.remove(J.a(g, "members"), m);
        return null;
    }

    // ------------------------------------------------------------------ rankings

    /** [start, end) of a ranking period: 1 this month, 2 last month, 3 this week, 4 last week (weeks from Monday). */
    static long[] period(int code) {
        long today = Dates.today();
        switch (code) {
            case 2: {
                long[] m = Records.month(today);
                return new long[]{Dates.addMonths(m[0], -1), m[0]};
            }
            case 3:
            case 4: {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(today * 1000L);
                int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
                c.add(Calendar.DAY_OF_MONTH, -back);
                if (code == 4) c.add(Calendar.DAY_OF_MONTH, -7);
                long start = c.getTimeInMillis() / 1000L;
                c.add(Calendar.DAY_OF_MONTH, 7);
                return new long[]{start, c.getTimeInMillis() / 1000L};
            }
            default:
                return Records.month(today);
        }
    }

    /** Kilometres (type 0) or days with a workout (type 1) of uid in [from, to). */
    static double rankValue(State st, String uid, int type, long from, long to) {
        double km = 0;
        Set<Long> days = new HashSet<>();
        for (JsonObject r : st.all("records")) {
            if (!J.is(r, "uid", uid)) continue;
            long d = Records.date(r);
            if (d < from || d >= to) continue;
            km += J.d(r, "distance");
            days.add(Dates.dayStart(d));
        }
        return type == 1 ? days.size() : Records.round(km);
    }

    /** A ranking of users: the highest value first, equal values share a rank. */
    static JsonArray rankings(StubRequest req, List<String> uids, int type, long[] p, String valueKey) {
        State st = req.state();
        List<Object[]> rows = new ArrayList<>();
        for (String uid : uids) {
            if (st.user(uid) != null) rows.add(new Object[]{uid, rankValue(st, uid, type, p[0], p[1])});
        }
        rows.sort((a, b) -> Double.compare((Double) b[1], (Double) a[1]));
        JsonArray out = new JsonArray();
        int rank = 0;
        double last = Double.NaN;
        for (int i = 0; i < rows.size(); i++) {
            double v = (Double) rows.get(i)[1];
            if (v != last) rank = i + 1;
            last = v;
            JsonObject u = Shapes.basic(req, rows.get(i)[0]);
            out.add(J.obj("uid", rows.get(i)[0], "user_name", J.s(u, "name"), "user_icon", J.s(u, "icon"),
                    "rank", rank, valueKey, Records.num(v)));
        }
        return out;
    }

    private JsonObject ranking(StubRequest req) {
        JsonObject g = club(req, req.str("club_id"));
        int type = req.integer("ranking_type", 0);
        long[] p = period(req.integer("ranking_date", 1));
        return J.obj("rankings", rankings(req, memberIds(g), type == 1 ? 1 : 0, p, "value"));
    }

    // ------------------------------------------------------------------ notification switches

    private static final int[] GENERAL_TYPES = {1, 2};
    private static final int[] CLUB_TYPES = {30, 31};

    private JsonObject notifySettings(StubRequest req) {
        State st = req.state();
        String clubId = req.str("club_id");
        if (clubId != null && clubId.trim().isEmpty()) clubId = null;
        if (clubId != null) club(req, clubId);
        JsonArray out = new JsonArray();
        for (int type : clubId == null ? GENERAL_TYPES : CLUB_TYPES) {
            out.add(J.obj("notify_type", type, "on_off", NotifyArea.switchOn(st, req.uid(), clubId, type) ? 1 : 0));
        }
        return J.obj("settings", out);
    }

    /** status "1" on, "0" off. */
    private JsonObject setNotifySetting(StubRequest req) {
        State st = req.state();
        String clubId = req.str("club_id");
        if (clubId != null && clubId.trim().isEmpty()) clubId = null;
        if (clubId != null) club(req, clubId);
        String typeText = req.need("notification_type");
        if (!typeText.matches("\\d{1,4}")) throw StubError.fail("notification_type must be a number");
        int type = Integer.parseInt(typeText);
        String status = req.need("status");
        if (!status.equals("0") && !status.equals("1")) throw StubError.fail("status must be 0 or 1");
        JsonObject s = null;
        for (JsonObject x : st.all("notify_settings")) {
            String c = J.s(x, "club_id");
            boolean same = clubId == null ? (c == null || c.isEmpty()) : clubId.equals(c);
            if (J.is(x, "uid", req.uid()) && J.i(x, "type") == type && same) s = x;
        }
        if (s == null) {
            s = J.obj("uid", Long.parseLong(req.uid()), "type", type);
            if (clubId != null) s.addProperty("club_id", clubId);
            st.insert("notify_settings", s);
        }
        s.addProperty("on", Integer.parseInt(status));
        return null;
    }

    // ------------------------------------------------------------------ challenges

    /** 2 upcoming, 1 ongoing, 0 finished. */
    static int status(JsonObject c) {
        long now = Dates.now();
        if (now < J.l(c, "start")) return 2;
        if (now >= J.l(c, "end")) return 0;
        return 1;
    }

    /** {value, achieve time (s, 0 = not reached)} of uid in a challenge. */
    static double[] progress(State st, JsonObject c, String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : st.all("records")) {
            long d = Records.date(r);
            if (J.is(r, "uid", uid) && d >= J.l(c, "start") && d < J.l(c, "end")) list.add(r);
        }
        list.sort((a, b) -> Long.compare(Records.date(a), Records.date(b)));
        double goal = J.d(c, "goal");
        double value = 0;
        long achieved = 0;
        for (JsonObject r : list) {
            value += J.i(c, "type") == 0 ? J.d(r, "distance") : 1;
            if (goal > 0 && achieved == 0 && value >= goal - 1e-9) achieved = Records.date(r) + J.l(r, "time_interval");
        }
        return new double[]{Records.round(value), achieved};
    }

    /** A challenge as ChallengeInfo reads it, with the progress of uid. */
    static JsonObject challengeJson(StubRequest req, JsonObject c, String uid) {
        State st = req.state();
        double goal = J.d(c, "goal");
        double[] p = progress(st, c, uid);
        int people = 0;
        JsonObject g = st.find("groups", J.s(c, "club_id"));
        if (g != null) {
            for (String m : memberIds(g)) {
                if (progress(st, c, m)[0] > 0) people++;
            }
        }
        String medal = J.s(c, "medal", "/img/club/medal.png");
        JsonObject o = J.obj("challenge_id", J.s(c, "id"), "challenge_name", J.s(c, "name", ""),
                "challenge_status", status(c), "challenge_type", J.i(c, "type"), "challenge_goal", Records.num(goal),
                "has_goal", goal > 0 ? 1 : 0, "achieve_time", (long) p[1], "start_time", J.l(c, "start"),
                "end_time", J.l(c, "end"), "current_value", Records.num(p[0]),
                "current_value_percent", goal > 0 ? Records.num(Records.round(p[0] * 100 / goal)) : Records.num(0),
                "remain_value", Records.num(goal > 0 ? Records.round(Math.max(0, goal - p[0])) : 0),
                "medal_url", req.url(medal), "total_people", people,
                "click_action", "mwapp:" + J.obj("cmd", "challenge", "challenge_id", J.s(c, "id")));
        String desc = J.s(c, "description", "");
        if (!desc.isEmpty()) o.addProperty("description", desc);
        return o;
    }

    private static List<JsonObject> challengesOf(State st, String clubId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.all("challenges")) {
            if (J.is(c, "club_id", clubId)) list.add(c);
        }
        return list;
    }

    /** Ongoing challenges (ending first), upcoming ones, then the finished ones under their header. */
    private JsonObject clubChallenges(StubRequest req) {
        State st = req.state();
        JsonObject g = club(req, req.str("club_id"));
        List<JsonObject> all = challengesOf(st, J.s(g, "id"));
        JsonArray out = new JsonArray();
        List<JsonObject> part = new ArrayList<>();
        for (JsonObject c : all) if (status(c) == 1) part.add(c);
        part.sort((a, b) -> Long.compare(J.l(a, "end"), J.l(b, "end")));
        for (JsonObject c : part) out.add(challengeJson(req, c, req.uid()));
        part.clear();
        for (JsonObject c : all) if (status(c) == 2) part.add(c);
        part.sort((a, b) -> Long.compare(J.l(a, "start"), J.l(b, "start")));
        for (JsonObject c : part) out.add(challengeJson(req, c, req.uid()));
        part.clear();
        for (JsonObject c : all) if (status(c) == 0) part.add(c);
        part.sort((a, b) -> Long.compare(J.l(b, "end"), J.l(a, "end")));
        if (!part.isEmpty()) out.add(J.obj("challenge_header", "challenge_finished"));
        for (JsonObject c : part) out.add(challengeJson(req, c, req.uid()));
        return J.obj("challenges", out);
    }

    /** The ongoing and upcoming challenges of the user's clubs (or of club_id only). */
    private JsonObject myChallenges(StubRequest req) {
        State st = req.state();
        String only = req.str("club_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.all("challenges")) {
            if (only != null && !only.trim().isEmpty() && !J.is(c, "club_id", only)) continue;
            JsonObject g = st.find("groups", J.s(c, "club_id"));
            if (g == null || member(g, req.uid()) == null || status(c) == 0) continue;
            list.add(c);
        }
        list.sort((a, b) -> status(a) != status(b) ? Integer.compare(status(a), status(b))
                : Long.compare(J.l(a, "end"), J.l(b, "end")));
        JsonArray out = new JsonArray();
        for (JsonObject c : list) out.add(challengeJson(req, c, req.uid()));
        return J.obj("challenges", out);
    }

    private static JsonObject challenge(StubRequest req) {
        JsonObject c = req.state().find("challenges", req.need("challenge_id"));
        if (c == null) throw StubError.fail("This challenge no longer exists.");
        return c;
    }

    private JsonObject challengeInfo(StubRequest req) {
        return J.obj("challenge_info", challengeJson(req, challenge(req), req.uid()));
    }

    /**
     * The club's members in a challenge. With a goal: those who reached it (by the time it took), then
     * the others (most done first), each part under its header; without a goal one ranking.
     */
    private JsonObject challengers(StubRequest req) {
        State st = req.state();
        JsonObject c = challenge(req);
        JsonObject g = st.find("groups", J.s(c, "club_id"));
        double goal = J.d(c, "goal");
        List<Object[]> done = new ArrayList<>();
        List<Object[]> rest = new ArrayList<>();
        for (String uid : g == null ? new ArrayList<String>() : memberIds(g)) {
            double[] p = progress(st, c, uid);
            (goal > 0 && p[1] > 0 ? done : rest).add(new Object[]{uid, p});
        }
        done.sort((a, b) -> Double.compare(((double[]) a[1])[1], ((double[]) b[1])[1]));
        rest.sort((a, b) -> Double.compare(((double[]) b[1])[0], ((double[]) a[1])[0]));
        JsonArray out = new JsonArray();
        if (goal > 0) {
            out.add(J.obj("header", "challenge_finished"));
            int i = 0;
            for (Object[] row : done) {
                double[] p = (double[]) row[1];
                long days = Math.max(1, (long) Math.ceil((p[1] - J.l(c, "start")) / 86400.0));
                out.add(challenger(req, (String) row[0], 1, ++i, p, goal, days));
            }
        }
        out.add(J.obj("header", "challenge_not_finish"));
        int i = 0;
        for (Object[] row : rest) out.add(challenger(req, (String) row[0], 0, ++i, (double[]) row[1], goal, 0));
        return J.obj("challengers", out);
    }

    /** One challenger row (ChallengeUser): status 1 reached the goal, 0 not (yet). */
    private static JsonObject challenger(StubRequest req, String uid, int status, int index, double[] p, double goal,
                                         long finishedDays) {
        JsonObject u = Shapes.basic(req, uid);
        return J.obj("uid", Long.parseLong(uid), "name", J.s(u, "name"), "icon", J.s(u, "icon"),
                "challenge_status", status, "index", index, "current_value", Records.num(p[0]),
                "remain_value", Records.num(goal > 0 ? Records.round(Math.max(0, goal - p[0])) : 0),
                "finished_days", finishedDays);
    }

    /** A member creates a challenge: type 0 km / 1 workouts, goal 0 = none, start and end (s or ms). */
    private JsonObject createChallenge(StubRequest req) {
        State st = req.state();
        JsonObject g = asMember(req, req.str("club_id"));
        String name = req.str("challenge_name", "").trim();
        if (name.isEmpty()) throw StubError.fail("Please enter the challenge's name.");
        int type = req.integer("challenge_type", 0);
        if (type != 0 && type != 1) throw StubError.fail("Unknown challenge type.");
        double goal = req.dbl("challenge_goal", 0);
        if (goal < 0) throw StubError.fail("The goal cannot be negative.");
        long start = Dates.toSec(req.str("start_time"), -1);
        long end = Dates.toSec(req.str("end_time"), -1);
        if (start < 0 || end <= start) throw StubError.fail("The challenge must end after it starts.");
        JsonObject c = st.insert("challenges", J.obj("club_id", Long.parseLong(J.s(g, "id")), "name", name, "type", type,
                "goal", Records.num(goal), "start", start, "end", end, "description", "",
                "uid", Long.parseLong(req.uid()), "created", Dates.now()));
        for (String m : memberIds(g)) {
            NotifyArea.add(st, m, req.uid(), 32, "started the challenge \"" + name + "\" in " + J.s(g, "name"),
                    "mwapp:" + J.obj("cmd", "challenge", "challenge_id", J.s(c, "id")), J.s(g, "id"));
        }
        return null;
    }
}
