/*
 * Builds a form for adding a plan to a race. The constructor filters the race's items into two
 * parallel arrays, inflates the layout with no parent, finds the name label, the item spinner and
 * the comment box, and fills the spinner from the label array. Callers add getView() to their own
 * layout, then read the chosen item's id with getPlanId and the comment with getPlanComment.
 */
package com.miviria.challenge.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.challenge.R;
import com.miviria.challenge.datas.Race;
import com.miviria.challenge.datas.RaceItem;

import java.util.Arrays;
import java.util.List;

public class RaceAddPlanView {
	Context _cxt;
	LinearLayout _parent_view;
	TextView _race_name_txt;
	Spinner _race_item_spinner;
	EditText _plan_desc_edt;
	Race _race = null;
	/**
	 * Labels and ids share indexes, so one spinner position addresses both arrays.
	 */
	String[] _race_item_strlist = new String[0];
	String[] _race_item_ids = new String[0];
	
	public LinearLayout getView() {
		return _parent_view;
	}
	
	public String getPlanId() {
		// This needs a selected spinner item, which exists only if at least one race item passed
		// the filter.
		return _race_item_ids[_race_item_spinner.getSelectedItemPosition()];
	}
	
	public String getPlanComment() {
		return _plan_desc_edt.getText().toString();
	}
	
	public RaceAddPlanView(Context cxt, final Race race) {
		_cxt = cxt;
		_race = race;
	
		// get race items
		List<RaceItem> race_items = _race.getRaceItems();
		// Null items or items with intervalNo of 0 or less are dropped from both arrays together,
		// which keeps positions aligned. With no items both arrays stay empty.
		if (race_items != null && race_items.size() > 0) {
			_race_item_ids = new String[race_items.size()];
			_race_item_strlist = new String[race_items.size()];
			int n = 0;
			for (int i = 0; i < race_items.size(); i++) {
				RaceItem race_item = race_items.get(i);
				if (race_item != null && race_item.intervalNo() > 0) {
					_race_item_ids[n] = race_item.getId();
					_race_item_strlist[n] = race_item.getItemString();
					n++;
				}
			}
			// Example: with four items where the second has intervalNo 0, n ends at 3, so both
			// arrays shrink to three entries and spinner position 1 maps to the third original
			// item.
			_race_item_ids = Arrays.copyOf(_race_item_ids, n);
			_race_item_strlist = Arrays.copyOf(_race_item_strlist, n);
		}

		LayoutInflater ll_inflater = LayoutInflater.from(cxt);
		_parent_view = (LinearLayout) ll_inflater.inflate(R.layout.view_add_plan, null);
		
		// look up subviews and store this object in the root view's tag
		_race_name_txt = (TextView) _parent_view.findViewById(R.id.race_name_txt);
		_race_item_spinner = (Spinner) _parent_view.findViewById(R.id.race_item_spinner);
		_plan_desc_edt = (EditText) _parent_view.findViewById(R.id.comment_edit);
		// The root view's tag lets code that holds only the view get back to this object.
		_parent_view.setTag(this);
		// initial view for events
		initView();
	}
	
	void initView() {
		_race_name_txt.setText(_race.getName());

		ArrayAdapter<String> race_item_adapter = new ArrayAdapter<String>(_cxt,  R.layout.sport_spinner_text, _race_item_strlist);
		race_item_adapter.setDropDownViewResource(R.layout.sport_spinner_dropdown_text);
		_race_item_spinner.setAdapter(race_item_adapter);
	}

}
