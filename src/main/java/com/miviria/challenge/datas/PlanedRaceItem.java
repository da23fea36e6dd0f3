/*
 * Models a planned race entry parsed from JSON, together with its owner, and can turn its item id
 * and comment back into JSON. getInstances reads the "plans" array and passes each element to
 * newInstance(JSONObject), which collects every optional field into locals before building the
 * object. The String overload parses a single object the same way. genJson and genJsonString
 * produce the reverse form, which holds only the race item id and the comment.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanedRaceItem {
	public long     _create_time;
	public Owner    _owner;
	public String   _race_name;
	public long     race_date;
	public String   _remain_day;
	String          race_id;

	public String _race_item_id;
	public String _comment;

	public static final String ITEM_RACE_ITEM_ID = "race_item_id";
	public static final String ITEM_COMMENT      = "comment";

	public void setRace_id(String race_id) {
        this.race_id = race_id;
    }

    public String getRace_id() {
        return race_id;
    }

    /**
     * Returns null when the string is not a JSON object, or when newInstance(JSONObject) returns
     * null.
     */
    static public PlanedRaceItem newInstance(String resultString) {
		try {
			return PlanedRaceItem.newInstance(new JSONObject(resultString));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	static public PlanedRaceItem newInstance(JSONObject item) {
		PlanedRaceItem itemRace  = null;
		// race_id defaults to "0" when the key is absent, unlike the other strings, which default
		// to null.
		String         race_id   = "0";
		String         race_item_id = null;
		String         comment   = null;
		long           createTime   = 0;
		long           race_date    = 0;
		String         race_name    = null;
		String         remain_day = null;
		Owner          owner      = null;
		try {
			// read the common row of each item
			if (!item.isNull("race_id")) {
				race_id = item.getString("race_id");
			}
			if (!item.isNull(PlanedRaceItem.ITEM_RACE_ITEM_ID)) {
				race_item_id = item.getString(PlanedRaceItem.ITEM_RACE_ITEM_ID);
			}
			if (!item.isNull(PlanedRaceItem.ITEM_COMMENT)) {
				comment = item.getString(PlanedRaceItem.ITEM_COMMENT);
			}
			if (!item.isNull("race_date")) {
				race_date = item.getLong("race_date");
			}
			if (!item.isNull("race_name")) {
				race_name = item.getString("race_name");
			}
			if (!item.isNull("remain_day")) {
				remain_day = item.getString("remain_day");
			}
			
			if (!item.isNull("create_time")){
				// create_time is read as a string and then parsed, so a non-numeric value throws
				// NumberFormatException, which this method does not catch.
				createTime = Long.parseLong(item.getString("create_time"));
			}
			
			if (!item.isNull("owner")){
				owner = PlanedRaceItem.Owner.getInstance(item.getJSONObject("owner"));
			}
		} catch (JSONException ee) {
			ee.printStackTrace();
		}

		// fields read before a parse error are still used
		if (race_item_id != null || race_name != null) {
			// An entry with neither a race item id nor a race name yields null, and getInstances
			// drops it.
			itemRace              = new PlanedRaceItem();
			itemRace.setRace_id(race_id);
			itemRace._race_item_id = race_item_id;
			itemRace._comment      = comment;
			itemRace._create_time  = createTime;
			itemRace._owner        = owner;
			itemRace.race_date     = race_date;
			itemRace._race_name    = race_name;
			itemRace._remain_day   = remain_day;
		}
		return itemRace;
	}

	/**
	 * An empty string, a root without "plans" or a parse error gives an empty list; entries parsed
	 * before a JSONException are kept.
	 */
	public static ArrayList<PlanedRaceItem> getInstances(String resultString) {
		ArrayList<PlanedRaceItem> itemRaceArr = new ArrayList<PlanedRaceItem>();
		if (!TextUtils.isEmpty(resultString)) {
			JSONArray entriesArray  = null;
			JSONObject rootObject   = null; // root json object.
			try {
				rootObject     = new JSONObject(resultString);
				if ( !rootObject.isNull("plans")) {
					entriesArray   = rootObject.getJSONArray("plans");
					for (int i=0;i<entriesArray.length();i++) {
						PlanedRaceItem item = newInstance( entriesArray.getJSONObject(i) );
						if ( item != null ) {
							itemRaceArr.add(item);	
						}
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return itemRaceArr;
	}
	
	public PlanedRaceItem() {}

	public PlanedRaceItem(String race_item_id, String comment) {
		this._race_item_id = race_item_id;
		this._comment      = comment;
	}

	public JSONObject genJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json removes the key when put is given null, so a null race item id leaves it
			// out of the object; the comment is added only when set.
			json.put(ITEM_RACE_ITEM_ID, this._race_item_id);
			if (this._comment != null)
				json.put(ITEM_COMMENT, this._comment);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String genJsonString() {
		JSONObject json = genJson();
		return (json != null) ? json.toString() : null;
	}

	public String getRaceItemId() {
		return this._race_item_id;
	}
	public String getComment() {
		return this._comment;
	}
	
	static public class Owner {
		public long id;
		public String name;
		public String photo_img;
		/**
		 * Returns null only for null input; otherwise an Owner always comes back, with missing
		 * fields left at 0 or null, and a JSONException keeps the fields read before it. uid is
		 * parsed from a string, so a non-numeric uid throws NumberFormatException.
		 */
		public static Owner getInstance(JSONObject json){
			if (json == null  ){
				return null;
			} else {
				Owner owner = new Owner();
				try{
					if (!json.isNull("uid"))
						owner.id = Long.parseLong(json.getString("uid"));
					if (!json.isNull("name"))
						owner.name = json.getString("name");
					if (!json.isNull("icon"))
						owner.photo_img = json.getString("icon");
				} catch (JSONException e){
					e.printStackTrace();
				}
				return owner;
			}
		}
	}
}
