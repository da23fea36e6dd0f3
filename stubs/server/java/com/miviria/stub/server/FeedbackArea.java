// Stand-in of the app's server, written for this project's tests and start: feedback and user reports.
package com.miviria.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Feedback (MwFeedbackNew): a report (multipart: type, report_uid, description, file part "image") and
 * the user's own reports. "feedback_reports": {id, uid (who wrote it), type ("8" = a reported user,
 * others feedback), report_uid, description, image (path), time}.
 */
final class FeedbackArea implements Area {

    static final String TYPE_REPORT_USER = "8";

    @Override
    public void register(Registry reg) {
        reg.main("commitReport.php", this::commit);
        reg.main("getFeedbackReports.php", this::list);
    }

    private JsonObject commit(StubRequest req) {
        State st = req.state();
        String type = req.str("type", "").trim();
        String description = req.str("description", "").trim();
        String reported = req.str("report_uid", "").trim();
        if (description.isEmpty()) throw StubError.fail("Please describe the problem.");
        if (TYPE_REPORT_USER.equals(type)) {
            if (st.user(reported) == null) throw StubError.fail("This user does not exist.");
            if (reported.equals(req.uid())) throw StubError.fail("You cannot report yourself.");
        }
        JsonObject r = J.obj("uid", Long.parseLong(req.uid()), "type", type.isEmpty() ? "1" : type,
                "report_uid", reported, "description", description, "time", Dates.now());
        StubRequest.FilePart f = req.file("image");
        if (f != null && f.bytes.length > 0) r.addProperty("image", st.storeImage(f.bytes, f.filename));
        st.insert("feedback_reports", r);
        return null;
    }

    /** The user's reports, the latest first. */
    private JsonObject list(StubRequest req) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : req.state().all("feedback_reports")) {
            if (J.is(r, "uid", req.uid())) mine.add(r);
        }
        mine.sort((a, b) -> Long.compare(J.l(b, "time"), J.l(a, "time")));
        JsonArray out = new JsonArray();
        for (JsonObject r : mine) {
            out.add(J.obj("description", J.s(r, "description", ""), "type", J.s(r, "type", "1"),
                    "report_uid", J.s(r, "report_uid", "")));
        }
        return J.obj("reports", out);
    }
}
