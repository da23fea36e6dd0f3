/*
 * Holds the race and training type id constants and loads the manual workout type ids and their
 * icons from two resource arrays, paired by index. Ids are stored as strings; the position helpers
 * convert between a numeric id and its index, and unknown ids fall back to position 0.
 */
package com.miviria.challenge.datas.mgrs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.challenge.R;

public class WorkoutTypeMgr {
	// race id 0-5
	public static final int RACE_OTHER_TITLE_ID = 0;
	public static final int RACE_MARATHON_ID = 1;
	public static final int RACE_HALF_MARATHON_ID = 2;
	public static final int RACE_ULTRA_MARATHON_ID = 3;
	public static final int RACE_TRIATHLON_ID = 4;
	public static final int RACE_DUATHLON_ID = 5;

	// training id 6-13
	public static final int TRAINING_RUNNING_ID = 6;
	public static final int TRAINING_BICYCLE_ID = 7;
	public static final int TRAINING_SWIM_ID = 8;
	public static final int TRAINING_WORKOUT_ID = 9;
	public static final int TRAINING_HIKING_ID = 12;
	public static final int TRAINING_YOGA_ID = 13;
	
	// training id 14-21
	public static final int TYPE_DIARY_TENNIS = 14;
	public static final int TYPE_DIARY_GOLF = 15;
	public static final int TYPE_DIARY_BADMINTON = 16;
	public static final int TYPE_DIARY_VOLLEYBALL = 17;
	public static final int TYPE_DIARY_BASKETBALL = 18;
	public static final int TYPE_DIARY_BASEBALL = 19;
	
	public static final int TRAINING_OTHERS_ID = 20;
	public static final int TRAINING_MULTISPORTS_ID = 21;
	
	public static final int RACE_BIKE_ID = 11;

	private static final String TRAINING_RUNNING_ID_STR = "6";
	private static final String TRAINING_BICYCLE_ID_STR = "7";
	private static final String TRAINING_SWIM_ID_STR = "8";
	private static final String TRAINING_WORKOUT_ID_STR = "9";
	private static final String TRAINING_HIKING_ID_STR = "12";
	private static final String TRAINING_YOGA_ID_STR= "13";
	private static final String TRAINING_TENNIS_ID_STR= "14";
	private static final String TRAINING_GOLF_ID_STR= "15";
	private static final String TRAINING_BADMINTON_ID_STR = "16";
	private static final String TRAINING_VOLLEYBALL_ID_STR= "17";
	private static final String TRAINING_BASKETBALL_ID_STR= "18";
	private static final String TRAINING_BASEBALL_ID_STR= "19";
	private static final String TRAINING_OTHERS_ID_STR= "20";
	
	boolean _is_race = false;
	boolean _has_loc = false;
	int _w_res_id_array[] = null;
	/**
	 * The constructor overwrites this list with the workout_type_ids resource, so the resource
	 * decides which ids are in use.
	 */
	String _w_id_array[] = {"6", "7", "8", "9", "12", "13", "14", "15", "16", "17", "18", "19", "20"};

	public WorkoutTypeMgr(Context context) {
		// The id array and the icon array are linked only by index, so the two resources must list
		// their entries in the same order.
		_w_id_array = context.getResources().getStringArray(
				R.array.workout_type_ids);
		final Resources resources = context.getResources();
		TypedArray icons = resources.obtainTypedArray(R.array.sport_manual_type_icons);
		_w_res_id_array = new int[icons.length()];
		for (int w = 0; w < icons.length(); w++) {
			// getResourceId stores -1 for an entry that is not a resource reference.
			_w_res_id_array[w] = icons.getResourceId(w, -1);
		}
		
		icons.recycle();
	}
	
	public int[] getWorkoutTypeResArray() {
		return _w_res_id_array;
	}
	
	public String[] getWorkoutTypeIdArray() {
		return _w_id_array;
	}
	
	void parse() {
		if (_is_race)
			parseRace();
		else
			parseTraining();
	}
	
	void parseRace() {
		
	}
	
	void parseTraining() {
		
	}
	
	/**
	 * Scans the string ids from the start, and an id absent from the list maps to position 0. With
	 * the initializer list, for example, "12" gives 4.
	 */
	public int idStr2Pos(String id) {
		int pos = 0;
		for (int w = 0; w < _w_id_array.length; w++)
			if (TextUtils.equals(_w_id_array[w], id)) {
				pos = w;
				break;
			}
		return pos;

	}

	/**
	 * Converts through the decimal string, so 12 becomes "12" before the lookup.
	 */
	public int id2Pos(int id) {
		String id_str = String.valueOf(id);
		return idStr2Pos(id_str);
	}

	/**
	 * Parses the string at that index. pos must be in range and the entry numeric, otherwise an
	 * exception is thrown.
	 */
	public int pos2Id(int pos) {
		return Integer.parseInt(_w_id_array[pos]);
	}
	
	/**
	 * Returns the decimal form of the id without checking it against the loaded list.
	 */
	public String id2idStr(int id) {return String.valueOf(id);}
}
