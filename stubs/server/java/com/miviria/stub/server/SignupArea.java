// Stand-in of the app's server, written for this project's tests and start: online race sign-up and check-in.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's race sign-ups (MwUser's event-mode scripts): the list, one sign-up's participants, the
 * agreement each participant signs (the signature image is uploaded), the race-pack information and
 * the online check-in that needs the staff's verification code.
 *
 * "signups": {id (signup_id), uid, race_id, rsui_id, group_type, online_checkin_enable,
 * received_package, verify_code, agreement_pdf, pack_info [{title, content}], participants
 * [{user_name_chinese, user_name_english, user_phone, user_email, id_num, user_addr, contact_name,
 * contact_phone, contact_relation, item [..], signed 0/1, sign_img (path)}]}.
 */
final class SignupArea implements Area {

    @Override
    public void register(Registry reg) {
        reg.main("getUserSignupInfoAll.php", this::all);
        reg.main("getUserSignupInfo.php", req -> signup(req, own(req)));
        reg.main("getOnlineCheckinRace.php", this::checkinRaces);
        reg.main("getAgreementLink.php", req -> J.obj("pdf_link", req.url(J.s(own(req), "agreement_pdf", "/web/agreement.pdf"))));
        reg.main("setUserSignupJson.php", this::sign);
        reg.main("getRacePackInfo.php", this::packInfo);
        reg.main("setOnlineCheckinFinish.php", this::checkin);
    }

    /** The user's sign-up for a race, or null. */
    static JsonObject signupOf(State st, String uid, String raceId) {
        for (JsonObject s : st.all("signups")) {
            if (J.is(s, "uid", uid) && J.is(s, "race_id", raceId)) return s;
        }
        return null;
    }

    private static JsonObject own(StubRequest req) {
        JsonObject s = req.state().find("signups", req.need("signup_id"));
        if (s == null || !J.is(s, "uid", req.uid())) throw StubError.fail("sign-up not found");
        return s;
    }

    private static boolean allSigned(JsonObject s) {
        for (JsonObject p : J.objs(J.a(s, "participants"))) {
            if (!J.b(p, "signed")) return false;
        }
        return true;
    }

    /** One sign-up as SignupDataCT reads it. */
    private static JsonObject signup(StubRequest req, JsonObject s) {
        boolean received = J.b(s, "received_package");
        boolean enable = J.b(s, "online_checkin_enable");
        JsonArray users = new JsonArray();
        for (JsonObject p : J.objs(J.a(s, "participants"))) {
            JsonObject u = J.pick(p, "user_name_chinese", "user_name_english", "user_phone", "user_email", "id_num",
                    "user_addr", "contact_name", "contact_phone", "contact_relation");
            u.add("item", J.a(p, "item").deepCopy());
            u.addProperty("isSignedAgreement", J.b(p, "signed") ? 1 : 0);
            String img = J.s(p, "sign_img");
            if (J.b(p, "signed") && img != null && !img.isEmpty()) {
                u.add("sign_img", J.obj("url", req.url(img), "w", J.i(p, "sign_w", 300), "h", J.i(p, "sign_h", 150)));
            }
            u.addProperty("btn_enable", received ? 0 : 1);
            u.addProperty("btn_enable_msg", received ? "The race pack has been collected" : "");
            users.add(u);
        }
        JsonObject race = req.state().find("races", J.s(s, "race_id"));
        return J.obj("signup_id", J.l(s, "id"), "signup_uid", J.l(s, "uid"), "user_cnt", users.size(),
                "rsui_id", J.l(s, "rsui_id"), "race_id", J.l(s, "race_id"),
                "race_name", race == null ? "" : J.s(race, "name", ""), "user_info", users,
                "group_type", J.i(s, "group_type", 1), "isReceivedPackage", received ? 1 : 0,
                "isAllSigned", allSigned(s) ? 1 : 0, "isOnlineCheckinEnable", enable && !received ? 1 : 0,
                "btn_enable", enable && !received ? 1 : 0,
                "btn_enable_msg", received ? "The race pack has been collected" : enable ? "" : "Online check-in is not open");
    }

    /** "signup_data": the user's sign-ups, races soonest first. */
    private JsonObject all(StubRequest req) {
        State st = req.state();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : st.all("signups")) {
            if (J.is(s, "uid", req.uid())) list.add(s);
        }
        list.sort((a, b) -> Long.compare(raceDate(st, a), raceDate(st, b)));
        JsonArray a = new JsonArray();
        for (JsonObject s : list) a.add(signup(req, s));
        return J.obj("signup_data", a);
    }

    private static long raceDate(State st, JsonObject s) {
        JsonObject race = st.find("races", J.s(s, "race_id"));
        return race == null ? 0 : J.l(race, "date");
    }

    /** "races" [{label_title}] of the user's upcoming races with online check-in still to do. */
    private JsonObject checkinRaces(StubRequest req) {
        State st = req.state();
        JsonArray a = new JsonArray();
        for (JsonObject s : st.all("signups")) {
            if (!J.is(s, "uid", req.uid()) || !J.b(s, "online_checkin_enable") || J.b(s, "received_package")) continue;
            JsonObject race = st.find("races", J.s(s, "race_id"));
            if (race == null || J.l(race, "date") < Dates.today()) continue;
            a.add(J.obj("race_id", J.l(race, "id"), "signup_id", J.l(s, "id"),
                    "label_title", J.s(race, "name", "") + ": online check-in"));
        }
        return J.obj("races", a);
    }

    /** The signature image (multipart "sign_img_file") of participant idx signs the agreement. */
    private JsonObject sign(StubRequest req) {
        JsonObject s = own(req);
        int idx = req.integer("idx", -1);
        JsonArray parts = J.a(s, "participants");
        if (idx < 0 || idx >= parts.size()) throw StubError.fail("no such participant");
        if (!"sign_img".equals(req.str("key"))) throw StubError.fail("unknown key " + req.str("key"));
        StubRequest.FilePart f = req.file("sign_img_file");
        if (f == null || f.bytes.length == 0) throw StubError.fail("no signature image");
        JsonObject p = parts.get(idx).getAsJsonObject();
        int[] size = RecordsArea.imageSize(f.bytes);
        p.addProperty("sign_img", req.state().storeImage(f.bytes, f.filename));
        p.addProperty("sign_w", size[0]);
        p.addProperty("sign_h", size[1]);
        p.addProperty("signed", 1);
        return null;
    }

    /** "displays" [{title, content}] of the race pack. */
    private JsonObject packInfo(StubRequest req) {
        JsonObject s = own(req);
        JsonArray displays = new JsonArray();
        for (JsonObject d : J.objs(J.a(s, "pack_info"))) displays.add(J.pick(d, "title", "content"));
        return J.obj("displays", displays);
    }

    /** Check-in: every participant signed, not yet collected, and the staff's code matches. */
    private JsonObject checkin(StubRequest req) {
        JsonObject s = own(req);
        String code = req.str("verify_code", "").trim();
        String msg = null;
        if (!J.b(s, "online_checkin_enable")) msg = "Online check-in is not open for this race";
        else if (J.b(s, "received_package")) msg = "The race pack has already been collected";
        else if (!allSigned(s)) msg = "Every participant must sign the agreement first";
        else if (!code.equals(J.s(s, "verify_code"))) msg = "Wrong verification code";
        if (msg != null) {
            throw new StubError(StubError.FAIL, msg, J.obj("verify_error_msg", msg));
        }
        s.addProperty("received_package", 1);
        s.addProperty("checkin_time", Dates.now());
        return null;
    }
}
