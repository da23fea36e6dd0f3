package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of an order's detail page. The type picks the row layout in AdapterMallOrderDetail:
 * 1 header, 3 green row, 4 product, 5 tracking, 6 Q&amp;A, 7 coupon, any other value a normal
 * row. For header rows the key names a string resource; for green, tracking, coupon and normal
 * rows "item_" plus the key does; product rows show the key as is.
 */
public class MallOrderDetail {
    private int type;
    private String key;
    private String value;
    private String preValue;
    /**
     * Image URL of a product row, or the tracking URL of a tracking row.
     */
    private String url;

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getPreValue() {
        return preValue;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the "details" array of getStoreOrderDetail.php. Never returns null: empty input,
     * invalid JSON or a missing array give an empty list. Rows without "type" are skipped.
     */
    public static ArrayList<MallOrderDetail> getInstances(String json) {
        ArrayList<MallOrderDetail> instances = new ArrayList<MallOrderDetail>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("details")) {
                    JSONArray array = object.getJSONArray("details");
                    for (int i = 0; i < array.length(); i++) {
                        MallOrderDetail instance = newInstance(array.getJSONObject(i));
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

    private static MallOrderDetail newInstance(JSONObject object) {
        MallOrderDetail result = null;
        try {
            if (!object.isNull("type")) {
                result = new MallOrderDetail();
                result.type = object.getInt("type");
                if (!object.isNull("key"))
                    result.key = object.getString("key");
                if (!object.isNull("value"))
                    result.value = object.getString("value");
                if (!object.isNull("pre_value"))
                    result.preValue = object.getString("pre_value");
                if (!object.isNull("url"))
                    result.url = object.getString("url");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
