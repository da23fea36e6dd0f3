package com.miviria.challenge.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who liked a record: id, name and icon.
 */
public class UserBasicInfo {
    String uid;
    String name;
    String icon;

    public String getName() {
        return name;
    }

    /**
     * Reads "uid", "name" and "icon" of a like entry. Returns null when "uid" or "name" is missing.
     */
    static UserBasicInfo newInstance(JSONObject object) {
        UserBasicInfo info = null;
        try {
            if (object != null && !object.isNull("uid") && !object.isNull("name")) {
                info = new UserBasicInfo();
                info.uid = object.getString("uid");
                info.name = object.getString("name");
                if (!object.isNull("icon"))
                    info.icon = object.getString("icon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
