/*
 * Parses a country JSON object into parallel name and id arrays, plus an optional preselected
 * country id. Positions, ids and names are then converted into one another by linear scans.
 * Parsing problems are printed and leave the defaults in place: a preselect id of 0 and no
 * countries.
 */
package com.miviria.challenge.datas.mgrs;

import com.miviria.challenge.connects.mwapiv1.data.MdbCountry;
import com.miviria.challenge.connects.mwapiv1.data.MdbObj;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryMgr {
	boolean _has_country = false;
	ArrayList<MdbCountry> _country_list;
	String[] _country_name_array = null;
	int[] _country_id_array = null;
	int _preselect_id = 0;
	
	/**
	 * A null JSON object leaves every field at its default, so getCountryNum returns 0 and
	 * getCountryNameArray returns null.
	 */
	public CountryMgr(String country_obj) {
		JSONObject _json_obj = MdbObj.getJSONObj(country_obj);
		if (_json_obj != null) {
			try {
				// A missing or non-numeric "Preselect_Country" value keeps the preselect id at 0.
				// For example, "12" becomes 12, while "abc" is caught and leaves the id at 0.
				if (!_json_obj.isNull("Preselect_Country")) {
					try {
						_preselect_id = Integer.parseInt(_json_obj.getString("Preselect_Country"));
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			_country_list = MdbCountry.getInstances(_json_obj);
			if ((_country_list != null) && (_country_list.size() > 0)) {
				_has_country = true;
				parse();
			}
		}
	}
	
	public int getPreselectId() {
		return _preselect_id;
	}
	
	public int getCountryNum() {
		if ((!_has_country) || (_country_name_array == null))
			return 0;
		else
			return _country_name_array.length;
	}
	
	/**
	 * Returns null when no countries were parsed, unlike the city manager's placeholder array.
	 */
	public String[] getCountryNameArray() {
		return _country_name_array;
	}
	
	public String getCountryById(int id) {
		String country = null;
		
		if (getCountryNum() == 0)
			return null;
		
		for(int i=0; i<_country_name_array.length; i++) {
			if (_country_id_array[i] == id) {
				country = _country_name_array[i];
				break;
			}
		}
		return country;
	}

	/**
	 * Unmatched ids, and an empty list, map to position 0, the first country.
	 */
	public int id2pos(int id) {
		int pos = 0;
		
		if (getCountryNum() == 0)
			return 0;
		
		for(int i=0; i<_country_name_array.length; i++) {
			if (_country_id_array[i] == id) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Returns -1 for any position outside 0 to length-1, or when no countries were parsed.
	 */
	public int pos2Id(int pos) {
		int id = -1;

		if (_has_country && (_country_name_array != null)
				&& (pos >= 0) && (_country_name_array.length > pos))
			id = _country_id_array[pos];
		return id;
	}

	void parse() {
		_country_name_array = new String[_country_list.size()];
		_country_id_array = new int[_country_list.size()];
		
		for(int i=0; i<_country_list.size(); i++) {
			MdbCountry country = _country_list.get(i);
			_country_name_array[i] = country.getName();
			_country_id_array[i] = Integer.valueOf(country.getId());
		}
	}
}
