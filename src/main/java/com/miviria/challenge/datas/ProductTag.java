package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small coloured label on a product card. Both colours are strings for Color.parseColor, such
 * as "#FFFFFF".
 */
public class ProductTag {
    private String title;
    private String colorFront;
    private String colorBackground;

    public String getTitle() {
        return title;
    }

    public String getColorFront() {
        return colorFront;
    }

    public String getColorBackground() {
        return colorBackground;
    }

    /**
     * Never returns null. All three keys are required, because ProductTagView parses both colours.
     */
    static ArrayList<ProductTag> getInstances(JSONArray array) {
        ArrayList<ProductTag> tags = new ArrayList<ProductTag>();
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (!object.isNull("title") && !object.isNull("color_front") && !object.isNull("color_background")) {
                        ProductTag tag = new ProductTag();
                        tag.title = object.getString("title");
                        tag.colorFront = object.getString("color_front");
                        tag.colorBackground = object.getString("color_background");
                        tags.add(tag);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tags;
    }
}
