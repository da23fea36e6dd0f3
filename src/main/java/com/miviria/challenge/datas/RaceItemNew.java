/*
 * Turns a "race_records" JSON payload into one flat list. For each record group that has a "type",
 * a header entry carrying that type is added, followed by the group's races. Header entries have
 * only raceHeaderType set, while race entries keep the default -1 there, which tells the two kinds
 * apart. The public constants list numeric race type codes, and -1 is named TYPE_RACE_ALL.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItemNew {
	
	private final static String TAG = "RaceItemNew";
	
	public final static int TYPE_RACE_OTHER 		= 0;
	public final static int TYPE_RACE_MARATHON 		= 1;
	public final static int TYPE_RACE_HALF 			= 2;
	public final static int TYPE_RACE_ULTRA 		= 3;
	public final static int TYPE_RACE_TRIATHLON 	= 4;
	public final static int TYPE_RACE_DUATHLON 		= 5;
	public final static int TYPE_RACE_BIKEING 		= 11;
	public final static int TYPE_RACE_SWIMMING 		= 8;
	public final static int TYPE_RACE_CHALLENGE 	= 30;
	
	public final static int TYPE_RACE_ALL 			= -1;
	
	String raceId;
	/**
	 * Only raceHeaderType has an initializer, so race entries read -1 there. A missing "race_type"
	 * leaves raceType at 0, the value of TYPE_RACE_OTHER.
	 */
	int    raceType, raceNumber, raceHeaderType = -1;
	String raceName;
	String raceDate;
	String raceResult;
	
	public void setRaceHeaderType(int type) {raceHeaderType = type;}
	public int getRaceHeaderType() {return raceHeaderType;}
	
	public void setRaceId(String id) {
		raceId = id;
	}
	public String getRaceId() {
		return raceId;
	}
	public void setRaceType(int type) {
		raceType = type;
	}
	public int getRaceType() {
		return raceType;
	}
	public void setRaceNumber(int no) {
		raceNumber = no;
	}
	public int getRaceNumber() {
		return raceNumber;
	}
	public void setRaceName(String name) {
		raceName = name;
	}
	public String getRaceName() {
		return raceName;
	}
	public void setRaceDate(String date) {
		raceDate = date;
	}
	public String getRaceDate() {
		return raceDate;
	}
	public void setRaceResult(String result) {
		raceResult = result;
	}
	public String getRaceResult() {
		return raceResult;
	}
	
	// flattens the records into a header item per type followed by its races
	public static ArrayList<RaceItemNew> getInstances(String raw) {
		// Empty or null input, non-object text and a missing "race_records" give an empty list. A
		// group without "type" is skipped along with its races. A JSONException stops the loop but
		// keeps entries already added.
		ArrayList<RaceItemNew> obj = new ArrayList<RaceItemNew>();
		
		if (TextUtils.isEmpty(raw)) return obj;
		
		try {
			JSONObject jRoot = new JSONObject(raw);
			if (!jRoot.isNull("race_records")) {
				JSONArray jRR = jRoot.getJSONArray("race_records");
				for(int i=0; i<jRR.length(); ++i) {
					JSONObject jKind = jRR.getJSONObject(i);
					
					if (!jKind.isNull("type")) {
						obj.add(raceHeader(jKind, "type")); 
						if (!jKind.isNull("races"))
							obj.addAll(parseRaceItem(jKind, "races")); 
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * If the "type" value is not an integer, the error is logged and the entry is still returned
	 * with header type -1, so it reads like a race entry with no id.
	 */
	private static RaceItemNew raceHeader(JSONObject jObj, String tag) {
		RaceItemNew r = new RaceItemNew();
		
		try {
			r.setRaceHeaderType(jObj.getInt(tag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return r;
	}
	
	private static ArrayList<RaceItemNew> parseRaceItem(JSONObject jParent, String tag) {
		ArrayList<RaceItemNew> list = new ArrayList<RaceItemNew>();
		
		try {
			JSONArray jRaces = jParent.getJSONArray(tag);
			for(int i=0; i<jRaces.length(); ++i) {
				RaceItemNew rin = RaceItemNew.newInstance( jRaces.getJSONObject(i) );
				if (rin != null) {
					// Numbers count down by array position: with three races they get 3, 2 and 1.
					// A skipped element leaves a gap in that sequence.
					rin.setRaceNumber(jRaces.length()-i);
					list.add(rin);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Returns null when "race_record_id" is missing or null. A bad later field returns the entry
	 * partly filled.
	 */
	private static RaceItemNew newInstance(JSONObject jObj) {
		RaceItemNew obj = null;
		try {
			if (!jObj.isNull("race_record_id")) {
				obj = new RaceItemNew();
				obj.setRaceId(jObj.getString("race_record_id"));
				if (!jObj.isNull("race_name"))
					obj.setRaceName(jObj.getString("race_name"));
				if (!jObj.isNull("race_type"))
					obj.setRaceType(jObj.getInt("race_type"));
				if (!jObj.isNull("race_date"))
					obj.setRaceDate(jObj.getString("race_date"));
				if (!jObj.isNull("race_result"))
					obj.setRaceResult(jObj.getString("race_result"));				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	

}
