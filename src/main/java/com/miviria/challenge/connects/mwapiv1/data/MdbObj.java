package com.miviria.challenge.connects.mwapiv1.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the answer objects of the server client: reads an answer text as a JSON object.
 */
public class MdbObj {

    /**
     * The answer as a JSON object, or null when it is empty or not a JSON object.
     */
    public static JSONObject getJSONObj(String json_str) {
        if (TextUtils.isEmpty(json_str)) return null;
        try {
            return new JSONObject(json_str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The value of key as text, or null when it is missing or JSON null. Numbers come back as
     * their decimal text.
     */
    static String optText(JSONObject obj, String key) {
        if (obj == null || obj.isNull(key)) return null;
        return obj.optString(key, null);
    }

    /**
     * True when value is the decimal text of an int.
     */
    static boolean isInt(String value) {
        if (value == null) return false;
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
