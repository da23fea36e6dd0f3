// Stand-in of the app's server, written for this project's tests and start: answer parts shared by areas.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Pieces several answers share: a user as {uid, name, icon}, an owner with is_followed, like lists
 * (stored as arrays of uids), comment lists (stored as {comment_id, uid, comment, photo, create_time,
 * likes}) and follows (the "follows" collection: {uid follower, fid followed}).
 */
final class Shapes {

    /** Collections whose objects hold a "comments" array (comment ids are unique across them). */
    static final String[] COMMENTED = {"records", "race_plans", "race_ratings", "events", "shares"};

    private Shapes() {
    }

    /** {uid, name, icon} of a user (icon "" when none). */
    static JsonObject basic(StubRequest req, Object uid) {
        JsonObject u = req.state().user(String.valueOf(uid));
        if (u == null) return J.obj("uid", String.valueOf(uid), "name", "", "icon", "");
        return J.obj("uid", J.s(u, "id"), "name", J.s(u, "name", ""), "icon", UsersArea.imgUrl(req, u));
    }

    /** basic() plus is_followed (1 when the logged-in user follows that user). */
    static JsonObject owner(StubRequest req, Object uid) {
        JsonObject o = basic(req, uid);
        o.addProperty("is_followed", follows(req.state(), req.uid(), String.valueOf(uid)) ? 1 : 0);
        return o;
    }

    /** True when uid follows fid. */
    static boolean follows(State st, String uid, String fid) {
        if (uid == null || fid == null) return false;
        for (JsonObject f : st.all("follows")) {
            if (J.is(f, "uid", uid) && J.is(f, "fid", fid)) return true;
        }
        return false;
    }

    /** True when the array of uids (numbers or texts) holds uid. */
    static boolean has(JsonArray uids, Object uid) {
        if (uids == null || uid == null) return false;
        for (String s : J.strs(uids)) {
            if (s.equals(String.valueOf(uid))) return true;
        }
        return false;
    }

    /** Adds uid to the array when absent, removes it when present; true when it is now in. */
    static boolean toggle(JsonArray uids, Object uid) {
        String id = String.valueOf(uid);
        for (int i = 0; i < uids.size(); i++) {
            JsonElement e = uids.get(i);
            if (e.isJsonPrimitive() && e.getAsString().equals(id)) {
                uids.remove(i);
                return false;
            }
        }
        uids.add(Long.parseLong(id));
        return true;
    }

    /** [{uid, name, icon}] of an array of uids. */
    static JsonArray users(StubRequest req, JsonArray uids) {
        JsonArray a = new JsonArray();
        for (String uid : J.strs(uids)) a.add(basic(req, uid));
        return a;
    }

    /** The stored comments as the app reads them: comment_id, uid, name, icon, comment, photo, create_time. */
    static JsonArray comments(StubRequest req, JsonArray stored) {
        JsonArray a = new JsonArray();
        for (JsonObject c : J.objs(stored)) {
            JsonObject u = basic(req, J.s(c, "uid"));
            JsonObject o = J.obj("comment_id", J.l(c, "comment_id"), "uid", J.s(c, "uid"), "name", J.s(u, "name"),
                    "icon", J.s(u, "icon"), "comment", J.s(c, "comment", ""), "create_time", J.l(c, "create_time"),
                    "like_cnt", J.a(c, "likes").size(), "is_liked", has(J.a(c, "likes"), req.uid()) ? 1 : 0);
            String photo = J.s(c, "photo");
            if (photo != null && !photo.isEmpty()) o.addProperty("photo", req.url(photo));
            a.add(o);
        }
        return a;
    }

    /** Adds a comment of the logged-in user to target's "comments"; returns the stored comment. */
    static JsonObject addComment(StubRequest req, JsonObject target, String text, String photoPath) {
        State st = req.state();
        JsonObject c = J.obj("comment_id", st.nextSeq("comments", maxCommentId(st)), "uid", Long.parseLong(req.uid()),
                "comment", text == null ? "" : text, "create_time", Dates.now(), "likes", new JsonArray());
        if (photoPath != null) c.addProperty("photo", photoPath);
        J.a(target, "comments").add(c);
        return c;
    }

    /** The comment with that id in any commented collection, or null. */
    static JsonObject findComment(State st, String commentId) {
        for (String coll : COMMENTED) {
            for (JsonObject o : st.all(coll)) {
                for (JsonObject c : J.objs(J.a(o, "comments"))) {
                    if (J.is(c, "comment_id", commentId)) return c;
                }
            }
        }
        return null;
    }

    private static long maxCommentId(State st) {
        long max = 0;
        for (String coll : COMMENTED) {
            for (JsonObject o : st.all(coll)) {
                for (JsonObject c : J.objs(J.a(o, "comments"))) max = Math.max(max, J.l(c, "comment_id"));
            }
        }
        return max;
    }

    /** A page of a list: items from offset, at most limit (limit <= 0: all). */
    static <T> java.util.List<T> page(java.util.List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit <= 0 ? list.size() : Math.min(list.size(), from + limit);
        return new java.util.ArrayList<>(list.subList(from, to));
    }
}
