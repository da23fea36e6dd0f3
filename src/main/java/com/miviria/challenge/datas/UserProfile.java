/*
 * Holds a user's profile, activity statistics and monthly goal, and fills them from JSON response
 * strings. getInstance builds a new profile and requires a non-null "uid"; setUserStat,
 * setUserSummary, setUserConsecutiveSport, setNewHomeUserInfo and setUserBestRaces each parse a
 * separate response into fields of an existing instance, so a profile must exist before they are
 * called. Numbers are read with getString and then parsed. In getInstance and in the stat and
 * summary setters, a malformed number is caught for that field alone, so the field keeps its
 * earlier value. The nested YearSummary and Goal classes parse per-year month lists and a monthly
 * goal record.
 */
package com.miviria.challenge.datas;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile
{
	/**
	 * Values compared against the unit field; its default of 1 equals UNIT_METRIC.
	 */
	public static final int UNIT_METRIC = 1;
	public static final int UNIT_IMPERIAL = 2;
	
	public String uid;
	public String name;
	public int b_year;
	public int b_month;
	public int b_day;
	public double height = 0;
	public double weight = 0;
	public int maxHeartRate = 0;
	public int gender = 0;
	public int country_id = 0;
	public int unit = 1;
	public int city_id = 0;
	public int language_id = 0;
	public double month_run = 0;	// km
	public double month_bike = 0;	// km
	public double week_run = 0;		// km
	public double week_bike = 0;	// km
	public int nt_num = 0;
	public String img_url;
	public String img_path;
	public boolean is_owner = false;
	public int race_records_no = 0;
	/**
	 * Holds whole hours once setUserSummary has run, because the incoming seconds are divided by
	 * 3600 with truncation.
	 */
	public long total_time = 0;	// sec >> hour
	public double dist_run = 0;
	public double dist_bike = 0;
	public double dist_swim = 0;
	public int nLike = 0;
	public int nComment = 0;
	/**
	 * Stays null until a summary response carrying "years_summary" is parsed.
	 */
	public ArrayList<YearSummary> years_summary;
	
	/**
	 * Created eagerly so callers can read goal fields without a null check; Goal.set fills it.
	 */
	public Goal goal = new Goal();
	
	public int consecutive_sport_days = 0;
	/**
	 * Stays null until setUserBestRaces receives non-empty text that parses as JSON.
	 */
	public ArrayList<BestRaceItem> bestRacesList;
	
	public int numberOfRaces = 0;
	public int numberOfShoes = 0;
	public int numberOfBikes = 0;
	public int numberOfFriends = 0;
	
	
	/**
	 * Returns null when result is not a JSON object or has no non-null "uid". Otherwise each
	 * optional key that is present overwrites the field default, and is owner comes from the
	 * argument rather than from the JSON.
	 */
	public static UserProfile getInstance( final String result, final boolean isOwner )
	{
		UserProfile up = null;
		try {
			final JSONObject jo = new JSONObject(result);
			if(!jo.isNull("uid")) {
				up = new UserProfile();
				up.is_owner = isOwner;
				
				up.uid = jo.getString("uid");

				if(!jo.isNull("name")) {
					up.name = jo.getString("name");
				}
				if(!jo.isNull("birth_year")) {
					try{
						// getString accepts both quoted and bare JSON numbers; text such as "19x0"
						// is logged and b_year stays 0.
						up.b_year = Integer.parseInt(jo.getString("birth_year"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("birth_month")) {
					try{
						up.b_month = Integer.parseInt(jo.getString("birth_month"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("birth_day")) {
					try{
						up.b_day = Integer.parseInt(jo.getString("birth_day"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("height")) {
					try{
						up.height = Double.parseDouble(jo.getString("height"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("weight")) {
					try{
						up.weight = Double.parseDouble(jo.getString("weight"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("max_heart_rate")) {
					try{
						up.maxHeartRate = Integer.parseInt(jo.getString("max_heart_rate"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("gender_id")) {
					try{
						up.gender = Integer.parseInt(jo.getString("gender_id"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("country_id")) {
					try{
						up.country_id = Integer.parseInt(jo.getString("country_id"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("unit")) {
					try{
						up.unit = Integer.parseInt(jo.getString("unit"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("city_id")) {
					try{
						up.city_id = Integer.parseInt(jo.getString("city_id"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("language_id")) {
					try{
						up.language_id = Integer.parseInt(jo.getString("language_id"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
					// A server value of 0 or below, or a parse failure that leaves 0, becomes 2.
					// For example, "language_id":"0" yields 2.
					if(up.language_id <= 0)
					{
						up.language_id = 2;
					}
				}
				if(!jo.isNull("img_url")) {
					up.img_url = jo.getString("img_url");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// no language from the server: fall back to the system locale
		if(up != null && up.language_id <= 0)
		{
			// Reached only when "language_id" was absent or null, because the branch above already
			// replaces non-positive server values.
			up.language_id = UserProfile.getDefaultLanguageId();
		}
		return up;
	}
	
	/**
	 * Maps the default locale to a language id and returns 2 for anything unmatched, such as
	 * en_US.
	 */
	public static int getDefaultLanguageId(){
		int langId = 2;
		Locale sysLang = Locale.getDefault();
		Log.e("UserProfile", "getDefaultLanguageId>> " + sysLang);
		// Any locale whose language is zh returns 1, whatever its country, except mainland China (4).
		if (sysLang.equals(Locale.CHINESE) || sysLang.equals(Locale.TAIWAN) || sysLang.equals(Locale.TRADITIONAL_CHINESE) || (sysLang.getLanguage().equals("zh") && !sysLang.equals(Locale.CHINA)) ) {
			langId = 1;
		}else if (sysLang.equals(Locale.JAPAN) || sysLang.equals(Locale.JAPANESE)) {
			langId = 3;
		}else if (sysLang.equals(Locale.CHINA) || sysLang.equals(Locale.SIMPLIFIED_CHINESE) || sysLang.equals(Locale.PRC)) {
			langId = 4;
		}else if (sysLang.equals(Locale.GERMAN) || sysLang.equals(Locale.GERMANY)) {
			langId = 6;
		}else if (sysLang.equals(Locale.FRANCE) || sysLang.equals(Locale.FRENCH)) {
			langId = 8;
		}else if (sysLang.equals(Locale.ITALIAN) || sysLang.equals(Locale.ITALY)) {
			langId = 9;
		}else if (sysLang.equals(Locale.KOREA) || sysLang.equals(Locale.KOREAN)) {
			langId = 10;
		}
		return langId;
	}
	
	/**
	 * Overwrites the weekly and monthly run and bike kilometre totals and the notification count
	 * on this instance. If the text is not JSON, nothing changes, and a bad number skips only its
	 * own field.
	 */
	public void setUserStat( final String result )
	{
		try {
			final JSONObject jo = new JSONObject(result);
			if(!jo.isNull("month_run_distance_km")) {
				try{
					this.month_run = Double.parseDouble(jo.getString("month_run_distance_km"));
				}catch(NumberFormatException ex)
				{}
			}
			if(!jo.isNull("month_bike_distance_km")) {
				try{
					this.month_bike = Double.parseDouble(jo.getString("month_bike_distance_km"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("week_run_distance_km")) {
				try{
					this.week_run = Double.parseDouble(jo.getString("week_run_distance_km"));
				}catch(NumberFormatException ex)
				{}
			}
			if(!jo.isNull("week_bike_distance_km")) {
				try{
					this.week_bike = Double.parseDouble(jo.getString("week_bike_distance_km"));
				}catch(NumberFormatException ex)
				{}
			}
			if(!jo.isNull("notify_num")) {
				try{
					this.nt_num = Integer.parseInt(jo.getString("notify_num"));
				}catch(NumberFormatException ex)
				{}
			}
		} catch (JSONException e) {}
	}
	
	
	/**
	 * Fills totals, like and comment counts and the per-year list from a summary response. A
	 * JSONException part-way through keeps whatever was already assigned.
	 */
	public void setUserSummary( final String result )
	{
		try {
			final JSONObject jo = new JSONObject(result);
			if(!jo.isNull("race_records_no")) {
				try{
					this.race_records_no = Integer.parseInt(jo.getString("race_records_no"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("total_time")) {
				try{
					// Integer division truncates: 5400 seconds gives 1 hour, and 3599 seconds
					// gives 0.
					this.total_time = Long.parseLong(jo.getString("total_time")) / 3600;
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("dist_run")) {
				try{
					this.dist_run = Double.parseDouble(jo.getString("dist_run"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("dist_bike")) {
				try{
					this.dist_bike = Double.parseDouble(jo.getString("dist_bike"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("dist_swim")) {
				try{
					this.dist_swim = Double.parseDouble(jo.getString("dist_swim"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("nLike")) {
				try{
					this.nLike = Integer.parseInt(jo.getString("nLike"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("nComment")) {
				try{
					this.nComment = Integer.parseInt(jo.getString("nComment"));
				}catch(NumberFormatException ex)
				{}
			}
			
			if(!jo.isNull("years_summary")) {
				JSONArray ja = jo.getJSONArray("years_summary");
				if(ja != null)
				{
					// Replaces any earlier list on each call. Years for which
					// YearSummary.getInstance returns null, which includes an empty months array,
					// are left out.
					this.years_summary = new ArrayList<YearSummary>();
					for( int i = 0; i < ja.length(); i++ )
					{
						YearSummary ys = YearSummary.getInstance(ja.getJSONObject(i));
						if(ys != null)
						{
							this.years_summary.add(ys);
						}
					}
				}
			}
		} catch (JSONException e) {}
	}

	/**
	 * Sets the consecutive-sport day count from "duration_days"; bad or missing input leaves the
	 * previous count.
	 */
	public void setUserConsecutiveSport( final String result )
	{
		try {
			final JSONObject jo = new JSONObject(result);
			if(!jo.isNull("duration_days")) {
				try{
					this.consecutive_sport_days = Integer.parseInt(jo.getString("duration_days"));
				}catch(NumberFormatException ex)
				{
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * Applies the four counts only when the response carries a non-null "uid", which is not
	 * compared with this.uid. NumberFormatException is not caught here, so a non-numeric count
	 * reaches the caller, and counts assigned before it stay set.
	 */
	public void setNewHomeUserInfo( final String result )
	{
		try {
			final JSONObject jo = new JSONObject(result);
			if(!jo.isNull("uid")) {
				if(!jo.isNull("racesCount")) {
					this.numberOfRaces = Integer.parseInt(jo.getString("racesCount"));
				}
				if(!jo.isNull("shoesCount")) {
					this.numberOfShoes = Integer.parseInt(jo.getString("shoesCount"));
				}
				if(!jo.isNull("bikesCount")) {
					this.numberOfBikes = Integer.parseInt(jo.getString("bikesCount"));
				}
				if(!jo.isNull("friendsCount")) {
					this.numberOfFriends = Integer.parseInt(jo.getString("friendsCount"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty text leaves the existing list untouched. Otherwise the list is rebuilt in a
	 * fixed order: longest distance, longest time, fastest 5k, fastest 10k, then the bestRaces
	 * entries in array order.
	 */
	public void setUserBestRaces( final String result ) {
		if(TextUtils.isEmpty(result)) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(result);
			// The list is created only after the text parses, so non-JSON input keeps the previous
			// list.
			bestRacesList = new ArrayList<BestRaceItem>();
			if(!jo.isNull("longest_distance")) {
				BestRaceItem item = BestRaceItem.newInstance(jo.getJSONObject("longest_distance"));
				if(item != null) {
					bestRacesList.add(item);
				}
			}

			if(!jo.isNull("longest_time")) {
				BestRaceItem item = BestRaceItem.newInstance(jo.getJSONObject("longest_time"));
				if(item != null) {
					bestRacesList.add(item);
				}
			}

			if(!jo.isNull("fast_5k")) {
				BestRaceItem item = BestRaceItem.newInstance(jo.getJSONObject("fast_5k"));
				if(item != null) {
					bestRacesList.add(item);
				}
			}

			if(!jo.isNull("fast_10k")) {
				BestRaceItem item = BestRaceItem.newInstance(jo.getJSONObject("fast_10k"));
				if(item != null) {
					bestRacesList.add(item);
				}
			}

			if(!jo.isNull("bestRaces")) {
				JSONArray ja = jo.getJSONArray("bestRaces");
				if(ja != null) {
					for(int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						BestRaceItem item = BestRaceItem.newInstance(obj);
						if(item != null) {
							bestRacesList.add(item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Splits a year/month/day string on '/'. For "2020/5/7" it sets 2020, 5 and 7. For "5/7" it
	 * sets b_year 5 and b_day 7 and leaves b_month unchanged, because the second slash search
	 * finds nothing. A lone "7" sets only b_day.
	 */
	private void parseBirthday( final String bday )
	{
		int idx = bday.indexOf("/");
		int idx0 = 0;
		if(idx > 0)
		{
			try {
				b_year = Integer.parseInt(TextUtils.substring(bday, idx0, idx));
			} catch(NumberFormatException nf) {}
			idx0 = idx+1;
		}
		idx = bday.indexOf("/", idx0);
		if(idx > idx0)
		{
			try {
				b_month = Integer.parseInt(TextUtils.substring(bday, idx0, idx));
			} catch(NumberFormatException nf) {}
			idx0 = idx+1;
		}
		try {
			b_day = Integer.parseInt(TextUtils.substring(bday, idx0, bday.length()));
		} catch(NumberFormatException nf) {}
	}
	
	public void setNotifyNum(final int nt_num)
	{
		this.nt_num = nt_num;
	}
	
	/**
	 * Values are not zero-padded, so 1990, 3 and 5 give "1990/3/5"; an unset profile gives
	 * "0/0/0".
	 */
	public String getBirthday()
	{
		return String.valueOf(b_year) + "/" + String.valueOf(b_month) + "/" + String.valueOf(b_day);
	}

	public static class YearSummary
	{
		public int year;
		public ArrayList<Integer> months;
		
		/**
		 * Returns null for a null object or for a present but empty "months" array. A missing
		 * "months" key still returns an instance, with months left null.
		 */
		public static YearSummary getInstance( final JSONObject jo )
		{
			if(jo == null)	return null;	
			final YearSummary mp = new YearSummary();
			
			try {
				if(!jo.isNull("year")) {
					try{
						mp.year = Integer.parseInt(jo.getString("year"));
					}catch(NumberFormatException ex)
					{
						ex.printStackTrace();
					}
				}
				if(!jo.isNull("months")) {
					if(jo.getJSONArray("months") != null)
					{
						if(jo.getJSONArray("months").length() > 0)
						{
							mp.months = new ArrayList<Integer>();
							try{
								final int n = jo.getJSONArray("months").length();
								for(int j = 0; j < n; j++)
								{
									// Only JSONException is caught around this loop, so a
									// non-integer month raises NumberFormatException to the
									// caller.
									final int mn = Integer.parseInt(jo.getJSONArray("months").getString(j));
									mp.months.add(mn);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else
							return null;
					}
					else
						return null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mp;	
		}
	}

	public static class Goal
	{
		public boolean has_goal = false;
		public int year = 0;
		public int month = 0;
		
		/**
		 * Each goal target stays -1 until a response with HasGoal above 0 carries the matching
		 * Goal key.
		 */
		public double run_goal = -1; 
		public double run_dist = 0;
		public double bike_goal = -1;
		public double bike_dist = 0;
		public double swimming_goal = -1;
		public double swimming_dist = 0;
		
		public double calories = 0;
		public int like_count = 0;
		
		/**
		 * Returns false for null, empty or non-JSON text; otherwise it returns the result of
		 * set(JSONObject).
		 */
		public boolean set( final String result )
		{
			boolean b = false;
			if(!TextUtils.isEmpty(result)) {
				try {
					JSONObject jo = new JSONObject(result);
					b = set(jo);
				} catch(JSONException je) {}
			}
			return b;
		}
		
		/**
		 * Returns false without changing anything unless both "year" and "month" are present. Keys
		 * that are missing keep their values from earlier calls. has_goal is reset on every call,
		 * but the goal targets are not.
		 */
		public boolean set( final JSONObject jo )
		{
			try {
				if(jo.isNull("year") || jo.isNull("month"))	return false; 
				
				year = jo.getInt("year");
				month = jo.getInt("month");
				
				if(!jo.isNull("Calories")) {
					calories = jo.getDouble("Calories");
				}
				if(!jo.isNull("LikeCnt")) {
					like_count = jo.getInt("LikeCnt");
				}
				
				if(!jo.isNull("SumRunDist")) {
					run_dist = jo.getDouble("SumRunDist");
				}
				if(!jo.isNull("SumBikeDist")) {
					bike_dist = jo.getDouble("SumBikeDist");
				}
				if(!jo.isNull("SumSwimDist")) {
					swimming_dist = jo.getDouble("SumSwimDist");
				}
				
				has_goal = false;
				if(!jo.isNull("HasGoal")) {
					// Any positive HasGoal, for example 1, sets has_goal; 0 or a negative value
					// clears it.
					has_goal = (Integer.valueOf(jo.getInt("HasGoal")) > 0);
					if(has_goal)
					{
						if(!jo.isNull("GoalRunDist"))	run_goal = jo.getDouble("GoalRunDist");
						if(!jo.isNull("GoalBikeDist"))	bike_goal = jo.getDouble("GoalBikeDist");
						if(!jo.isNull("GoalSwimDist"))	swimming_goal = jo.getDouble("GoalSwimDist");
					}
				}
				
				if(!jo.isNull("year")) {
					year = jo.getInt("year");
				}
				if(!jo.isNull("month")) {
					month = jo.getInt("month");
				}
				
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * Uses y and m unless jo carries its own "year" or "month", which then override them at
		 * the end. Apart from that, it reads the same keys as set(JSONObject).
		 */
		public boolean set( final int y, final int m, final JSONObject jo )
		{
			try {
				year = y;
				month = m;
				
				if(!jo.isNull("Calories")) {
					calories = jo.getDouble("Calories");
				}
				if(!jo.isNull("LikeCnt")) {
					like_count = jo.getInt("LikeCnt");
				}
				
				if(!jo.isNull("SumRunDist")) {
					run_dist = jo.getDouble("SumRunDist");
				}
				if(!jo.isNull("SumBikeDist")) {
					bike_dist = jo.getDouble("SumBikeDist");
				}
				if(!jo.isNull("SumSwimDist")) {
					swimming_dist = jo.getDouble("SumSwimDist");
				}
				
				has_goal = false;
				if(!jo.isNull("HasGoal")) {
					has_goal = (Integer.valueOf(jo.getInt("HasGoal")) > 0);
					if(has_goal)
					{
						if(!jo.isNull("GoalRunDist"))	run_goal = jo.getDouble("GoalRunDist");
						if(!jo.isNull("GoalBikeDist"))	bike_goal = jo.getDouble("GoalBikeDist");
						if(!jo.isNull("GoalSwimDist"))	swimming_goal = jo.getDouble("GoalSwimDist");
					}
				}
				
				if(!jo.isNull("year")) {
					year = jo.getInt("year");
				}
				if(!jo.isNull("month")) {
					month = jo.getInt("month");
				}
				
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
	}
}
