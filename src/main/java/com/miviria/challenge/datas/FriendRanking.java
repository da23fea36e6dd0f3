package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the friend ranking of getFriendRanking.php, in rank order: a friend and the distance
 * in km that ranks them.
 */
public class FriendRanking {
    private String uid;
    private String userName;
    private String userIcon;
    private int rank;
    private double distance;

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    /**
     * In km.
     */
    public double getDistance() {
        return distance;
    }

    /**
     * Reads the "rankings" array. Never returns null: empty input, invalid JSON or a missing array
     * give an empty list. "uid" and "user_name" are required.
     */
    public static ArrayList<FriendRanking> getInstances(String json) {
        ArrayList<FriendRanking> instances = new ArrayList<FriendRanking>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("rankings")) {
                    JSONArray array = object.getJSONArray("rankings");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("uid") && !entry.isNull("user_name")) {
                            FriendRanking ranking = new FriendRanking();
                            ranking.uid = entry.getString("uid");
                            ranking.userName = entry.getString("user_name");
                            if (!entry.isNull("user_icon"))
                                ranking.userIcon = entry.getString("user_icon");
                            ranking.rank = entry.optInt("rank", i + 1);
                            ranking.distance = entry.optDouble("distance", 0);
                            instances.add(ranking);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return instances;
    }
}
