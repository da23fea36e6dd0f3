/*
 * Builds display labels (brand name plus model name) and duty flags for a list of shoes. It picks
 * the default pair as the preselected index and maps between list positions and shoe id strings.
 */
package com.miviria.challenge.datas.mgrs;

import android.text.TextUtils;

import com.miviria.challenge.datas.Shoes;

import java.util.ArrayList;
import java.util.Arrays;

public class ShoesMgr {
	ArrayList<Shoes> _shoes_list;
	String[] _shoes_name_array = null;
	Boolean[] shoesDutyArray = null;
	int[] _shoes_id_array = null;
	int _preselect_idx = -1;

	/**
	 * With null input or no shoes, both arrays stay null and the preselect index stays -1.
	 * Otherwise the index starts at 0 and ends on the last pair flagged as default.
	 */
	public ShoesMgr(String shoes_obj) {
		_shoes_list = new ArrayList<Shoes>();
		if (shoes_obj != null)
			_shoes_list = Shoes.getShoes(shoes_obj);
		if (_shoes_list.size() > 0) {
			_shoes_name_array = new String[_shoes_list.size()];
			shoesDutyArray = new Boolean[_shoes_list.size()];
			_preselect_idx = 0;
			for (int i = 0; i < _shoes_list.size(); i++) {
				Shoes shoes = _shoes_list.get(i);
				_shoes_name_array[i] = shoes.getModel().getBrandName() + " "
						+ shoes.getModel().getName();
				shoesDutyArray[i] = shoes.isDuty();
				if (shoes.isDefault())
					_preselect_idx = i;
			}
		}
	}
	
	public int getShoesNum() {
		return _shoes_list.size();
	}
	
	public String[] getShoesNameArray() {
		return _shoes_name_array;
	}
	
	public Boolean[] getShoesDutyArray() {
		return shoesDutyArray;
	}

	/**
	 * Copies into a new list on each call. At least one shoe is required, because Arrays.asList on
	 * a null array throws.
	 */
	public ArrayList<String> getShoesNameArrayNew() {
		return new ArrayList<String>(Arrays.asList(_shoes_name_array));
	}

	public ArrayList<Boolean> getShoesDutyArrayNew() {
		return new ArrayList<Boolean>(Arrays.asList(shoesDutyArray));
	}

	public int getPreselectIdx() {
		return _preselect_idx;
	}
	
	public String getShoesId(int idx) {
		String id =null;
		
		if ((idx >= 0) && (idx < _shoes_list.size()))
			id = _shoes_list.get(idx).getId();
		return id;
	}
	
	/**
	 * An unknown id falls back to the preselected index, or to 0 when there are no shoes.
	 * TextUtils.equals treats two nulls as equal.
	 */
	public int id2Pos(String id) {
		int pos = _preselect_idx;
		
		for(int i=0; i<_shoes_list.size(); i++) {
			if (TextUtils.equals(id, _shoes_list.get(i).getId())) {
				pos = i;
				break;
			}
		}
		return pos == -1 ? 0: pos;
	}
}
