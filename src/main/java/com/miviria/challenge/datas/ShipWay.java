package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping method of the checkout fields ("shipways"). The method id goes into the order;
 * "ecpay_shipping" is convenience-store pickup.
 */
public class ShipWay {
    private String method;
    /**
     * Shown in the spinner; read by AdapterSpinnerShipway.
     */
    String title;

    public String getMethod() {
        return method;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Never returns null. "method" and "title" are required; a non-object element stops the loop
     * and keeps the entries before it.
     */
    public static ArrayList<ShipWay> getInstances(JSONArray array) {
        ArrayList<ShipWay> list = new ArrayList<ShipWay>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    if (!entry.isNull("method") && !entry.isNull("title")) {
                        ShipWay way = new ShipWay();
                        way.method = entry.getString("method");
                        way.setTitle(entry.getString("title"));
                        list.add(way);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
