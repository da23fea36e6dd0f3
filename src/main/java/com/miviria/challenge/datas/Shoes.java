package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pair of the user's shoes. Distances are km, kept as the text the server sends. is_duty is "1"
 * for shoes in use and "0" for retired ones. own_date, the day the shoes were bought, is
 * "yyyy-MM-dd". The id stays null until the server has created the shoes.
 */
public class Shoes {

    private static final String TAG = "Shoes";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    String id = null;
    String name;
    Model _model = new Model();
    String dist = "0";
    String initDist = "0";
    String totalDist = "0";
    String ownDate = null;
    String isDuty = "1";
    String description = "";
    String img;
    String thumbImg;
    int rating;
    /**
     * The server's default flag (1 for the default shoes).
     */
    int defaultShoes;
    /**
     * Whether the list shows these shoes as the default; starts from the server's flag.
     */
    boolean isDefault;
    /**
     * -1 is a plain row; the shoes list sets 0 default, 1 first in use, 2 first retired, 3 the
     * "no default" placeholder.
     */
    int headerType = -1;

    public Shoes() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The placeholder text of a row that is not a real pair of shoes.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Model getModel() {
        return _model;
    }

    public void set_model(Model model) {
        _model = model;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getInitDist() {
        return initDist;
    }

    public void setInitDist(String initDist) {
        this.initDist = initDist;
    }

    public String getTotalDist() {
        return totalDist;
    }

    public void setTotalDist(String totalDist) {
        this.totalDist = totalDist;
    }

    public String getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(String ownDate) {
        this.ownDate = ownDate;
    }

    /**
     * Sets the purchase day; month is 0-based (as in Time and Calendar), so March is 2.
     */
    public void setOwnerDate(int year, int month, int day) {
        ownDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * The purchase day as a Date at local midnight; today when own_date cannot be read.
     */
    public Date getOwnerDate() {
        if (!TextUtils.isEmpty(ownDate)) {
            try {
                return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).parse(ownDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    public String getIsDuty() {
        return isDuty;
    }

    public void setIsDuty(String isDuty) {
        this.isDuty = isDuty;
    }

    public boolean isDuty() {
        return "1".equals(isDuty);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getDefaultShoes() {
        return defaultShoes;
    }

    public void setDefaultShoes(int defaultShoes) {
        this.defaultShoes = defaultShoes;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public int getHeaderType() {
        return headerType;
    }

    public void setHeaderType(int headerType) {
        this.headerType = headerType;
    }

    /**
     * The shoes of the owner-shoes answer {"shoes":[{"id":"3","brand_name":"...","model_name":
     * "...","dist":"120.5","init_dist":"0","total_dist":"120.5","own_date":"2023-05-01",
     * "is_duty":"1","is_default":1,"description":"...","img":"http://...","thumb_img":
     * "http://...","rating":4}, ...]}. Entries without an "id" are skipped. Never null.
     */
    public static ArrayList<Shoes> getInstances(String jsonString) {
        ArrayList<Shoes> list = new ArrayList<Shoes>();
        if (TextUtils.isEmpty(jsonString)) return list;
        try {
            JSONArray array = new JSONObject(jsonString).optJSONArray("shoes");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    Shoes shoes = newInstance(array.optJSONObject(i));
                    if (shoes != null) list.add(shoes);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The same answer as getInstances, as cached in the preferences.
     */
    public static ArrayList<Shoes> getShoes(String jsonString) {
        return getInstances(jsonString);
    }

    private static Shoes newInstance(JSONObject json) {
        if (json == null || json.isNull("id")) return null;
        Shoes shoes = new Shoes();
        shoes.id = json.optString("id", "");
        shoes._model.brandName = optText(json, "brand_name");
        shoes._model.name = optText(json, "model_name");
        shoes.dist = json.isNull("dist") ? "0" : json.optString("dist", "0");
        shoes.initDist = json.isNull("init_dist") ? "0" : json.optString("init_dist", "0");
        shoes.totalDist = json.isNull("total_dist") ? "0" : json.optString("total_dist", "0");
        shoes.ownDate = json.isNull("own_date") ? null : json.optString("own_date", null);
        shoes.isDuty = json.isNull("is_duty") ? "1" : json.optString("is_duty", "1");
        shoes.description = optText(json, "description");
        shoes.img = json.isNull("img") ? null : json.optString("img", null);
        shoes.thumbImg = json.isNull("thumb_img") ? null : json.optString("thumb_img", null);
        shoes.rating = json.optInt("rating", 0);
        shoes.defaultShoes = json.optInt("is_default", 0);
        shoes.isDefault = shoes.defaultShoes == 1;
        return shoes;
    }

    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * Brand and model name of the shoes.
     */
    public static class Model {
        String brandName = "";
        String name = "";

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
