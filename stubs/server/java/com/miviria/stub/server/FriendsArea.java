// Stand-in of the app's server, written for this project's tests and start: friends (follows) and blocks.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Friends (MwFriend): following and unfollowing, the followed lists, one user's card, user search,
 * blocking and the friend rankings. "follows" {uid (follower), fid (followed), time}; "blocks" {uid
 * (who blocks), fid (blocked), time}. A block ends the follows both ways and keeps either user from
 * following the other; users who blocked someone don't show in his searches.
 */
final class FriendsArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("followFriend.php", this::follow);
        reg.main("unfollowFriend.php", this::unfollow);
        reg.main("getFollowedFriends.php", this::followed);
        reg.main("getSimpleFollowedFriends.php", this::followed);
        reg.main("getFriendInfo.php", this::info);
        reg.main("searchFriends.php", this::search);
        reg.main("searchFriendSimple.php", this::search);
        reg.main("userBlock.php", this::block);
        reg.main("getFriendRanking.php", this::ranking);
        reg.main("getFriendRankingNew.php", this::rankingNew);
    }

    static boolean blocked(State st, String a, String b) {
        for (JsonObject x : st.all("blocks")) {
            if ((J.is(x, "uid", a) && J.is(x, "fid", b)) || (J.is(x, "uid", b) && J.is(x, "fid", a))) return true;
        }
        return false;
    }

    private static JsonObject followRow(State st, String uid, String fid) {
        for (JsonObject f : st.all("follows")) {
            if (J.is(f, "uid", uid) && J.is(f, "fid", fid)) return f;
        }
        return null;
    }

    /** {uid, name, icon, is_friend} of a user; is_friend = the logged-in user follows him. */
    static JsonObject friend(StubRequest req, String uid) {
        JsonObject b = Shapes.basic(req, uid);
        return J.obj("uid", uid, "name", J.s(b, "name"), "icon", J.s(b, "icon"),
                "is_friend", Shapes.follows(req.state(), req.uid(), uid) ? 1 : 0);
    }

    private static String other(StubRequest req) {
        String fid = req.need("fid");
        if (req.state().user(fid) == null) throw StubError.fail("This user does not exist.");
        return fid;
    }

    private JsonObject follow(StubRequest req) {
        State st = req.state();
        String fid = other(req);
        if (fid.equals(req.uid())) throw StubError.fail("You cannot follow yourself.");
        if (blocked(st, req.uid(), fid)) throw StubError.fail("You cannot follow this user.");
        if (followRow(st, req.uid(), fid) == null) {
            st.list("follows").add(J.obj("uid", Long.parseLong(req.uid()), "fid", Long.parseLong(fid), "time", Dates.now()));
            NotifyArea.add(st, fid, req.uid(), 10, "started following you", null, null);
        }
        return null;
    }

    private JsonObject unfollow(StubRequest req) {
        State st = req.state();
        String fid = other(req);
        JsonObject f = followRow(st, req.uid(), fid);
        if (f != null) J.remove(st.list("follows"), f);
        return null;
    }

    /** The users query_uid follows, the latest first. */
    private JsonObject followed(StubRequest req) {
        State st = req.state();
        String q = req.queryUid();
        if (st.user(q) == null) throw StubError.fail("This user does not exist.");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : st.all("follows")) {
            if (J.is(f, "uid", q) && st.user(J.s(f, "fid")) != null) rows.add(f);
        }
        rows.sort((a, b) -> Long.compare(J.l(b, "time"), J.l(a, "time")));
        JsonArray out = new JsonArray();
        for (JsonObject f : rows) out.add(friend(req, J.s(f, "fid")));
        return J.obj("friends", out);
    }

    /** The root object is the user. */
    private JsonObject info(StubRequest req) {
        return friend(req, other(req));
    }

    /** Users (not the asker, not those who blocked him) whose name or e-mail holds the text (any case). */
    static List<JsonObject> searchUsers(StubRequest req, String text) {
        State st = req.state();
        String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        if (q.isEmpty()) return hits;
        for (JsonObject u : st.all("users")) {
            String id = J.s(u, "id");
            if (id.equals(req.uid())) continue;
            boolean blockedMe = false;
            for (JsonObject b : st.all("blocks")) blockedMe |= J.is(b, "uid", id) && J.is(b, "fid", req.uid());
            if (blockedMe) continue;
            if (J.s(u, "name", "").toLowerCase(Locale.ROOT).contains(q) || J.s(u, "email", "").equalsIgnoreCase(q)) hits.add(u);
        }
        hits.sort((a, b) -> J.s(a, "name", "").compareToIgnoreCase(J.s(b, "name", "")));
        return hits;
    }

    private JsonObject search(StubRequest req) {
        JsonArray out = new JsonArray();
        for (JsonObject u : Shapes.page(searchUsers(req, req.str("name", "")), req.integer("offset", 0), req.integer("limit", 50))) {
            out.add(friend(req, J.s(u, "id")));
        }
        return J.obj("friends", out);
    }

    /** status 1 blocks fid (ending the follows both ways), 0 lifts the block. */
    private JsonObject block(StubRequest req) {
        State st = req.state();
        String fid = other(req);
        if (fid.equals(req.uid())) throw StubError.fail("You cannot block yourself.");
        int status = req.integer("status", 1);
        JsonObject row = null;
        for (JsonObject b : st.all("blocks")) {
            if (J.is(b, "uid", req.uid()) && J.is(b, "fid", fid)) row = b;
        }
        if (status == 1) {
            if (row == null) st.list("blocks").add(J.obj("uid", Long.parseLong(req.uid()), "fid", Long.parseLong(fid), "time", Dates.now()));
            JsonObject f = followRow(st, req.uid(), fid);
            if (f != null) J.remove(st.list("follows"), f);
            f = followRow(st, fid, req.uid());
            if (f != null) J.remove(st.list("follows"), f);
        } else if (row != null) {
            J.remove(st.list("blocks"), row);
        }
        return null;
    }

    /** The user and the users he follows. */
    private static List<String> circle(State st, String uid) {
        List<String> ids = new ArrayList<>();
        ids.add(uid);
        for (JsonObject f : st.all("follows")) {
            if (J.is(f, "uid", uid) && !ids.contains(J.s(f, "fid"))) ids.add(J.s(f, "fid"));
        }
        return ids;
    }

    /** This month's distances of the user and the users he follows. */
    private JsonObject ranking(StubRequest req) {
        return J.obj("rankings", ClubsArea.rankings(req, circle(req.state(), req.uid()), 0, ClubsArea.period(1), "distance"));
    }

    /** Distances of query_uid and the users he follows in a period (ranking_date as for clubs). */
    private JsonObject rankingNew(StubRequest req) {
        State st = req.state();
        String q = req.queryUid();
        if (st.user(q) == null) throw StubError.fail("This user does not exist.");
        long[] p = ClubsArea.period(req.integer("ranking_date", 1));
        return J.obj("rankings", ClubsArea.rankings(req, circle(st, q), 0, p, "value"));
    }
}
