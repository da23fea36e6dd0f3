package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's state in an online marathon, shown as a bar on the home page: a picture, the race
 * title and a status text. A tap sends the click action, a full "mwapp:" command. Cached in MwPref
 * through Gson.
 */
public class OnlineMarathonStatus {
    String title;
    String text;
    String image;
    String clickAction;

    /**
     * Reads the "online_status" array of getIndexTopBanner.php (the same reply also holds the
     * drag icons). Never returns null. An entry needs "title".
     */
    public static ArrayList<OnlineMarathonStatus> getInstances(String json) {
        ArrayList<OnlineMarathonStatus> statuses = new ArrayList<OnlineMarathonStatus>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("online_status")) {
                    JSONArray array = object.getJSONArray("online_status");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("title")) {
                            OnlineMarathonStatus status = new OnlineMarathonStatus();
                            status.title = entry.getString("title");
                            if (!entry.isNull("text"))
                                status.text = entry.getString("text");
                            if (!entry.isNull("image"))
                                status.image = entry.getString("image");
                            if (!entry.isNull("click_action"))
                                status.clickAction = entry.getString("click_action");
                            statuses.add(status);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statuses;
    }
}
