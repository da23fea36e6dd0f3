/*
 * Models a race item with an id, a type, an optional ordered list of Interval entries and a total
 * distance, built from JSON and turned back into JSON. The String and array overloads of
 * newInstance both funnel into the JSONObject version, which requires "item_id". genJson writes
 * the id, the type and the intervals. getItemString joins the strings of the intervals.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItem {
	
	public final static String ITEM_ID = "item_id"; 
	public final static String ITEM_TYPE = "item_type";
	public final static String TAG_INTERVALS = "intervals";
	
	String _item_id;
	String _item_type;
	/**
	 * Stays null until the first non-null Interval is parsed, so intervalNo and getInterval treat
	 * null as empty.
	 */
	List<Interval>  _intervals;
	double totalDistance;
	
	public void setTotalDistance(double d) {
		totalDistance = d;
	}
	public double getTotalDistance() {
		return totalDistance;
	}
	
	public static RaceItem newInstance(String String) {
		RaceItem obj = null;
		try {
			JSONObject jsonObj = new JSONObject(String);
			obj = RaceItem.newInstance(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Returns null when "item_id" is missing or null. Each "intervals" element is read as a string
	 * and passed to Interval.newInstance. Null results are dropped, so list positions need not
	 * match array positions.
	 */
	public static RaceItem newInstance(JSONObject jObj) {
		RaceItem ritem = null;
		
		try {
			if (!jObj.isNull(ITEM_ID)) {
				ritem = new RaceItem();
				ritem._item_id = jObj.getString(ITEM_ID);
				
				if (!jObj.isNull(ITEM_TYPE))
					ritem._item_type = jObj.getString(ITEM_TYPE);
				
				
				if (!jObj.isNull(TAG_INTERVALS)) {
					JSONArray ivals = jObj.getJSONArray(TAG_INTERVALS);
					for(int i=0; i<ivals.length(); i++) {
						Interval tmp = Interval.newInstance(ivals.getString(i));
						if (tmp != null) {
							if (ritem._intervals == null)
								ritem._intervals = new ArrayList<Interval>();
							ritem._intervals.add(tmp);
						}		
					}
				}
				
				if (!jObj.isNull("total_distance"))
					ritem.setTotalDistance(jObj.getDouble("total_distance"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ritem;
	}
	
	public JSONObject genJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put(ITEM_ID, _item_id);
			jsonObj.put(ITEM_TYPE, _item_type);
			
			if ( (_intervals!=null) && (_intervals.size() > 0) ) {
				JSONArray jsonIntervals = new JSONArray();
				for(int i=0; i<_intervals.size(); i++) {
					jsonIntervals.put(i, _intervals.get(i).genJson());
				}
				
				jsonObj.put(TAG_INTERVALS, jsonIntervals);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	
	public String genJsonString() {
		JSONObject jsonObj = genJson();
		
		if (jsonObj != null)
			return jsonObj.toString();
		else 
			return null;
	}
	
	public void setId(String id) {
		_item_id = id;
	}
	
	public String getId() {
		return _item_id;
	}
	
	public String getType() {
		return _item_type;
	}
	
	public int intervalNo() {
		return (_intervals==null)? 0 : _intervals.size();
	}
	
	public Interval getInterval(int i) {
		if ( _intervals == null)
			return null;
		
		if ((i<0)||(i>=_intervals.size()))
			return null;
		
		
		return _intervals.get(i);
	}
	
	// joins all interval strings with "|"
	public String getItemString() {
		// Returns null when there are no intervals. One interval yields its string unchanged, and
		// intervals "a" and "b" yield "a|b".
		int cnt = intervalNo();
		if (cnt<=0) return null;
		
		String item = null;
		
		for(int i=0; i<cnt; i++) {
			if (i == 0) {
				item = getInterval(i).getIntervalString();
			} else {
				item = item + "|";
				item = item + getInterval(i).getIntervalString();
			}
		}
		
		return item;
	}
	
	/**
	 * Each element has its own try, so a non-object element is logged and skipped while later
	 * elements are still parsed. Elements without "item_id" are dropped too.
	 */
	public static ArrayList<RaceItem> newInstance(JSONArray raw) {
		ArrayList<RaceItem> race_item = new ArrayList<RaceItem>();
		
		for(int i=0; i<raw.length(); i++) {
			try {
				RaceItem item = RaceItem.newInstance(raw.getJSONObject(i));
				if (item != null)
					race_item.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return race_item;
	}
}
