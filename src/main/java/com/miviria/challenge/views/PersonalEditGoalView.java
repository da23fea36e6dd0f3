/*
 * Monthly run, bike and swim goal form inside a layout whose context must be MWMainActivity, which
 * supplies the pref. The constructor starts a goal load task and shows the profile's goal object
 * until setGoal supplies the loaded one, fills the fields and hides the loading panel. updateGoal
 * parses the three fields back into that goal object and reports whether any value changed;
 * getGoal returns the same object.
 */
package com.miviria.challenge.views;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.challenge.MWMainActivity;
import com.miviria.challenge.R;
import com.miviria.challenge.datas.UserProfile;
import com.miviria.challenge.frgs.utils.UrLoadGoalTask;
import com.miviria.challenge.utils.MWStringMgr;
import com.miviria.challenge.utils.UtilsMgr;
import com.miviria.challenge.utils.prefs.MwPref;

public class PersonalEditGoalView {
	
	public interface Event {
		public void doAction(EventType type);
	}
	
	public enum EventType {
		NONE,
		GOAL_SET
	}
	
	MwPref _pref;
	UserProfile _user_profile;
	UserProfile.Goal _goal;
	RelativeLayout _parent_layout;
	MWStringMgr _str_mgr;
	EditText _run_goal_month_val_edit;
	EditText _bike_goal_month_val_edit;
	EditText _swim_goal_month_val_edit;
	LinearLayout layoutLoading;
	TextView _goal_setting_txt;
	
	Event _evt;
	
	/**
	 * Casts the parent's context to MWMainActivity, so any other context throws
	 * ClassCastException.
	 */
	public PersonalEditGoalView(UserProfile profile, RelativeLayout parent, Event event) {
		_pref = ((MWMainActivity)parent.getContext()).getPref();
		_user_profile = profile;
		_goal = profile.goal;
		_parent_layout = parent;
		_str_mgr = _pref.getStrMgr();
		_evt = event;
		
		findViews();
		initViews();
	}
				
	public final <E extends View> E getView(int id) {
		return (E)(_parent_layout.findViewById(id));
	}
	
	public void setGoal(UserProfile.Goal goal) {
		if (goal == null) {
			return;
		}
		// The loaded goal is this month's, with its year and month: it is the one edited and
		// saved (the profile's copy has none before the home has loaded it).
		_goal = goal;
		
		if (_goal != null) {
			// Goals are shown as whole numbers, with negatives shown as 0; for example 12.7 shows
			// as 12.
			_run_goal_month_val_edit.setText(String.valueOf(_goal.run_goal > 0 ? (int)_goal.run_goal : 0));
			_bike_goal_month_val_edit.setText(String.valueOf(_goal.bike_goal > 0 ? (int)_goal.bike_goal : 0));
			_swim_goal_month_val_edit.setText(String.valueOf(_goal.swimming_goal > 0 ? (int)_goal.swimming_goal : 0));
			layoutLoading.setVisibility(View.GONE);
		}
	}
	
	void findViews() {
		_run_goal_month_val_edit = getView(R.id.goalEditFrag_runGoalText);
		_bike_goal_month_val_edit = getView(R.id.goalEditFrag_bikeGoalText);
		_swim_goal_month_val_edit = getView(R.id.goalEditFrag_swimGoalText);
		layoutLoading = getView(R.id.goalEditFrag_loading);
	}
	
	void initViews() {
		_parent_layout.setTag(this);
		
		UrLoadGoalTask task = new UrLoadGoalTask(_parent_layout.getContext(), _parent_layout, null);
		task.execute();
		
		_run_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
		_bike_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
		_swim_goal_month_val_edit.setTypeface(UtilsMgr.getDinTf(_parent_layout.getContext()));
	}
	
	/**
	 * For each field, a parsed negative value becomes 0. Empty or unparsable text leaves the value
	 * at -1, which is then written. For example, an empty run field with a stored 50 sets run_goal
	 * to -1 and returns true.
	 */
	public boolean updateGoal() {
		boolean is_change_goal = false;
		double run_goal = -1;
		
		String r_i = _run_goal_month_val_edit.getText().toString();
		if (r_i != null) {
			r_i.trim();
			try {
				run_goal = Double.parseDouble(r_i);
				if (run_goal < 0) {
					run_goal = 0;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		if (_goal.run_goal != run_goal) {
			is_change_goal = true;
			_goal.run_goal = run_goal;
		}
		
		// Same parsing and comparison as the run goal, applied to the bike field.
		double bike_goal = -1;
		String b_i = _bike_goal_month_val_edit.getText().toString();
		if (b_i != null) {
			b_i.trim();
			try {
				bike_goal = Double.parseDouble(b_i);
				if (bike_goal < 0) {
					bike_goal = 0;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		if (_goal.bike_goal != bike_goal) {
			is_change_goal = true;
			_goal.bike_goal = bike_goal;
		}
		
		// Same parsing and comparison as the run goal, applied to the swim field.
		double swimming_goal = -1;
		String s_i = _swim_goal_month_val_edit.getText().toString();
		if (s_i != null) {
			s_i.trim();
			try {
				swimming_goal = Double.parseDouble(s_i);
				if (swimming_goal < 0) {
					swimming_goal = 0;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		if (_goal.swimming_goal != swimming_goal) {
			is_change_goal = true;
			_goal.swimming_goal = swimming_goal;
		}
		
		return is_change_goal;
	}
	
	/**
	 * Returns the object updateGoal edits, not a copy.
	 */
	public UserProfile.Goal getGoal() {
		return _goal;
	}
}
