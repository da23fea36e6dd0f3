package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's overview: the all-time totals per sport and the personal bests, from one answer that
 * holds the keys of both (see SportSummary.getInstances and SportBest.getInstances).
 */
public class SummaryInfo {

    private static final String TAG = "SummaryInfo";

    SportSummary summary = new SportSummary();
    SportBest best = new SportBest();

    /**
     * Null when the answer is not a JSON object.
     */
    public static SummaryInfo getInstances(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return null;
        try {
            JSONObject json = new JSONObject(jsonString);
            SummaryInfo info = new SummaryInfo();
            info.summary = SportSummary.newInstance(json);
            info.best = SportBest.getInstances(jsonString);
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
