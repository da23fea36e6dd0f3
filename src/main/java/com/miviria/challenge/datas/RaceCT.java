/*
 * Parses a JSON payload holding a "races" array into a list of race records, one per array
 * element. getInstances walks the array and hands each element to newInstance. newInstance builds
 * a record only when the element has a non-null "online" value. It copies every other field only
 * when present, so absent fields keep Java defaults (null or 0). Records whose "online" is 0 take
 * their link from "url_app_entry" in place of "url_target".
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceCT {

	private int 	race_id;
	private int 	online;
	private String	race_banner;
	private String	date;
	private String	date_str;
	private String 	name;
	private int 	city_id;
	private String	place;
	private String 	status;
	private String	url_target;
	
	public void setRace_id(int id) {
		race_id = id; 
	}	
	public int getRace_id() {
		return race_id;
	}
	public void setOnline(int online) {
		this.online = online; 
	}	
	public int getOnline() {
		return online;
	}
	public void setRace_banner(String url) {
		race_banner = url; 
	}	
	public String getRace_banner() {
		return race_banner;
	}
	public void setDate(String date) {
		this.date = date; 
	}	
	public String getDate() {
		return date;
	}
	public void setDate_str(String date) {
		date_str = date; 
	}	
	public String getDate_str() {
		return date_str;
	}
	
	public void setName(String name) {this.name = name;}
	public String getName() {return name;}
	public void setCity_id(int city_id) {this.city_id = city_id;}
	public int getCity_id() {return city_id;}
	public void setPlace(String place) {this.place = place;}
	public String getPlace() {return place;}
	public void setStatus(String status) {this.status = status;}
	public String getStatus() {return status;}
	public void setUrl_target(String url_target) {this.url_target = url_target;}
	public String getUrl_target() {return url_target;}
	
	/**
	 * Returns an empty list for null or empty input, for text that is not a JSON object, or when
	 * "races" is missing or null. A JSONException partway through the loop stops it, but records
	 * added before it stay in the list. Elements that newInstance rejects are skipped.
	 */
	public static ArrayList<RaceCT> getInstances(String raw) {
		ArrayList<RaceCT> obj = new ArrayList<RaceCT>();
		
		if (TextUtils.isEmpty(raw)) return obj;
		try {
			JSONObject jRaw = new JSONObject(raw);
			if (!jRaw.isNull("races")) {
				JSONArray jObj = jRaw.getJSONArray("races");
				
				for (int i=0; i<jObj.length(); ++i) {
					RaceCT rc = newInstance(jObj.getJSONObject(i));
					if (rc != null)
						obj.add(rc);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Returns null when "online" is missing or null. The record is created before the other reads,
	 * so a JSONException on a later field still returns it partly filled, with race_id left at 0.
	 */
	private static RaceCT newInstance(JSONObject jObj) {
		RaceCT rc = null;
		try {
			if (!jObj.isNull("online")) {
				rc = new RaceCT();
				rc.setOnline(jObj.getInt("online"));
				if (!jObj.isNull("race_banner")) 	rc.setRace_banner(jObj.getString("race_banner"));
				if (!jObj.isNull("status")) 		rc.setStatus(jObj.getString("status"));
				if (!jObj.isNull("date")) 			rc.setDate(jObj.getString("date"));
				if (!jObj.isNull("date_str")) 		rc.setDate_str(jObj.getString("date_str"));
				if (!jObj.isNull("name")) 			rc.setName(jObj.getString("name"));
				if (!jObj.isNull("city_id")) 		rc.setCity_id(jObj.getInt("city_id"));
				if (!jObj.isNull("place")) 			rc.setPlace(jObj.getString("place"));
				// When "online" is 0 and "url_app_entry" is present, the next step overwrites this
				// value: url_target "a" with url_app_entry "b" ends as "b".
				if (!jObj.isNull("url_target")) 	rc.setUrl_target(jObj.getString("url_target"));
				// offline races link to the in-app entry instead
				if (jObj.getInt("online")==0 && !jObj.isNull("url_app_entry")) 		rc.setUrl_target(jObj.getString("url_app_entry"));
				// This is read last.
				if (!jObj.isNull("race_id")) 		rc.setRace_id(jObj.getInt("race_id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rc;
	}
	
}
