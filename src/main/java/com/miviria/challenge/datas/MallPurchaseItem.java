package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of an order: the product name and the line's subtotal in NT.
 */
public class MallPurchaseItem {
    private String name;
    private long subTotal;

    public String getName() {
        return name;
    }

    public long getSubTotal() {
        return subTotal;
    }

    /**
     * Never returns null. Entries without "name" are skipped; a missing "sub_total" reads as 0.
     */
    static ArrayList<MallPurchaseItem> getInstances(JSONArray array) {
        ArrayList<MallPurchaseItem> items = new ArrayList<MallPurchaseItem>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (!object.isNull("name")) {
                        MallPurchaseItem item = new MallPurchaseItem();
                        item.name = object.getString("name");
                        if (!object.isNull("sub_total"))
                            item.subTotal = object.getLong("sub_total");
                        items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }
}
