package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The detail of one personal-best type: the best value of each month (for the chart) and the
 * user's best records of that type, best first. A distance of -1 means the value is a time.
 */
public class SportBestDetail {

    private static final String TAG = "SportBestDetail";

    ArrayList<Monthly> monthlies = new ArrayList<Monthly>();
    ArrayList<Record> records = new ArrayList<Record>();

    public ArrayList<Monthly> getMonthlies() {
        return monthlies;
    }

    /**
     * {"monthly":[{"month":3,"dist":21.1,"time":6900}, ...],"records":[{"record_id":"42",
     * "date":"2024-03-10","dist":21.1,"time":6900}, ...]}: distances in km (-1 when the type is
     * a time), times in seconds. Months are listed newest first. Null when the answer is not a
     * JSON object.
     */
    public static SportBestDetail getInstances(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            SportBestDetail detail = new SportBestDetail();
            JSONArray monthly = json.optJSONArray("monthly");
            if (monthly != null) {
                for (int i = 0; i < monthly.length(); i++) {
                    JSONObject item = monthly.optJSONObject(i);
                    if (item == null) continue;
                    Monthly m = new Monthly();
                    m.month = item.optInt("month", 0);
                    m.dist = item.optDouble("dist", -1);
                    m.time = (float) item.optDouble("time", 0);
                    detail.monthlies.add(m);
                }
            }
            JSONArray records = json.optJSONArray("records");
            if (records != null) {
                for (int i = 0; i < records.length(); i++) {
                    JSONObject item = records.optJSONObject(i);
                    if (item == null || item.isNull("record_id")) continue;
                    Record r = new Record();
                    r.recordId = item.optString("record_id", "");
                    r.date = item.isNull("date") ? "" : item.optString("date", "");
                    r.dist = item.optDouble("dist", -1);
                    r.time = item.optLong("time", 0);
                    detail.records.add(r);
                }
            }
            return detail;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The best value of one month: a distance (km), or -1 and a time (s).
     */
    public static class Monthly {
        int month;
        double dist;
        float time;

        public int getMonth() {
            return month;
        }

        public double getDist() {
            return dist;
        }

        public float getTime() {
            return time;
        }
    }

    /**
     * One of the best records: its id, day, distance (km, -1 for a time type) and time (s).
     */
    static class Record {
        String recordId;
        String date;
        double dist;
        long time;
    }
}
