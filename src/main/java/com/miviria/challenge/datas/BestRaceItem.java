/*
 * Turns a JSON response into a list of personal-best records. getInstances reads the "bestRaces"
 * array and hands each element to newInstance. newInstance accepts either a record with an
 * explicit "raceRecordId", "raceType" and "raceValue", or a flat object whose paired id and value
 * keys select one of the TYPE_ constants. Elements that yield no item are dropped, and a JSON
 * error ends parsing with whatever was already collected.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestRaceItem
{
    private static final String TAG = BestRaceItem.class.getSimpleName();

    /**
     * Fields keep these defaults (empty strings, type 0) when the parsed JSON leaves them out.
     */
    String raceId = "";
    int raceType = 0;
    String raceValue = "";

    public void setRaceId(String id)
    {
        raceId = id;
    }
    public String getRaceId()
    {
        return raceId;
    }
    public void setRaceType(int type)
    {
        raceType = type;
    }
    public int getRaceType()
    {
        return raceType;
    }
    public void setRaceValue(String value)
    {
        raceValue = value;
    }
    public String getRaceValue()
    {
        return raceValue;
    }

    /**
     * newInstance assigns 30 to 33 itself for the flat key pairs; any other code comes from a
     * "raceType" value in the JSON.
     */
    public static final int TYPE_PB_MARATHON = 1;
    public static final int TYPE_PB_HALF_MARATHON = 2;
    public static final int TYPE_MAX_DISTANCE = 30;
    public static final int TYPE_LONGEST_TIME = 31;
    public static final int TYPE_FASTEST_5K = 32;
    public static final int TYPE_FASTEST_10K = 33;

    /**
     * Returns an empty list for a null or empty string, for a response without "bestRaces", or
     * when the top level fails to parse. A JSONException raised partway through keeps the items
     * already added.
     */
    public static ArrayList<BestRaceItem> getInstances(String responseString)
    {
        ArrayList<BestRaceItem> items = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(responseString)) {
                JSONObject  jsonObject = new JSONObject(responseString);

                if (!jsonObject.isNull("bestRaces")) {
                    //Array
                    JSONArray jsonArray = jsonObject.getJSONArray("bestRaces");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BestRaceItem item = newInstance(jsonArray.getJSONObject(i));
                        if (item != null)
                            items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
    /**
     * The checks run in a fixed order and each match replaces item, so the last one present wins:
     * an object holding both "5k_id" and "longest_distance_id" yields only the TYPE_MAX_DISTANCE
     * record. Returns null when no check matches.
     */
    public static BestRaceItem newInstance(JSONObject jsonObject)
    {
        BestRaceItem item = null;

        try {
            if (!jsonObject.isNull("raceRecordId"))
            {
                item = new BestRaceItem();
                item.setRaceId(jsonObject.getString("raceRecordId"));
                if (!jsonObject.isNull("raceType"))
                    item.setRaceType(Integer.parseInt(jsonObject.getString("raceType")));
                if (!jsonObject.isNull("raceValue"))
                    item.setRaceValue(jsonObject.getString("raceValue"));
            }
            // An id of "0" marks an absent record, so that category is skipped even though the key
            // is present.
            if (!jsonObject.isNull("5k_id") && !jsonObject.getString("5k_id").equals("0"))
            {
                item = new BestRaceItem();
                item.setRaceId(jsonObject.getString("5k_id"));
                item.setRaceType(TYPE_FASTEST_5K);
                item.setRaceValue(jsonObject.getString("5k_time"));
            }
            if (!jsonObject.isNull("10k_id") && !jsonObject.getString("10k_id").equals("0"))
            {
                item = new BestRaceItem();
                item.setRaceId(jsonObject.getString("10k_id"));
                item.setRaceType(TYPE_FASTEST_10K);
                item.setRaceValue(jsonObject.getString("10k_time"));
            }
            if (!jsonObject.isNull("longest_time_id") && !jsonObject.getString("longest_time_id").equals("0"))
            {
                item = new BestRaceItem();
                item.setRaceId(jsonObject.getString("longest_time_id"));
                item.setRaceType(TYPE_LONGEST_TIME);
                item.setRaceValue(jsonObject.getString("longest_time_value"));
            }
            if (!jsonObject.isNull("longest_distance_id") && !jsonObject.getString("longest_distance_id").equals("0"))
            {
                item = new BestRaceItem();
                item.setRaceId(jsonObject.getString("longest_distance_id"));
                item.setRaceType(TYPE_MAX_DISTANCE);
                // Only the distance is reformatted to one decimal; the time values are kept
                // exactly as sent.
                item.setRaceValue(formatDouble(jsonObject.getString("longest_distance_value")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Rounds to one decimal using the default locale's separator, e.g. "12.36" becomes "12.4" and
     * "5" becomes "5.0".
     */
    private static String formatDouble(String value)
    {
        double num = Double.parseDouble(value);

        return String.format("%.1f", num);
    }
}
