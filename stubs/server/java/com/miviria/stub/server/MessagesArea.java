// Stand-in of the app's server, written for this project's tests and start: messages (private and club chats).
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages (MwMessage): sending text and image messages (multipart), reading a chat, the list of
 * chats with their unread counts, and deleting a chat. receiver_type 0 is a private chat with the user
 * target_id, 1 the chat of the club target_id (members only). The shop's service account SERVICE_UID
 * has no user record; it answers a customer once a day.
 *
 * "messages": {id, uid (sender), receiver_type, target, content_type (0 text, 1 image), content, image
 * (path), create_time (s)}. "message_reads": {uid, receiver_type, target, read_id (the last message
 * read), cleared_id (messages up to it are deleted for that user)}.
 */
final class MessagesArea implements Area {

    static final String SERVICE_UID = "490373";
    static final String SERVICE_NAME = "Customer service";
    static final String SERVICE_REPLY = "Thank you for your message! Our service team answers within one working day.";

    @Override
    public void register(Registry reg) {
        reg.main("addMessage.php", this::add);
        reg.main("getMessage.php", this::get);
        reg.main("getMessageUnread.php", this::channels);
        reg.main("deleteMessage.php", this::delete);
    }

    /** True when message m belongs to the chat (type, target) as seen by uid. */
    static boolean inChat(JsonObject m, String uid, int type, String target) {
        if (J.i(m, "receiver_type") != type) return false;
        if (type == 1) return J.is(m, "target", target);
        return (J.is(m, "uid", uid) && J.is(m, "target", target)) || (J.is(m, "uid", target) && J.is(m, "target", uid));
    }

    private static JsonObject reads(State st, String uid, int type, String target, boolean create) {
        for (JsonObject r : st.all("message_reads")) {
            if (J.is(r, "uid", uid) && J.i(r, "receiver_type") == type && J.is(r, "target", target)) return r;
        }
        if (!create) return null;
        return st.insert("message_reads", J.obj("uid", Long.parseLong(uid), "receiver_type", type,
                "target", Long.parseLong(target), "read_id", 0, "cleared_id", 0));
    }

    /** The chat's messages uid can see (not deleted for him), oldest first. */
    static List<JsonObject> chat(State st, String uid, int type, String target) {
        JsonObject r = reads(st, uid, type, target, false);
        long cleared = r == null ? 0 : J.l(r, "cleared_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : st.all("messages")) {
            if (J.l(m, "id") > cleared && inChat(m, uid, type, target)) list.add(m);
        }
        list.sort((a, b) -> J.l(a, "create_time") != J.l(b, "create_time")
                ? Long.compare(J.l(a, "create_time"), J.l(b, "create_time")) : Long.compare(J.l(a, "id"), J.l(b, "id")));
        return list;
    }

    /** The chat's target checked: a user (or the service) for type 0, a club the user is in for type 1. */
    private static String target(StubRequest req, int type) {
        State st = req.state();
        String target = req.need("target_id");
        if (type == 1) {
            JsonObject g = st.find("groups", target);
            if (g == null) throw StubError.fail("This club no longer exists.");
            if (ClubsArea.member(g, req.uid()) == null) throw StubError.fail("Only members can use the club's chat.");
        } else if (type == 0) {
            if (!target.equals(SERVICE_UID) && st.user(target) == null) throw StubError.fail("This user does not exist.");
            if (target.equals(req.uid())) throw StubError.fail("You cannot send messages to yourself.");
        } else {
            throw StubError.fail("Unknown receiver_type.");
        }
        return target;
    }

    /** A message as MyMessage reads it. */
    static JsonObject message(StubRequest req, JsonObject m) {
        String from = J.s(m, "uid");
        JsonObject u = req.state().user(from);
        JsonObject o = J.obj("user_id", Long.parseLong(from),
                "user_name", u != null ? J.s(u, "name", "") : from.equals(SERVICE_UID) ? SERVICE_NAME : "",
                "user_image", u != null ? UsersArea.imgUrl(req, u) : "", "content_type", J.i(m, "content_type"),
                "content", J.s(m, "content", ""), "create_time", J.l(m, "create_time"));
        String img = J.s(m, "image");
        if (img != null && !img.isEmpty()) {
            o.addProperty("image_path", req.url(img));
            o.addProperty("thumbnail_path", req.url(img));
        }
        return o;
    }

    /** Sends a text (content_type 0, "content") or image (1, file part "image") message. */
    private JsonObject add(StubRequest req) {
        State st = req.state();
        int type = req.integer("receiver_type", 0);
        String target = target(req, type);
        int contentType = req.integer("content_type", 0);
        String content = req.str("content", "");
        JsonObject m = J.obj("uid", Long.parseLong(req.uid()), "receiver_type", type, "target", Long.parseLong(target),
                "content_type", contentType == 1 ? 1 : 0, "content", content, "create_time", Dates.now());
        if (contentType == 1) {
            StubRequest.FilePart f = req.file("image");
            if (f == null || f.bytes.length == 0) throw StubError.fail("The photo did not arrive.");
            m.addProperty("image", st.storeImage(f.bytes, f.filename));
        } else if (content.trim().isEmpty()) {
            throw StubError.fail("The message is empty.");
        }
        if (type == 0 && !target.equals(SERVICE_UID) && FriendsArea.blocked(st, req.uid(), target)) {
            throw StubError.fail("You cannot send messages to this user.");
        }
        st.insert("messages", m);
        reads(st, req.uid(), type, target, true).addProperty("read_id", J.l(m, "id"));
        if (type == 0 && target.equals(SERVICE_UID)) serviceReply(st, req.uid());
        return J.obj("messages", J.arr(message(req, m)));
    }

    /** The service answers once a day. */
    private static void serviceReply(State st, String uid) {
        long since = Dates.now() - 86400;
        for (JsonObject m : st.all("messages")) {
            if (J.is(m, "uid", SERVICE_UID) && J.is(m, "target", uid) && J.l(m, "create_time") > since) return;
        }
        st.insert("messages", J.obj("uid", Long.parseLong(SERVICE_UID), "receiver_type", 0, "target", Long.parseLong(uid),
                "content_type", 0, "content", SERVICE_REPLY, "create_time", Dates.now()));
    }

    /**
     * The newest `limit` messages of a chat sent in [start_date, end_date] (seconds; end 0 = now),
     * oldest first; the chat counts as read up to them.
     */
    private JsonObject get(StubRequest req) {
        State st = req.state();
        int type = req.integer("receiver_type", 0);
        String target = target(req, type);
        long start = req.lng("start_date", 0);
        long end = req.lng("end_date", 0);
        if (end <= 0) end = Long.MAX_VALUE;
        int limit = req.integer("limit", 20);
        List<JsonObject> in = new ArrayList<>();
        for (JsonObject m : chat(st, req.uid(), type, target)) {
            long t = J.l(m, "create_time");
            if (t >= start && t <= end) in.add(m);
        }
        if (limit > 0 && in.size() > limit) in = in.subList(in.size() - limit, in.size());
        JsonArray out = new JsonArray();
        long last = 0;
        for (JsonObject m : in) {
            out.add(message(req, m));
            last = Math.max(last, J.l(m, "id"));
        }
        JsonObject r = reads(st, req.uid(), type, target, true);
        if (last > J.l(r, "read_id")) r.addProperty("read_id", last);
        return J.obj("messages", out);
    }

    /**
     * The user's chats, the latest first: private chats and the chats of his clubs that hold messages
     * he can see. Without full_list only chats with unread messages.
     */
    private JsonObject channels(StubRequest req) {
        State st = req.state();
        String uid = req.uid();
        boolean full = req.has("full_list") && !"false".equalsIgnoreCase(req.str("full_list", "true"));
        Map<String, int[]> keys = new LinkedHashMap<>();
        for (JsonObject m : st.all("messages")) {
            int type = J.i(m, "receiver_type");
            String target;
            if (type == 1) {
                JsonObject g = st.find("groups", J.s(m, "target"));
                if (g == null || ClubsArea.member(g, uid) == null) continue;
                target = J.s(m, "target");
            } else if (J.is(m, "uid", uid)) {
                target = J.s(m, "target");
            } else if (J.is(m, "target", uid)) {
                target = J.s(m, "uid");
            } else {
                continue;
            }
            keys.put(type + ":" + target, new int[]{type});
        }
        List<JsonObject> rows = new ArrayList<>();
        for (String key : keys.keySet()) {
            int type = keys.get(key)[0];
            String target = key.substring(key.indexOf(':') + 1);
            List<JsonObject> msgs = chat(st, uid, type, target);
            if (msgs.isEmpty()) continue;
            JsonObject r = reads(st, uid, type, target, false);
            long read = r == null ? 0 : J.l(r, "read_id");
            int unread = 0;
            for (JsonObject m : msgs) {
                if (J.l(m, "id") > read && !J.is(m, "uid", uid)) unread++;
            }
            if (!full && unread == 0) continue;
            JsonObject last = msgs.get(msgs.size() - 1);
            String name;
            String image;
            long count;
            if (type == 1) {
                JsonObject g = st.find("groups", target);
                name = J.s(g, "name", "");
                String logo = J.s(g, "logo", "");
                image = logo.isEmpty() ? "" : req.url(logo);
                count = J.a(g, "members").size();
            } else {
                JsonObject u = st.user(target);
                name = u != null ? J.s(u, "name", "") : SERVICE_NAME;
                image = u != null ? UsersArea.imgUrl(req, u) : "";
                count = 0; // a member count belongs to club chats (the list shows it after a club's name)
            }
            JsonObject row = J.obj("target_id", Long.parseLong(target), "receiver_type", type, "name", name, "image", image,
                    "count", count, "unread", unread, "msg_obj", message(req, last));
            row.addProperty("_last", J.l(last, "create_time"));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare(J.l(b, "_last"), J.l(a, "_last")));
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) {
            row.remove("_last");
            out.add(row);
        }
        return J.obj("channels", out);
    }

    /**
     * Deletes a chat for the user (the other side keeps it): the private chat with target_id, or, when
     * there is none, the chat of the club target_id.
     */
    private JsonObject delete(StubRequest req) {
        State st = req.state();
        String target = req.need("target_id");
        int type = chat(st, req.uid(), 0, target).isEmpty() && st.find("groups", target) != null
                && ClubsArea.member(st.find("groups", target), req.uid()) != null ? 1 : 0;
        List<JsonObject> msgs = chat(st, req.uid(), type, target);
        if (msgs.isEmpty()) throw StubError.fail("This chat holds no messages.");
        long last = 0;
        for (JsonObject m : msgs) last = Math.max(last, J.l(m, "id"));
        JsonObject r = reads(st, req.uid(), type, target, true);
        r.addProperty("cleared_id", last);
        r.addProperty("read_id", Math.max(last, J.l(r, "read_id")));
        return null;
    }
}
