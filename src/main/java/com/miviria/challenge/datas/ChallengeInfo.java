package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club challenge. An entry with a header is a section title of a challenge list rather than a
 * challenge: the header names a string resource and the other fields are unset.
 */
public class ChallengeInfo {
    private String challengeId;
    private String challengeHeader;
    private String challengeName;
    /**
     * 2 upcoming, 0 finished, any other value ongoing.
     */
    private int challengeStatus;
    /**
     * 1 and 2 count times, 6 is a weight loss in percent, other types are in km.
     */
    private int challengeType;
    private double challengeGoal;
    private int hasGoal;
    /**
     * Seconds since the epoch; 0 while not achieved.
     */
    private long achieveTime;
    private long startTime;
    private long endTime;
    private double currentValue;
    private double currentValuePercent;
    private double remainValue;
    private String medalUrl;
    private String descriptionNew;
    private int totalPeople;
    /**
     * A full "mwapp:" command sent instead of opening the challenge, when present.
     */
    private String clickAction;

    /**
     * Null for a header entry.
     */
    public String getChallengeId() {
        return challengeId;
    }

    public String getChallengeHeader() {
        return challengeHeader;
    }

    public String getChallengeName() {
        return challengeName;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public int getChallengeType() {
        return challengeType;
    }

    public double getChallengeGoal() {
        return challengeGoal;
    }

    public int getHasGoal() {
        return hasGoal;
    }

    public long getAchieveTime() {
        return achieveTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Seconds since the epoch, like the start time.
     */
    public long getEndTime() {
        return endTime;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getCurrentValuePercent() {
        return currentValuePercent;
    }

    public double getRemainValue() {
        return remainValue;
    }

    public String getMedalUrl() {
        return medalUrl;
    }

    public String getDescriptionNew() {
        return descriptionNew;
    }

    public int getTotalPeople() {
        return totalPeople;
    }

    public String getClickAction() {
        return clickAction;
    }

    /**
     * Reads the "challenges" array of the challenge-list replies, headers included, in the
     * server's order. Never returns null.
     */
    public static ArrayList<ChallengeInfo> getInstances(String json) {
        ArrayList<ChallengeInfo> instances = new ArrayList<ChallengeInfo>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("challenges")) {
                    JSONArray array = object.getJSONArray("challenges");
                    for (int i = 0; i < array.length(); i++) {
                        ChallengeInfo instance = newInstance(array.getJSONObject(i));
                        if (instance != null)
                            instances.add(instance);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }

    /**
     * Reads the "challenge_info" object of getChallengeInfo.php. Returns null for invalid JSON or
     * a missing object.
     */
    public static ChallengeInfo newInstance(String json) {
        ChallengeInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("challenge_info"))
                    info = newInstance(object.getJSONObject("challenge_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * A header entry needs only "challenge_header"; any other entry needs "challenge_id" and
     * "challenge_name". Returns null otherwise.
     */
    private static ChallengeInfo newInstance(JSONObject object) {
        ChallengeInfo info = null;
        try {
            if (!object.isNull("challenge_header")) {
                info = new ChallengeInfo();
                info.challengeHeader = object.getString("challenge_header");
            } else if (!object.isNull("challenge_id") && !object.isNull("challenge_name")) {
                info = new ChallengeInfo();
                info.challengeId = object.getString("challenge_id");
                info.challengeName = object.getString("challenge_name");
                info.challengeStatus = object.optInt("challenge_status", 1);
                info.challengeType = object.optInt("challenge_type", 0);
                info.challengeGoal = object.optDouble("challenge_goal", 0);
                info.hasGoal = object.optInt("has_goal", 0);
                info.achieveTime = object.optLong("achieve_time", 0);
                info.startTime = object.optLong("start_time", 0);
                info.endTime = object.optLong("end_time", 0);
                info.currentValue = object.optDouble("current_value", 0);
                info.currentValuePercent = object.optDouble("current_value_percent", 0);
                info.remainValue = object.optDouble("remain_value", 0);
                info.totalPeople = object.optInt("total_people", 0);
                if (!object.isNull("medal_url"))
                    info.medalUrl = object.getString("medal_url");
                if (!object.isNull("description"))
                    info.descriptionNew = object.getString("description");
                if (!object.isNull("click_action"))
                    info.clickAction = object.getString("click_action");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
