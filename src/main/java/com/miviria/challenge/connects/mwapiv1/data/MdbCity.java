package com.miviria.challenge.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One city of the city list answer of a country:
 * {"error_type":0, "cities":[{"id":"3","name":"..."}, ...]}.
 */
public class MdbCity extends MdbObj {

    private String _id;
    private String _name;

    /**
     * The cities of the answer, in answer order. Entries without a numeric id or without a name
     * are skipped; an unreadable answer or a missing "cities" array gives an empty list.
     */
    public static ArrayList<MdbCity> getInstances(String json_str) {
        ArrayList<MdbCity> list = new ArrayList<MdbCity>();
        JSONObject obj = getJSONObj(json_str);
        JSONArray array = (obj == null) ? null : obj.optJSONArray("cities");
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            MdbCity city = new MdbCity();
            city._id = optText(item, "id");
            city._name = optText(item, "name");
            if (city._name != null && isInt(city._id)) {
                list.add(city);
            }
        }
        return list;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
