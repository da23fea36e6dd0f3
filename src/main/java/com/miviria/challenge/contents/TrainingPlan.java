package com.miviria.challenge.contents;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One session of a user's training plan: what to do on one day of the plan. The server's
 * getTrainingPlan answer holds the sessions, and MyTrainingPlanProviderUtils keeps them on the
 * device per user.
 */
public class TrainingPlan
{
    private static final String TAG = "TrainingPlan";

    long   _id         = -1;
    String _user_id    = "";
    long   _session_id = 0;
    /**
     * yyyy-MM-dd
     */
    String _date       = "";
    int    _week       = 0;
    int    _day        = 0;
    int    _type       = 0;
    String _title      = "";
    String _content    = "";
    /**
     * Kilometres.
     */
    double _distance   = 0;
    /**
     * Seconds.
     */
    int    _duration   = 0;
    String _pace       = "";
    int    _status     = 0;

    TrainingPlan()
    {
    }

    /**
     * Parses the server's answer:
     * <pre>
     * {"error_type":0, "sessions":[{"session_id":12, "date":"2024-05-06", "week":1, "day":1,
     *   "type":6, "title":"Easy run", "content":"...", "distance":5.0, "duration":1800,
     *   "pace":"6:00", "status":0}, ...]}
     * </pre>
     * Each session is tagged with the given user id. A missing key leaves its default; text that
     * is no JSON object gives an empty list. The context is not used for parsing.
     */
    public static ArrayList<TrainingPlan> getInstances(Context context, Integer uid, String json)
    {
        ArrayList<TrainingPlan> plans = new ArrayList<TrainingPlan>();
        if (json == null) {
            return plans;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONArray sessions = root.optJSONArray("sessions");
            if (sessions == null) {
                return plans;
            }
            for (int i = 0; i < sessions.length(); i++) {
                JSONObject obj = sessions.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                TrainingPlan plan = new TrainingPlan();
                plan._user_id    = String.valueOf(uid);
                plan._session_id = obj.optLong("session_id");
                plan._date       = obj.optString("date");
                plan._week       = obj.optInt("week");
                plan._day        = obj.optInt("day");
                plan._type       = obj.optInt("type");
                plan._title      = obj.optString("title");
                plan._content    = obj.optString("content");
                plan._distance   = obj.optDouble("distance", 0);
                plan._duration   = obj.optInt("duration");
                plan._pace       = obj.optString("pace");
                plan._status     = obj.optInt("status");
                plans.add(plan);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getInstances: " + e.toString());
        }
        return plans;
    }

    public String getDate() { return _date; }

    public int getWeek() { return _week; }

    public int getDay() { return _day; }

    public String getTitle() { return _title; }

    public String getContent() { return _content; }

    public double getDistance() { return _distance; }

    public int getDuration() { return _duration; }

    public String getPace() { return _pace; }

    public int getStatus() { return _status; }
}
