// Stand-in of the app's server, written for this project's tests and start: notifications.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notifications (MwNotify): the list by date, the unread count, marking viewed and the must-read
 * notices. Other areas add notifications with add(); a notification type the recipient switched off
 * (getNotifySetting / setNotifySetting, "notify_settings") is not stored.
 *
 * "notifications": {id, uid (recipient), type, from [uids], msg, post_time (s), is_viewed 0/1, cmd_app
 * (mwapp: command or absent), must_read 0/1, delivered 0/1 (a must-read notice is handed out once)}.
 * Types: 1 comment, 2 like, 10 new follower, 20 club invitation, 21 club application, 22 application
 * accepted, 23 invitation accepted, 30 club records, 31 club messages, 32 new club challenge, 90 notice.
 * "notify_settings": {uid, club_id (absent for the general switches), type, on 1/0}; a switch not
 * stored is on.
 */
final class NotifyArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("queryNotifyListByDate.php", this::listByDate);
        reg.main("getNotifyUnreadCount.php", this::unreadCount);
        reg.main("setNotifyViewed.php", this::setViewed);
        reg.main("getMustReadNotify.php", this::mustRead);
    }

    /** True when the user's switch of that type (for that club, or general when clubId is null) is on. */
    static boolean switchOn(State st, String uid, String clubId, int type) {
        for (JsonObject s : st.all("notify_settings")) {
            if (!J.is(s, "uid", uid) || J.i(s, "type") != type) continue;
            String c = J.s(s, "club_id");
            boolean same = clubId == null ? (c == null || c.isEmpty()) : clubId.equals(c);
            if (same) return J.b(s, "on");
        }
        return true;
    }

    /**
     * Stores a notification for uid from fromUid (null for the service) unless uid switched that type
     * off (for the club, when clubId is given); no notification to oneself. Returns it, or null.
     */
    static JsonObject add(State st, String uid, String fromUid, int type, String msg, String cmdApp, String clubId) {
        if (uid == null || st.user(uid) == null || uid.equals(fromUid)) return null;
        if (!switchOn(st, uid, clubId, type)) return null;
        JsonArray from = new JsonArray();
        if (fromUid != null) from.add(Long.parseLong(fromUid));
        JsonObject n = J.obj("uid", Long.parseLong(uid), "type", type, "from", from, "msg", msg,
                "post_time", Dates.now(), "is_viewed", 0, "must_read", 0);
        if (cmdApp != null) n.addProperty("cmd_app", cmdApp);
        if (clubId != null) n.addProperty("club_id", clubId);
        return st.insert("notifications", n);
    }

    /** The mwapp: command that opens a club. */
    static String clubCmd(String clubId) {
        return "mwapp:" + J.obj("cmd", "clubview", "clubid", clubId);
    }

    private static JsonObject entry(StubRequest req, JsonObject n) {
        JsonArray froms = new JsonArray();
        for (String f : J.strs(J.a(n, "from"))) {
            JsonObject u = Shapes.basic(req, f);
            froms.add(J.obj("uid", Long.parseLong(f), "name", J.s(u, "name"), "icon", J.s(u, "icon")));
        }
        JsonObject o = J.obj("id", J.s(n, "id"), "is_viewed", J.b(n, "is_viewed") ? 1 : 0,
                "post_time", J.l(n, "post_time"), "msg", J.s(n, "msg", ""), "obj", J.obj("froms", froms));
        String cmd = J.s(n, "cmd_app");
        o.add("extra", cmd == null ? new JsonObject() : J.obj("cmd_app", cmd));
        return o;
    }

    private static List<JsonObject> of(State st, String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : st.all("notifications")) {
            if (J.is(n, "uid", uid)) list.add(n);
        }
        list.sort((a, b) -> J.l(b, "post_time") != J.l(a, "post_time") ? Long.compare(J.l(b, "post_time"), J.l(a, "post_time"))
                : Long.compare(J.l(b, "id"), J.l(a, "id")));
        return list;
    }

    /** Up to count notifications posted at start_time or earlier (0: now), newest first. */
    private JsonObject listByDate(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        if (!uid.equals(req.uid())) throw StubError.fail("Notifications are private.");
        long start = req.lng("start_time", 0);
        if (start <= 0) start = Long.MAX_VALUE;
        int count = req.integer("count", 20);
        JsonArray out = new JsonArray();
        for (JsonObject n : of(st, uid)) {
            if (J.l(n, "post_time") > start) continue;
            if (count > 0 && out.size() >= count) break;
            out.add(entry(req, n));
        }
        return J.obj("notifications", out);
    }

    private JsonObject unreadCount(StubRequest req) {
        State st = req.state();
        String uid = req.queryUid();
        int n = 0;
        for (JsonObject x : of(st, uid)) {
            if (!J.b(x, "is_viewed")) n++;
        }
        return J.obj("unread_cnt", uid.equals(req.uid()) ? n : 0);
    }

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /** notify_id: one id, or ids nested in lists as the app sends them ("[[12]]", "[[12], [13]]"). */
    private JsonObject setViewed(StubRequest req) {
        State st = req.state();
        Matcher m = NUMBER.matcher(req.need("notify_id"));
        int found = 0;
        while (m.find()) {
            JsonObject n = st.find("notifications", m.group());
            if (n != null && J.is(n, "uid", req.uid())) {
                n.addProperty("is_viewed", 1);
                found++;
            }
        }
        if (found == 0) throw StubError.fail("No such notification.");
        return null;
    }

    /** The must-read notices not handed out yet (each is handed out once), oldest first. */
    private JsonObject mustRead(StubRequest req) {
        State st = req.state();
        List<JsonObject> list = of(st, req.uid());
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            JsonObject n = list.get(i);
            if (!J.b(n, "must_read") || J.b(n, "delivered") || J.s(n, "cmd_app") == null) continue;
            n.addProperty("delivered", 1);
            out.add(entry(req, n));
        }
        return J.obj("notifications", out);
    }
}
