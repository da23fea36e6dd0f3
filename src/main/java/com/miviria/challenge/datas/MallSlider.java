package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One slide of the mall home banner. A tap sends click_action, a full "mwapp:" command, through
 * UtilsMgr.sendMwAppCmd.
 */
public class MallSlider {
    private String path;
    private String click_action;
    /**
     * Height in dp; the banner frame takes 60% of the first slide's height in pixels.
     */
    private float height;

    public String getPath() {
        return path;
    }

    public String getClick_action() {
        return click_action;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Reads the "sliders" array of getStoreIndexGroups.php (the same reply also holds the
     * groups). Never returns null. "path" and "click_action" are required.
     */
    public static ArrayList<MallSlider> getInstances(String json) {
        ArrayList<MallSlider> instances = new ArrayList<MallSlider>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("sliders")) {
                    JSONArray array = object.getJSONArray("sliders");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject entry = array.getJSONObject(i);
                        if (!entry.isNull("path") && !entry.isNull("click_action")) {
                            MallSlider slider = new MallSlider();
                            slider.path = entry.getString("path");
                            slider.click_action = entry.getString("click_action");
                            if (!entry.isNull("height"))
                                slider.height = (float) entry.getDouble("height");
                            instances.add(slider);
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
