/*
 * Parses one country's city list into parallel name and id arrays, so that a list position, a city
 * id and a display name can be converted into one another. Lookups are linear scans, and when the
 * list is empty every lookup returns a fallback value.
 */
package com.miviria.challenge.datas.mgrs;

import com.miviria.challenge.connects.mwapiv1.data.MdbCity;

import java.util.ArrayList;

public class CityMgr {
	boolean _has_city = false;
	int _country_id = 0;
	ArrayList<MdbCity> _city_list;
	String[] _city_name_array = null;
	int[] _city_id_array = null;
	
	/**
	 * parse runs only when at least one city was read, so the arrays stay null for an empty or
	 * unreadable list.
	 */
	public CityMgr(int country_id, String city_obj) {
		_country_id = country_id;
		_city_list = MdbCity.getInstances(city_obj);
		if ((_city_list != null) && (_city_list.size() > 0)) {
			_has_city = true;
			parse();
		}
	}
	
	public int getCountryId() {
		return _country_id;
	}
	
	public int getCityNum() {
		if ((!_has_city) || (_city_name_array == null))
			return 0;
		else
			return _city_name_array.length;
	}

	/**
	 * Returns a one-entry array holding a single space when no cities were parsed, so callers
	 * always get a non-empty array.
	 */
	public String[] getCityNameArray() {
		return (_city_name_array == null) ? new String[] { " " }
				: _city_name_array;
	}
	
	public String getCityById(int id) {
		String city = null;
		
		if (getCityNum() == 0) 
			return null;
		
		for(int i=0; i<_city_name_array.length; i++) {
			if (_city_id_array[i] == id) {
				city = _city_name_array[i];
				break;
			}
		}
		return city;
	}
	
	/**
	 * An id that is not found, or an empty list, maps to position 0. That result looks the same as
	 * a match on the first city.
	 */
	public int id2pos(int id) {
		int pos = 0;
		
		if (getCityNum() == 0)
			return 0;
		
		for(int i=0; i<_city_name_array.length; i++) {
			if (_city_id_array[i] == id) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	/**
	 * Returns -1 when no cities are loaded or the position is out of range; for example, pos 3
	 * with three cities gives -1.
	 */
	public int pos2Id(int pos) {
		int id = -1;

		if (_has_city && (_city_name_array != null)
				&& (pos >= 0) && (_city_name_array.length > pos))
			id = _city_id_array[pos];
		return id;
	}

	/**
	 * Fills both arrays in list order, so index i of each array refers to city i.
	 */
	void parse() {
		_city_name_array = new String[_city_list.size()];
		_city_id_array = new int[_city_list.size()];
		
		for(int i=0; i<_city_list.size(); i++) {
			MdbCity city = _city_list.get(i);
			_city_name_array[i] = city.getName();
			_city_id_array[i] = Integer.valueOf(city.getId());
		}
	}
}
