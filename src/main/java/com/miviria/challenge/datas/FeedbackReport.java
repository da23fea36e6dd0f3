package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feedback report: sent by the user (type 8 reports another user, whose uid goes in
 * report_uid), or read back in the feedback history.
 */
public class FeedbackReport {
    private String type;
    private String description;
    private String report_uid;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setReport_uid(String report_uid) {
        this.report_uid = report_uid;
    }

    public String getReport_uid() {
        return report_uid;
    }

    /**
     * Reads the "reports" array of the feedback history. Never returns null: empty input, invalid
     * JSON or a missing array give an empty list. Reports without "description" are skipped.
     */
    public static ArrayList<FeedbackReport> getFeedbackReport(String json) {
        ArrayList<FeedbackReport> reports = new ArrayList<FeedbackReport>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("reports")) {
                    JSONArray array = object.getJSONArray("reports");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("description")) {
                            FeedbackReport report = new FeedbackReport();
                            report.setDescription(entry.getString("description"));
                            if (!entry.isNull("type"))
                                report.setType(entry.getString("type"));
                            if (!entry.isNull("report_uid"))
                                report.setReport_uid(entry.getString("report_uid"));
                            reports.add(report);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return reports;
    }
}
