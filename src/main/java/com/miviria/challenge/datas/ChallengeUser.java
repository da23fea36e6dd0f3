package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a challenge's participant list (getFinishChallengers.php). A row with a header is a
 * section title ("challenge_finished", "challenge_not_finish" or "group_rank") and carries no user.
 */
public class ChallengeUser {
    private String header;
    private long userId;
    private String userName;
    private String userIcon;
    /**
     * 1 finished (ranked by finished days), 0 ongoing, 2 a club entry whose id opens a club.
     */
    private int challengeStatus;
    private int index;
    private double currentValue;
    private double remainValue;
    private double finishedDays;

    public String getHeader() {
        return header;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public int getChallengeStatus() {
        return challengeStatus;
    }

    public int getIndex() {
        return index;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getRemainValue() {
        return remainValue;
    }

    public double getFinishedDays() {
        return finishedDays;
    }

    /**
     * Reads the "challengers" array, headers included, in the server's order. Never returns null.
     * A user row needs "uid" and "name"; a header row only "header".
     */
    public static ArrayList<ChallengeUser> getInstances(String json) {
        ArrayList<ChallengeUser> instances = new ArrayList<ChallengeUser>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("challengers")) {
                    JSONArray array = object.getJSONArray("challengers");
                    for (int i = 0; i < array.length(); i++) {
                        ChallengeUser user = newInstance(array.getJSONObject(i));
                        if (user != null)
                            instances.add(user);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }

    private static ChallengeUser newInstance(JSONObject object) {
        ChallengeUser user = null;
        try {
            if (!object.isNull("header")) {
                user = new ChallengeUser();
                user.header = object.getString("header");
            } else if (!object.isNull("uid") && !object.isNull("name")) {
                user = new ChallengeUser();
                // getLong also accepts a numeric string.
                user.userId = object.getLong("uid");
                user.userName = object.getString("name");
                if (!object.isNull("icon"))
                    user.userIcon = object.getString("icon");
                user.challengeStatus = object.optInt("challenge_status", 0);
                user.index = object.optInt("index", 0);
                user.currentValue = object.optDouble("current_value", 0);
                user.remainValue = object.optDouble("remain_value", 0);
                user.finishedDays = object.optDouble("finished_days", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
}
