package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push-notification switch: 1 comments and 2 likes for the user, 30 records and 31 messages
 * for a club.
 */
public class ClubNotification {
    private int notify_type;
    private boolean on_off;

    public int getNotify_type() {
        return notify_type;
    }

    public boolean getOn_off() {
        return on_off;
    }

    /**
     * Reads the "settings" array of the notify-setting reply. "on_off" is on for 1 (the value the
     * switch sends when turned on), true or "1". Never returns null: empty input, invalid JSON or
     * a missing array give an empty list, so a reply without settings leaves every switch as it is.
     */
    public static List<ClubNotification> getInstances(String json) {
        List<ClubNotification> instances = new ArrayList<ClubNotification>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("settings")) {
                    JSONArray array = object.getJSONArray("settings");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("notify_type") && !entry.isNull("on_off")) {
                            ClubNotification setting = new ClubNotification();
                            setting.notify_type = entry.getInt("notify_type");
                            Object value = entry.get("on_off");
                            if (value instanceof Boolean) {
                                setting.on_off = (Boolean) value;
                            } else {
                                setting.on_off = "1".equals(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
                            }
                            instances.add(setting);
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
