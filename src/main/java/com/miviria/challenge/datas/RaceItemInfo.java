/*
 * Holds the descriptive details of one race item (name, times, locations, fare, chip, medal,
 * distance, ascent and several text fields) and parses them from JSON. getInstances reads the
 * "race_item_info" array of a given object and passes each element to newInstance, keeping only
 * non-null results. Every field is optional in the input. Text fields stay null when absent, chip,
 * medal and distance keep -1, and ascent keeps 0.
 */
package com.miviria.challenge.datas;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RaceItemInfo {

	String 	name;
	String 	timeLimit;
	String 	timeStart;
	String 	locationStart;
	String 	locationEnd;
	String 	fare;
	/**
	 * chip, medal and distance default to -1 and keep it when their key is absent. newInstance
	 * also leaves chip and medal at -1 when the value is an empty string.
	 */
	long	chip 		  = -1;
	long	medal 		  = -1;
	double  distance      = -1;
	double  ascent        = 0;
	String 	locationCheckin;
	String 	luggageStart;
	String 	luggageEnd;
	String 	gift;
	String 	supply;
	String 	meal;
	String	limitPerson;
	String  route;
	String  desc;
	
	public void setAscent(double ascent) {this.ascent = ascent;}
	public double getAscent() {return ascent;}
	public void setDistance(double distance) {this.distance = distance;}
	public double getDistance() {return distance;}
	public void setTimeLimit(String time) {timeLimit = time;}
	public String getTimeLimit() {return timeLimit;}
	public void setName(String name) {this.name = name;}
	public String getName() {return name;}
	public void setTimeStart(String time) {timeStart = time;}
	public String getTimeStart() {return timeStart;}
	public void setLocationStart(String location) {locationStart = location;}
	public String getLocationStart() {return locationStart;}
	public void setLocationEnd(String location) {locationEnd = location;}
	public String getLocationEnd() {return locationEnd;}
	public void setFare(String fee) {this.fare = fee;}
	public String getFare() {return fare;}
	public void setChip(long i) {chip = i;}
	public long getChip() {return chip;}
	public void setMedal(long i) {medal = i;}
	public long getMedal() {return medal;}
	public void setLocationCheckin(String location) {locationCheckin = location;}
	public String getLocationCheckin() {return locationCheckin;}
	public void setLuggageStart(String luggage) {luggageStart = luggage;}
	public String getLuggageStart() {return luggageStart;}
	public void setLuggageEnd(String luggage) {luggageEnd = luggage;}
	public String getLuggageEnd() {return luggageEnd;}
	public void setGift(String gift) {this.gift = gift;}
	public String getGift() {return gift;}
	public void setSupply(String supply) {this.supply = supply;}
	public String getSupply() {return supply;}
	public void setMeal(String meal) {this.meal = meal;	}
	public String getMeal() {return meal;}	
	public void setLimitPerson(String limitPerson) {this.limitPerson = limitPerson;}
	public String getLimitPerson() {return limitPerson;}
	public void setRoute(String route) {this.route = route;}
	public String getRoute() {return route;}
	public void setDesc(String desc) {this.desc = desc;}
	public String getDesc() {return desc;}

	/**
	 * A missing or non-array "race_item_info" key, or a non-object element, is logged rather than
	 * thrown. The method then returns the list built so far, which is empty when the key itself
	 * fails. Null results from newInstance are skipped.
	 */
	public static ArrayList<RaceItemInfo> getInstances(JSONObject jRaw) {
		ArrayList<RaceItemInfo> ritmi = new ArrayList<RaceItemInfo>();

		try {
			JSONArray jRI = jRaw.getJSONArray("race_item_info");
			for(int i=0; i<jRI.length(); i++) {
				RaceItemInfo obj = RaceItemInfo.newInstance( jRI.getJSONObject(i) );
				if (obj != null)
					ritmi.add(obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ritmi;
	}
	
	/**
	 * Returns null when none of the sixteen keys in the test below has a value. "item_fare",
	 * "item_distance" and "item_ascent" are not in that test, so an element holding only those
	 * still yields null.
	 */
	public static RaceItemInfo newInstance(JSONObject jObj) {
		RaceItemInfo ritmi = null;
		
		try {
			if(	jObj.isNull("item_name") &&
				jObj.isNull("item_start_time") &&
				jObj.isNull("item_start_location") &&
				jObj.isNull("item_end_location") &&
				jObj.isNull("item_limit_time") &&
				jObj.isNull("item_chip") &&
				jObj.isNull("item_medal") &&
				jObj.isNull("item_checkin_location") &&
				jObj.isNull("item_luggage_start") &&
				jObj.isNull("item_luggage_end") &&
				jObj.isNull("item_gift") &&
				jObj.isNull("item_supply") &&
				jObj.isNull("item_meal") &&
				jObj.isNull("item_limit_person") &&
				jObj.isNull("item_route") &&
				jObj.isNull("item_desc")) {
				// no known field present: nothing to build
				ritmi = null;
			} else {
				// The object exists before any getter runs. A JSONException on one field, such as
				// a non-numeric "item_distance", therefore returns it with the fields read earlier
				// and defaults for the rest.
				ritmi = new RaceItemInfo();
				
				if (!jObj.isNull("item_name")) 				ritmi.setName(jObj.getString("item_name"));
				if (!jObj.isNull("item_start_time")) 		ritmi.setTimeStart(jObj.getString("item_start_time"));
				if (!jObj.isNull("item_start_location")) 	ritmi.setLocationStart(jObj.getString("item_start_location"));
				if (!jObj.isNull("item_end_location")) 		ritmi.setLocationEnd(jObj.getString("item_end_location"));
				
				if (!jObj.isNull("item_limit_time")) 		ritmi.setTimeLimit(jObj.getString("item_limit_time"));
				// An empty string is skipped rather than passed to getLong, so "item_chip": ""
				// leaves chip at -1 while "item_chip": 12 sets 12.
				if (!jObj.isNull("item_chip"))
					if ( !jObj.get("item_chip").equals("") && (jObj.get("item_chip") != null) )
						ritmi.setChip(jObj.getLong("item_chip"));
				// Same rule as the chip: an empty string keeps medal at -1.
				if (!jObj.isNull("item_medal")) 	
					if ( !jObj.get("item_medal").equals("") && (jObj.get("item_medal") != null) )
						ritmi.setMedal(jObj.getLong("item_medal"));
				if (!jObj.isNull("item_checkin_location"))	ritmi.setLocationCheckin(jObj.getString("item_checkin_location"));
		
				if (!jObj.isNull("item_luggage_start"))		ritmi.setLuggageStart(jObj.getString("item_luggage_start"));
				if (!jObj.isNull("item_luggage_end"))		ritmi.setLuggageEnd(jObj.getString("item_luggage_end"));
				if (!jObj.isNull("item_gift"))				ritmi.setGift(jObj.getString("item_gift"));
				if (!jObj.isNull("item_supply"))			ritmi.setSupply(jObj.getString("item_supply"));
				if (!jObj.isNull("item_meal"))				ritmi.setMeal(jObj.getString("item_meal"));		
				if (!jObj.isNull("item_limit_person"))		ritmi.setLimitPerson(jObj.getString("item_limit_person"));
				if (!jObj.isNull("item_route"))				ritmi.setRoute(jObj.getString("item_route"));
				if (!jObj.isNull("item_desc"))				ritmi.setDesc(jObj.getString("item_desc"));
				// Fare, distance and ascent are read like the other fields, but only once the
				// presence test above has passed.
				if (!jObj.isNull("item_fare"))				ritmi.setFare(jObj.getString("item_fare"));

				if (!jObj.isNull("item_distance"))			ritmi.setDistance(jObj.getDouble("item_distance"));
				if (!jObj.isNull("item_ascent"))			ritmi.setAscent(jObj.getDouble("item_ascent"));				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ritmi;
	}
}
