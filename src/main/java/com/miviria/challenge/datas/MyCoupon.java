/*
 * Parses the server's list of unused coupons from a JSON string into MyCoupon objects.
 * getInstances checks the string, reads the "unused_coupon" array and passes each element to
 * newInstance, which fills a coupon from the element's fields or returns null so that element is
 * skipped.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoupon {
    private int     id;
    private String  number;
    private String  startTime;
    private String  expiryTime;
    private String  imagePath;
    private String  url;
    private String  name;

    public void setName(String s) { name = s; }
    public String getName() { return name; }
    public void setUrl(String s) { url = s; }
    public String getUrl() { return url; }
    public void setId(int i) { id = i; }
    public int getId() { return id; }
    public void setNumber(String s) { number = s; }
    public String getNumber() { return number; }
    public void setStartTime(String s) { startTime = s; }
    public String getStartTime() { return startTime; }
    public void setExpiryTime(String s) { expiryTime = s; }
    public String getExpiryTime() { return expiryTime; }
    public void setImagePath(String s) { imagePath = s; }
    public String getImagePath() { return imagePath; }

    /**
     * A null or empty string returns an empty list without parsing, and a missing or null
     * "unused_coupon" key also gives an empty list. On a JSONException, the coupons parsed before
     * the failure are returned.
     */
    public static ArrayList<MyCoupon> getInstances(String s) {
        ArrayList<MyCoupon> coupons = new ArrayList<MyCoupon>();
        
        if(!TextUtils.isEmpty(s)) {
            try {
                JSONObject j = new JSONObject(s);
                if(!j.isNull("unused_coupon")) {
                    JSONArray ja = j.getJSONArray("unused_coupon");
                    for(int i = 0; i < ja.length(); i++) {
                        MyCoupon c = newInstance(ja.getJSONObject(i));
                        if(c != null) coupons.add(c);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return coupons;
    }

    /**
     * id, number, start_time, expiry_time, promo_img_path and coupon_url are all required; if any
     * is absent or JSON null, the element yields null. promo_name is optional, and name stays null
     * without it. Times are kept as the server's strings, with no date parsing here.
     */
    private static MyCoupon newInstance(JSONObject obj) {
        MyCoupon c = null;
        
        try {
            if(!obj.isNull("id") && !obj.isNull("number") && !obj.isNull("start_time") &&
                    !obj.isNull("expiry_time") && !obj.isNull("promo_img_path") && !obj.isNull("coupon_url")) {

                c = new MyCoupon();
                c.setId(obj.getInt("id"));
                c.setNumber(obj.getString("number"));
                c.setStartTime(obj.getString("start_time"));
                c.setExpiryTime(obj.getString("expiry_time"));
                c.setImagePath(obj.getString("promo_img_path"));
                c.setUrl(obj.getString("coupon_url"));
                if(!obj.isNull("promo_name")) c.setName(obj.getString("promo_name"));
            }
        }
        catch (JSONException e) {
            // c is already assigned before the setters run, so a JSONException from one of them,
            // such as an id that is not a number, returns a partly filled coupon rather than null.
            e.printStackTrace();
        }
        return c;
    }
}
