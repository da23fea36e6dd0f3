package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One size (a product variation) with its own id and stock. The id is what goes to the cart when
 * the size is picked.
 */
public class MallProductSize {
    private int id;
    private String name;
    private int quantity;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Never returns null. "id" and "name" are required; a missing "quantity" leaves a stock of 0,
     * which shows the size as out of stock.
     */
    static ArrayList<MallProductSize> getInstances(JSONArray array) {
        ArrayList<MallProductSize> sizes = new ArrayList<MallProductSize>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (!object.isNull("id") && !object.isNull("name")) {
                        MallProductSize size = new MallProductSize();
                        size.setId(object.getInt("id"));
                        size.setName(object.getString("name"));
                        size.setQuantity(object.optInt("quantity", 0));
                        sizes.add(size);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sizes;
    }
}
