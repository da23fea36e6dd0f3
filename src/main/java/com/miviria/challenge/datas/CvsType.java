package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience-store chain offered for pickup (the "cvstype" section of the checkout fields).
 * The method is what the store picker page receives; the title is shown in the spinner.
 */
public class CvsType {
    private String method;
    private String title;

    public String getMethod() {
        return method;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never returns null. "method" and "title" are required; a non-object element stops the loop
     * and keeps the entries before it.
     */
    public static ArrayList<CvsType> getInstances(JSONArray array) {
        ArrayList<CvsType> list = new ArrayList<CvsType>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (!entry.isNull("method") && !entry.isNull("title")) {
                        CvsType type = new CvsType();
                        type.method = entry.getString("method");
                        type.setTitle(entry.getString("title"));
                        list.add(type);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
