/*
 * Reads one JSON object into per-category race counts plus an area index and a sign-up value.
 * getInstances always returns an object, with counts starting at 0. They are filled only when
 * "area_index" is present, so without that key every value stays 0.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RaceCondition {
	
	private int		raceOther 	  = 0;
	private int		raceHalf  	  = 0;
	private int		raceMarathon  = 0;
	private int		raceTriathlon = 0;
	private int		raceSignUp    = 0;
	/**
	 * No initializer, so it is 0 unless "area_index" is read.
	 */
	private int		areaIndex;
	
	public void setRaceSignUp(int raceSignUp) {
		this.raceSignUp = raceSignUp;
	}
	public int getRaceSignUp() {
		return raceSignUp;
	}

	public void setAreaIndex(int areaIndex) {
		this.areaIndex = areaIndex;
	}
	public int getAreaIndex() {
		return areaIndex;
	}

	public void setRaceOther(int other) {
		raceOther = other;
	}
	public int getRaceOther() {
		return raceOther;
	}

	public void setRaceMarathon(int marathon) {
		raceMarathon = marathon;
	}
	public int getRaceMarathon() {
		return raceMarathon;
	}

	public void setRaceHalf(int half) {
		raceHalf = half;
	}
	public int getRaceHalf() {
		return raceHalf;
	}

	public void setRaceTriathlon(int triathlon) {
		raceTriathlon = triathlon;
	}
	public int getRaceTriathlon() {
		return raceTriathlon;
	}

	/**
	 * The four counts come from the nested "race_item_info" object, each key optional.
	 * "race_sign_up" is read only inside the area_index branch. A JSONException, such as a
	 * non-integer value, stops reading and returns whatever was set so far.
	 */
	public static RaceCondition getInstances(String raw) {
		RaceCondition rci = new RaceCondition();
		
		if (TextUtils.isEmpty(raw)) return rci;
		try {
			JSONObject jRaw = new JSONObject(raw);
			if (!jRaw.isNull("area_index")) {
				rci.setAreaIndex( jRaw.getInt("area_index") );
				
				if (!jRaw.isNull("race_item_info")) {
					JSONObject jRI = jRaw.getJSONObject("race_item_info");
	
					if (!jRI.isNull("TYPE_RACE_OTHER")) {
						rci.setRaceOther(jRI.getInt("TYPE_RACE_OTHER"));
					}
					if (!jRI.isNull("TYPE_RACE_MARATHON")) {
						rci.setRaceMarathon(jRI.getInt("TYPE_RACE_MARATHON"));
					}
					if (!jRI.isNull("TYPE_RACE_HALF")) {
						rci.setRaceHalf(jRI.getInt("TYPE_RACE_HALF"));
					}
					if (!jRI.isNull("TYPE_RACE_TRIATHLON")) {
						rci.setRaceTriathlon(jRI.getInt("TYPE_RACE_TRIATHLON"));
					}
				}
				if (!jRaw.isNull("race_sign_up"))
					rci.setRaceSignUp(jRaw.getInt("race_sign_up"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return rci;
	}
}
