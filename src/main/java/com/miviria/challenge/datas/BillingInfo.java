/*
 * Parses billing form field descriptions from a JSON array. getInstances passes each element to
 * newInstance, which builds a field only when "key", "type", "label" and "required" are all
 * present. Optional "options" become FieldOption entries through FieldOption.getInstances, and an
 * optional "value" is copied as a string. infoType marks the "billing_country" field with 2 and
 * leaves every other field at 0.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingInfo
{
    /**
     * 0 for ordinary fields and 2 for the "billing_country" field; newInstance sets no other
     * value.
     */
    private int infoType = 0;
    private ArrayList<FieldOption> options;
    private String key;
    private String type;
    private String label;
    private int required;
    private String value;

    public void setInfoType(int type)
    {
        infoType = type;
    }
    public int getInfoType()
    {
        return infoType;
    }

    public void setOptions(ArrayList<FieldOption> ops)
    {
        options = ops;
    }
    public ArrayList<FieldOption> getOptions()
    {
        return options;
    }
    public void setKey(String key)
    {
        this.key = key;
    }
    public String getKey()
    {
        return key;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getType()
    {
        return type;
    }
    public void setLabel(String label)
    {
        this.label = label;
    }
    public String getLabel()
    {
        return label;
    }
    public void setRequired(int required)
    {
        this.required = required;
    }
    public int getRequired()
    {
        return required;
    }
    public void setValue(String value)
    {
        this.value = value;
    }
    public String getValue()
    {
        return value;
    }

    /**
     * A null or empty array gives an empty list. An element that is not a JSON object makes
     * getJSONObject throw, which ends the loop and returns the fields read before it.
     */
    public static ArrayList<BillingInfo> getInstances(JSONArray jsonArray)
    {
        ArrayList<BillingInfo> list = new ArrayList<>();
        try {
            if (jsonArray != null && jsonArray.length() > 0)
            {
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    BillingInfo item = newInstance(jsonArray.getJSONObject(i));
                    if (item != null)
                    list.add(item);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    private static BillingInfo newInstance(JSONObject jsonObject)
    {
        BillingInfo info = null;
        try {
            // Objects missing any of these four keys yield null and are dropped by getInstances.
            if (!jsonObject.isNull("key") && !jsonObject.isNull("type") && !jsonObject.isNull("label") && !jsonObject.isNull("required"))
            {
                info = new BillingInfo();
                String key = jsonObject.getString("key");
                if (key.equals("billing_country"))
                    info.setInfoType(2);
                info.setKey(key);
                info.setType(jsonObject.getString("type"));
                info.setLabel(jsonObject.getString("label"));
                info.setRequired(jsonObject.getInt("required"));
                // options is read only when it is a JSON object; an array or a string leaves
                // options null, so callers of getOptions must handle null.
                if (!jsonObject.isNull("options") && jsonObject.get("options") instanceof  JSONObject)
                    info.setOptions(FieldOption.getInstances(jsonObject.getJSONObject("options")));
                if (!jsonObject.isNull("value"))
                    info.setValue(jsonObject.getString("value"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
    public static class FieldOption
    {
        private String key;
        private String value;
        public void setKey(String key)
        {
            this.key = key;
        }
        public String getKey()
        {
            return key;
        }
        public void setValue(String value)
        {
            this.value = value;
        }
        public String getValue()
        {
            return value;
        }

        /**
         * Only the keys "MO", "TW" and "HK" are taken, in that order, so {"HK":"a","XX":"b"} gives
         * a single option and an empty object gives an empty list.
         */
        public static ArrayList<FieldOption> getInstances(JSONObject jsonObject)
        {
            ArrayList<FieldOption> list = new ArrayList<>();
            if(!jsonObject.isNull("MO"))
                list.add(newInstance(jsonObject, "MO"));
            if(!jsonObject.isNull("TW"))
                list.add(newInstance(jsonObject, "TW"));
            if(!jsonObject.isNull("HK"))
                list.add(newInstance(jsonObject, "HK"));
            return list;
        }

        /**
         * The caller has already checked that the key is non-null, so getString returns its value,
         * and the option's key is the country code itself.
         */
        private static FieldOption newInstance(JSONObject jsonObject, String country)
        {
            FieldOption option = null;
            try {
                option = new FieldOption();
                option.setKey(country);
                option.setValue(jsonObject.getString(country));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return option;
        }
    }
}
