package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A seasonal look for the workout start screen: style, tip text, start-button text and the two
 * background pictures, valid up to its end time. Cached in MwPref through Gson.
 */
public class ActivityMaterial {
    private int style;
    private String message;
    private String bottomText;
    private String backgroundPath;
    private String backgroundPathBottom;
    /**
     * Seconds since the epoch; the material is used through this second.
     */
    private long dateEnd;

    public int getStyle() {
        return style;
    }

    public String getMessage() {
        return message;
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public String getBackgroundPathBottom() {
        return backgroundPathBottom;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    /**
     * Reads the "materials" array of the activity-material reply. Never returns null: empty
     * input, invalid JSON or a missing array give an empty list. "date_end" is required, since a
     * material without it would never count as valid.
     */
    public static ArrayList<ActivityMaterial> getInstances(String json) {
        ArrayList<ActivityMaterial> materials = new ArrayList<ActivityMaterial>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("materials")) {
                    JSONArray array = object.getJSONArray("materials");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("date_end")) {
                            ActivityMaterial material = new ActivityMaterial();
                            material.dateEnd = entry.getLong("date_end");
                            material.style = entry.optInt("style", 0);
                            if (!entry.isNull("message"))
                                material.message = entry.getString("message");
                            if (!entry.isNull("bottom_text"))
                                material.bottomText = entry.getString("bottom_text");
                            if (!entry.isNull("background_path"))
                                material.backgroundPath = entry.getString("background_path");
                            if (!entry.isNull("background_path_bottom"))
                                material.backgroundPathBottom = entry.getString("background_path_bottom");
                            materials.add(material);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return materials;
    }
}
