package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order of the order list (getStoreOrdersList.php).
 */
public class MallOrder {
    private long id;
    /**
     * As sent by the store, "yyyy-MM-dd'T'HH:mm:ss".
     */
    private String dateCreate;
    private long paymentTotal;
    /**
     * Store status such as "pending", "processing", "on-hold" or "completed".
     */
    private String status;
    private boolean nonCancelable;
    private ArrayList<MallPurchaseItem> purchaseItems = new ArrayList<MallPurchaseItem>();

    public long getId() {
        return id;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public long getPaymentTotal() {
        return paymentTotal;
    }

    public String getStatus() {
        return status;
    }

    public boolean isNonCancelable() {
        return nonCancelable;
    }

    public ArrayList<MallPurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    /**
     * Reads the "orders" array. Never returns null: empty input, invalid JSON or a missing array
     * give an empty list.
     */
    public static ArrayList<MallOrder> getInstances(String json) {
        ArrayList<MallOrder> instances = new ArrayList<MallOrder>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject object = new JSONObject(json);
                if (!object.isNull("orders")) {
                    JSONArray array = object.getJSONArray("orders");
                    for (int i = 0; i < array.length(); i++) {
                        MallOrder instance = newInstance(array.getJSONObject(i));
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
     * "id", "status" and "purchase_items" are required, or null is returned. The order list shows
     * the first purchase item, so the array should not be empty.
     */
    private static MallOrder newInstance(JSONObject object) {
        MallOrder result = null;
        try {
            if (!object.isNull("id") && !object.isNull("status") && !object.isNull("purchase_items")) {
                result = new MallOrder();
                result.id = object.getLong("id");
                result.status = object.getString("status");
                result.purchaseItems = MallPurchaseItem.getInstances(object.getJSONArray("purchase_items"));
                if (!object.isNull("date_create"))
                    result.dateCreate = object.getString("date_create");
                if (!object.isNull("payment_total"))
                    result.paymentTotal = object.getLong("payment_total");
                // optBoolean reads true or "true"; anything else leaves the order cancelable.
                result.nonCancelable = object.optBoolean("non_cancelable", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
