/*
 * Turns a ratings reply into a list: getInstances parses the text, walks the "ratings" array and
 * passes each entry to newInstance, keeping only non-null results. The fields have no accessors
 * and are package-private, so only code in this package can read them.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One buyer's rating of a product, as listed by getProductRatings.php. AdapterMallProductRating
 * reads the fields directly.
 */
public class MallProductRating {
    String name;
    String icon;
    /**
     * Stars, 0 to 5.
     */
    float rating;
    String comment;
    String date;

    /**
     * Reads the "ratings" array. Never returns null: empty input, invalid JSON or a missing array
     * give an empty list. Entries without "rating" are skipped.
     */
    public static ArrayList<MallProductRating> getInstances(String json) {
        ArrayList<MallProductRating> instances = new ArrayList<MallProductRating>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                // isNull is also true for an explicit JSON null, so "ratings": null gives an empty
                // list.
                if (!object.isNull("ratings")) {
                    JSONArray array = object.getJSONArray("ratings");
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element makes getJSONObject throw; the catch ends the loop
                        // but keeps entries already added, so with a string third entry the first
                        // two come back.
                        MallProductRating instance = newInstance(array.getJSONObject(i));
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

    private static MallProductRating newInstance(JSONObject object) {
        MallProductRating result = null;
        try {
            if (!object.isNull("rating")) {
                result = new MallProductRating();
                // getDouble also accepts numeric text, so "4.5" reads as 4.5f; the value is stored
                // without a range check.
                result.rating = (float) object.getDouble("rating");
                // Optional keys that are absent or null stay null; getString turns a number into
                // its text.
                if (!object.isNull("name"))
                    result.name = object.getString("name");
                if (!object.isNull("icon"))
                    result.icon = object.getString("icon");
                if (!object.isNull("comment"))
                    result.comment = object.getString("comment");
                if (!object.isNull("date"))
                    result.date = object.getString("date");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
