package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store category (a tab of the mall, or a row of the category list). MallGroup and the
 * product-list screens also build categories by hand from a group's or product's id, name and type.
 */
public class MallCategory {
    private int id;
    private String name;
    private String type;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Reads the "categories" array of getStoreCategories.php. Never returns null: empty input,
     * invalid JSON or a missing array give an empty list, and entries without id or name are
     * skipped. Categories parsed before a JSONException are kept.
     */
    public static ArrayList<MallCategory> getInstances(String json) {
        ArrayList<MallCategory> instances = new ArrayList<MallCategory>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("categories")) {
                    JSONArray array = object.getJSONArray("categories");
                    for (int i = 0; i < array.length(); i++) {
                        MallCategory instance = newInstance(array.getJSONObject(i));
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
     * "id" and "name" are required. Without "type" the type stays null, which the product-list
     * request then sends as is.
     */
    private static MallCategory newInstance(JSONObject object) {
        MallCategory result = null;
        try {
            if (!object.isNull("id") && !object.isNull("name")) {
                result = new MallCategory();
                // org.json getInt also accepts numeric strings, so "12" reads as 12.
                result.setId(object.getInt("id"));
                result.setName(object.getString("name"));
                if (!object.isNull("type"))
                    result.setType(object.getString("type"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
