/*
 * Loads the workout status icons from resources and numbers them from 1, so status id n sits at
 * position n-1 in both arrays.
 */
package com.miviria.challenge.datas.mgrs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;

import com.miviria.challenge.R;

public class WorkoutStatusMgr {
	int[] _w_res_id_array;
	String[] _w_id_array = null;

	public WorkoutStatusMgr(Context context) {
		final Resources resources = context.getResources();
		
		TypedArray icons = resources.obtainTypedArray(R.array.sport_status_icons);
		_w_res_id_array = new int[icons.length()];
		_w_id_array = new String[icons.length()];
		// Icon w gets the id string w+1, so three icons give "1", "2" and "3". An entry that is
		// not a resource reference stores -1.
		for (int w = 0; w < icons.length(); w++) {
			_w_res_id_array[w] = icons.getResourceId(w, -1);
			_w_id_array[w] = String.valueOf(w+1);
		}
		icons.recycle();
		parse();
	}
	
	public int[] getWorkoutStatusResArray() {
		return _w_res_id_array;
	}
	
	public String[] getWorkoutStatusIdArray() {
		return _w_id_array;
	}
	
	/**
	 * Ids that are not in the list map to position 0.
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

	public int id2Pos(int id) {
		String id_str = String.valueOf(id);
		return idStr2Pos(id_str);
	}

	/**
	 * pos must lie within the icon count, otherwise the array access throws.
	 */
	public int pos2Id(int pos) {
		return Integer.parseInt(_w_id_array[pos]);
	}

	void parse() {
		
	}
}
