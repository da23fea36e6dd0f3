package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a club or friend ranking. The value is a distance in km for a total ranking
 * (type 0) or a number of days for a days ranking (type 1).
 */
public class RankingItem {
    /**
     * Kept as the server's text; getUid parses it on every call, so it must be numeric.
     */
    private String uid;
    private String user_name;
    private String user_icon;
    int rank;
    double value;

    public long getUid() {
        return Long.parseLong(uid);
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_icon() {
        return user_icon;
    }

    /**
     * Reads the "rankings" array of the ranking replies, in the server's order. Never returns
     * null. "uid" and "user_name" are required; a missing "rank" is filled in later from the row
     * position.
     */
    public static ArrayList<RankingItem> getInstances(String json) {
        ArrayList<RankingItem> instances = new ArrayList<RankingItem>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("rankings")) {
                    JSONArray array = object.getJSONArray("rankings");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("uid") && !entry.isNull("user_name")) {
                            RankingItem item = new RankingItem();
                            item.uid = entry.getString("uid");
                            item.user_name = entry.getString("user_name");
                            if (!entry.isNull("user_icon"))
                                item.user_icon = entry.getString("user_icon");
                            item.rank = entry.optInt("rank", 0);
                            item.value = entry.optDouble("value", 0);
                            instances.add(item);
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
