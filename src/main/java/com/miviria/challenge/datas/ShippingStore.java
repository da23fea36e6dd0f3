package com.miviria.challenge.datas;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A convenience store the user picked up from before (the "shipping_stores" section of the
 * checkout fields). The fields carry the same names the order sends for a store.
 */
public class ShippingStore {
    private String storeId;
    private String storeName;
    private String storeAddress;
    private String storePhone;
    /**
     * The chain subtype, e.g. "UNIMART" for 7-11.
     */
    private String storeType;

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public String getStoreType() {
        return storeType;
    }

    /**
     * "shipping_stores" is an object whose values are the stores (its keys are not read), in the
     * object's order. Never returns null. A value that is not an object, or lacks cvs_store_id,
     * cvs_store_name or cvs_subtype, is skipped.
     */
    public static ArrayList<ShippingStore> getInstances(JSONObject object) {
        ArrayList<ShippingStore> list = new ArrayList<ShippingStore>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                JSONObject entry = object.optJSONObject(keys.next());
                if (entry == null)
                    continue;
                try {
                    if (!entry.isNull("cvs_store_id") && !entry.isNull("cvs_store_name") && !entry.isNull("cvs_subtype")) {
                        ShippingStore store = new ShippingStore();
                        store.setStoreId(entry.getString("cvs_store_id"));
                        store.setStoreName(entry.getString("cvs_store_name"));
                        store.storeType = entry.getString("cvs_subtype");
                        store.storeAddress = entry.optString("cvs_store_addr", "");
                        store.storePhone = entry.optString("cvs_store_phone", "");
                        list.add(store);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
}
