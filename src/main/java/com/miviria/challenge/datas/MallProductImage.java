package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One picture of a product, from the "images" array of a product.
 */
public class MallProductImage {
    private String src;

    public String getSrc() {
        return src;
    }

    /**
     * Never returns null. Entries without "src" are skipped; an exception keeps the images
     * parsed before it.
     */
    static ArrayList<MallProductImage> getInstances(JSONArray array) {
        ArrayList<MallProductImage> images = new ArrayList<MallProductImage>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (!object.isNull("src")) {
                        MallProductImage image = new MallProductImage();
                        image.src = object.getString("src");
                        images.add(image);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return images;
    }
}
