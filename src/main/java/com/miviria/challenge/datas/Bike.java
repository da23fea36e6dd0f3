/*
 * Holds one bike from a server response and builds lists of them from JSON. getInstances walks the
 * "bikes" array, passes each JSON-object entry to newInstance and keeps the non-null results.
 * newInstance fills only the fields whose keys are present and non-null, leaving the rest at their
 * defaults. A JSONException stops parsing and returns the bikes gathered so far.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bike
{
    /**
     * -1 stays until an id is parsed; every bike returned by newInstance has its id taken from
     * JSON.
     */
    long id = -1;
    String name;
    long type;
    double distance;
    int defaultBike;
    long buyDate;
    String photoLink;
    String thumbLink;
    long dutyTag;
    /**
     * defaultTag is not read from JSON and only its setter fills it, while dutyTag comes from the
     * "isDuty" key.
     */
    long defaultTag;

    /**
     * -1 until setHeaderType is called; none of the parsing here assigns it.
     */
    int headerType = -1;

    public void setDefaultBike(int isDefault)
    {
        this.defaultBike = isDefault;
    }
    public int getDefaultBike()
    {
        return defaultBike;
    }

    public void setHeaderType(int type)
    {
        this.headerType = type;
    }
    public int getHeaderType()
    {
        return headerType;
    }

    public void setId(long id)
    {
        this.id = id;
    }
    public long getId()
    {
        return id;
    }
    public void setDefaultTag(long tag)
    {
        this.defaultTag = tag;
    }
    public long getDefaultTag()
    {
        return defaultTag;
    }
    public void setDutyTag(long tag)
    {
        this.dutyTag = tag;
    }
    public long getDutyTag()
    {
        return dutyTag;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    public void setType(long type)
    {
        this.type = type;
    }
    public long getType()
    {
        return type;
    }
    public void setDistance(double distance)
    {
        this.distance = distance;
    }
    public double getDistance()
    {
        return distance;
    }
    public void setBuyDate(long date)
    {
        this.buyDate = date;
    }
    public long getBuyDate()
    {
        return buyDate;
    }
    public void setPhotoLink(String link)
    {
        this.photoLink = link;
    }
    public String getPhotoLink()
    {
        return photoLink;
    }
    public void setThumbLink(String link)
    {
        this.thumbLink = link;
    }
    public String getThumbLink()
    {
        return thumbLink;
    }

    /**
     * A string that is not a JSON object makes the constructor throw, which is caught, and an
     * empty list is returned.
     */
    public static ArrayList<Bike> getInstances(String responseString)
    {
        ArrayList<Bike> items = new ArrayList<>();
        try {
            JSONObject  jsonObject = new JSONObject(responseString);

            if (!jsonObject.isNull("bikes"))
            {
                //Array
                JSONArray jsonArray = jsonObject.getJSONArray("bikes");
                for (int i = 0; i<jsonArray.length(); i++)
                {
                    // Entries that are not JSON objects, such as empty strings or numbers, are
                    // skipped rather than passed to getJSONObject, which would throw and end the
                    // whole loop.
                    if (jsonArray.get(i)!="" && (jsonArray.get(i) instanceof JSONObject)) {
                        Bike item = newInstance(jsonArray.getJSONObject(i));
                        if (item != null)
                            items.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Returns null when "id" is missing or null, so such entries are left out of the list. getLong
     * and getDouble also accept numeric strings, e.g. "12" for "type".
     */
    private static Bike newInstance(JSONObject jsonObject)
    {
        Bike item = null;

        try {
            if (!jsonObject.isNull("id")) {
                item = new Bike();
                item.setId(jsonObject.getLong("id"));
                if (!jsonObject.isNull("brand_name"))
                    item.setName(jsonObject.getString("brand_name"));
                if (!jsonObject.isNull("type"))
                    item.setType(jsonObject.getLong("type"));
                if (!jsonObject.isNull("distance"))
                    item.setDistance(jsonObject.getDouble("distance"));
                if (!jsonObject.isNull("isDuty"))
                    item.setDutyTag(jsonObject.getLong("isDuty"));
                if (!jsonObject.isNull("buy_date"))
                    item.setBuyDate(jsonObject.getLong("buy_date"));
                if (!jsonObject.isNull("photo_link"))
                    item.setPhotoLink(jsonObject.getString("photo_link"));
                if (!jsonObject.isNull("thumb_link"))
                    item.setThumbLink(jsonObject.getString("thumb_link"));
                if(!jsonObject.isNull("defaultBike"))
                    item.setDefaultBike(jsonObject.getInt("defaultBike"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return item;
    }
}
