package com.miviria.challenge.connects.mwapiv1.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One country of the country list answer:
 * {"error_type":0, "Preselect_Country":"12", "countries":[{"id":"12","name":"..."}, ...]}.
 */
public class MdbCountry extends MdbObj {

    private String _id;
    private String _name;

    /**
     * The countries of the answer object, in answer order. Entries without a numeric id or without
     * a name are skipped; a missing "countries" array gives an empty list.
     */
    public static ArrayList<MdbCountry> getInstances(JSONObject obj) {
        ArrayList<MdbCountry> list = new ArrayList<MdbCountry>();
        JSONArray array = (obj == null) ? null : obj.optJSONArray("countries");
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) continue;
            MdbCountry country = new MdbCountry();
            country._id = optText(item, "id");
            country._name = optText(item, "name");
            if (country._name != null && isInt(country._id)) {
                list.add(country);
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
