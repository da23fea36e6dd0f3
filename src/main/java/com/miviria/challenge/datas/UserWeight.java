/*
 * Parses weight measurements from JSON. getInstances walks the "weight_array" array, and
 * newInstance turns each element into a UserWeight holding a timestamp, a weight and a BMI.
 * getWeight returns the stored weight passed through Consts.getWeight as a float rather than the
 * raw value.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import com.miviria.challenge.utils.consts.Consts;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWeight {
    long timeStamp;
    double weight;
    double bmi;
    public double getBmi() {
        return bmi;
    }
    public void setBmi(double bmi) {
        this.bmi = bmi;
    }
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
    public long getTimeStamp() {
        return timeStamp;
    }
    public void setWeight(double weight) {
        this.weight = weight;
    }
    public float getWeight() {
        return Consts.getWeight(weight);
    }
    
    /**
     * Never returns null: empty or non-JSON input gives an empty list. A JSONException part-way
     * through the array keeps the items already added.
     */
    public static ArrayList<UserWeight> getInstances( final String result )
    {
        final ArrayList<UserWeight> lst = new ArrayList<UserWeight>();
        
        if(!TextUtils.isEmpty(result)) {
            try {
                JSONObject jo = new JSONObject(result);
                if(!jo.isNull("weight_array")) {
                    JSONArray ja = jo.getJSONArray("weight_array");
                    
                    for( int i = 0; i < ja.length(); i++ )
                    {
                        JSONObject o = ja.getJSONObject(i);
                        UserWeight uw = newInstance(o);
                        if(uw != null) {
                            lst.add(uw);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lst;
    }
    
    public static UserWeight newInstance( final JSONObject jo )
    {
        UserWeight uw = null;
        try {
            // All three keys must be non-null, otherwise the element is skipped by returning null.
            if(!jo.isNull("date") && !jo.isNull("weight") && !jo.isNull("bmi")) {
                uw = new UserWeight();
                
                uw.setTimeStamp(jo.getLong("date"));
                uw.setWeight(jo.getDouble("weight"));
                uw.setBmi(jo.getDouble("bmi"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uw;
    }
}
